/*
 * Reads device position through LocationManager and stores latitude and longitude in
 * LocationShared as each fix arrives. Each fix also starts a background reverse-geocode that fills
 * in the city and address. locationStart registers one listener for every enabled provider and
 * locationStop removes it. A SecurityException stops updates and, on Android M or later, requests
 * the location permissions once through the activity.
 */
package com.renlario.childrenpalace.app.local;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import com.renlario.childrenpalace.app.common.Logger;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * 定位：用系统的 LocationManager 取得位置，写入 LocationShared；
 * 有 Geocoder 时再反查地址与城市，没有时地址与城市保持原样
 */
public class LocationAction {
	private static final String TAG = "LocationAction";
	/**
	 * Minimum time between updates in milliseconds (10 s). The minimum distance passed with it is
	 * 0 metres.
	 */
	private static final long MIN_TIME = 10 * 1000;
	private Context context;
	private Activity activity;
	private LocationManager locationManager;
	/**
	 * Becomes true once at least one provider is registered. If no provider is enabled it stays
	 * false, so a later locationStart tries again.
	 */
	private boolean started;
	/**
	 * Limits the permission request to one per instance, so repeated failures do not ask again.
	 */
	private boolean permissionAsked;

	private LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			saveLocation(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	/**
	 * @param context 应用的 Context
	 * @param activity 没有定位权限时用它申请
	 */
	public LocationAction(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * 开始定位（已在定位时不重复开始）
	 */
	public void locationStart() {
		if (started || locationManager == null) {
			return;
		}
		try {
			// getProviders(true) returns only enabled providers. Updates are delivered on the main
			// looper, so listener callbacks run on the main thread.
			for (String provider : locationManager.getProviders(true)) {
				locationManager.requestLocationUpdates(provider, MIN_TIME, 0, listener, Looper.getMainLooper());
				started = true;
				// The cached fix is saved at once so the stored values exist before the first
				// update arrives. With several providers, the fix of the last one in the loop
				// wins.
				Location last = locationManager.getLastKnownLocation(provider);
				if (last != null) {
					saveLocation(last);
				}
			}
		} catch (SecurityException e) {
			Logger.w(TAG, "没有定位权限");
			// Removes any providers that were registered before the exception and resets started.
			locationStop();
			if (!permissionAsked && activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				permissionAsked = true;
				// Uses request code 0. The result goes to the activity's
				// onRequestPermissionsResult.
				activity.requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION,
						Manifest.permission.ACCESS_COARSE_LOCATION }, 0);
			}
		}
	}

	public void locationStop() {
		if (locationManager != null) {
			locationManager.removeUpdates(listener);
		}
		started = false;
	}

	private void saveLocation(final Location location) {
		LocationShared shared = LocationShared.getInstance(context);
		shared.setLocationlat(String.valueOf(location.getLatitude()));
		shared.setLocationlon(String.valueOf(location.getLongitude()));
		// Geocoder calls block and may go over the network, so each fix gets its own thread.
		// Latitude and longitude are already stored before it starts.
		if (Geocoder.isPresent()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					geocode(location);
				}
			}, "LocationAction").start();
		}
	}

	/**
	 * 由经纬度反查地址与城市（耗时，在后台线程执行）
	 */
	private void geocode(Location location) {
		try {
			// Asks for at most one result.
			List<Address> addresses = new Geocoder(context, Locale.getDefault())
					.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (addresses == null || addresses.isEmpty()) {
				return;
			}
			Address address = addresses.get(0);
			LocationShared shared = LocationShared.getInstance(context);
			// Null fields keep the previously stored city or address rather than clearing them.
			if (address.getLocality() != null) {
				shared.setLocationcity(address.getLocality());
			}
			if (address.getAddressLine(0) != null) {
				shared.setLocationaddr(address.getAddressLine(0));
			}
		} catch (IOException e) {
			Logger.w(TAG, "反查地址失败:" + e.getMessage());
		}
	}
}
