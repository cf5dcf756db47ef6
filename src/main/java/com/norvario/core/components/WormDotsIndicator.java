package com.norvario.core.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The page-dots row under a pager (intro_root, map_detail2). Nothing in the app attaches a pager
 * to it, so it is an empty horizontal row.
 */
public class WormDotsIndicator extends LinearLayout {
    public WormDotsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }
}
