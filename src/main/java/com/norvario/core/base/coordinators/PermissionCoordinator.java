package com.norvario.core.base.coordinators;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.norvario.core.base.CoordinatorActivity;

import java.util.ArrayList;

/**
 * Asks for permissions by the app's request codes: 37 camera, 38/39 read/write contacts, 41/42
 * fine/coarse location, 46 phone calls, 59/60 read/write storage, 61 notifications. A code whose
 * permission this Android version does not need counts as granted. Answers reach the activity's
 * onRequestPermissionsResult under the first code asked for.
 */
public class PermissionCoordinator
{
	private final CoordinatorActivity act;

	public PermissionCoordinator(CoordinatorActivity act)
	{
		this.act = act;
	}

	public static String permission(int code)
	{
		switch (code)
		{
			case 37: return Manifest.permission.CAMERA;
			case 38: return Manifest.permission.READ_CONTACTS;
			case 39: return Manifest.permission.WRITE_CONTACTS;
			case 41: return Manifest.permission.ACCESS_FINE_LOCATION;
			case 42: return Manifest.permission.ACCESS_COARSE_LOCATION;
			case 46: return Manifest.permission.CALL_PHONE;
			case 59: return Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
			case 60: return Build.VERSION.SDK_INT >= 29 ? null : Manifest.permission.WRITE_EXTERNAL_STORAGE;
			case 61: return Build.VERSION.SDK_INT >= 33 ? Manifest.permission.POST_NOTIFICATIONS : null;
			default: return null;
		}
	}

	public boolean hasPermission(int code)
	{
		String permission = permission(code);
		return permission == null || ContextCompat.checkSelfPermission(act, permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Asks for the codes not yet granted; true when all of them already were.
	 */
	public boolean requestPermissions(int... codes)
	{
		ArrayList<String> missing = new ArrayList<>();
		for (int code : codes)
			if (!hasPermission(code) && !missing.contains(permission(code)))
				missing.add(permission(code));
		if (missing.isEmpty())
			return true;
		ActivityCompat.requestPermissions(act, missing.toArray(new String[0]), codes[0]);
		return false;
	}

	/**
	 * Asks for one permission, again even if it was refused before; true when already granted.
	 */
	public boolean requestPermissionWithForce(int code)
	{
		return requestPermissions(code);
	}

	/**
	 * True when location may be read; otherwise asks for it.
	 */
	public boolean requestLocationPermissions()
	{
		if (hasPermission(41) || hasPermission(42))
			return true;
		return requestPermissions(41, 42);
	}
}
