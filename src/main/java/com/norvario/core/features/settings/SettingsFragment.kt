/*
 * Builds a settings screen as a list of cards, each pairing a title, description, icon and a
 * delegate run on tap. onViewInflated adds items according to preferences, manifest login state,
 * fragment arguments and resources, then hands them to an anonymous BaseAdapter. Its onBind
 * restyles recycled cards for three row types: the "Vertical" image row, the "App Version" text
 * row and ordinary rows. Holding the version row for four seconds toggles the "developer"
 * preference and calls onViewInflated again, which rebuilds the list with or without the developer
 * rows. Seven quick taps on the app icon button open a PIN dialog that runs the manifest's
 * "settingsIconFeature" once the server accepts the PIN; iconCount and its delayed reset share
 * iconNumCount, isRunning and handler.
 */
package com.norvario.core.features.settings

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.Settings
import android.util.Pair
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.DrawableRes
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.base.coordinators.APICoordinator
import com.norvario.core.base.recycler.BaseAdapter
import com.norvario.core.base.recycler.BaseViewHolder
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.error.OCVLog
import com.norvario.core.features.page.PageFragment
import com.norvario.core.features.push_3.Push3Handler
import com.norvario.core.features.push_3.Registration
import com.norvario.core.features.webview.WebviewFragment
import com.norvario.core.manifest.ManifestActivity
import com.norvario.core.manifest.runners.ManifestActionRunner
import com.norvario.core.transactions.Delegate
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.transactions.ValueDelegate
import com.norvario.core.utility.AnalyticsManager
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.SerialPair

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.io.Serializable
import java.util.Vector

import net.steamcrafted.materialiconlib.MaterialIconView

open class SettingsFragment : OCVFragment() {

    var apiCoordinator: APICoordinator? = null
        private set
    private var settingsRecycler: RecyclerView? = null

    /**
     * Gets a click listener only when the manifest has a "settingsIconFeature" entry, so without
     * one the tap counter never starts.
     */
    private var appIconIB: ImageButton? = null
    /**
     * Taps counted toward the seventh; set back to 0 by the seventh tap or by the delayed reset
     * posted in iconCount.
     */
    private var iconNumCount: Int = 0
    /**
     * Runs the 7000 ms tap-count reset; removeCallbacksAndMessages(null) on it clears every
     * pending reset at once.
     */
    val handler = Handler()
    /**
     * Set to true only inside the reset runnable, after it has fired, and back to false by the
     * next tap or the seventh tap.
     */
    var isRunning = false

