/*
 * Base for custom views that build their own content. Every constructor ends in setUp, which keeps
 * the host activity and calls the subclass's inflate() unless the flag is false; the three
 * standard constructors pass true.
 */
package com.norvario.core.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A view that builds its own content in inflate(), run on construction unless inflate is false.
 */
public abstract class BaseView extends FrameLayout
{
	protected CoordinatorActivity mAct;

	public BaseView(Context context)
	{
		this(context, true);
	}

	public BaseView(Context context, AttributeSet attrs)
	{
		this(context, attrs, true);
	}

	public BaseView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		this(context, attrs, defStyleAttr, true);
	}

	public BaseView(Context context, boolean inflate)
	{
		super(context);
		setUp(context, inflate);
	}

	public BaseView(Context context, AttributeSet attrs, boolean inflate)
	{
		super(context, attrs);
		setUp(context, inflate);
	}

	public BaseView(Context context, AttributeSet attrs, int defStyleAttr, boolean inflate)
	{
		super(context, attrs, defStyleAttr);
		setUp(context, inflate);
	}

	private void setUp(Context context, boolean inflate)
	{
		// The context must be a CoordinatorActivity, or this cast throws ClassCastException.
		mAct = (CoordinatorActivity) context;
		// inflate() runs inside the superclass constructor chain, so a subclass's own field
		// initializers have not run yet when it is called.
		if (inflate)
			inflate();
	}

	protected abstract void inflate();
}
