/*
 * Keeps static state that the screens read and write for the life of the process; nothing here is
 * saved.
 */
package com.renrirex.cnfacemash.app;

import android.app.Application;

import com.renrirex.model.LocationItem;

import java.util.List;

/**
 * Holds what the screens share for the life of the process.
 */
public class App extends Application {
	/** true while the PK screen compares the schools of a province, false for one school. */
	public static boolean isProvincePK;
	/** The _xsrf token of the sign-in, posted again with each vote. */
	public static String xsrf;
	/**
	 * Null until setLocationItems is first called.
	 */
	private static List<LocationItem> locationItems;

	public static List<LocationItem> getLocationItems() {
		return locationItems;
	}

	public static void setLocationItems(List<LocationItem> items) {
		locationItems = items;
	}
}
