/*
 * Picker that shows provinces and, in school mode, the schools of a tapped province in the same
 * ListView, returning the choice to the caller through setResult. When the boolean extra province
 * is set, the first tap returns the province id and name. Otherwise a tap swaps in SchoolAdapter
 * and onSchoolItemClickListener, and isSelectedLocation records that the list is one level down.
 * Back and the up button undo that swap, or finish with no result when already at the province
 * level.
 */
package com.renrirex.cnfacemash;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.renrirex.cnfacemash.adapter.LocationAdapter;
import com.renrirex.cnfacemash.adapter.SchoolAdapter;
import com.renrirex.cnfacemash.app.App;
import com.renrirex.model.LocationItem;
import com.renrirex.model.SchoolItem;
import com.renrirex.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class LocationActivity extends SherlockFragmentActivity {
	private List<LocationItem> locationItems;
	private List<SchoolItem> schoolItems;
	private LocationAdapter locationAdapter;
	private SchoolAdapter schoolAdapter;
	private ListView locationListView;
	/**
	 * isSelectedLocation is true while schools are shown; isSelectProvince comes from the caller's
	 * extra and never changes afterwards.
	 */
	private boolean isSelectedLocation, isSelectProvince;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);
		ActionBar ab = getSupportActionBar();
		ab.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.actionbarbg));
		ab.setDisplayShowTitleEnabled(true);
		ab.setDisplayUseLogoEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle("选择省份");
		// Loads the raw JSON only when App holds no list yet, so later pickers share the same
		// province list.
		if (App.getLocationItems() == null) {// 如果没有获取省份学校数据
			App.setLocationItems(Utils.getRawJson(this));
		}
		isSelectProvince = getIntent().getBooleanExtra("province", false);

		locationItems = App.getLocationItems();
		schoolItems = new ArrayList<SchoolItem>();
		locationListView = (ListView) findViewById(R.id.location_listview);
		locationAdapter = new LocationAdapter(this, 0, locationItems);
		locationListView.setAdapter(locationAdapter);
		locationListView.setOnItemClickListener(onLocationItemClickListener);

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	AdapterView.OnItemClickListener onLocationItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Province mode ends here; HomeActivity reads id as an int and location as the name.
			if (isSelectProvince) {
				Intent it = new Intent();
				it.putExtra("id", locationItems.get(position).getId());
				it.putExtra("location", locationItems.get(position).getLocation());
				setResult(RESULT_OK, it);
				finish();
				overridePendingTransition(android.R.anim.fade_in,
						R.anim.downout);

			} else {
				isSelectedLocation = true;
				// schoolItems is replaced so that onSchoolItemClickListener indexes the list now
				// shown.
				schoolItems = locationItems.get(position).getSchoolItems();
				schoolAdapter = new SchoolAdapter(LocationActivity.this, 0,
						schoolItems);
				locationListView.setAdapter(schoolAdapter);
				locationListView.setOnItemClickListener(onSchoolItemClickListener);
				// The title becomes the tapped province name followed by a suffix.
				getSupportActionBar().setTitle(
						locationItems.get(position).getLocation() + " 高校");
			}
		}
	};
	AdapterView.OnItemClickListener onSchoolItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Returns the school id and name as string extras under id and school, which
			// HomeActivity saves to PrefHelper.
			Intent it = new Intent();
			it.putExtra("id", schoolItems.get(position).getId());
			it.putExtra("school", schoolItems.get(position).getSchool());
			setResult(RESULT_OK, it);
			finish();
			overridePendingTransition(android.R.anim.fade_in, R.anim.downout);

		}
	};

	@Override
	public void onContentChanged() {
		super.onContentChanged();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.location_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			// Same level handling as the back key: step up from schools to provinces, or finish
			// when already at provinces; false is returned either way.
			if (isSelectedLocation) {
				locationListView.setAdapter(locationAdapter);
				isSelectedLocation = false;
				locationListView
						.setOnItemClickListener(onLocationItemClickListener);
				getSupportActionBar().setTitle("选择省份");
			} else {
				finish();
				overridePendingTransition(android.R.anim.fade_in,
						R.anim.downout);
			}

			return false;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isSelectedLocation) {
				locationListView.setAdapter(locationAdapter);
				isSelectedLocation = false;
				locationListView
						.setOnItemClickListener(onLocationItemClickListener);
				getSupportActionBar().setTitle("选择省份");
			} else {
				// Finishing without setResult leaves the result as RESULT_CANCELED, so
				// HomeActivity changes nothing.
				finish();
				overridePendingTransition(android.R.anim.fade_in,
						R.anim.downout);
			}

		}
		return false;
	}

}
