/*
 * Weather settings screen where the user picks a temperature unit, a speed unit, a length unit and
 * an appearance mode. Each choice is stored through the activity's transactionCoordinator under
 * the "Weather" group. When the view is inflated, defaults are stored the first time, the stored
 * values are loaded and shown as selected, and then build() attaches the click listeners. Each
 * set* method highlights one entry of its group and stores that choice. Appearance clicks also
 * store a redirect flag and ask the hosting ManifestActivity to rebuild weather in the chosen
 * mode.
 */
package com.norvario.core.features.weather

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.OCVFragment
import com.norvario.core.manifest.ManifestActivity
import com.norvario.core.utility.OCVArgs

class WeatherSettings : OCVFragment() {

    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            return WeatherSettings().apply {
                setCoordinatorAct(activity)
                val bundle = Bundle()
                bundle.putSerializable("args", args)
                setArguments(bundle)
            }
        }
    }

    /**
     * Each card is looked up lazily on first access, so these may be read only after the layout is
     * inflated. build() runs from onViewInflated, which meets that requirement.
     */
    val fahrenheit: CardView by lazy { findViewById<CardView>(R.id.weather_fahrenheit) }
    val celsius: CardView by lazy { findViewById<CardView>(R.id.weather_celsius) }
    val mph: CardView by lazy { findViewById<CardView>(R.id.weather_mph) }
    val kmh: CardView by lazy { findViewById<CardView>(R.id.weather_kmh) }
    val ms: CardView by lazy { findViewById<CardView>(R.id.weather_ms) }
    val miles: CardView by lazy { findViewById<CardView>(R.id.weather_miles) }
    val kilometers: CardView by lazy { findViewById<CardView>(R.id.weather_kilometers) }
    val system: CardView by lazy { findViewById<CardView>(R.id.weather_system) }
    val light: CardView by lazy { findViewById<CardView>(R.id.weather_light) }
    val dark: CardView by lazy { findViewById<CardView>(R.id.weather_dark) }
    val auto: CardView by lazy { findViewById<CardView>(R.id.weather_auto) }

    override fun onViewInflated() {
        // Seed default units the first time the settings are opened
        if (mAct.transactionCoordinator.load("Weather", "Cache") as Boolean? == null) {
            mAct.transactionCoordinator.cache("Weather", "Temperature", TemperatureUnits.FAHRENHEIT)
            mAct.transactionCoordinator.cache("Weather", "Speed", SpeedUnits.MPH)
            mAct.transactionCoordinator.cache("Weather", "Length", LengthUnits.MILES)
            mAct.transactionCoordinator.cache("Weather", "Appearance", AppearanceUnits.LIGHT)
            mAct.transactionCoordinator.cache("Weather", "Cache", true)
        }

        // These casts are non-null, so they depend on the seeding above. A missing or differently
        // typed stored value would throw here.
        val temperatureUnit = mAct.transactionCoordinator.load("Weather", "Temperature") as TemperatureUnits
        val speedUnit = mAct.transactionCoordinator.load("Weather", "Speed") as SpeedUnits
        val lengthUnit = mAct.transactionCoordinator.load("Weather", "Length") as LengthUnits
        val appearanceUnit = mAct.transactionCoordinator.load("Weather", "Appearance") as AppearanceUnits

        // Restores the highlighting from the stored values. Each setter also writes its value back
        // to the cache unchanged.
        setTemperature(temperatureUnit)
        setSpeed(speedUnit)
        setLength(lengthUnit)
        setAppearance(appearanceUnit)

        // Listeners are attached only after the initial state is drawn, so setup does not trigger
        // a click.
        build()
    }

    fun build() {
        fahrenheit.setOnClickListener {
            setTemperature(TemperatureUnits.FAHRENHEIT)
        }

        celsius.setOnClickListener {
            setTemperature(TemperatureUnits.CELSIUS)
        }

        mph.setOnClickListener {
            setSpeed(SpeedUnits.MPH)
        }

        kmh.setOnClickListener {
            setSpeed(SpeedUnits.KMH)
        }

        ms.setOnClickListener {
            setSpeed(SpeedUnits.MS)
        }

        miles.setOnClickListener {
            setLength(LengthUnits.MILES)
        }

        kilometers.setOnClickListener {
            setLength(LengthUnits.KILOMETERS)
        }

        // The "usesToolbar" argument decides which redirect flag is stored. The else-if reads the
        // same value again, so only one of the two keys is written on each click.
        system.setOnClickListener {
            if (arguments.get("usesToolbar") as Boolean) {
                mAct.transactionCoordinator.cache("Weather", "InitialRedirect", true)
            } else if (!(arguments.get("usesToolbar") as Boolean)) {
                mAct.transactionCoordinator.cache("Weather", "InitialRedirectTabbar", true)
            }

            // The new mode is stored and highlighted before the activity rebuilds. The cast fails
            // if the host activity is not a ManifestActivity.
            setAppearance(AppearanceUnits.SYSTEM)
            (mAct as ManifestActivity).rebuildWeather(AppearanceUnits.SYSTEM)
        }

        // Same flow as the system card, with the light mode.
        light.setOnClickListener {
            if (arguments.get("usesToolbar") as Boolean) {
                mAct.transactionCoordinator.cache("Weather", "InitialRedirect", true)
            } else if (!(arguments.get("usesToolbar") as Boolean)) {
                mAct.transactionCoordinator.cache("Weather", "InitialRedirectTabbar", true)
            }

            setAppearance(AppearanceUnits.LIGHT)
            (mAct as ManifestActivity).rebuildWeather(AppearanceUnits.LIGHT)
        }

        // Same flow as the system card, with the dark mode.
        dark.setOnClickListener {
            if (arguments.get("usesToolbar") as Boolean) {
                mAct.transactionCoordinator.cache("Weather", "InitialRedirect", true)
            } else if (!(arguments.get("usesToolbar") as Boolean)) {
                mAct.transactionCoordinator.cache("Weather", "InitialRedirectTabbar", true)
            }

            setAppearance(AppearanceUnits.DARK)
            (mAct as ManifestActivity).rebuildWeather(AppearanceUnits.DARK)
        }

        // Same flow as the system card, with the auto mode.
        auto.setOnClickListener {
            if (arguments.get("usesToolbar") as Boolean) {
                mAct.transactionCoordinator.cache("Weather", "InitialRedirect", true)
            } else if (!(arguments.get("usesToolbar") as Boolean)) {
                mAct.transactionCoordinator.cache("Weather", "InitialRedirectTabbar", true)
            }

            setAppearance(AppearanceUnits.AUTO)
            (mAct as ManifestActivity).rebuildWeather(AppearanceUnits.AUTO)
        }
    }

    /**
     * Both lists follow the same order, and the index passed to the stylers is that order. For
     * example, CELSIUS gives index 1: the Celsius text turns blue and its check shows, while the
     * Fahrenheit text is dimmed and its check hidden.
     */
    fun setTemperature(newUnit: TemperatureUnits) {
        val textFields = listOf(
            findViewById<AppCompatTextView>(R.id.weather_fahrenheit_text),
            findViewById<AppCompatTextView>(R.id.weather_celsius_text)
        )

        val imageViews = listOf(
            findViewById<ImageView>(R.id.weather_fahrenheit_check),
            findViewById<ImageView>(R.id.weather_celsius_check)
        )

        when (newUnit) {
            TemperatureUnits.FAHRENHEIT -> {
                styleTextViews(textFields, 0)
                styleImageViews(imageViews, 0)
            }
            TemperatureUnits.CELSIUS -> {
                styleTextViews(textFields, 1)
                styleImageViews(imageViews, 1)
            }
        }

        // The choice is stored after restyling, so a listener click updates the screen and the
        // saved setting together.
        mAct.transactionCoordinator.cache("Weather", "Temperature", newUnit)
    }

    /**
     * The three entries are ordered mph, km/h, m/s, and MS selects index 2.
     */
    fun setSpeed(newUnit: SpeedUnits) {
        val textFields = listOf(
            findViewById<AppCompatTextView>(R.id.weather_mph_text),
            findViewById<AppCompatTextView>(R.id.weather_kmh_text),
            findViewById<AppCompatTextView>(R.id.weather_ms_text)
        )

        val imageViews = listOf(
            findViewById<ImageView>(R.id.weather_mph_check),
            findViewById<ImageView>(R.id.weather_kmh_check),
            findViewById<ImageView>(R.id.weather_ms_check)
        )

        when (newUnit) {
            SpeedUnits.MPH -> {
                styleTextViews(textFields, 0)
                styleImageViews(imageViews, 0)
            }
            SpeedUnits.KMH -> {
                styleTextViews(textFields, 1)
                styleImageViews(imageViews, 1)
            }
            SpeedUnits.MS -> {
                styleTextViews(textFields, 2)
                styleImageViews(imageViews, 2)
            }
        }

        mAct.transactionCoordinator.cache("Weather", "Speed", newUnit)
    }

    /**
     * Works like setTemperature: MILES is index 0 and KILOMETERS is index 1.
     */
    fun setLength(newUnit: LengthUnits) {
        val textFields = listOf(
            findViewById<AppCompatTextView>(R.id.weather_miles_text),
            findViewById<AppCompatTextView>(R.id.weather_kilometers_text)
        )

        val imageViews = listOf(
            findViewById<ImageView>(R.id.weather_miles_check),
            findViewById<ImageView>(R.id.weather_kilometers_check)
        )

        when (newUnit) {
            LengthUnits.MILES -> {
                styleTextViews(textFields, 0)
                styleImageViews(imageViews, 0)
            }
            LengthUnits.KILOMETERS -> {
                styleTextViews(textFields, 1)
                styleImageViews(imageViews, 1)
            }
        }

        mAct.transactionCoordinator.cache("Weather", "Length", newUnit)
    }

    /**
     * Appearance rows have a subtext line, which is highlighted by the same index as the title.
     * The order is system 0, light 1, dark 2, auto 3.
     */
    fun setAppearance(newUnit: AppearanceUnits) {
        val textFields = listOf(
            findViewById<AppCompatTextView>(R.id.weather_system_text),
            findViewById<AppCompatTextView>(R.id.weather_light_text),
            findViewById<AppCompatTextView>(R.id.weather_dark_text),
            findViewById<AppCompatTextView>(R.id.weather_auto_text)
        )

        val subtextFields = listOf(
            findViewById<AppCompatTextView>(R.id.weather_system_subtext),
            findViewById<AppCompatTextView>(R.id.weather_light_subtext),
            findViewById<AppCompatTextView>(R.id.weather_dark_subtext),
            findViewById<AppCompatTextView>(R.id.weather_auto_subtext)
        )

        val imageViews = listOf(
            findViewById<ImageView>(R.id.weather_system_check),
            findViewById<ImageView>(R.id.weather_light_check),
            findViewById<ImageView>(R.id.weather_dark_check),
            findViewById<ImageView>(R.id.weather_auto_check)
        )

        // Here the value is stored before styling. The order has no effect because the stylers
        // never read the cache.
        mAct.transactionCoordinator.cache("Weather", "Appearance", newUnit)
        when (newUnit) {
            AppearanceUnits.SYSTEM -> {
                styleTextViews(textFields, 0)
                styleTextViews(subtextFields, 0)
                styleImageViews(imageViews, 0)
            }
            AppearanceUnits.LIGHT -> {
                styleTextViews(textFields, 1)
                styleTextViews(subtextFields, 1)
                styleImageViews(imageViews, 1)
            }
            AppearanceUnits.DARK -> {
                styleTextViews(textFields, 2)
                styleTextViews(subtextFields, 2)
                styleImageViews(imageViews, 2)
            }
            AppearanceUnits.AUTO -> {
                styleTextViews(textFields, 3)
                styleTextViews(subtextFields, 3)
                styleImageViews(imageViews, 3)
            }
        }
    }

    /**
     * Gives the view at index exclusion the highlight color and the hint "Current selection", and
     * dims and clears the hint on every other view. exclusion must be a valid index of the list,
     * or the lookup throws. A hint shows only while a view's text is empty.
     */
    fun styleTextViews(textViews: List<AppCompatTextView>, exclusion: Int) {
        for (textView in textViews) {
            // The comparison uses View equality, which here picks out the view at exclusion even
            // when other entries look the same.
            if (textViews[exclusion] != textView) {
                textView.setTextColor(mAct.resources.getColor(R.color.weather_light_text))
                textView.hint = ""
            } else {
                // A fixed blue color marks the selected entry, while unselected entries use the
                // weather_light_text color resource.
                textView.setTextColor(Color.parseColor("#4D89F6"))
                textView.hint = "Current selection"
            }
        }
    }

    /**
     * Shows only the check icon at exclusion. INVISIBLE keeps the hidden icons' space, so the rows
     * do not shift when the selection changes.
     */
    fun styleImageViews(imageViews: List<ImageView>, exclusion: Int) {
        for (imageView in imageViews) {
            if (imageViews[exclusion] != imageView) {
                imageView.visibility = View.INVISIBLE
            } else {
                imageView.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Card clicks are handled by the listeners attached in build(), so this override does nothing.
     */
    override fun onClick(v: View?) {
    }

    /**
     * Sets layoutID to the weather settings layout, which holds every card, text, subtext and
     * check ID used above.
     */
    override fun setLayoutID() {
        layoutID = R.layout.weather_settings_frag
    }
}
