// Stand-in for the Google Places SDK's AutocompleteActivity: the Places service cannot be reached here, so the
// search ends at once with RESULT_ERROR, as the real screen does when the service fails. It needs an <activity>
// entry in the app's AndroidManifest.xml to be started on a device.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.os.Bundle;

public class AutocompleteActivity extends Activity {
    public static final int RESULT_ERROR = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_ERROR);
        finish();
    }
}
