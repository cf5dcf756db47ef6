package com.norvario.core.transactions;

/**
 * Activity events passed on to screens that registered for them: back presses while the host
 * silences back, and permission results.
 */
public interface ExtraLifecycleDelegate
{
	default void onBackPressed() {}

	default void onPermissions(int requestCode, String[] permissions, int[] grantResults) {}
}
