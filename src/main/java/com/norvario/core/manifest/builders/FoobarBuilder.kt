/*
 * Inflates the foobar layout and styles it from the manifest's foobar section, which is taken from
 * the host activity. It sets the background color with its alpha, then the title and subtitle:
 * which lines stay visible, their text, color, weight and alignment. Last come three icon slots.
 * Left and right slots either get a settings or weather widget from ManifestBuilder, added as
 * extra children of the layout, or load the value as an image source through Glide. The
 * constructor requires the activity to be a ManifestActivity, and every step assumes
 * manifest.foobar is non-null.
 */
package com.norvario.core.manifest.builders

import android.graphics.Color
import android.graphics.Typeface
import android.util.Log
import android.util.TypedValue.COMPLEX_UNIT_DIP
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.RelativeLayout.ALIGN_PARENT_RIGHT
import android.widget.RelativeLayout.ALIGN_PARENT_START
import android.widget.RelativeLayout.CENTER_VERTICAL
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.core.widget.TextViewCompat
import com.bumptech.glide.Glide
import com.norvario.core.R
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.manifest.ManifestActivity
import com.norvario.core.manifest.runners.ManifestActionRunner
import com.norvario.core.models.MainManifestFeed

class FoobarBuilder(_mAct: CoordinatorActivity) {
    val mAct: CoordinatorActivity
    val manifest: MainManifestFeed

    init {
        mAct = _mAct
        // The cast throws ClassCastException for any other activity type; the manifest is read
        // once here and reused by every build call.
        manifest = (mAct as ManifestActivity).manifest
    }

    fun buildFoobar(inflater: LayoutInflater): RelativeLayout {
        Log.d("FooBar", "Building")
        // Inflated with no parent, so the root's XML layout_* attributes are not applied until the
        // caller attaches it.
        val l = inflater.inflate(R.layout.foobar, null, false) as RelativeLayout

        //Color
        val color = Color.parseColor(manifest.foobar!!.backgroundColor)
        // alpha is a fraction string scaled to 0–255, e.g. "0.5" gives 127. A non-numeric string,
        // or a bad color on the line above, throws here because nothing catches it.
        val alpha = (255 * java.lang.Float.valueOf(manifest.foobar!!.alpha)).toInt()
        l.setBackgroundColor(ColorUtils.setAlphaComponent(color, alpha))


        //Titles
        var top: TextView? = l.findViewById(R.id.foobar_title)
        var bot: TextView? = l.findViewById(R.id.foobar_subtitle)

        // Only the zero and one cases change layout; any other value, including null, leaves both
        // lines as inflated.
        when(manifest.foobar!!.numLines) {
            "zero", "0" -> {
                // With zero lines the whole text block and both titles are hidden, yet the title
                // still gets full-size params and auto-sizing.
                val textBlock: View = l.findViewById(R.id.foobar_text)
                textBlock.visibility = View.GONE
                bot!!.visibility = View.GONE
                top!!.visibility = View.GONE
                top.layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(top,16,20,2, COMPLEX_UNIT_DIP)

            }
            "one", "1" ->
            {
                // With one line the subtitle is removed and the title fills its parent,
                // auto-sizing uniformly from 16 to 20 dip in 2 dip steps.
                bot!!.visibility = View.GONE
                top!!.layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )

                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(top,16,20,2, COMPLEX_UNIT_DIP)
            }
            else -> {
            }
        }
        // Text is set on both lines whatever numLines was, so hidden views still receive content.
        top!!.text = manifest.foobar!!.topLineText
        try {
            // A null or unparsable color is swallowed, leaving the layout's default text color.
            top.setTextColor(Color.parseColor(manifest.foobar!!.topLineTextColor))
        } catch (ignored: Exception) { }
        // Weight is applied only when an alignment is present, so "bold" with no alignment keeps
        // the default typeface; an unrecognised alignment leaves gravity unchanged.
        if (manifest.foobar!!.topLineTextAlignment != null) {
            val type = if (manifest.foobar!!.topLineFont == "bold") {
                Typeface.BOLD
            } else {
                Typeface.NORMAL
            }
            top.setTypeface(null, type)
            when (manifest.foobar!!.topLineTextAlignment) {
                "center" -> top.gravity = Gravity.CENTER
                "right" -> top.gravity = Gravity.END
                "left" -> top.gravity = Gravity.START
            }
        }


