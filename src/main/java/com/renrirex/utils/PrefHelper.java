/*
 * Reads and writes the school id, the school name and a value under the key imeitwo in the private
 * preferences file cnfacemash. Every instance, including each new one getInstance returns, opens
 * the same file, so values written through one are seen by the others.
 */
package com.renrirex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用preferences来存取值
 * 
 */
public class PrefHelper {

	
	private SharedPreferences.Editor editor;
	private SharedPreferences preferences;
	
	private final String PREFERENCES_NAME= "cnfacemash";

	/**
	 * Constructing a PrefHelper with given Context
	 * @param context
	 *            context
	 */
	public PrefHelper(Context context) {
		preferences = context.getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
	
	/**
	 * 每次创建新的实例
	 * 
	 * @param context
	 * @return
	 */
	public static PrefHelper getInstance(Context context) {

		return new PrefHelper(context);
	}
	
	
	/**
	 * Returns null until a school id has been stored.
	 */
	public String getSchoolId(){
		return preferences.getString("schoolid", null);
	}
	
	public void setSchoolId(String schoolid){
		// commit writes to disk synchronously on the calling thread, and its boolean result is
		// ignored.
		editor = preferences.edit();
		editor.putString("schoolid", schoolid);
		editor.commit();
	}
	
	public String getSchoolName(){
		return preferences.getString("schoolname", null);
	}
	
	public void setSchoolName(String schoolname){
		editor = preferences.edit();
		editor.putString("schoolname", schoolname);
		editor.commit();
	}
	
	
	
	/**
	 * Returns whether the given value equals the one stored under imeitwo; a null argument always
	 * gives false.
	 */
	public boolean getIMEI(String IMEI){
		String localIMEI = preferences.getString("imeitwo", "");
		return localIMEI.equals(IMEI);
	}
	
	
	public void setIMEI(String IMEI){
		editor = preferences.edit();
		editor.putString("imeitwo", IMEI);
		editor.commit();
	}
}
