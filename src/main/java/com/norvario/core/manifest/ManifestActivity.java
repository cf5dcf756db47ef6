/*
 * Boots the app's main screen: onCreate applies the saved night mode, starts Bugsnag error
 * reporting, configures Amplify plugins and calls build() once, guarded by the built flag. build
 * asks for permissions on first run, points the shared ManifestBuilder and ManifestParser at this
 * activity and parses the manifest. The parse callback themes the UI, then dispatches on the
 * manifest's login auth type: it opens the manifest directly, re-verifies a cached credential, or
 * shows a login or all-in-one screen. Successful logins mostly funnel through openManifestAfterPin
 * into openManifest, which pushes the first fragment, runs ocvSetup and replays any push intent
 * through onNewIntent. Flags such as built, loggedIn and isManifestAPI, and values cached in
 * transactionCoordinator under (group, key) pairs, carry state between these steps and the rebuild
 * methods.
 */
package com.norvario.core.manifest;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatDelegate;

import com.amplifyframework.core.Amplify;
import com.bugsnag.android.Bugsnag;
import com.bugsnag.android.Configuration;
import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.error.OCVLog;
import com.norvario.core.features.all_in_one.AllInOneDepartment;
import com.norvario.core.features.all_in_one.AllInOneFragment;
import com.norvario.core.features.all_in_one.AllInOnePublicPushConfig;
import com.norvario.core.features.app_pin_protection.PinProtectionFragment;
import com.norvario.core.features.push_3.Push3Handler;
import com.norvario.core.features.push_3.PushHistoryFragment;
import com.norvario.core.features.weather.AppearanceUnits;
import com.norvario.core.manifest.builders.ManifestBuilder;
import com.norvario.core.manifest.runners.ManifestActionRunner;
import com.norvario.core.models.FeatureObject;
import com.norvario.core.models.MainManifestFeed;
import com.norvario.core.models.MessageModel;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ExtraLifecycleDelegate;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.AnalyticsManager;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Owns the login flow and the fragment stack that holds the manifest screens, and reacts to push
 * notification intents.
 */
public class ManifestActivity extends CoordinatorActivity {

    /**
     * Set lazily in build(); setSingleFeatureToolbar dereferences it, so it needs build() to have
     * run first.
     */
    public ManifestBuilder builder = null;

    /**
     * Set at the start of build() and again in openManifest(), and cleared by the rebuild methods
     * and safeClose, so that onNewIntent builds again when it is false.
     */
    protected boolean built = false;

    /**
     * True only after a verified login path; exposed through isUserLoggedIn() and cleared by
     * signOut().
     */
    protected boolean loggedIn = false;

    /**
     * Shared parser instance whose getAppManifest() supplies every manifest value read in this
     * class; it is null until build() runs.
     */
    public ManifestParser parser = null;

    /**
     * Per-instance flag; it becomes true only when configurePlugins returns without throwing.
     */
    public boolean amplifyConfigured = false;

    /**
     * Set for the three manifestAPI auth types; signOut then clears the cached API key, and
     * openManifestAfterPin turns on push config registration.
     */
    public boolean isManifestAPI = false;

    /**
     * Set for both all-in-one auth types; openToFeature passes its negation to the action runner,
     * and openManifestAfterPin uses it to turn on push config registration.
     */
    public boolean isAllInOnePublic = false;

    /**
     * Set only for the search-only variant, so a failed all-in-one login can reopen the screen in
     * the same mode.
     */
    public boolean isAllInOnePublicNoSearch = false;

    // When handling login automatically, go into register push notification case in openManifest()
    protected boolean pushConfigRegister = false;

    /**
     * When true, back presses go to the extra lifecycle delegates instead of the default back
     * handling.
     */
    public boolean silenceBack = false;

    /**
     * Department passed to the last successful allInOneLogin; it stays null after an automatic
     * login from a cached key.
     */
    public AllInOneDepartment currentDepartment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Apply the saved appearance mode
        AppearanceUnits appearanceUnits = (AppearanceUnits) transactionCoordinator.load("Weather", "Appearance");

