/*
 * Shows an icon and the current temperature and summary, fetched once when the widget is built.
 * Text colour is picked to contrast with the background. load() picks coordinates and units from
 * the manifest defaults, the stored weather settings and the device location, then calls the
 * weather service and fills in the text on success. Failures leave the loading text showing.
 */
package com.norvario.core.components

import android.annotation.SuppressLint
import android.graphics.Color
import android.util.Pair
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.norvario.core.R
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.features.weather.TemperatureUnits
import com.norvario.core.manifest.ManifestActivity
import com.norvario.core.transactions.ReturnDelegate
import org.json.JSONObject
import kotlin.math.roundToInt

/**
 * Current conditions ("72° Clear") for the manifest's default location, or the device's when the
 * weather settings ask for it, in the units the user chose in the weather settings.
 */
@SuppressLint("ViewConstructor")
class WeatherWidget(private val mAct: CoordinatorActivity, bgHex: String?, showNavBar: Boolean) : LinearLayout(mAct) {

    private val text = TextView(mAct)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        setPadding(mAct.getDP(8), 0, mAct.getDP(8), 0)
        // A given background decides between black and white by its lightness. Otherwise the nav
        // bar contrast colour is used when the bar shows, and black when it does not.
        val textColor = when {
            !bgHex.isNullOrEmpty() -> {
                setBackgroundColor(Color.parseColor(bgHex))
                if (mAct.isLightColor(Color.parseColor(bgHex))) Color.BLACK else Color.WHITE
            }
            showNavBar -> Color.parseColor(mAct.getContrastColorHex())
            else -> Color.BLACK
        }
        addView(ImageView(mAct).apply {
            setImageResource(R.drawable.icon_weather)
            setColorFilter(textColor)
        }, LayoutParams(mAct.getDP(24), mAct.getDP(24)))
        text.setTextColor(textColor)
        text.textSize = 16f
        text.setPadding(mAct.getDP(6), mAct.getDP(8), 0, mAct.getDP(8))
        text.setText(R.string.manifest_weather_loading)
        addView(text)
        // Marks that a weather widget has been shown.
        mAct.preferences.edit().putBoolean("has_weather", true).apply()
        // The built-in location until the user picks another in Settings (which reads this value)
        if (mAct.transactionCoordinator.load("weather_location", "isUsingLocal") == null) mAct.transactionCoordinator.cache("weather_location", "isUsingLocal", false)
        load()
    }

    private fun load() {
        // The host must be a ManifestActivity, or this cast throws.
        val manifest = (mAct as ManifestActivity).manifest
        var lat = manifest.defaultLat
        var lon = manifest.defaultLong
        val latLon = mAct.locationCoordinator.latLon
        // Only a stored Boolean true selects the device location, and only when a latitude is
        // known. Otherwise the manifest defaults stay.
        if (mAct.transactionCoordinator.load("weather_location", "isUsingLocal") == true && latLon?.first != null) {
            lat = latLon.first.toString()
            lon = latLon.second.toString()
        }
        // Stored FAHRENHEIT maps to "us" and CELSIUS to "si". Anything else falls back to the
        // "units" preference, then the manifest default. If both are null, "auto" is sent below.
        val units = when (mAct.transactionCoordinator.load("Weather", "Temperature")) {
            TemperatureUnits.FAHRENHEIT -> "us"
            TemperatureUnits.CELSIUS -> "si"
            else -> mAct.preferences.getString("units", manifest.defaultWeatherUnits)
        }
        // A missing coordinate is sent as an empty string instead of dropping the parameter.
        val params = arrayListOf(Pair("latitude", lat ?: ""), Pair("longitude", lon ?: ""), Pair("units", units ?: "auto"))
        mAct.apiCoordinator.GET("https://weather-api.example/dev/weather", object : ReturnDelegate<String> {
            override fun receive(value: String?) {
                try {
                    val now = JSONObject(value!!).getJSONObject("currently")
                    val shown = mAct.getString(R.string.manifest_weather_format,
                        now.getDouble("temperature").roundToInt(), now.optString("summary"))
                    // Posted to the UI thread so the text can be set whatever thread delivers the
                    // response.
                    mAct.runOnUiThread { text.text = shown }
                } catch (e: Exception) {
                    // A null body or missing "currently" object ends in the silent error handler,
                    // leaving the loading text.
                    error(e.toString())
                }
            }

            override fun error(error: String?) {}
        }, null, params, "")
    }
}
