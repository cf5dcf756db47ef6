/*
 * Declares the Android activity lifecycle callbacks, plus saving instance state, for an object
 * that follows an activity's lifecycle.
 */
package com.norvario.core.transactions;

import android.os.Bundle;

public interface MainLifecycleDelegate
{
	public void onCreate(Bundle savedInstanceState);
	public void onStart();
	public void onResume();
	public void onPause();
	public void onStop();
	public void onDestroy();
	public void onSaveInstanceState(Bundle outState);

}
