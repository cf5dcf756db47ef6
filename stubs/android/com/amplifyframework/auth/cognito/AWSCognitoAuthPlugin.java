// Stand-in for AWS Amplify's Cognito Auth plugin: adding it serves Amplify.Auth.
package com.amplifyframework.auth.cognito;

import com.amplifyframework.core.Amplify;
import com.amplifyframework.core.category.Category;
import com.amplifyframework.core.plugin.Plugin;

public final class AWSCognitoAuthPlugin extends Plugin {
    @Override
    public Category getCategory() { return Amplify.Auth; }
}
