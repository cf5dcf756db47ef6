/*
 * Adapts Android's TextWatcher to a single callback: only onTextChanged reports, passing the whole
 * current text as a String, while the before and after hooks do nothing.
 */
package com.norvario.core.base;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher that only reports the new text.
 */
public abstract class QuickTextWatcher implements TextWatcher
{
	public abstract void onTextUpdated(String text);

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		onTextUpdated(s.toString());
	}

	@Override
	public void afterTextChanged(Editable s) {}
}
