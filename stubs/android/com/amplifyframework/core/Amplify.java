// Stand-in for AWS Amplify's entry point (the AWS services cannot be reached here): plugins are added, then
// configure makes the Auth and Analytics categories usable. As the real SDK, a plugin added after configure and a
// second configure throw AmplifyException. State lives in this process only.
package com.amplifyframework.core;

import android.content.Context;
import com.amplifyframework.AmplifyException;
import com.amplifyframework.analytics.AnalyticsCategory;
import com.amplifyframework.auth.AuthCategory;
import com.amplifyframework.core.plugin.Plugin;

public final class Amplify {
    public static final AuthCategory Auth = new AuthCategory();
    public static final AnalyticsCategory Analytics = new AnalyticsCategory();
    private static boolean configured;

    public static synchronized void addPlugin(Plugin plugin) throws AmplifyException {
        if (configured) {
            throw new AmplifyException("The client tried to add a plugin after calling configure().",
                    "Plugins may not be added or removed after configure(...) is called.");
        }
        plugin.getCategory().addPlugin(plugin);
    }

    public static synchronized void configure(Context context) throws AmplifyException {
        if (configured) {
            throw new AmplifyException("The client issued a subsequent call to `Amplify.configure` after the first had already succeeded.",
                    "Be sure to only call Amplify.configure once");
        }
        configured = true;
        Auth.configure();
        Analytics.configure();
    }
}
