/*
 * Resolves menu icon names to bundled drawables, with one runner kept per activity through
 * getInstance; getMenuIcon loads the chosen resource through ContextCompat using that activity.
 * Names match exactly and case-sensitively, so "phone" and "contacts" share icon_phone while
 * "Phone" gets icon_default.
 */
package com.norvario.core.manifest.runners

import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.norvario.core.R
import com.norvario.core.base.CoordinatorActivity

/**
 * Maps a feature's bundled image name (FeatureObject.image) to its drawable.
 */
class ManifestResourceRunner private constructor(val mAct: CoordinatorActivity) {

    companion object {
        private var instance: ManifestResourceRunner? = null

        fun getInstance(act: CoordinatorActivity): ManifestResourceRunner? {
            // A different activity instance replaces the runner; the return is non-null despite
            // the nullable type.
            if (instance?.mAct !== act) instance = ManifestResourceRunner(act)
            return instance
        }
    }

    /** Unknown or missing names get the default menu icon. */
    fun getMenuIcon(name: String?): Drawable? = ContextCompat.getDrawable(mAct, when (name) {
        "settings" -> R.drawable.settings
        "menu" -> R.drawable.menu
        "weather" -> R.drawable.icon_weather
        "map" -> R.drawable.icon_map
        "phone", "contacts" -> R.drawable.icon_phone
        "calendar" -> R.drawable.icon_calendar
        "news", "blog" -> R.drawable.icon_news
        "alert", "emergency" -> R.drawable.icon_alert
        else -> R.drawable.icon_default
    })
}
