package com.norvario.core.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A dimmed cover with a spinner over the screens; it takes the touches while it shows.
 */
public class LoadingView extends FrameLayout
{
	public LoadingView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setBackgroundColor(0x66000000);
		setClickable(true);
		addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}
}
