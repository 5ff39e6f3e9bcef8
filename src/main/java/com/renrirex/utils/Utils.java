/*
 * Parses the bundled locations JSON into provinces with their schools. It expects an array of
 * objects, each with an int "id", a string "name" and a "schools" array whose entries have a
 * string "id" and a "name".
 */
package com.renrirex.utils;

import android.content.Context;

import com.renrirex.cnfacemash.R;
import com.renrirex.model.LocationItem;
import com.renrirex.model.SchoolItem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

	/**
	 * Reads the provinces and their schools from res/raw/locations.json; an unreadable file gives
	 * the provinces read so far.
	 */
	public static List<LocationItem> getRawJson(Context context) {
		List<LocationItem> locationItems = new ArrayList<LocationItem>();
		try {
			InputStream in = context.getResources().openRawResource(R.raw.locations);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Copies the whole resource into memory before any decoding.
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			in.close();
			// Decoding once, after every byte is read, keeps multi-byte UTF-8 characters whole
			// even when they straddle two 4096-byte reads.
			JSONArray provinces = new JSONArray(out.toString("UTF-8"));
			for (int i = 0; i < provinces.length(); i++) {
				JSONObject province = provinces.getJSONObject(i);
				JSONArray schools = province.getJSONArray("schools");
				List<SchoolItem> schoolItems = new ArrayList<SchoolItem>();
				for (int j = 0; j < schools.length(); j++) {
					JSONObject school = schools.getJSONObject(j);
					schoolItems.add(new SchoolItem(school.getString("id"), school.getString("name")));
				}
				// A province is added only after all its schools parse, so a bad school drops its
				// whole province and every one after it.
				locationItems.add(new LocationItem(province.getInt("id"), province.getString("name"), schoolItems));
			}
		} catch (IOException e) {
		} catch (JSONException e) {
		}
		return locationItems;
	}
}
