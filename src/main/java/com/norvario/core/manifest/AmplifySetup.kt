package com.norvario.core.manifest

import android.app.Application
import android.content.Context
import com.amplifyframework.analytics.pinpoint.AWSPinpointAnalyticsPlugin
import com.amplifyframework.auth.cognito.AWSCognitoAuthPlugin
import com.amplifyframework.core.Amplify

/**
 * Adds the sign-in (Cognito) and analytics (Pinpoint) plugins and configures Amplify. A second
 * call in the same process throws, which the caller catches.
 */
class AmplifySetup {
    fun configurePlugins(context: Context, application: Application) {
        Amplify.addPlugin(AWSCognitoAuthPlugin())
        Amplify.addPlugin(AWSPinpointAnalyticsPlugin(application))
        Amplify.configure(context)
    }
}
