// Stand-in for Google Maps' MapView: a plain view (no tiles can be had here) that draws its GoogleMap's markers
// at their projected places on a flat background, and hands that GoogleMap to getMapAsync on the main thread.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import com.google.android.gms.maps.model.Marker;

public class MapView extends FrameLayout {
    final Handler main = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GoogleMap map;
    private boolean destroyed;

    public MapView(Context context) { this(context, null); }

    public MapView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundColor(0xFFE5E3DF);
        setWillNotDraw(false);
    }

    public void onCreate(Bundle savedInstanceState) { destroyed = false; }

    // Nothing to start or stop: no tiles are fetched and no location updates are asked for.
    public void onStart() {}
    public void onResume() {}
    public void onPause() {}
    public void onStop() {}

    public void onDestroy() { destroyed = true; }

    public void getMapAsync(OnMapReadyCallback callback) {
        main.post(() -> {
            if (destroyed) return;
            if (map == null) map = new GoogleMap(this);
            callback.onMapReady(map);
        });
    }

    /** Runs r on the main thread once this view has a size (the map's "loaded" moment). */
    void whenLaidOut(Runnable r) {
        if (getWidth() > 0 && getHeight() > 0) {
            main.post(r);
            return;
        }
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int ri, int b, int ol, int ot, int or, int ob) {
                if (getWidth() == 0 || getHeight() == 0) return;
                removeOnLayoutChangeListener(this);
                main.post(r);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (map == null) return;
        Projection projection = map.getProjection();
        float radius = 8 * getResources().getDisplayMetrics().density;
        for (Marker marker : map.getMarkers()) {
            Point p = projection.toScreenLocation(marker.getPosition());
            if (marker.getIcon() != null && marker.getIcon().bitmap != null) {
                canvas.drawBitmap(marker.getIcon().bitmap, p.x - marker.getIcon().bitmap.getWidth() / 2f,
                        p.y - marker.getIcon().bitmap.getHeight(), null);
            } else {
                paint.setColor(Color.HSVToColor(new float[]{marker.getIcon() != null ? marker.getIcon().hue : 0f, 1f, 0.9f}));
                canvas.drawCircle(p.x, p.y - radius, radius, paint);
            }
        }
    }
}
