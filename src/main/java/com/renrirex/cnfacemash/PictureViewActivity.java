/*
 * Loads the picture named by the "url" extra in a background job and shows it full screen. The job
 * calls ImageLoader.getBitmap off the main thread and posts the result back through the activity's
 * handler, since views may only be touched on the main thread. Touches on the ImageView go to a
 * ZoomListener that drives a ZoomControl bound to the same view. The menu switches the listener
 * between zooming and panning, and up or back finish with the right-slide animation.
 */
package com.renrirex.cnfacemash;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.renrirex.utils.ImageLoader;
import com.renrirex.utils.MonitoredActivity;
import com.renrirex.utils.ThreadUtils;
import com.selraren.mimiai.viewer.ZoomControl;
import com.selraren.mimiai.viewer.ZoomListener;

/**
 * Shows the picture of the "url" extra; a drag zooms or pans it, as the menu chose.
 */
public class PictureViewActivity extends MonitoredActivity {

	private ImageView pictureView;
	private ZoomListener zoomListener;
	/**
	 * Created with the activity on the main thread, so what it runs runs there.
	 */
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture);
		ActionBar ab = getSupportActionBar();
		ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbarbg));
		ab.setDisplayHomeAsUpEnabled(true);
		pictureView = (ImageView) findViewById(R.id.picture);
		zoomListener = new ZoomListener(this);
		// The control works on this view's image matrix, so it is bound before the listener can
		// receive any touch.
		zoomListener.setZoomControl(new ZoomControl(pictureView));
		pictureView.setOnTouchListener(zoomListener);

		final String url = getIntent().getStringExtra("url");
		// Only getBitmap is used here, so this screen never starts the loader's worker thread.
		final ImageLoader imgLoader = new ImageLoader(this, this, R.drawable.cache_img);
		ThreadUtils.startBackgroundJob(this, "加载图片", new Runnable() {
			public void run() {
				// getBitmap gives null for a failed download or undecodable data; the view is then
				// set to no picture.
				final Bitmap bitmap = imgLoader.getBitmap(url);
				handler.post(new Runnable() {
					public void run() {
						pictureView.setImageBitmap(bitmap);
					}
				});
			}
		}, handler, true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.picture_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.rightin, R.anim.rightout);
			return true;
		case R.id.menu_zoom:
			// Marks the chosen mode as checked in the menu before switching the listener.
			item.setChecked(true);
			zoomListener.setControlType(ZoomListener.ControlType.ZOOM);
			return true;
		case R.id.menu_pan:
			item.setChecked(true);
			zoomListener.setControlType(ZoomListener.ControlType.PAN);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.rightin, R.anim.rightout);
		}
		// Back finishes here; false is returned for every key.
		return false;
	}
}
