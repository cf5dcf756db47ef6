/*
 * Shows a weather radar web page for coordinates passed in the fragment's arguments. newInstance
 * attaches the coordinator activity and stores the args. On inflation, lat and long become query
 * parameters, and the URL is passed through APICoordinator.route before the WebView loads it.
 */
package com.norvario.core.features.weather

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import com.norvario.core.R
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.coordinators.APICoordinator
import com.norvario.core.base.OCVFragment
import com.norvario.core.utility.OCVArgs

class WeatherRadar : OCVFragment() {
    companion object {
        @JvmStatic
        fun newInstance(args: OCVArgs, activity: CoordinatorActivity): BaseFragment {
            return WeatherRadar().apply {
                setCoordinatorAct(activity)
                setArguments(Bundle().apply {
                    putSerializable("args", args)
                })
            }
        }
    }

    var apiLink = "https://weather-radar.example/dev/radar"
    var lat = "0.0"
    var long = "0.0"

    /**
     * The lazy lookup happens on first access, so the view must be inflated by then.
     */
    val webView: WebView by lazy { findViewById(R.id.weather_radar_webview) }

    override fun setLayoutID() {
        layoutID = R.layout.weather_radar
    }

    override fun onViewInflated() {
        // Resetting to the base keeps a repeated inflation from appending a second query string.
        apiLink = "https://weather-radar.example/dev/radar"
        // Each cast throws if the entry is missing or is not a String.
        lat = arguments["lat"] as String
        long = arguments["long"] as String
        // For example, lat "52.1" and long "4.3" give radar?latitude=52.1&longitude=4.3.
        apiLink = "$apiLink?latitude=$lat&longitude=$long"

        webView.settings.domStorageEnabled = true
        webView.settings.javaScriptEnabled = true
        webView.loadUrl(APICoordinator.route(apiLink))
    }

    override fun onClick(v: View?) {

    }
}
