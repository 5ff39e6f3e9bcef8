/*
 * Stand-in for the points balance of the offers service, which can't be had here. It answers
 * unpaid: the balance starts at 0 and only awardPoints, which a test calls itself, adds to it.
 */
package net.youmi.android.appoffers;

import android.content.Context;
import android.content.SharedPreferences;

public class YoumiPointsManager {

	private static SharedPreferences balance(Context context) {
		return context.getSharedPreferences("youmi_points", Context.MODE_PRIVATE);
	}

	public static int queryPoints(Context context) {
		return balance(context).getInt("points", 0);
	}

	/** Takes the points only when the balance covers them. */
	public static boolean spendPoints(Context context, int points) {
		int have = queryPoints(context);
		if (points > have) {
			return false;
		}
		balance(context).edit().putInt("points", have - points).commit();
		return true;
	}

	public static void awardPoints(Context context, int points) {
		balance(context).edit().putInt("points", queryPoints(context) + points).commit();
	}
}
