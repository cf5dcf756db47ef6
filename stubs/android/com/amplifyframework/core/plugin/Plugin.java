// Stand-in for AWS Amplify's Plugin: what serves one category (Auth, Analytics) once added with Amplify.addPlugin.
package com.amplifyframework.core.plugin;

import com.amplifyframework.core.category.Category;

public abstract class Plugin {
    public abstract Category getCategory();
}
