/*
 * Stores values on the device under a section and key, and starts other apps for dialing, mail,
 * texts, links, map searches and new contacts. file() turns a section and key into a hashed file
 * name under filesDir/cache, and cache() and load() write and read that file. Both are
 * synchronized, so a read on this instance never overlaps a write on it. Every outgoing action
 * goes through start(), which shows a toast instead of failing when no app can handle the intent.
 */
package com.norvario.core.base.coordinators;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.error.OCVLog;
import com.norvario.core.models.OCVItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps values on the device by section and key (Java serialization, one file each under
 * filesDir/cache), and hands calls, mails, texts, links, directions and contacts to other apps.
 */
public class TransactionCoordinator
{
	private final CoordinatorActivity act;

	public TransactionCoordinator(CoordinatorActivity act)
	{
		this.act = act;
	}

	/**
	 * Hashes section, a newline and key with SHA-1 into 40 hex characters. The separator keeps
	 * section "a" with key "bc" apart from "ab" with "c", because "a\nbc" and "ab\nc" hash
	 * differently.
	 */
	private File file(String section, String key)
	{
		try
		{
			StringBuilder name = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest((section + "\n" + key).getBytes(StandardCharsets.UTF_8)))
				name.append(String.format("%02x", b));
			File dir = new File(act.getFilesDir(), "cache");
			// Creates the directory on each call. A false result when it already exists is
			// ignored.
			dir.mkdirs();
			return new File(dir, name.toString());
		}
		catch (Exception e)
		{
			// A missing SHA-1 algorithm becomes an unchecked exception, so callers never handle
			// checked errors here.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Stores value under section and key; null removes it.
	 */
	public synchronized void cache(String section, String key, Object value)
	{
		File file = file(section, key);
		if (value == null)
		{
			file.delete();
			return;
		}
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file)))
		{
			// A value that is not Serializable fails this cast. The catch below then deletes the
			// file, so no partial file is left to be loaded later.
			out.writeObject((Serializable) value);
		}
		catch (Exception e)
		{
			file.delete();
			OCVLog.e("OCV - Caching Error", "Could not cache " + section + "/" + key + ": " + e);
		}
	}

	/**
	 * The value stored under section and key, or null.
	 */
	public synchronized Object load(String section, String key)
	{
		File file = file(section, key);
		// An absent key and a key removed with null both load as null.
		if (!file.exists())
			return null;
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file)))
		{
			return in.readObject();
		}
		catch (Exception e)
		{
			// An unreadable file, for example one holding an old class shape, is logged and read
			// as null. The file stays on disk.
			OCVLog.e("OCV - Caching Error", "Could not load " + section + "/" + key + ": " + e);
			return null;
		}
	}

	private void start(Intent intent)
	{
		try
		{
			act.startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			act.displayToast("No app was found to open this.");
		}
	}

	public void call(String number)
	{
		// ACTION_DIAL opens the dialer with the number filled in and does not place the call.
		start(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
	}

	public void email(String to)
	{
		emailMessage(to, null, null, null, null);
	}

	public void emailMessage(String to, String subject, String message, List<String> cc, List<String> bcc)
	{
		// SENDTO with a mailto: URI offers only mail apps. The recipient goes in EXTRA_EMAIL as a
		// one-element array.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
		if (subject != null)
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		if (message != null)
			intent.putExtra(Intent.EXTRA_TEXT, message);
		if (cc != null)
			intent.putExtra(Intent.EXTRA_CC, cc.toArray(new String[0]));
		if (bcc != null)
			intent.putExtra(Intent.EXTRA_BCC, bcc.toArray(new String[0]));
		start(intent);
	}

	public void sendTextMessage(String message, ArrayList<String> numbers)
	{
		Intent intent = new Intent(Intent.ACTION_SENDTO,
				Uri.parse("smsto:" + (numbers == null ? "" : String.join(";", numbers))));
		intent.putExtra("sms_body", message);
		start(intent);
	}

	public void shareApp()
	{
		act.share(act.getString(R.string.app_name), "Check out the " + act.getString(R.string.app_name)
				+ " app by downloading it from here: \nhttps://apps.share-host.example/share/" + act.apiCoordinator.getAppID());
	}

	public void openLink(String url)
	{
		start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public void getDirections(String address)
	{
		// Uri.encode escapes spaces and commas, so "1 Main St, Town" becomes a single q parameter
		// for the map app to search.
		start(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address))));
	}

	public void addContact(OCVItem contact)
	{
		Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
		intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
		intent.putExtra(ContactsContract.Intents.Insert.NAME, contact.getTitle());
		intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, contact.getJobTitle());
		intent.putExtra(ContactsContract.Intents.Insert.PHONE, contact.getPhone());
		intent.putExtra(ContactsContract.Intents.Insert.EMAIL, contact.getEmail());
		intent.putExtra(ContactsContract.Intents.Insert.POSTAL, contact.getAddress());
		start(intent);
	}

	public void shareContact(OCVItem contact)
	{
		// String.valueOf turns a null title into "null". Lines below are added only when they are
		// non-empty, so a contact with only a phone shares two lines.
		StringBuilder text = new StringBuilder(String.valueOf(contact.getTitle()));
		for (String line : new String[]{contact.getJobTitle(), contact.getPhone(), contact.getEmail(),
				contact.getAddress(), contact.getUrl()})
			if (line != null && !line.isEmpty())
				text.append('\n').append(line);
		act.share(contact.getTitle(), text.toString());
	}
}
