// Stand-in for klimek's QR code ScannerView (de.klimek.scanner): called members only.
// A device stand-in: there is no camera here, so the view stays blank; decode(text) is what the camera reports
// when it sees a code while scanning.
package de.klimek.scanner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ScannerView extends FrameLayout {
    public interface OnDecodedCallback {
        void onDecoded(String decodedData);
    }

    private OnDecodedCallback onDecodedCallback;
    private boolean scanning;

    public ScannerView(Context context) {
        super(context);
    }

    public ScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDecodedCallback(OnDecodedCallback callback) {
        onDecodedCallback = callback;
    }

    /** Starts the camera. */
    public void startScanning() {
        scanning = true;
    }

    /** The camera saw a code: while scanning, it is handed to the callback. */
    public void decode(String text) {
        if (scanning && onDecodedCallback != null) onDecodedCallback.onDecoded(text);
    }
}
