package com.renrirex.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.R;

/**
 * 系统自定义吐司
 * 
 * */
public class ToastHelper {

	/**
	 * 显示自定义吐司
	 * 
	 * @param ctx
	 * @param msg
	 * @param bg
	 */
	public static void showCustomToast(Context ctx, String msg, int bg) {
		// Offsets 0,0 keep the default toast position.
		showCustomToast(ctx, msg, 0, 0, bg);
	}

	/**
	 * 显示自定义吐司
	 * 
	 * @param ctx
	 * @param sourceid
	 * @param bg
	 */
	public static void showCustomToast(Context ctx, int sourceid, int bg) {
		// sourceid is a string resource id.
		showCustomToast(ctx, ctx.getString(sourceid), 0, 0, bg);
	}

	/**
	 * 显示特定位置吐司
	 * 
	 * @param ctx
	 * @param sourceid
	 * @param x
	 * @param y
	 * @param bg
	 */
	public static void showCustomToast(Context ctx, int sourceid, int x, int y,
			int bg) {
		showCustomToast(ctx, ctx.getString(sourceid), x, y, bg);
	}

	/**
	 * 显示特定位置吐司
	 * 
	 * @param ctx
	 * @param msg
	 * @param x
	 * @param y
	 * @param bg
	 */
	public static void showCustomToast(Context ctx, String msg, int x, int y,
			int bg) {

		// 定义Toast
		Toast toast = new Toast(ctx);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = 10;
		params.rightMargin = 10;
		params.topMargin = 10;
		params.bottomMargin = 10;

		LinearLayout layout = new LinearLayout(ctx);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setLayoutParams(params);
		layout.setGravity(Gravity.CENTER);
		// A bg of 0 selects the default toast_bg drawable.
		if (bg != 0) {
			layout.setBackgroundResource(bg);
		} else {
			layout.setBackgroundResource(R.drawable.toast_bg);
		}

		TextView tv = new TextView(ctx);
		tv.setText(msg);
		tv.setTextColor(Color.WHITE);
		// Gravity changes only when an offset is non-zero. Offsets count from the top centre, so
		// 0,0 cannot ask for the exact top centre.
		if (x != 0 || y != 0) {
			// 设置Toast显示的位置。默认居中显示，根据传入的X、Y灵活调整
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, x, y);
		}
		// The same params serve the text view too, so it also gets the 10 px margins on each side.
		layout.addView(tv, params);
		toast.setView(layout);
		toast.show();
	}

}
