/*
 * Shows the app introduction screen: each constructor defers to BaseView, and the only override
 * supplies the intro layout as this view's content.
 */
package com.norvario.core.features.intro;

import android.content.Context;
import android.util.AttributeSet;

import com.norvario.core.R;
import com.norvario.core.base.BaseView;

public class AppIntroView extends BaseView
{
	public AppIntroView(Context context)
	{
		super(context);
	}

	public AppIntroView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public AppIntroView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void inflate()
	{
		inflate(mAct, R.layout.intro, this);
	}
}
