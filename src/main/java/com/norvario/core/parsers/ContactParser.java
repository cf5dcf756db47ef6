/*
 * Reads the body through getSourceString and walks the array in order, turning each object into an
 * OCVItem by copying fixed keys into setters, so the list keeps the feed's order. The static parse
 * starts the task on AsyncTask's thread pool and passes all three delegates to BaseParser.
 */
package com.norvario.core.parsers;

import android.os.AsyncTask;

import com.norvario.core.base.BaseParser;
import com.norvario.core.error.OCVLog;
import com.norvario.core.models.FeatureObject;
import com.norvario.core.models.OCVItem;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Vector;

/**
 * Parses a contacts feed, a JSON array of contact objects, into OCVItems on a background task.
 * A contact's "feed" is the address of its own one-contact feed, which opens it alone.
 */
public class ContactParser extends BaseParser<OCVItem> {

	private ContactParser(Delegate preExecuteDelegate,
			Delegate inBackgroundDelegate,
			ReturnDelegate<Vector<OCVItem>> postExecuteDelegate,
			String url) {
		super(preExecuteDelegate, inBackgroundDelegate, postExecuteDelegate, url);
	}

	@Override
	public Vector<OCVItem> parse(String url) {
		Vector<OCVItem> items = new Vector<OCVItem>();
		try {
			// The body must be a JSON array. An object or unreadable text throws into the catch
			// below.
			JSONArray contacts = new JSONArray(this.getSourceString(url));
			for (int i = 0; i < contacts.length(); i++) {
				// An element that is not an object throws here, which fails the whole feed rather
				// than skipping that entry.
				JSONObject c = contacts.getJSONObject(i);
				OCVItem item = new OCVItem();
				// optInt gives 0 when the key is missing or not a number.
				item.setContactType(c.optInt("contactType"));
				// optString gives an empty string for a missing key, so these fields come out
				// empty rather than null.
				item.setTitle(c.optString("title"));
				item.setJobTitle(c.optString("job"));
				item.setDescription(c.optString("description"));
				item.setAddress(c.optString("address"));
				item.setUrl(c.optString("website"));
				item.setEmail(c.optString("email"));
				item.setPhone(c.optString("phone"));
				item.setFaxNumber(c.optString("fax"));
				JSONArray images = c.optJSONArray("images");
				// The null check covers a contact without images. Each image adds one entry to
				// both lists, an empty string where a size is missing, so the two lists stay the
				// same length.
				for (int j = 0; images != null && j < images.length(); j++) {
					item.addImageUrl(images.getJSONObject(j).optString("large"));
					item.addThumbUrl(images.getJSONObject(j).optString("small"));
				}
				// A contact gets a feature only when its feed key is non-empty. Otherwise the
				// feature stays null.
				if (!c.optString("feed").isEmpty()) {
					FeatureObject feature = new FeatureObject();
					feature.setType("contact");
					feature.setUrl(c.optString("feed"));
					item.setFeature(feature);
				}
				items.add(item);
			}
		} catch (Exception e) {
			// null sends the callers to their error path (cached copy, retry).
			OCVLog.e("OCV - Parse Error", "Could not parse contacts: " + e.getMessage());
			return null;
		}
		return items;
	}

	public static void parse(Delegate preExecuteDelegate, Delegate inBackgroundDelegate, ReturnDelegate< Vector<OCVItem> > postExecuteDelegate, String url){
		(new ContactParser(preExecuteDelegate, inBackgroundDelegate, postExecuteDelegate, url)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
