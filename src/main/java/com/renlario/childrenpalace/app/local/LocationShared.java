/*
 * Stores the latest location in the private "location" SharedPreferences file through one
 * process-wide instance. Every value is kept as a string under its own key, and each setter
 * commits its key separately.
 */
package com.renlario.childrenpalace.app.local;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 最近一次定位结果（地址、城市、纬度、经度），保存在本地，没有定位结果时都为 ""
 */
public class LocationShared {
	private static final String NAME = "location";
	private static final String KEY_ADDR = "addr";
	private static final String KEY_CITY = "city";
	private static final String KEY_LAT = "lat";
	private static final String KEY_LON = "lon";
	/**
	 * Created lazily by getInstance and then shared by every caller, including the geocoding
	 * thread.
	 */
	private static LocationShared instance;
	private SharedPreferences sharedPreferences;

	private LocationShared(Context context) {
		// Uses the application context so the singleton does not keep an Activity alive.
		sharedPreferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * synchronized so that the main thread and a geocoding thread calling at the same moment still
	 * get one instance.
	 */
	public static synchronized LocationShared getInstance(Context context) {
		if (instance == null) {
			instance = new LocationShared(context);
		}
		return instance;
	}

	public String getLocationaddr() {
		return sharedPreferences.getString(KEY_ADDR, "");
	}

	public void setLocationaddr(String addr) {
		// commit writes synchronously. Because latitude and longitude are committed one after the
		// other, a reader between the two writes sees the new latitude with the old longitude.
		sharedPreferences.edit().putString(KEY_ADDR, addr).commit();
	}

	public String getLocationcity() {
		return sharedPreferences.getString(KEY_CITY, "");
	}

	public void setLocationcity(String city) {
		sharedPreferences.edit().putString(KEY_CITY, city).commit();
	}

	public String getLocationlat() {
		return sharedPreferences.getString(KEY_LAT, "");
	}

	public void setLocationlat(String lat) {
		sharedPreferences.edit().putString(KEY_LAT, lat).commit();
	}

	public String getLocationlon() {
		return sharedPreferences.getString(KEY_LON, "");
	}

	public void setLocationlon(String lon) {
		sharedPreferences.edit().putString(KEY_LON, lon).commit();
	}
}
