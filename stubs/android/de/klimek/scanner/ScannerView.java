// Stand-in for klimek's QR code ScannerView (de.klimek.scanner): called members only.
// A device stand-in: there is no camera here, so the view stays blank and never decodes a code.
package de.klimek.scanner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ScannerView extends FrameLayout {
    public interface OnDecodedCallback {
        void onDecoded(String decodedData);
    }

    private OnDecodedCallback onDecodedCallback;

    public ScannerView(Context context) {
        super(context);
    }

    public ScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDecodedCallback(OnDecodedCallback callback) {
        onDecodedCallback = callback;
    }

    /** Starts the camera; without one nothing is scanned. */
    public void startScanning() {
    }
}
