/*
 * Tracks the device location. getLocation keeps the newest last-known fix across the enabled
 * providers and subscribes this object to each provider's updates. Each new fix is stored and
 * pushed to every registered delegate, and updates stop when the last delegate is removed.
 */
package com.norvario.core.base.coordinators;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.util.Pair;

import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.transactions.LocationUpdateDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * The device location from Android's LocationManager: the last fix, kept up to date while
 * delegates listen.
 */
public class LocationCoordinator implements LocationListener
{
	private final CoordinatorActivity act;

	private final LocationManager manager;

	private final List<LocationUpdateDelegate> delegates = new ArrayList<>();

	private Location location;

	public LocationCoordinator(CoordinatorActivity act)
	{
		this.act = act;
		manager = (LocationManager) act.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Takes the newest last-known fix and asks the enabled providers for fresh ones, when
	 * location permission is granted.
	 */
	@SuppressLint("MissingPermission")
	public void getLocation()
	{
		// Either permission code 41 or 42 is enough. The host calls getLocation again when a
		// permission request with either code is answered.
		if (!act.permissionCoordinator.hasPermission(41) && !act.permissionCoordinator.hasPermission(42))
			return;
		for (String provider : manager.getProviders(true))
		{
			Location last = manager.getLastKnownLocation(provider);
			// Keeps the fix with the latest time, e.g. a fix from one minute ago replaces one from
			// five minutes ago.
			if (last != null && (location == null || last.getTime() > location.getTime()))
				location = last;
			// Asks for updates at most every 10 seconds and 10 metres, delivered on the main
			// looper.
			manager.requestLocationUpdates(provider, 10000, 10, this, Looper.getMainLooper());
		}
		if (location != null)
			notifyDelegates();
	}

	/**
	 * Latitude and longitude of the last fix, or null without one.
	 */
	public Pair<Double, Double> getLatLon()
	{
		return location == null ? null : new Pair<>(location.getLatitude(), location.getLongitude());
	}

	public boolean locationEnabled()
	{
		if (Build.VERSION.SDK_INT >= 28)
			return manager.isLocationEnabled();
		// Before API 28, location counts as enabled when any provider is enabled.
		return !manager.getProviders(true).isEmpty();
	}

	public void askForLocation()
	{
		if (act.permissionCoordinator.requestLocationPermissions())
			getLocation();
	}

	public void addLocationDelegate(LocationUpdateDelegate delegate)
	{
		delegates.add(delegate);
		// When a fix exists, getLocation notifies every registered delegate, not only the new one.
		getLocation();
	}

	public void removeDelegate(Object delegate)
	{
		delegates.remove(delegate);
		// With no delegates left, this listener is unregistered from all providers. A later
		// addLocationDelegate registers it again.
		if (delegates.isEmpty())
			manager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location)
	{
		this.location = location;
		notifyDelegates();
	}

	private void notifyDelegates()
	{
		// Iterates over a copy so a delegate can remove itself during its callback.
		for (LocationUpdateDelegate delegate : new ArrayList<>(delegates))
			delegate.onLocationChanged(location.getLatitude(), location.getLongitude());
	}
}
