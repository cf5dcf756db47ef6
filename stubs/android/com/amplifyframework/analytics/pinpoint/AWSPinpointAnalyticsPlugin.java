// Stand-in for AWS Amplify's Pinpoint Analytics plugin: adding it serves Amplify.Analytics (events stay in memory).
package com.amplifyframework.analytics.pinpoint;

import android.app.Application;
import com.amplifyframework.core.Amplify;
import com.amplifyframework.core.category.Category;
import com.amplifyframework.core.plugin.Plugin;

public final class AWSPinpointAnalyticsPlugin extends Plugin {
    public AWSPinpointAnalyticsPlugin(Application application) {}

    @Override
    public Category getCategory() { return Amplify.Analytics; }
}