    override fun onViewInflated() {
        // Paired with stopLoading below, which runs before the adapter is built, not after the
        // rows are drawn.
        mAct.startLoading()

        header = "Settings"

        // Assembled as versionName, then " (" plus versionCode, then ") | 3.5.0 | " plus the
        // manifest key, for example "2.4 (57) | 3.5.0 | key". If any lookup throws, the string
        // keeps only what was appended before the failure.
        var versionThing = ""
        try {
            versionThing += requireContext().packageManager.getPackageInfo(requireContext().packageName, 0).versionName
            versionThing += " (" + requireContext().packageManager.getPackageInfo(requireContext().packageName, 0).versionCode
            versionThing += ") | 3.5.0 | " + mAct.getManifestKey()
        } catch (e: Exception) {}

        // Insertion order is display order, and onBind later picks styles by matching the title
        // strings added here.
        val items = Vector<SettingsItem>()
        items.add(SettingsItem("Notification Settings", "Register and deregister notification channels", R.drawable.bell, Delegate { Registration(mAct).initDialog() } ))

        // The push verification row is shown for every pushVersion resource value except "2.1".
        if (getString(R.string.pushVersion) != "2.1") {
            items.add(SettingsItem("Verify Push Registration", "Check to make sure your push registration is functioning properly.", R.drawable.badge_check, Delegate { Push3Handler.verifyUserPush(mAct, PushVerificationDelegate(this), "true") }))
        }
        // Opens the system app-details screen for this package by passing a "package:" URI with
        // the details-settings action.
        items.add(SettingsItem("Access Controls", "View and change permissions, uninstall, etc.", R.drawable.location_arrow, Delegate {
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            val uri = Uri.fromParts("package", mAct.packageName, null)
            intent.data = uri
            mAct.startActivity(intent)
        }))

        // The language picker appears only when the activity lists more than one language; a null
        // or single-entry list skips it.
        if (mAct.languages != null && mAct.languages!!.size > 1) {
            items.add(SettingsItem("Language", "Change the language of Blogs and Pages in the app.", R.drawable.settingslangauge, Delegate {
                val currentLanguage = mAct.preferences.getString("current_language", "English")

                val dialog = Dialog(mAct)
                dialog.setContentView(LayoutInflater.from(mAct).inflate(R.layout.dialog_language_settings, null, false))
                val window = dialog.window
                window!!.setBackgroundDrawableResource(android.R.color.transparent)

                val description = dialog.findViewById<TextView>(R.id.widget_language_desc)
                description.text = ("Your current language is " + currentLanguage + ". " +
                        mAct.resources.getString(R.string.language_settings_desc))

                // A 1dp gray divider goes on top, and every button below is followed by another,
                // so each choice sits between two lines.
                val divider = View(mAct)
                divider.setBackgroundColor(Color.GRAY)
                var params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mAct.getDP(1))
                divider.layoutParams = params

                val container = dialog.findViewById<LinearLayout>(R.id.languages_container)
                container.addView(divider)

                // Every language except the stored current one becomes a button; tapping it saves
                // the choice under "current_language", logs it with AnalyticsManager and closes
                // the dialog.
                for (language in mAct.languages!!) {
                    if (mAct.preferences.getString("current_language", "English") != language) {
                        val button = Button(mAct, null, 0, R.style.OCVOption)
                        button.text = language
                        button.foreground = ContextCompat.getDrawable(requireContext(), R.drawable.ripple_bg_rounded)
                        button.textSize = 25f
                        button.textAlignment = View.TEXT_ALIGNMENT_CENTER
                        button.setPadding(mAct.getDP(10), mAct.getDP(10), mAct.getDP(10), mAct.getDP(10))

                        button.setOnClickListener {
                            mAct.preferences.edit().putString("current_language", language).apply()
                            AnalyticsManager.openLang(language)
                            dialog.dismiss()
                        }

                        container.addView(button)

                        val divider2 = View(mAct)
                        divider2.setBackgroundColor(Color.GRAY)
                        params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mAct.getDP(1))
                        divider2.layoutParams = params

                        container.addView(divider2)
                    }
                }

                dialog.findViewById<View>(R.id.cancel_btn).setOnClickListener { dialog.dismiss() }

                dialog.show()
            }))
        }

        // Both weather rows depend only on the "has_weather" key being present, whatever value it
        // holds.
        if (mAct.preferences.contains("has_weather")) {
            items.add(SettingsItem("Weather Widget Settings", "Toggle between using the current location for weather and the built-in location", R.drawable.cloud_sun, Delegate {
                val county = arguments.get("city") as String?
                val isUsing = mAct.transactionCoordinator!!.load("weather_location", "isUsingLocal") as Boolean
                // The description names the current location when the cached isUsingLocal flag is
                // true, and otherwise the "city" argument.
                val location = if (isUsing) "your current location" else county!!

                val dialog = Dialog(mAct)
                dialog.setContentView(LayoutInflater.from(mAct).inflate(R.layout.dialog_weather_settings, null, false))
                val window = dialog.window
                window!!.setBackgroundDrawableResource(android.R.color.transparent)

                val description = dialog.findViewById<TextView>(R.id.widget_settings_desc)
                description.text = mAct.resources.getString(R.string.weather_settings_desc) + " " + location + "."

                // The two buttons write opposite values of the same cached flag: local sets
                // isUsingLocal to true, the county button sets it to false.
                dialog.findViewById<View>(R.id.widget_settings_local).setOnClickListener {
                    mAct.transactionCoordinator!!.cache("weather_location", "isUsingLocal", true)
                    dialog.dismiss()
                }

                val counties = dialog.findViewById<Button>(R.id.widget_settings_county)
                counties.text = "Show $county"
                dialog.findViewById<View>(R.id.widget_settings_county).setOnClickListener {
                    mAct.transactionCoordinator!!.cache("weather_location", "isUsingLocal", false)
                    dialog.dismiss()
                }

                dialog.findViewById<View>(R.id.widget_settings_cancel).setOnClickListener { dialog.dismiss() }

                dialog.show()
            }))

            // The label maps the "units" preference: "auto" to Auto, "ca" to Canada, "us" to
            // United States, and any other stored value to "SI Units".
            items.add(SettingsItem("Weather Units - " + (if (mAct.preferences.getString("units", "auto") == "auto") "Auto" else if (mAct.preferences.getString("units", "auto") == "ca") "Canada" else if (mAct.preferences.getString("units", "auto") == "us") "United States" else "SI Units"),
                    "Cycle through the units shown in the Weather Widget and Weather feature.",
                    R.drawable.ruler,
                    object : ValueDelegate<SettingsViewHolder> {
                        // Cycles auto to ca to us and back to auto; any other stored value turns
                        // into "auto" because newUnits starts as "auto" and no branch matches it.
                        override fun execute() {
                            var newUnits = "auto"

                            when (mAct.preferences.getString("units", "auto")) {
                                "auto" -> newUnits = "ca"
                                "ca" -> newUnits = "us"
                                "us" -> newUnits = "auto"
                            }

                            val editor = mAct.preferences.edit()
                            editor.putString("units", newUnits)
                            editor.apply()
                        }

                        // Called by the row's click handler with its own holder, so the visible
                        // title changes in place without rebinding the list.
                        override fun execute(value: SettingsViewHolder) {
                            execute()

                            val text = "Weather Units - " + (if (mAct.preferences.getString("units", "auto") == "auto") "Auto" else if (mAct.preferences.getString("units", "auto") == "ca") "Canada" else if (mAct.preferences.getString("units", "auto") == "us") "United States" else "SI Units")

                            value.title.text = text
                        }
                    }))
        }

        // The code below casts the activity to ManifestActivity, so a different activity type
        // throws a ClassCastException here.
        val main = mAct as ManifestActivity

        if (main.isUserLoggedIn()) {
            // Delete Account needs three things: a logged-in user, showDeleteAccount exactly true,
            // and a non-empty deleteAccountFeature name, which is looked up in the manifest's
            // features map when tapped.
            if (main.getManifest().login != null && main.getManifest().login!!.showDeleteAccount == true) {
                if (!main.getManifest().login?.deleteAccountFeature.isNullOrEmpty()) {
                    items.add(SettingsItem("Delete Account", "Tap to delete account.", R.drawable.exit, Delegate { mAct.fragmentCoordinator.actionRunner.runFeature(
                        main.getManifest(),
                        main.getManifest().features.get(main.getManifest().login!!.deleteAccountFeature)) } ))
                }
            }
        }

        // After signOut, the manifest is rebuilt through rebuildNewManifest when isManifestAPI is
        // set and through rebuild otherwise.
        if (main.isUserLoggedIn() && !main.isAllInOnePublic) {
            items.add(SettingsItem("Sign Out", "Tap to sign out of the app.", R.drawable.exit, Delegate {
                main.signOut()

                if (main.isManifestAPI) {
                    main.rebuildNewManifest()
                } else {
                    main.rebuild()
                }
            }))
        }

        items.add(SettingsItem("Share Our App", "Share a link to the " + getString(R.string.app_name) + " app!", R.drawable.share_alt, Delegate { mAct.transactionCoordinator!!.shareApp() }))

        // The developer rows follow the "developer" preference, which the long press on the App
        // Version row toggles.
        if (mAct.preferences.getBoolean("developer", false)) {
            items.add(SettingsItem("Last Session Log", "View the log of the last session", R.drawable.checklist, Delegate { mAct.fragmentCoordinator.newFragment(LogFragment.newInstance(mAct, null)) }))
            // Shares the stored push3_token, or the fallback message when none has been saved.
            items.add(SettingsItem("Push Token", "Share the push token", R.drawable.report, Delegate { mAct.share("Push Token", mAct.preferences.getString("push3_token", "No push token found!")) }))
            // Sends the entered email and password along with versionCode as "parseFeed",
            // versionName, the OS and a fixed core version string.
            items.add(SettingsItem("Feature Version Submission", "Submit the app's current versions to the Control Panel", R.drawable.formsubmittip, Delegate {
                val dialog = Dialog(mAct, R.style.OCVDefaultDialog)
                dialog.setContentView(LayoutInflater.from(mAct).inflate(R.layout.version_dialog, null, false))

                val username = dialog.findViewById<EditText>(R.id.feature_username)
                val password = dialog.findViewById<EditText>(R.id.feature_password)

                dialog.findViewById<View>(R.id.feature_submit).setOnClickListener {
                    val info: PackageInfo
                    try {
                        info = mAct.packageManager.getPackageInfo(mAct.packageName, 0)

                        mAct.apiCoordinator!!.POST("https://api.appvendor.example/", "apps/feature/version", object : ReturnDelegate<String> {
                            override fun receive(value: String) {
                                // A response counts as success when it contains "200" anywhere;
                                // any other reply shows a toast, logs the body and leaves the
                                // dialog open.
                                if (value.contains("200")) {
                                    dialog.dismiss()
                                } else {
                                    mAct.displayToast("Error submitting the versioning")
                                    OCVLog.e("Vendor - Information", value)
                                }
                            }

                            override fun error(error: String) {

                            }
                        }, Pair("email", username.text.toString()), Pair("pass", password.text.toString()), Pair("parseFeed", info.versionCode.toString()), Pair("version", info.versionName), Pair("os", "android"), Pair("features[Core Feature Version]", "3.5.0"))
                    } catch (ex: PackageManager.NameNotFoundException) {
                        // Only a missing package name is caught here, and then no request is sent.
                        ex.printStackTrace()
                    }
                }

                dialog.show()
            }))
        }

        // setPackage limits the intent to the Play Store app rather than any handler of the web
        // URL.
        items.add(SettingsItem("Review on App Store", "Opens the Play Store where you can review the app", R.drawable.star, Delegate {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("https://play.google.com/store/apps/details?id=" + mAct.packageName)
            intent.setPackage("com.android.vending")
            startActivity(intent)
        }))

        items.add(SettingsItem("Send App Diagnostic Report", "Submit feedback directly to the development team.", R.drawable.comments, Delegate {
            mAct.fragmentCoordinator.newFragment(DevFeedbackFragment.newInstance(mAct, OCVArgs())) }))

        // Added when the "vertical" argument is present and not "none" in any case; its delegate
        // is empty because onBind attaches the row's own click listener.
        if (arguments.get("vertical") != null && !(arguments.get("vertical") as String).equals("none", ignoreCase = true)) {
            items.add(SettingsItem("Vertical", "Vertical for current app.", R.drawable.moreplus, Delegate {}))
        }

        items.add(SettingsItem("Accessibility Statement", "View developer accessibility statement.", R.drawable.accessibility_statement, Delegate { mAct.fragmentCoordinator.newFragment(PageFragment.newInstance(OCVArgs(SerialPair("title", "Accessibility Statement"), SerialPair("feed", "https://cdn.appvendor.example/legal/accessibilityStatement.json")), mAct)) }))

        // Captured for the adapter's App Version row, which shows the version string as plain
        // text.
        val finalVersionThing = versionThing
        // The version string doubles as this row's description; tapping reads the raw licenses
        // resource into a scrolling dialog.
        items.add(SettingsItem("Licenses", versionThing, R.drawable.file_certificate, Delegate {
            val licenseView = LayoutInflater.from(mAct).inflate(R.layout.license_view, null, false)
            val scrollView = licenseView as ScrollView
            val license = scrollView.findViewById<TextView>(R.id.license_text)

            val licenseStream = resources.openRawResource(R.raw.licenses)
            val builder = StringBuilder()

            try {
                // use closes the reader when done; each line is appended with "\n". An IOException
                // keeps whatever was read before it.
                BufferedReader(InputStreamReader(licenseStream)).use { reader ->
                    var line: String?
                    while (reader.readLine().also { line = it } != null) {
                        builder.append(line).append("\n")
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }

            license.text = builder.toString()

            OCVDialog.createDialog(mAct, "License Information", licenseView)
        }))

        // Shown only when the customPrivacyPolicy boolean resource is true, with titles prefixed
        // by customPrivacyPolicyName.
        if (resources.getBoolean(R.bool.customPrivacyPolicy)) {
            items.add(SettingsItem(getString(R.string.customPrivacyPolicyName) + " Privacy Policy", "View " + getString(R.string.customPrivacyPolicyName) + " privacy policy.", R.drawable.lock_alt, Delegate { mAct.fragmentCoordinator.newFragment(PageFragment.newInstance(OCVArgs(Pair<String, Serializable>("title", getString(R.string.customPrivacyPolicyName) + " Privacy Policy"), Pair<String, Serializable>("feed", getString(R.string.customPrivacyPolicyLink))), mAct)) }))
        }

        items.add(SettingsItem("Privacy Policy", "View developer privacy policy.", R.drawable.lock_alt, Delegate { mAct.fragmentCoordinator.newFragment(
            WebviewFragment.newInstance(OCVArgs(Pair<String, Serializable>("title", "Privacy Policy"), Pair<String, Serializable>("link", "https://cdn.appvendor.example/legal/vendor-privacy-english.html")), mAct)) }))

        items.add(SettingsItem("EULA", "View developer EULA", R.drawable.shield_check, Delegate { mAct.transactionCoordinator!!.openLink("https://cdn.appvendor.example/legal/vendor-eula-english.html") }))

        // The five-argument constructor marks this row with isDevSecret, which onBind uses to
        // attach the long-press listener.
        items.add(SettingsItem("App Version", "Version information for this app.", R.drawable.moreplus, Delegate {}, true))

        settingsRecycler = findViewById(R.id.settings_list) as RecyclerView?
        settingsRecycler!!.layoutManager = LinearLayoutManager(mAct)

        // onClick routes this button to iconCount, but only when the listener is set on the next
        // line.
        appIconIB = findViewById(R.id.app_icon_btn) as ImageButton?
        if ((mAct as ManifestActivity).getManifest().features.containsKey("settingsIconFeature"))
            appIconIB!!.setOnClickListener(this)

        mAct.stopLoading()

        // The adapter object is not stored; the recycler and item list go to BaseAdapter's
        // constructor.
        object : BaseAdapter<SettingsViewHolder, SettingsItem>(mAct, settingsRecycler, items, R.layout.settings_item) {
            override fun instantiateViewHolder(viewGroup: ViewGroup, i: Int): SettingsViewHolder {
                return SettingsViewHolder(getView(viewGroup))
            }

            // Holders are recycled, so onBind must first undo what the App Version and Vertical
            // branches do to a card before it styles the row again.
            override fun onBind(vh: SettingsViewHolder, item: SettingsItem, i: Int) {
                val card = vh.itemView.findViewById<CardView>(R.id.settings_card)

                // A TextView as the card's first child marks a holder last used for App Version;
                // the original layout and card style are put back.
                if (card.getChildAt(0) is TextView) {
                    card.removeAllViews()
                    card.addView(vh.layout)
                    resetSettingsCell(card)
                }
                // Likewise the Vertical branch swaps the icon and title for its image, so a holder
                // without its title gets them back.
                if (vh.title.parent == null) {
                    vh.layout.removeAllViews()
                    vh.layout.addView(vh.icon)
                    vh.layout.addView(vh.title)
                    vh.layout.addView(vh.chevron)
                    // Clears the screen-reader label the Vertical branch sets, so a reused holder
                    // doesn't keep it.
                    vh.layout.contentDescription = null
                }

                // The branch is chosen by exact title text, so renaming "Vertical" or "App
                // Version" above sends the row to the ordinary branch.
                if (item.title == "Vertical") {
                    val image = ImageView(mAct)
                    // The "vertical" argument picks both the logo and the screen-reader
                    // description; "myOCV" and any unknown value share the same default pair.
                    val description = when (arguments.get("vertical") as String?) {
                        "theFireDepartmentApp" -> {
                            image.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.buildby_fire))
                            "Built by Vendor Rescue Suite"
                        }
                        "thePoliceApp" -> {
                            image.setImageDrawable(
                                ContextCompat.getDrawable(requireContext(), R.drawable.buildby_police)
                            )
                            "Built by Vendor Patrol Suite"
                        }
                        "theGovApp" -> {
                            image.setImageDrawable(
                                ContextCompat.getDrawable(requireContext(), R.drawable.buildby_gov)
                            )
                            "Built by Vendor Civic Suite"
                        }
                        "myEMAApp" -> {
                            image.setImageDrawable(
                                ContextCompat.getDrawable(requireContext(), R.drawable.buildby_ema)
                            )
                            "Built by Vendor Emergency Suite"
                        }
                        "thePublicHealthApp" -> {
                            image.setImageDrawable(
                                ContextCompat.getDrawable(requireContext(), R.drawable.buildby_publichealth)
                            )
                            "Built by Vendor Wellness Suite"
                        }
                        "theSheriffApp" -> {
                            image.setImageDrawable(
                                ContextCompat.getDrawable(requireContext(), R.drawable.buildby_sheriff)
                            )
                            "Built by Vendor Deputy Suite"
                        }
                        "myOCV" -> {
                            image.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.buildby_ocv))
                            "Built by Vendor Suite"
                        }
                        else -> {
                            image.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.buildby_ocv))
                            "Built by Vendor Suite"
                        }
                    }

                    // The logo is 100dp by 50dp with weight 0.9, leaving the rest of the row to
                    // the chevron.
                    val params = LinearLayout.LayoutParams(mAct.getDP(100), mAct.getDP(50), 0.9f)
                    image.layoutParams = params

                    // The top margin is changed on the holder's existing layout params, so each
                    // branch sets its own value to override the last binding.
                    val param = vh.itemView.layoutParams as RecyclerView.LayoutParams
                    param.topMargin = mAct.getDP(10)

                    val holderLayout = vh.layout
                    holderLayout.removeAllViews()
                    holderLayout.addView(image)
                    holderLayout.addView(vh.chevron)
                    // The row has no text, so this description is the only label a screen reader
                    // can announce.
                    holderLayout.contentDescription = description

                    // This listener replaces the item's empty delegate and opens
                    // VerticalsFragment.
                    holderLayout.setOnClickListener { mAct.fragmentCoordinator.newFragment(VerticalsFragment.newInstance(OCVArgs(), mAct)) }
                } else if (item.title == "App Version") {
                    val param = vh.itemView.layoutParams as RecyclerView.LayoutParams
                    param.topMargin = mAct.getDP(10)

                    // The card is emptied and flattened (no radius, elevation or compat padding);
                    // the TextView added below is what the check at the top of onBind detects.
                    card.removeAllViews()
                    card.radius = 0f
                    card.cardElevation = 0f
                    card.useCompatPadding = false
                    card.setCardBackgroundColor(ContextCompat.getColor(requireContext(), R.color.almostwhite))

                    val version = TextView(mAct)
                    version.setPadding(mAct.getDP(8), 0, 0, 0)
                    version.text = finalVersionThing
                    card.addView(version)

                    // Only the App Version item is created with isDevSecret true, so only that row
                    // gets the long-press listener.
                    if (item.isDevSecret) {
                        vh.itemView.setOnTouchListener(object : View.OnTouchListener {

                            // Start at -1 and hold real values only after the first ACTION_DOWN.
                            var initialX = -1f
                            var initialY = -1f

                            // A separate handler from the fragment's own, used only for the
                            // long-press runnable.
                            val handler: Handler = Handler()

                            // Flips the "developer" preference, shows a toast, then calls
                            // onViewInflated to rebuild the whole list so the developer rows
                            // appear or vanish.
                            val mLongPressed = object : java.lang.Runnable {
                                override fun run() {
                                    if (mAct.preferences.getBoolean("developer", false)) {
                                        mAct.preferences.edit().putBoolean("developer", false).apply()
                                        mAct.displayToast("You are now not a developer! Boo!")
                                    } else {
                                        mAct.preferences.edit().putBoolean("developer", true).apply()
                                        mAct.displayToast("You are now a developer! Yay!")
                                    }

                                    onViewInflated()

                                    handler.removeCallbacks(this)
                                }
                            }

                            // Returning true claims the gesture, so the later move, up and cancel
                            // events reach this listener.
                            override fun onTouch(v: View, event: MotionEvent): Boolean {
                                when (event.action) {
                                    // Holding for 4000 ms runs mLongPressed; ACTION_UP,
                                    // ACTION_CANCEL or a qualifying move before then cancels it.
                                    MotionEvent.ACTION_DOWN -> {
                                        v.isPressed = true
                                        handler.postDelayed(mLongPressed, 4000)

                                        initialX = event.rawX
                                        initialY = event.rawY
                                    }

                                    MotionEvent.ACTION_UP -> {
                                        v.isPressed = false
                                        handler.removeCallbacks(mLongPressed)
                                        // The listener consumes the touch, so performClick is
                                        // called directly to keep normal click and accessibility
                                        // handling.
                                        v.performClick()
                                    }

                                    // The list takes over a scroll that starts here and cancels
                                    // the touch, which ends the hold without a click.
                                    MotionEvent.ACTION_CANCEL -> {
                                        v.isPressed = false
                                        handler.removeCallbacks(mLongPressed)
                                    }

                                    // The hold is cancelled only when both axes have moved more
                                    // than 1 pixel from the down point; for example, 5 pixels
                                    // sideways with no vertical movement keeps the timer running.
                                    MotionEvent.ACTION_MOVE -> if (Math.abs(event.rawX - initialX) > 1 && Math.abs(event.rawY - initialY) > 1) {
                                        handler.removeCallbacks(mLongPressed)
                                        v.isPressed = false
                                        return false
                                    }
                                }

                                return true
                            }
                        })
                    }
                } else {
                    // "Notification Settings" and "Share Our App" get a 10dp gap above them; every
                    // other ordinary row gets -8dp, which pulls its card up against the one before
                    // it.
                    if (item.title == "Share Our App" || item.title == "Notification Settings") {
                        val param = vh.itemView.layoutParams as RecyclerView.LayoutParams
                        param.topMargin = mAct.getDP(10)
                    } else {
                        val param = vh.itemView.layoutParams as RecyclerView.LayoutParams
                        param.topMargin = mAct.getDP(-8)
                    }

                    vh.title.text = item.title
                    vh.icon.setImageDrawable(ContextCompat.getDrawable(requireContext(), item.iconRes))

                    // Holder-aware delegates such as the weather units item receive this holder so
                    // they can update their own title; all others run the item's plain execute.
                    vh.layout.setOnClickListener {
                        if (item.delegate is ValueDelegate<*>) {
                            (item.delegate as ValueDelegate<SettingsViewHolder>).execute(vh)
                        } else {
                            item.execute()
                        }
                    }
                }
            }
        }
    }

    /**
     * Puts back the default card style that the App Version branch removes: 48dp minimum height,
     * 3dp elevation, 14dp radius, compat padding and a white background.
     */
    private fun resetSettingsCell(card: CardView) {
        card.minimumHeight = mAct.getDP(48)
        card.cardElevation = mAct.getDP(3).toFloat()
        card.radius = mAct.getDP(14).toFloat()
        card.useCompatPadding = true
        card.setCardBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
    }

    override fun setLayoutID() {
        layoutID = R.layout.settings_frag
    }

    /**
     * Only the app icon button is handled; clicks from any other view are ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.app_icon_btn -> iconCount()
        }
    }

    /**
     * Counts taps toward seven, vibrating on each one. The seventh tap opens the PIN dialog and
     * clears the counter and any pending resets. Every earlier tap posts a reset that zeroes the
     * count 7000 ms later.
     */
    private fun iconCount() {
        val vibrator = context?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        var stop = false
        // Once a reset has fired, the next tap removes any later resets still pending from earlier
        // taps.
        if (isRunning) {
            handler.removeCallbacksAndMessages(null)
            isRunning = false
        }

        iconNumCount++
        vibrator.vibrate(VibrationEffect.createOneShot(300, -1))
        // For example, taps at 0 s through 6 s reach seven before the reset from the 0 s tap fires
        // at 7 s; a slower sequence is zeroed by that reset.
        if (iconNumCount == 7) {
            iconPress()
            iconNumCount = 0
            handler.removeCallbacksAndMessages(null)
            isRunning = false
            stop = true
        }

        // Pending resets are not removed here while isRunning is false, so the reset posted by the
        // earliest tap sets the deadline.
        if (!stop) {
            handler.postDelayed({
                iconNumCount = 0
                vibrator.vibrate(VibrationEffect.createOneShot(100, -1))
                vibrator.vibrate(VibrationEffect.createOneShot(100, -1))
                isRunning = true
            }, 7000)
        }
    }

    /**
     * Checks the feature key again, then shows a dialog the user cannot dismiss by tapping outside
     * it; PinTextWatcher watches the PIN field while it is open.
     */
    private fun iconPress() {
        if ((mAct as ManifestActivity).manifest.features.containsKey("settingsIconFeature")) {
            val secretFeature = (mAct as ManifestActivity).manifest.features["settingsIconFeature"]!!
            val mDialogView = LayoutInflater.from(activity).inflate(R.layout.custom_settings_dialog_box, null)
            val mPin = mDialogView.findViewById<View>(R.id.passwordET) as EditText
            val mCancel = mDialogView.findViewById<View>(R.id.cancelBtn) as Button
            val mGo = mDialogView.findViewById<View>(R.id.goBtn) as Button
            val mBuilder = AlertDialog.Builder(requireContext())
            mBuilder.setCancelable(false)
            mBuilder.setView(mDialogView)
            val mAlertDialog = mBuilder.create()
            mAlertDialog.show()

            mPin.addTextChangedListener(PinTextWatcher(mPin, this))

            mCancel.setOnClickListener { mAlertDialog.dismiss() }

            mGo.setOnClickListener {
                // A blank PIN gets a red-stroke background and a toast, and no request is sent.
                if (mPin.text.toString().isNotEmpty()) {
                    val pin = mPin.text.toString()
                    // The PIN is sent as part of the request path, followed by "/secretPin".
                    mAct.apiCoordinator!!.POST(
                        "https://api.appvendor.example/apps/pin/check/",
                        "$pin/secretPin",
                        object : ReturnDelegate<String> {
                            override fun receive(value: String) {
                                // A reply containing "PIN verified" stores the PIN under
                                // "secretPinString", closes the dialog and runs the secret feature
                                // through runOnUiThread.
                                if (value.contains("PIN verified")) {
                                    mAct.preferences.edit()
                                        .putString("secretPinString", pin).apply()
                                    mAlertDialog.dismiss()
                                    mAct.runOnUiThread {
                                        ManifestActionRunner.getInstance(mAct)
                                            .runFeature((mAct as ManifestActivity).manifest,
                                                secretFeature)
                                    }
                                } else {
                                    // Any other reply leaves the dialog open so another PIN can be
                                    // tried.
                                    mAct.displayToast("Access Denied: Incorrect Password")
                                }
                            }

                            override fun error(error: String) {

                            }
                        })

                } else {
                    mPin.background =
                        ContextCompat.getDrawable(
                            requireContext(),
                            R.drawable.rounded_grey_red_stroke
                        )
                    Toast.makeText(
                        requireContext(),
                        "Oops! You left the password field blank...",
                        Toast.LENGTH_LONG
                    ).show();
                }
            }


        } else {
            // Reached when the manifest has no "settingsIconFeature" entry when the seventh tap
            // lands.
            Toast.makeText(requireContext(), "Uh oh! It looks like the secret page hasn't been set correctly. Please contact support.", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * An inner class, so each item is bound to this fragment instance; delegate holds the action
     * run when the row is tapped.
     */
    inner class SettingsItem @JvmOverloads constructor(
            val title: String,
            val description: String,
            @field:DrawableRes @param:DrawableRes val iconRes: Int,
            // What you want to do when you click the item
            val delegate: Delegate
    ) {

        /**
         * Can only be set through the five-argument constructor, and only the App Version item
         * does so.
         */
        var isDevSecret = false
            private set

        constructor(title: String, description: String, iconRes: Int, delegate: Delegate, devSecret: Boolean) : this(title, description, iconRes, delegate) {
            isDevSecret = devSecret
        }

        /**
         * Used for every delegate that is not a ValueDelegate; those are called with the holder in
         * onBind instead.
         */
        fun execute() {
            delegate.execute()
        }
    }

    /**
     * The four lateinit fields are empty until bindViews assigns them, and onBind reads all of
     * them.
     */
    inner class SettingsViewHolder(v: View) : BaseViewHolder(v) {

        lateinit var title: TextView
        lateinit var icon: ImageView
        lateinit var chevron: MaterialIconView
        lateinit var layout: LinearLayout

        override fun bindViews() {
            title = findViewById(R.id.settings_title) as TextView
            icon = findViewById(R.id.settings_icon) as ImageView
            chevron = findViewById(R.id.item_go) as MaterialIconView
            layout = findViewById(R.id.settings_container) as LinearLayout
        }
    }

    companion object {
        /**
         * Wires the coordinator activity into the fragment and stores the args under the "args"
         * key of the arguments bundle.
         */
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            val fragment: BaseFragment = SettingsFragment()

            fragment.setCoordinatorAct(activity)

            val argsBundle = Bundle()
            argsBundle.putSerializable("args", args)

            fragment.setArguments(argsBundle)
            return fragment
        }
    }
}
