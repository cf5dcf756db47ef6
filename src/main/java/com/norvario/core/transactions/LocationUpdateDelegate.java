package com.norvario.core.transactions;

/**
 * Told by the location coordinator when a location fix arrives.
 */
public interface LocationUpdateDelegate
{
	void onLocationChanged(Double latitude, Double longitude);

	void onLocationNotFound();
}
