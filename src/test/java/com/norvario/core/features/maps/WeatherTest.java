/*
 * Robolectric tests check two things. The weather radar web view must load a URL built from the
 * manifest's default coordinates. The weather settings screen must store the chosen temperature
 * unit and appearance and apply the matching night mode.
 */
package com.norvario.core.features.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import androidx.appcompat.app.AppCompatDelegate;

import com.norvario.core.R;
import com.norvario.core.features.weather.AppearanceUnits;
import com.norvario.core.features.weather.TemperatureUnits;
import com.norvario.core.features.weather.WeatherSettings;
import com.norvario.start.AppRun;
import com.norvario.start.TestData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1800dp")
public class WeatherTest {
    @Test
    public void radarOpensAtTheManifestsDefaultLocation() throws Exception {
        JSONObject manifest = TestData.mainManifest();
        try (AppRun run = new AppRun(Maps.openTo("weather"))) {
            run.launch(null);
            WebView web = run.root().findViewById(R.id.weather_radar_webview);
            // The coordinates go in as the manifest's own strings, so the expected URL matches the
            // manifest text exactly. The host part is the test server's url().
            assertEquals(run.server.url() + "/weather-radar.example/dev/radar?latitude=" + manifest.getString("defaultLat")
                    + "&longitude=" + manifest.getString("defaultLong"), shadowOf(web).getLastLoadedUrl());
        }
    }

    @Test
    public void settingsSaveUnitsAndAppearanceRebuildsTheAppInThatMode() throws Exception {
        try (AppRun run = new AppRun(Maps.openTo("weatherSettings"))) {
            run.launch(null);
            run.click("Celsius (°C)");
            // Each choice is read back from the transactionCoordinator under the "Weather" group,
            // with "Temperature" or "Appearance" as the key.
            assertEquals(TemperatureUnits.CELSIUS, run.controller.get().transactionCoordinator.load("Weather", "Temperature"));
            run.click("Dark");
            assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
            assertEquals(AppearanceUnits.DARK, run.controller.get().transactionCoordinator.load("Weather", "Appearance"));
            // After the appearance change rebuilds the app, the settings screen must still be on
            // top.
            assertTrue(run.top() instanceof WeatherSettings);
        } finally {
            // The default night mode is static and process-wide. It is reset in finally, even when
            // an assertion fails, so later tests start in follow-system mode.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
    }
}
