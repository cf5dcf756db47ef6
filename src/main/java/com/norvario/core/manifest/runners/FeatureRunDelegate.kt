/*
 * Runs one manifest feature when execute is called, working through fixed stages in order. First,
 * a delegate registered in runner.extensions for the feature's type takes over. Next, a feature
 * with a pinID opens its fragment directly. Otherwise the type, given as either a name or a
 * numeric code, picks the action: contact actions, a slider dialog, launching an app or its store
 * page, sharing, a social media dialog (optionally after a popup), the tagalong dialog, or a
 * fragment. Most branches dereference runner.mAct with !!.
 */
package com.norvario.core.manifest.runners

import android.content.Intent
import android.net.Uri
import com.norvario.core.components.Slider
import com.norvario.core.dialog.OCVDialog
import com.norvario.core.features.tagalong.TagAlongDialog
import com.norvario.core.manifest.ManifestTabFragment
import com.norvario.core.models.FeatureObject
import com.norvario.core.models.MainManifestFeed
import com.norvario.core.models.PopupObject
import com.norvario.core.transactions.Delegate
import com.norvario.core.transactions.ValueDelegate
import com.norvario.core.utility.OCVArgs
import com.norvario.core.utility.SerialPair

/**
 * The manifest may be null; it is used only for popup lookup and for building fragments.
 */
class FeatureRunDelegate(private val featureObject: FeatureObject, private val runner: ManifestActionRunner, private val manifest: MainManifestFeed?) : Delegate
{
    override fun execute()
    {
        // Copies the subtypes into a new list, or makes an empty one when they are null; only the
        // social media branch uses it, passing it into OCVArgs.
        val subtypes = if(featureObject.subtypes == null) arrayListOf() else ArrayList(featureObject.subtypes!!)
        // An extension for this type always ends execution, even when its delegate is not a
        // ValueDelegate and so nothing runs.
        if(runner.extensions.containsKey(featureObject.type))
        {
            (runner.extensions[featureObject.type]!!.delegate).let { delegate ->
                if(delegate is ValueDelegate<*>)
                {
                    (delegate as ValueDelegate<FeatureObject?>).execute(featureObject)
                }
            }
            return
        }

        var popupObject: PopupObject? = null
        if(runner.hasValidPopup(manifest, featureObject))
            // manifest!! throws if hasValidPopup returns true for a null manifest; popupObject
            // stays null when popups is null or has no entry for popupID.
            popupObject = manifest!!.popups?.get(featureObject.popupID)

        // A pinned feature skips the type switch, so a pinned "socialMedia" opens a fragment;
        // onReturn set to true lets it fall through to the switch instead.
        if(!featureObject.pinID.isNullOrEmpty() && !featureObject.onReturn)
        {
            val fragment = runner.getFragmentFromFeature(featureObject, manifest, true)
            if (fragment != null)
            {
                runner.mAct!!.fragmentCoordinator.newFragment(fragment)
            }
            return
        }

        when (featureObject.type)
        {
            // Switches the tab bar of the current tab fragment to its second page
            "1000"                   -> (runner.mAct!!.fragmentCoordinator.fragStack.peek() as ManifestTabFragment).tabBarLayout.pager.setCurrentItem(1)
            "messageFeature", "61"   ->
            {
                val isCall = featureObject.subtypes?.contains("call") == true
                val isPhone = featureObject.subtypes?.contains("phone") == true
                val isEmail = featureObject.subtypes?.contains("email") == true
                val isSMS = featureObject.subtypes?.contains("sms") == true
                // The first matching subtype wins, in the order call/phone, email, sms; subtypes
                // ["email", "sms"] sends only the email.
                when
                {
                    isCall ||
                    isPhone -> runner.mAct!!.transactionCoordinator.call(featureObject.url)
                    isEmail -> runner.mAct!!.transactionCoordinator.emailMessage(featureObject.url, featureObject.subject, featureObject.message, featureObject.cc, featureObject.emailBCC)
                    isSMS   -> runner.mAct!!.transactionCoordinator.sendTextMessage(featureObject.message, featureObject.cc as ArrayList<String>?)
                    else -> runner.mAct?.displayToast("Message Feature Setup Incomplete")
                }
            }
            "blogSlider", "12" -> OCVDialog.createDialog(runner.mAct, featureObject.title, Slider(runner.mAct, featureObject.url, true))
            "19", "openExternalApp"  ->
            {
                // Leaves without updating runner.lastRunTime when no package name is set.
                if(featureObject.androidURL == null)
                    return
                val launchIntent = runner.mAct!!.packageManager.getLaunchIntentForPackage(featureObject.androidURL!!)

                // getLaunchIntentForPackage returns null when the package is not installed or has
                // no launcher activity.
                if (launchIntent != null)
                {
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    runner.mAct!!.startActivity(launchIntent)
                }
                else
                {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // For androidURL "com.example.app" this opens the store page ending in
                    // details?id=com.example.app.
                    intent.data = Uri.parse("http://play.google.com/store/apps/details?id=${featureObject.androidURL}")
                    runner.mAct!!.startActivity(intent)
                }
            }
            "shareOurApp", "18"  -> runner.mAct!!.transactionCoordinator.shareApp()
            "socialMedia", "3" ->
            {
                if (popupObject != null)
                {
                    runner.handlePopup(popupObject)
                    // Defers the social media dialog until the dialog in OCVDialog.currentDialog
                    // is dismissed, so the popup shows first.
                    OCVDialog.currentDialog.setOnDismissListener {
                        OCVDialog.createSocialMediaDialog(runner.mAct, OCVArgs(SerialPair("title", featureObject.title),
                                SerialPair("subtypes", subtypes),
                                SerialPair("feed", featureObject.url)
                        ))
                    }
                }
                else
                    OCVDialog.createSocialMediaDialog(runner.mAct, OCVArgs(SerialPair("title", featureObject.title),
                                                                                SerialPair("subtypes", subtypes),
                                                                                SerialPair("feed", featureObject.url)
                    ))
            }
            "tagalong", "29" -> TagAlongDialog().init(runner.mAct!!)
            else ->
            {
                // A null fragment opens nothing, but lastRunTime is still updated below.
                val fragment = runner.getFragmentFromFeature(featureObject, manifest, true)
                if (fragment != null)
                {
                    runner.mAct!!.fragmentCoordinator.newFragment(fragment)
                }
            }
        }
        // Only the built-in branches reach this point; the extension, pin and missing-package
        // returns above leave runner.lastRunTime unchanged.
        runner.lastRunTime = System.currentTimeMillis()
    }
}
