/*
 * Shows the app's name and its version name, read from the package manager, with an up button in
 * the action bar; up and the back key both finish the screen with the right-slide animation.
 */
package com.renrirex.cnfacemash;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends SherlockFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		ActionBar ab = getSupportActionBar();
		ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbarbg));
		ab.setDisplayHomeAsUpEnabled(true);
		// Stays empty if the package lookup fails, so the text is then the app name and a trailing
		// space.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		((TextView) findViewById(R.id.about_text)).setText(getString(R.string.app_name) + " " + version);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			// Called right after finish so the animations apply to this closing transition.
			overridePendingTransition(R.anim.rightin, R.anim.rightout);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes here directly; the method returns false for every key, back included.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.rightin, R.anim.rightout);
		}
		return false;
	}
}
