/*
 * Builds one named Amplify analytics event per call, with one or two string properties, and passes
 * each event to Amplify.Analytics through record.
 */
package com.norvario.core.utility;

import android.app.Activity;

import com.amplifyframework.analytics.AnalyticsEvent;
import com.amplifyframework.core.Amplify;
import com.norvario.core.R;

/**
 * Records app, feature and language usage as analytics events.
 */
public class AnalyticsManager
{
	/**
	 * The version comes from the caller, and the app ID comes from a string resource, which is why
	 * an Activity is needed.
	 */
	public static void openApp(Activity activity, String version)
	{
		record(AnalyticsEvent.builder().name("OpenApp")
				.addProperty("appID", activity.getString(R.string.app_id))
				.addProperty("version", version)
				.build());
	}

	public static void openFeature(String feature)
	{
		record(AnalyticsEvent.builder().name("OpenFeature").addProperty("feature", feature).build());
	}

	public static void openLang(String language)
	{
		record(AnalyticsEvent.builder().name("OpenLanguage").addProperty("language", language).build());
	}

	/**
	 * Every public method sends its event through here.
	 */
	private static void record(AnalyticsEvent event)
	{
		Amplify.Analytics.recordEvent(event);
	}
}
