/*
 * When execute is called, opens a contact or social channel chosen by a type string. The meaning
 * of id depends on the type: an email address, phone number, link, account handle, post id or
 * contacts feed. Each branch except text first reports an analytics feature made of the title with
 * spaces removed plus a channel suffix; text builds it from the id. Several app branches first try
 * the native app's URI or package and fall back to a web address when that cannot be opened.
 * Calls, links, texts and sharing go through the activity's transactionCoordinator, and contacts
 * opens a fragment through its fragmentCoordinator.
 */
package com.norvario.core.transactions;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.error.OCVLog;
import com.norvario.core.features.contacts.ContactsFragment;
import com.norvario.core.utility.AnalyticsManager;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;

import java.util.ArrayList;
import java.util.Collections;

public class SocialMediaDelegate implements Delegate
{
	/**
	 * The activity used to start intents, show toasts and reach its two coordinators.
	 */
	final CoordinatorActivity context;
	final String title;

	/**
	 * Selects the branch in execute. Matching is case-sensitive, so an unknown or differently
	 * cased value falls to default and is opened as a link.
	 */
	final String type;
	/**
	 * Not final because the facebookPost branch can shorten it in place.
	 */
	String id;
	/**
	 * Read only by the text branch, as the message body.
	 */
	String message;

	/**
	 * Same as the five-argument constructor with an empty message.
	 */
	public SocialMediaDelegate (CoordinatorActivity context, String type, String title, String id)
	{
		this.type = type;
		this.title = title;
		this.id = id;
		this.context = context;
		this.message = "";
	}

