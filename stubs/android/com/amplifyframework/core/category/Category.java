// Stand-in for AWS Amplify's Category: usable only after a plugin for it was added and Amplify was configured,
// as the real SDK (which throws IllegalStateException otherwise). Callbacks go to the main thread after the call
// returns (the real SDK answers later, on a thread of its own).
package com.amplifyframework.core.category;

import android.os.Handler;
import android.os.Looper;
import com.amplifyframework.core.plugin.Plugin;

public abstract class Category {
    private Plugin plugin;
    private boolean configured;

    /** Called by Amplify.addPlugin. */
    public void addPlugin(Plugin plugin) { this.plugin = plugin; }

    /** Called by Amplify.configure. */
    public void configure() { configured = true; }

    protected void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    protected void check() {
        if (plugin == null || !configured) {
            throw new IllegalStateException("Tried to use " + getClass().getSimpleName() + " before a plugin was added and Amplify was configured.");
        }
    }
}