        // Nothing is stored on first launch, so the default night mode is left alone;
        // rebuildWeather uses the same mapping of units to night modes.
        if (appearanceUnits != null) {
            switch (appearanceUnits) {
                case LIGHT:
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    break;
                case DARK:
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    break;
                case AUTO:
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_TIME);
                    break;
                case SYSTEM:
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                    break;
            }
        }

        // Boot bugsnag, the error tracking system
        Configuration config = Configuration.load(this);
        // Configuration.load reads the Bugsnag settings from the app manifest metadata; the
        // version and the app_id resource, used as the user id, are attached to every report.
        config.setAppVersion("3.5.0");
        config.setUser(getString(R.string.app_id), null, null);
        Bugsnag.start(this, config);

        // Add the plugins
        try {
            // Any exception from plugin setup is logged and swallowed, so startup continues and
            // amplifyConfigured stays false.
            AmplifySetup amplifySetup = new AmplifySetup();
            if (!amplifyConfigured) {
                amplifySetup.configurePlugins(getApplicationContext(), getApplication());
                amplifyConfigured = true;
            }
        } catch(Exception e){
            Log.e("AmplifySetup", "Amplify setup failed, most likely already completed this app instance");
        }

        AnalyticsManager.openApp(this, "3.5.0");

        // Only build if we haven't already
        if (!built) {
            build();
        }
    }

    /**
     * Build our activity
     */
    private void build() {
        // Set built to true
        built = true;

        // The loader stays up until a login, all-in-one or feature screen calls stopLoading.
        startLoading();

        // Hide our fragment toolbar, because we're going to set that up ourselves from the manifest
        findViewById(R.id.toolbar_root).setVisibility(View.GONE);

        // The cached value must be a Boolean, or the cast throws; a null value means the prompt
        // has not been shown yet.
        Object permissions = transactionCoordinator.load("permissions", "locationAndNotification");
        if (permissions == null || !((Boolean) permissions)) {
            // API 33 and up adds a third request code to the same call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissionCoordinator.requestPermissions(
                        41,
                        42,
                        61
                );
            } else {
                permissionCoordinator.requestPermissions(
                        41,
                        42
                );
            }
            // Cached as true right after asking, whatever the user answers, so later launches skip
            // the prompt.
            transactionCoordinator.cache("permissions", "locationAndNotification", true);
        }
        // Get the location
        locationCoordinator.getLocation();

        // Get the manifest builder instance
        if (builder == null) {
            builder = ManifestBuilder.getInstance();
        }

        builder.setActivity(this);

        if (parser == null) {
            // The parser is a Kotlin singleton reached through its companion object.
            parser = ManifestParser.Companion.getInstance();
        }

        parser.setActivity(this);

        // Activity and parser are both set before parseManifest(), whose callback and login paths
        // read them.
        builder.setParser(parser);

        // Go parse the url and load it
        parseManifest();
    }

    /**
     * Parse the manifest, then apply its theme and handle the login type
     */
    public void parseManifest() {
        // The callback runs once parsing finishes; Color.parseColor throws
        // IllegalArgumentException for a hex string it cannot read.
        parser.parse(this, () -> {
            // The primary colour is also stored in the preferences under "primary", for code that
            // reads it there.
            setAppColor(Color.parseColor(parser.getAppManifest().getPrimaryHex()));
            getPreferences().
                    edit().
                    putString("primary", parser.getAppManifest().getPrimaryHex()).
                    apply();

            // Set our toolbar theme
            setTheme();

            // The status bar colour changes only when the manifest supplies a non-empty hex for
            // it; otherwise the current colour stays.
            if (!isNullOrEmpty(parser.getAppManifest().getIOSStatusBarBackgroundHex())) {
                setStatusBarColor(Color.parseColor(parser.getAppManifest().getIOSStatusBarBackgroundHex()));
            }

            handleLoginTypes();
        });
    }

    /**
     * Chooses the first screen from the manifest's login settings: no login block or an unknown
     * auth type opens the manifest, and the other types try a cached credential before falling
     * back to a login screen.
     */
    private void handleLoginTypes() {
        // If the login settings aren't set, open it up
        if ( parser.getAppManifest().getLogin() == null ) {
            openManifest();
            return;
        }

        // Check if this app requires a login before we open the manifest
        switch (parser.getAppManifest().getLogin().getAuthType()) {
            // No break here: the search-only type falls through into allInOnePublic, so both flags
            // are set and the shared texts are cached too.
            case "allInOnePublicSearchOnly":
                isAllInOnePublicNoSearch = true;
                transactionCoordinator.cache("AllInOnePublicSearchOnly", "PlaceholderText",
                        parser.getAppManifest().getLogin().getEmptySearchPlaceholderText());
            case "allInOnePublic":
                isAllInOnePublic = true;
                // The all-in-one screen reads its button and search texts from these keys
                transactionCoordinator.cache("AllInOnePublicSearchView", "PlaceholderText", parser.getAppManifest().getLogin().getPlaceholderText());
                transactionCoordinator.cache("AllInOnePublicSearchView", "SearchTitle", parser.getAppManifest().getLogin().getSearchTitle());
                transactionCoordinator.cache("AllInOnePublicSearchViewLogin", "PlaceholderText", parser.getAppManifest().getLogin().getLoginPlaceholderText());
                // Declared inside the switch, so the manifestAPI and pinID cases below assign and
                // reuse the same variable.
                String key;
                // A cached value that is not a String makes the cast throw, which sends the user
                // to the all-in-one screen instead.
                try {
                    // Try to get a cached all-in-one key
                    key = (String) transactionCoordinator.load("manifest", "allInOnePublicKey");
                }
                catch (Exception e){
                    // If that fails, log it and open up the fragment
                    Log.i("Appco - Caching Error", "Could not retrieve previous login");
                    openAllInOneFragment(parser.getAppManifest().getLogin().getAuthType().equals("allInOnePublicSearchOnly"));
                    break;
                }
                // A null or empty key shows the screen; a non-empty key logs in automatically with
                // no department.
                if (key != null && !key.equals("")) {
                    // If a key was cached, login automatically
                    allInOneLogin(key, null);
                } else {
                    openAllInOneFragment(parser.getAppManifest().getLogin().getAuthType().equals("allInOnePublicSearchOnly"));
                }
                break;
            case "manifestAPI":
            case "manifestAPIDropdown":
            case "manifestAPIQR":
                // The flag is set before the key is checked, so signOut and openManifestAfterPin
                // treat the app as manifestAPI even when no key is cached.
                isManifestAPI = true;
                try {
                    key = (String) transactionCoordinator.load("login", "manifestAPIKey");
                } catch (Exception e) {
                    Log.i("Appco - Caching Error", "Could not retrieve previous login");
                    openLoginFragment();
                    break;
                }
                if (key != null && !key.equals("")) {
                    // The cached key is re-verified against the server; both callbacks post their
                    // work to the UI thread before touching views.
                    parser.parseManifestAPILogin(key, new ReturnDelegate<String>() {
                        @Override
                        public void receive(String response) {
                            runOnUiThread(() -> {
                                displayToast("Login Verified");
                                appColor = Color.parseColor(parser.getAppManifest().getPrimaryHex());
                                getPreferences().edit().putString("primary", parser.getAppManifest().getPrimaryHex()).apply();
                                // Set our toolbar theme
                                setTheme();

                                if (!isNullOrEmpty(parser.getAppManifest().getIOSStatusBarBackgroundHex())) {
                                    setStatusBarColor(Color.parseColor(parser.getAppManifest().getIOSStatusBarBackgroundHex()));
                                }
                                // Applies the theme of the freshly loaded manifest first, then
                                // goes through the shared success path, which clears the stack and
                                // opens the manifest.
                                openManifestAfterPin.execute();
                            });
                        }

                        @Override
                        public void error(String error) {
                            runOnUiThread(() -> {
                                displayToast("Could not verify previous credentials. Please log in again.");
                                openLoginFragment();
                            });
                        }
                    });
                } else {
                    openLoginFragment();
                }
                break;
            case "pinID":
                try {
                    key = (String) transactionCoordinator.load("login", "pin");
                } catch (Exception e) {
                    Log.i("Appco - Caching Error", "Could not retrieve previous login");
                    openLoginFragment();
                    break;
                }
                if ( key != null && !key.equals("") ) {
                    try {
                        // The body joins the cached PIN and the manifest's pinID with a slash,
                        // e.g. PIN 1234 and ID abc send "1234/abc".
                        apiCoordinator.POST("https://api.appco.example/apps/pin/check/", key + "/" + parser.getAppManifest().getLogin().getPinID(), new ReturnDelegate<String>() {
                            @Override
                            public void receive(String response) {

                                // Success is judged only by this text appearing in the response;
                                // any other reply counts as changed credentials.
                                if (response.contains("PIN verified")) {
                                    displayToast("PIN Verified.");
                                    // This path calls openManifest directly instead of
                                    // openManifestAfterPin, so the fragment stack is not cleared
                                    // and pushConfigRegister is left unchanged.
                                    built = true;
                                    loggedIn = true;
                                    openManifest();
                                } else {
                                    displayToast("Your credentials have changed. Please log in again.");
                                    openLoginFragment();
                                }
                            }

                            @Override
                            public void error(String error) {
                                displayToast("Could not verify previous credentials. Please log in again.");
                                openLoginFragment();
                            }
                        });
                    } catch (Exception e) {
                        Log.i("Appco - Caching Error", "Could not retrieve previous login");
                        openLoginFragment();
                    }
                }
                else {
                    openLoginFragment();
                }
                break;
            case "cognito":
                setupAuthentication();
                break;
            default:
                openManifest();
                break;
        }
    }

    /**
     * Clears loggedIn and the stored credential for the current auth type; it does not change the
     * screens, so callers must handle navigation.
     */
    public void signOut() {
        loggedIn = false;

        // Checked before the manifest's login block, so manifestAPI apps clear their key even when
        // that block is null.
        if ( isManifestAPI) {
            transactionCoordinator.cache("login", "manifestAPIKey", null);
            return;
        }

        if ( parser.getAppManifest().getLogin() == null ) {
            return;
        }

        String authType = parser.getAppManifest().getLogin().getAuthType();
        if ( authType == null ) {
            return;
        }

        switch (authType)  {
            case "pinID":
                transactionCoordinator.cache("login", "pin", null);
                break;
            case "manifestAPI":
            case "manifestAPIDropdown":
            case "manifestAPIQR":
                transactionCoordinator.cache("login", "manifestAPIKey", null);
                break;
            case "cognito":
                // Asynchronous; both outcomes are only logged.
                Amplify.Auth.signOut(
                        () -> Log.i("Amplify.Auth", "Signed out Successfully"),
                        error -> Log.e("Amplify.Auth", error.toString()));
                break;
            default:
                break;
        }
    }

    /**
     * Shared success path for the login fragment, the manifestAPI re-check and allInOneLogin;
     * posting to the UI thread lets it run from any thread.
     */
    private final Delegate openManifestAfterPin = () -> runOnUiThread( () -> {
        // Makes ocvSetup in openManifest register the push configuration.
        if (isManifestAPI || isAllInOnePublic) {
            pushConfigRegister = true;
        }

        loggedIn = true;

        // Empties the whole stack so that no login screen stays under the manifest; it relies on
        // each pop removing one entry.
        while (fragmentCoordinator.getFragStack().size() != 0) {
            fragmentCoordinator.popBackStackNoClose();
        }

        // Forces the manifest to load fresh; the flag is read outside this class.
        transactionCoordinator.cache("Login", "ForceLoadManifest", true);

        openManifest();
    });

    /**
     * Reads the login block's pinID, so the manifest must have a login block; rebuild() also calls
     * this.
     */
    protected void openLoginFragment() {
        // The loader that build() put up would cover the login screen
        stopLoading();
        // The success delegate passed in is openManifestAfterPin, which clears this fragment off
        // the stack.
        fragmentCoordinator.newFragment(PinProtectionFragment.newInstance(new OCVArgs(
                new SerialPair<>("toolbar", false),
                new SerialPair<>("manifest", parser.getAppManifest()),
                new SerialPair<>("pinID", parser.getAppManifest().getLogin().getPinID()))
                ,
                this,
                openManifestAfterPin));
    }

    /**
     * The boolean picks between the search-only and full all-in-one screen.
     */
    public void openAllInOneFragment(Boolean isSearchOnly){
        stopLoading();
        fragmentCoordinator.newFragment(AllInOneFragment.newInstance(new OCVArgs(
                new SerialPair<>("title", "\u200e"),
                new SerialPair<>("toolbar", true),
                new SerialPair<>("isSearchOnly", isSearchOnly)
        ), this));
    }

    private void setupAuthentication() {
        try {
            // The session callbacks can arrive off the UI thread, so both outcomes post their work
            // with runOnUiThread; a fetch error is only logged and opens no screen.
            Amplify.Auth.fetchAuthSession(
                    session -> {
                        Log.i("AmplifyQuickstart", session.toString());
                        if (!session.isSignedIn()) {
                            runOnUiThread(() -> openLoginFragment());
                        } else {
                            runOnUiThread(() -> {
                                loggedIn = true;
                                openManifest();
                            });
                        }
                    },
                    error -> Log.e("AmplifyQuickstart", error.toString())
            );
        } catch (Exception e) {
            Log.e("Appco - Error", "Could not intialize Amplify: " + e.getMessage());
        }
    }

    /**
     * Called by the platform for new intents and by handlePush with the launch intent, so it has
     * to work before and after the first build.
     */
    @Override
    protected void onNewIntent(Intent intent) {

        // Builds first when the activity has not been built, so a push that arrives before the
        // manifest is shown gets a parser to work with.
        if ( ! built ) {
            build();
        }

        // init the client
        Push3Handler.initClient(this);
        Push3Handler.loadToken(this);

        // The current manifest is attached before super.onNewIntent, so code reading the intent
        // later finds it.
        intent.putExtra("manifest", parser.getAppManifest());

        // The message extra must be a MessageModel, or the cast throws; without it, none of the
        // push branches below run.
        MessageModel currentMessage = ((MessageModel) intent.getSerializableExtra("message"));

        if ( currentMessage != null ) {
            Push3Handler.sendPushAnalytics(getApplicationContext(), currentMessage, false);
            Log.d("NEW_INTENT", "Received notification intent");
            Log.i("NEW_INTENT", "Starting Push History activity with Push ID " +
                    currentMessage.getPushID());
        }

        super.onNewIntent(intent);

        // A push naming a feature wins over plain push history; it needs a non-empty title to
        // count.
        if (currentMessage != null && currentMessage.getManifestOpen() != null &&
                !currentMessage.getManifestOpen().title.isEmpty()) {
            try {
                MessageModel.OpenItem manifestOpen = currentMessage.getManifestOpen();
                FeatureObject feature = new FeatureObject();
                feature.setImage(manifestOpen.image);
                feature.setTitle(manifestOpen.title);
                feature.setAnalyticsName(manifestOpen.analyticsName);
                feature.setUrl(manifestOpen.url);
                // A non-empty submenuID replaces the url, e.g. url "a" with submenuID "m1" runs
                // the feature with url "m1".
                if (manifestOpen.submenuID != null && !manifestOpen.submenuID.equals("")) {
                    feature.setUrl(manifestOpen.submenuID);
                }
                feature.setType(manifestOpen.type);
                feature.setSubtypes(manifestOpen.subtypes);

                // Open dialogs are dismissed before the pushed feature is shown.
                OCVDialog.dismissAll();

                ManifestActionRunner
                        .Companion
                        .getInstance(this)
                        .runFeatureFromPush(
                                parser.getAppManifest(),
                                feature,
                                null,
                                currentMessage.getPushID()
                        );
            } catch (Exception e) {
                OCVLog.e("Appco - Parse Error", "Malformed featureObject attached to push notification.");
            }
        } else if (currentMessage != null && isNotNullOrEmpty(currentMessage.getPushID())) {
            // A push without a feature but with an ID opens its entry in the push history.
            OCVDialog.dismissAll();
            fragmentCoordinator.newFragment(
                    PushHistoryFragment.newInstance(
                            this,
                            new OCVArgs("pushID", currentMessage.getPushID())
                    )
            );
        }
    }

    @Override
    public void onBackPressed() {
        // Default handling is skipped while silenced, and every extra lifecycle delegate gets the
        // event instead.
        if (!silenceBack) {
            super.onBackPressed();
        } else {
            for ( ExtraLifecycleDelegate delegate : extraLifecycleDelegates) {
                delegate.onBackPressed();
            }
        }
    }

    /**
     * This opens the base manifest, not any features, etc
     */
    protected void openManifest() {
        // An open-to-feature key in the manifest takes precedence over the tab or plain manifest
        // screen.
        if (!isNullOrEmpty(parser.getAppManifest().getOpenToFeature())) {
            openToFeature(parser.getAppManifest().getOpenToFeature());
        } else {

            // A tab bar in the manifest selects the tab fragment; both fragments get the same
            // args, with the manifest toolbar hidden and ads on.
            if (parser.getAppManifest() != null &&
                    parser.getAppManifest().getTabBar() != null) {
                fragmentCoordinator.newFragment(ManifestTabFragment.newInstance(this,
                        new OCVArgs(
                                new SerialPair<>("toolbar", false),
                                new SerialPair<>("ads", true),
                                new SerialPair<>("adFeed", parser.getAppManifest() != null ?
                                        parser.getAppManifest().getAdsFeed() : null)
                        )));
            } else {
                fragmentCoordinator.newFragment(ManifestFragment.newInstance(this,
                        new OCVArgs(
                                new SerialPair<>("toolbar", false),
                                new SerialPair<>("ads", true),
                                new SerialPair<>("adFeed", parser.getAppManifest() != null ?
                                        parser.getAppManifest().getAdsFeed() : null)
                        )));
            }
        }

        // pushConfigRegister is true only after openManifestAfterPin ran for a manifestAPI or
        // all-in-one app.
        ocvSetup(pushConfigRegister);

        // Let the system know we're built
        built = true;
        // built is set first, so the onNewIntent call that handlePush makes does not start build()
        // again.
        handlePush();
    }

    /**
     * Open to a specific feature
     * @param openToFeature key of the feature in the manifest
     */
    protected void openToFeature(String openToFeature) {
        // Looks the key up in the manifest's features; the feature's fragment replaces the loader,
        // and all-in-one apps pass false as the runner's third argument.
        FeatureObject featureObject;

        boolean pushRegistration = isAllInOnePublic;

        featureObject = parser.getAppManifest().getFeatures().get(openToFeature);

        stopLoading();
        fragmentCoordinator.newFragment(
                ManifestActionRunner.Companion.getInstance(this).getFragmentFromFeature(
                        featureObject,
                        parser.getAppManifest(),
                        !pushRegistration
                )
        );
    }

    /**
     * Shows the loader, then sends the key through the parser; success applies the new manifest's
     * theme and opens it, storing depart as the current department.
     */
    public void allInOneLogin(String key, AllInOneDepartment depart) {
        startLoading();
        parser.parseAllInOneLogin(key, new ReturnDelegate<String>() {
            @Override
            public void receive(String response) {
                runOnUiThread(() -> {
                    displayToast("Successfully logged in, please wait.");
                    appColor = Color.parseColor(parser.getAppManifest().getPrimaryHex());
                    getPreferences().edit().putString("primary", parser.getAppManifest().getPrimaryHex()).apply();
                    // Set our toolbar theme
                    setTheme();

                    if (!isNullOrEmpty(parser.getAppManifest().getIOSStatusBarBackgroundHex())) {
                        setStatusBarColor(Color.parseColor(parser.getAppManifest().getIOSStatusBarBackgroundHex()));
                    }
                    currentDepartment = depart;
                    // Goes through the shared success path, which clears the all-in-one screen
                    // from the stack and opens the manifest.
                    openManifestAfterPin.execute();
                });
            }

            @Override
            public void error(String error) {
                runOnUiThread(() -> {
                    stopLoading();
                    displayToast(error);
                    // A failed automatic login from the cached key has no screen under it yet
                    if (fragmentCoordinator.getFragStack().isEmpty()) {
                        openAllInOneFragment(isAllInOnePublicNoSearch);
                    }
                });
            }
        });
    }

    /**
     * Loads the cached list, updates or appends the entry for this department's ID, and caches the
     * list back; a null department is ignored.
     */
    public void attachPushChannelNameToDepartment(AllInOneDepartment dept, String pushChannelName) {
        if ( dept == null ) {
            return;
        }

        // The list is stored unchecked; a null load starts an empty list.
        List<AllInOnePublicPushConfig> cachedPushConfigs =
                (List<AllInOnePublicPushConfig>) transactionCoordinator.load("AllInOnePublic",
                        "CachedPushRegistrations");

        if ( cachedPushConfigs == null ) {
            cachedPushConfigs = new ArrayList<>();
        }

        // Get the push config already cached for this department
        AllInOnePublicPushConfig currConfig = cachedPushConfigs.stream()
                .filter(config -> config.getDepartmentID().equals(dept.getId()))
                .findAny()
                .orElse(null);

        // Matching is by department ID, e.g. with [A→ch1] cached, attaching A with ch2 updates it
        // in place, while attaching B with ch3 appends a new entry.
        if ( currConfig == null ) {
            // Dept didn't already exist, need to create a new registration
            AllInOnePublicPushConfig newConfig =
                    new AllInOnePublicPushConfig(dept.getId(), pushChannelName, false);

            // A new entry starts with false as its third constructor argument; addPushRegistration
            // later calls setRegistered(true).
            cachedPushConfigs.add(newConfig);
        } else {
            // Dept already existed, update the channel name
            currConfig.setPushChannelName(pushChannelName);
        }

        // Cached back even when an existing entry was only changed in place, so the change is
        // stored whether load returned the stored list or a copy.
        transactionCoordinator.cache("AllInOnePublic", "CachedPushRegistrations",
                cachedPushConfigs);
    }

    /**
     * Expects attachPushChannelNameToDepartment to have stored a channel for this department
     * first; otherwise it only shows an error toast.
     */
    public void addPushRegistration(AllInOneDepartment dept) {
        if ( dept == null ) {
            return;
        }

        List<AllInOnePublicPushConfig> cachedPushConfigs =
                (List<AllInOnePublicPushConfig>) transactionCoordinator.load("AllInOnePublic",
                        "CachedPushRegistrations");

        if (cachedPushConfigs == null) {
            cachedPushConfigs = new ArrayList<>();
        }

        AllInOnePublicPushConfig currentDepartment = cachedPushConfigs.stream()
                .filter(config -> config.getDepartmentID().equals(dept.getId()))
                .findAny()
                .orElse(null);

        if ( currentDepartment != null ) {
            currentDepartment.setRegistered(true);
            // Updates the department's own registered value as well as the cached entry.
            dept.isPushRegistered().setValue(true);
            // Registers only this department's channel, as a one-element list.
            Push3Handler.registerHiddenChannelList(this, new ArrayList<>(
                    Arrays.asList(currentDepartment.getPushChannelName())
            ));
        } else {
            displayToast("There was an error registering for the channel");
        }

        // Written back on both branches; on the error branch the list is unchanged.
        transactionCoordinator.cache("AllInOnePublic", "CachedPushRegistrations", cachedPushConfigs);
    }

    /**
     * Do the setup for features when running by themselves versus in the manifest
     * @param mAct activity the settings widget is built for
     */
    public void setSingleFeatureToolbar(CoordinatorActivity mAct, String imageUrl) {
        // Puts the image on the toolbar, then replaces the right-hand toolbar view with a settings
        // widget when that view is shown.
        setToolbar(imageUrl, null, false);
        RelativeLayout toolbarRelative = findViewById(R.id.toolbar_relative);
        ImageView toolbarImage = findViewById(R.id.toolbar_icon);
        View toolbarSettings = findViewById(R.id.toolbar_right);
        // The original view is then made INVISIBLE, so a second call finds it hidden and does not
        // add a second widget.
        if (toolbarSettings.getVisibility() == View.VISIBLE) {

            builder.setActivity(this);

            // The widget is aligned to the end and centred vertically in the toolbar, using the
            // manifest's primary colour.
            toolbarRelative.addView(ManifestBuilder.buildSettingsWidget(mAct, getManifest().getPrimaryHex(), toolbarImage, RelativeLayout.ALIGN_PARENT_END, RelativeLayout.CENTER_VERTICAL));
            // INVISIBLE rather than GONE keeps the hidden view's space in the layout.
            toolbarSettings.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Replays the launch intent through onNewIntent only when it carries extras.
     */
    public void handlePush() {
        if ( getIntent() != null && getIntent().getExtras() != null ) {
            onNewIntent(getIntent());
        }
    }

    /**
     * Applies the chosen night mode, trims the fragment stack and reopens the manifest.
     */
    public void rebuildWeather(AppearanceUnits appearanceUnits) {
        int fragSize = 0;

        switch (appearanceUnits) {
            case LIGHT:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case DARK:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            case AUTO:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_TIME);
                break;
            case SYSTEM:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                break;
        }

        // Cleared while the stack is rebuilt; openManifest sets it again.
        built = false;

        // Keep the first fragment unless the tab bar should be reloaded as well
        if (transactionCoordinator.load("Weather", "InitialRedirectTabbar") != null && (boolean) transactionCoordinator.load("Weather", "InitialRedirectTabbar")) {
            transactionCoordinator.cache("Login", "ForceLoadManifest", true);
            fragSize = 0;
        } else {
            fragSize = 1;
        }
        // With the cached tab-bar flag absent or false and three fragments, two are popped and the
        // bottom one stays; with it true, the stack is emptied.
        while (fragmentCoordinator.getFragStack().size() > fragSize) {
            fragmentCoordinator.popBackStackNoClose();
        }

        // Builds the manifest screen again on top of whatever was kept.
        openManifest();

    }

    /**
     * Empties the fragment stack and shows the saved login screen; this needs the manifest's login
     * block.
     */
    public void rebuild() {

        built = false;

        // Clear out the fragment backstack
        while (fragmentCoordinator.getFragStack().size() != 0) {
            fragmentCoordinator.popBackStackNoClose();
        }

        //Open Saved Login Page
        openLoginFragment();
    }

    public void rebuildNewManifest() {
        // Unblocking first lets startLoading take effect; blocking right after keeps the loader
        // unchanged while the stack is cleared and the manifest parsed.
        unblockLoadingChanges();
        startLoading();
        blockLoadingChanges();
        built = false;

        // Clear out the fragment backstack
        while (fragmentCoordinator.getFragStack().size() != 0) {
            fragmentCoordinator.popBackStackNoClose();
        }
        // softly restart the manifest

        Push3Handler.deregisterOnSignout(this);

        // Re-runs parsing, whose callback themes the app and dispatches on the login type again.
        parseManifest();

        unblockLoadingChanges();
        stopLoading();
    }

    public void safeClose() {
        built = false;
        // Marks the Amplify setup as done in the cache and clears built, so the next intent starts
        // a fresh build.
        transactionCoordinator.cache("Amplify", "Configured", true);
    }

    public boolean isUserLoggedIn() {
        return loggedIn;
    }

    /**
     * Returns the parser's current manifest, so it needs build() to have set the parser.
     */
    public MainManifestFeed getManifest() {
        return parser.getAppManifest();
    }
}