	public SocialMediaDelegate (CoordinatorActivity context, String type, String title, String id, String message)
	{
		this.type = type;
		this.title = title;
		this.id = id;
		this.context = context;
		this.message = message;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	@Override
	public void execute()
	{
		switch (type)
		{
			case "email":
				AnalyticsManager.openFeature(title.replaceAll(" ", "") + "Email");
				try
				{
					// The chooser lets the user pick a mail app for the message/rfc822 type,
					// addressed to id. If starting it fails, a toast is shown.
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("message/rfc822");
					intent.putExtra(Intent.EXTRA_EMAIL, new String[]{id});
					context.startActivity(Intent.createChooser(intent, "Send mail in:"));
				}
				catch (Exception e)
				{
					context.displayToast("There are no email clients installed.");
					OCVLog.e("OCV - Social Media Error", e.getMessage());
				}
				break;
			// Although it is placed among the cases, default runs only for types no case matches.
			// Its break keeps it from falling through into phone.
			default:
				AnalyticsManager.openFeature(title.replaceAll(" ", "") + "Website");
				try
				{
					context.transactionCoordinator.openLink(id);
				}
				catch (Exception e)
				{
					OCVLog.e("OCV - Social Media Error", e.getMessage());
				}
				break;
			case "phone":
				AnalyticsManager.openFeature(title.replaceAll(" ", "") + "Phone");
				try
				{
					context.transactionCoordinator.call(id);
				}
				catch (Exception e)
				{
					OCVLog.e("OCV - Social Media Error", e.getMessage());
				}
				break;
			case "text":
				// Unlike the other branches, the analytics name comes from the id, e.g. 555 123
				// gives 555123Text.
				AnalyticsManager.openFeature(id.replaceAll(" ", "") + "Text");
				try
				{
					// The coordinator takes a list of numbers, so the single id is wrapped in a
					// mutable one-element list.
					ArrayList<String> phone = new ArrayList<>(Collections.singletonList(id));
					context.transactionCoordinator.sendTextMessage(message, phone);
				}
				catch (Exception e)
				{
					OCVLog.e("OCV - Social Media Error", e.getMessage());
				}
				break;
			case "snapchat":
				AnalyticsManager.openFeature(title.replaceAll(" ", "") + "Snapchat");
				try
				{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://snapchat.com/add/" + id));
					// Limiting the intent to the app's package makes startActivity throw
					// ActivityNotFoundException when the app is missing, which falls back to the
					// web address.
					intent.setPackage("com.snapchat.android");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
				catch (ActivityNotFoundException e)
				{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://snapchat.com/add/" + id));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
				break;
			case "linkedIn":
				AnalyticsManager.openFeature(title.replaceAll(" ", "") + "LinkedIn");
				// There is no fallback here or in googlePlus: if nothing can view the id URI, the
				// exception leaves execute.
				Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(id));
				webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(webIntent);
				break;
			case "instagram":
				AnalyticsManager.openFeature(title.replaceAll(" ", "") + "Instagram");
				try
				{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/" + id));
					intent.setPackage("com.instagram.android");
					context.startActivity(intent);
				}
				catch (ActivityNotFoundException e)
				{
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/" + id)));
				}
				break;
			case "googlePlus":
				AnalyticsManager.openFeature(title.replaceAll(" ", "") + "GooglePlus");
				Intent googleIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(id));
				googleIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(googleIntent);
				break;
			case "vimeo":
				AnalyticsManager.openFeature(title.replaceAll(" ", "") + "Vimeo");
				try
				{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vimeo://app.vimeo.com/" + id));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
				catch (ActivityNotFoundException e)
				{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://vimeo.com/" + id));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
				break;
			case "youtube":
				AnalyticsManager.openFeature(title.replaceAll(" ", "") + "Youtube");
				try
				{
					// Both attempts open the same id URI. The first is limited to the YouTube app
					// package; the second lets any handler take it.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(id));
					intent.setPackage("com.google.android.youtube");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
				catch (ActivityNotFoundException e)
				{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(id));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
				break;
			case "facebook": // Check if app is installed or default to web.
				AnalyticsManager.openFeature(title.replaceAll(" ", "") + "Facebook");
				try
				{
					// getPackageInfo throws when the app is not installed, so the page opens at
					// the web address instead.
					PackageManager pm = context.getPackageManager();
					pm.getPackageInfo("com.facebook.katana", 0);
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + id)));
				}
				catch (Exception e)
				{
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + id)));
				}
				break;
			case "facebookPost":
				AnalyticsManager.openFeature(title.replaceAll(" ", "") + "Facebook");
				try
				{
					PackageManager pm = context.getPackageManager();
					pm.getPackageInfo("com.facebook.katana", 0);
					// Keeps the part before the first underscore, so 123_456 becomes 123. With no
					// underscore, indexOf gives -1, substring throws and the web link uses the
					// unchanged id. Once shortened, the field keeps the new value for later calls.
					id = id.substring(0, id.indexOf('_'));
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + id)));
				}
				catch (Exception e)
				{
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + id)));
				}
				break;
			case "twitter":
			// Both types open a profile by screen name. If no handler takes the twitter scheme,
			// startActivity throws and the web profile opens.
			case "twitterSp":
				AnalyticsManager.openFeature(title.replaceAll(" ", "") + "Twitter");
				try
				{
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=" + id)));
				}
				catch (Exception e)
				{
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/" + id)));
				}
				break;
			case "twitterPost":
				AnalyticsManager.openFeature(title.replaceAll(" ", "") + "Twitter");
				try
				{
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://status?id=" + id)));
				}
				catch (Exception e)
				{
					// The fallback drops the title's first character to form the account segment,
					// e.g. title @news with id 42 puts news before status/42.
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/" + title.substring(1) + "/status/" + id)));
				}
				break;
			case "pinterest":
				AnalyticsManager.openFeature(title.replaceAll(" ", "") + "Pinterest");
				try
				{
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("pinterest://www.pinterest.com/" + id)));
				}
				catch (Exception e)
				{
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.pinterest.com/" + id)));
				}
				break;
			case "periscope":
				AnalyticsManager.openFeature(title.replaceAll(" ", "") + "Periscope");
				try
				{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("pscp://add/" + id));
					intent.setPackage("tv.periscope.android");
					context.startActivity(intent);
				}
				catch (ActivityNotFoundException e)
				{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://periscope.tv/" + id));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
				break;
			case "contacts":
				AnalyticsManager.openFeature(title.replaceAll(" ", "") + "Contacts");
				// The contacts fragment gets the title as its name argument and the id as its feed
				// argument.
				context.fragmentCoordinator.newFragment(ContactsFragment.newInstance(context, new OCVArgs(
						new SerialPair("name", title),
						new SerialPair("feed", id))));
				break;
			case "share":
				AnalyticsManager.openFeature(title.replaceAll(" ", "") + "Share");
				try
				{
					context.transactionCoordinator.shareApp();
				}
				catch (Exception e)
				{
					OCVLog.e("OCV - Social Media Error", e.getMessage());
				}
				break;
		}

	}
}
