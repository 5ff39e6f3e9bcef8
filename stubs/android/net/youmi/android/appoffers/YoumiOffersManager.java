/*
 * Stand-in for the offers wall, which can't be had here: showOffers only says in a toast that
 * the wall would open. No offer is ever completed, so no points come from it.
 */
package net.youmi.android.appoffers;

import android.content.Context;
import android.widget.Toast;

public class YoumiOffersManager {

	public static void init(Context context, String appId, String appSecret) {
	}

	public static void showOffers(Context context, int type) {
		Toast.makeText(context, "积分墙", Toast.LENGTH_SHORT).show();
	}
}