        bot!!.text = manifest.foobar!!.bottomLineText
        try {
            bot.setTextColor(Color.parseColor(manifest.foobar!!.bottomLineTextColor))
        } catch (ignored: Exception) { }
        if (manifest.foobar!!.bottomLineTextAlignment != null) {
            val type = if (manifest.foobar!!.bottomLineFont == "bold") {
                Typeface.BOLD
            } else {
                Typeface.NORMAL
            }
            // The subtitle always uses the sans-serif-light family with bold or normal style on
            // top, while the title keeps the default family.
            bot.setTypeface(
                Typeface.create("sans-serif-light", Typeface.NORMAL),
                type
            )
            when (manifest.foobar!!.bottomLineTextAlignment) {
                "center" -> bot.gravity = Gravity.CENTER
                "right" -> bot.gravity = Gravity.END
                "left" -> bot.gravity = Gravity.START
            }
        }

        //Icons
        var iView: ImageView = l.findViewById(R.id.foobar_left_icon)
        // An empty icon hides the placeholder with INVISIBLE rather than GONE, so it still takes
        // its space.
        if (mAct.isNullOrEmpty(manifest.foobar!!.leftIcon)) {
            iView.visibility = View.INVISIBLE
        } else {
            when  {
                // The settings and weather keywords add a ManifestBuilder widget that is handed
                // the placeholder and alignment rules; any other value is loaded by Glide as an
                // image source.
                manifest.foobar!!.leftIcon.equals("settings") -> {
                    l.addView(
                        ManifestBuilder.buildSettingsWidget(
                            mAct,
                            manifest.foobar!!.backgroundColor,
                            iView,
                            ALIGN_PARENT_START,
                            CENTER_VERTICAL
                        )
                    )
                }
                manifest.foobar!!.leftIcon.equals("weather") -> {
                    l.addView(
                        ManifestBuilder.buildWeatherWidget(
                            mAct,
                            manifest.foobar!!.backgroundColor,
                            iView,
                            ALIGN_PARENT_START,
                            CENTER_VERTICAL
                        )
                    )
                }
                else -> {
                    Glide.with(mAct)
                        .load(manifest.foobar!!.leftIcon)
                        .into(iView)

                }
            }
        }



        // The right slot mirrors the left one but aligns to the parent's right edge.
        iView = l.findViewById(R.id.foobar_right_icon)
        if (mAct.isNullOrEmpty(manifest.foobar!!.rightIcon)) {
            iView.visibility = View.INVISIBLE
        } else {
            when {
                manifest.foobar!!.rightIcon.equals("settings") -> {
                    l.addView(
                        ManifestBuilder.buildSettingsWidget(
                            mAct,
                            manifest.foobar!!.backgroundColor,
                            iView,
                            ALIGN_PARENT_RIGHT,
                            CENTER_VERTICAL
                        )
                    )
                }
                manifest.foobar!!.rightIcon.equals("weather") -> {
                    l.addView(
                        ManifestBuilder.buildWeatherWidget(
                            mAct,
                            manifest.foobar!!.backgroundColor,
                            iView,
                            ALIGN_PARENT_RIGHT,
                            CENTER_VERTICAL
                        )
                    )
                }
                else -> {
                    Glide.with(mAct)
                        .load(manifest.foobar!!.rightIcon)
                        .into(iView)

                }
            }
        }

        // The center icon is GONE when empty; it has no weather case, and settings is drawn
        // straight into the slot rather than added as a widget.
        if (mAct.isNullOrEmpty(manifest.foobar!!.centerIcon)) {
            val centerIconView: View = l.findViewById(R.id.foobar_center_icon)
            centerIconView.visibility = View.GONE
        } else {
            val centerIconView: View = l.findViewById(R.id.foobar_center_icon)
            centerIconView.visibility = View.VISIBLE
            iView = l.findViewById(R.id.foobar_center_icon)
            if (manifest.foobar!!.centerIcon.equals("settings")) {
                iView.setImageDrawable(mAct.resources.getDrawable(R.drawable.settings))
                // The settings icon is tinted with the title color, and here a bad color is not
                // caught.
                iView.setColorFilter(Color.parseColor(manifest.foobar!!.topLineTextColor))
                iView.setOnClickListener {
                    // A tap runs the settings feature with the current manifest through the runner
                    // from ManifestActionRunner.getInstance.
                    val aR = ManifestActionRunner.getInstance(mAct)
                    aR.runFeature(manifest, ManifestBuilder.getSettingsFeature())
                }
            } else {
                Glide.with(mAct)
                    .load(manifest.foobar!!.centerIcon)
                    .into(iView)

            }
        }


        return l
    }


}
