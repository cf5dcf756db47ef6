/*
 * Runs one download and parse as a BaseParser task and hands the resulting list to the delegate.
 * The static parse builds the address from the current app ID and starts the task on AsyncTask's
 * thread pool. The overriding parse(String) reads the body through getSourceString and maps it
 * with Moshi.
 */
package com.norvario.core.parsers;

import android.os.AsyncTask;

import com.norvario.core.base.BaseParser;
import com.norvario.core.base.coordinators.APICoordinator;
import com.norvario.core.error.OCVLog;
import com.norvario.core.models.BlogItem;
import com.norvario.core.models.OCVItem;
import com.norvario.core.transactions.ReturnDelegate;
import com.squareup.moshi.Moshi;

import java.util.Vector;

/**
 * Parses the app's about page, one blog entry at
 * https://cdn.appvendor.example/apps/{appID}/public/page_about.json, into a single OCVItem.
 * A failed download or parse gives an empty list.
 */
public class AboutParser extends BaseParser<OCVItem> {

	/**
	 * Only the result delegate is passed; the pre-execute and in-background delegates are null.
	 */
	private AboutParser(ReturnDelegate<Vector<OCVItem>> postExecuteDelegate, String url) {
		super(null, null, postExecuteDelegate, url);
	}

	@Override
	public Vector<OCVItem> parse(String url) {
		// Made before the try so that every path returns a list, which differs from
		// ContactParser's null on failure.
		Vector<OCVItem> items = new Vector<>();
		try {
			// Builds a new Moshi without the Kotlin adapter factory on each call. A JSON null body
			// yields a null item and so an empty list.
			BlogItem item = new Moshi.Builder().build().adapter(BlogItem.class).fromJson(getSourceString(url));
			if (item != null)
				items.add(new OCVItem(item));
		} catch (Exception e) {
			OCVLog.e("OCV - Parse Error", "About page could not be parsed\n" + e.getMessage());
		}
		return items;
	}

	public static void parse(ReturnDelegate<Vector<OCVItem>> postExecuteDelegate) {
		// The app ID is read at call time, not fixed once.
		String url = "https://cdn.appvendor.example/apps/" + APICoordinator.getInstance().getAppID() + "/public/page_about.json";
		new AboutParser(postExecuteDelegate, url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
