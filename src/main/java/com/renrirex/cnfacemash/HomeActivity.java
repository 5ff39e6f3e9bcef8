/*
 * Home screen that gates its features behind a device id, a remote sign-in and an offer-wall point
 * balance. onCreate reads the credentials and point threshold from MobclickAgent online
 * parameters, restores the saved school from PrefHelper, and then chains initIn (a GET for a
 * cookie) into LoginIn (a POST with that cookie). The four tiles go through LocationActivity via
 * startActivityForResult when a school or province must be picked. onActivityResult then saves the
 * choice and opens the requested screen. The jifen field is refreshed by getPoints on create, on
 * resume and on each billboard tap.
 */
package com.renrirex.cnfacemash;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.renrirex.cnfacemash.app.App;
import com.renrirex.cnfacemash.httprequest.FaceMashHttprequest;
import com.renrirex.cnfacemash.httprequest.RequestResultListner;
import com.renrirex.cnfashmash.weiget.AlertDialog;
import com.renrirex.cnfashmash.weiget.OnAlertDialogClickListner;
import com.renrirex.cnfashmash.weiget.ProgressDialog;
import com.renrirex.model.SchoolItem;
import com.renrirex.utils.PrefHelper;
import com.renrirex.utils.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import net.youmi.android.appoffers.YoumiOffersManager;
import net.youmi.android.appoffers.YoumiPointsManager;

import org.apache.http.cookie.Cookie;

public class HomeActivity extends SherlockFragmentActivity implements
		View.OnClickListener {
	/**
	 * Default values that LoginIn posts as renren_id and cf_passwd; onCreate replaces each one
	 * only when its online parameter is non-empty.
	 */
	private String rrid = "YOUR_RENREN_ID";
	private String cfpw = "YOUR_PASSWORD";
	/**
	 * Point threshold for the billboard; the needjifen online parameter overrides it through
	 * Integer.parseInt.
	 */
	private int needJifen = 150;
	private String imei;
	/**
	 * Last balance read by getPoints; it is 0 when the query throws.
	 */
	private int jifen;
	private LinearLayout selectSchoolBtn, facePkBtn, faceBillBoardBtn,
			provinceBtn;
	private SchoolItem currentSchoolItem;
	private TextView schoolTextView;
	/**
	 * Request codes for startActivityForResult. onActivityResult uses them to decide whether the
	 * picked item is only stored (LOCATION_ACTIVITY) or also opens FacePKActivity or
	 * FaceBillBoardActivity.
	 */
	private final static int LOCATION_ACTIVITY = 1;
	private final static int PROVINCE_ACTIVITY = 2;
	private final static int PK_ACTIVITY = 3;
	private final static int BILLBOARD_ACTIVITY = 4;

	private ProgressDialog progressDialog;
	private AlertDialog alertDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		MobclickAgent.updateOnlineConfig(this);
		// Session continuation window of 100000 ms, which is 100 seconds.
		MobclickAgent.setSessionContinueMillis(100000);
		String newrrid = MobclickAgent.getConfigParams(this, "rrid");
		if (!TextUtils.isEmpty(newrrid)) {
			rrid = newrrid;
		}
		String newcfpw = MobclickAgent.getConfigParams(this, "cfpw");
		if (!TextUtils.isEmpty(newcfpw)) {
			cfpw = newcfpw;
		}
		String newJifen= MobclickAgent.getConfigParams(this, "needjifen");
		if (!TextUtils.isEmpty(newJifen)) {
			needJifen = Integer.parseInt(newJifen);
		}
		
		// setContentView triggers onContentChanged, which binds the tiles and schoolTextView
		// before the code below uses them.
		setContentView(R.layout.activity_home);
		YoumiOffersManager.init(this, "YOUR_YOUMI_APP_ID",
				"YOUR_YOUMI_APP_SECRET");
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		// An empty or null device id ends the activity before the dialogs, the saved school or the
		// sign-in are set up; otherwise the id later keys the billboard activation flag.
		imei  = tm.getDeviceId();
		if (TextUtils.isEmpty(imei)) {
			finish();
		} else {
			ActionBar ab = getSupportActionBar();
			ab.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.actionbarbg));
			ab.setDisplayUseLogoEnabled(false);
			ab.setDisplayShowTitleEnabled(false);
			ab.setIcon(getResources().getDrawable(R.drawable.ic_home_icon));
			progressDialog = new ProgressDialog(this);
			alertDialog = new AlertDialog(this);
			String sid = PrefHelper.getInstance(this).getSchoolId();
			String school = PrefHelper.getInstance(this).getSchoolName();
			// Both preferences must be present; if either is missing, currentSchoolItem stays
			// null, so the PK and billboard tiles send the user to LocationActivity first.
			if (sid != null && school != null) {
				currentSchoolItem = new SchoolItem(sid, school);
				schoolTextView.setText(school);
			}
			getPoints();

			// Starts the sign-in chain, which relies on the progress and alert dialogs created
			// just above.
			initIn();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Re-reads the balance on return, for example after the offer wall opened from the
		// billboard dialog.
		getPoints();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_setting:
			Intent it = new Intent(HomeActivity.this, AboutActivity.class);
			startActivity(it);
			overridePendingTransition(R.anim.leftin, R.anim.leftout);
			return true;
		// Returns false without acting, so the home icon does nothing on this screen.
		case android.R.id.home:
			
			return false;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onContentChanged() {
		// Runs from setContentView; the tiles are kept in fields so onClick can match the clicked
		// view by identity.
		selectSchoolBtn = (LinearLayout) findViewById(R.id.select_school);
		facePkBtn = (LinearLayout) findViewById(R.id.face_pk);
		faceBillBoardBtn = (LinearLayout) findViewById(R.id.face_billboard);
		provinceBtn = (LinearLayout) findViewById(R.id.face_province);
		selectSchoolBtn.setOnClickListener(this);
		facePkBtn.setOnClickListener(this);
		faceBillBoardBtn.setOnClickListener(this);
		provinceBtn.setOnClickListener(this);
		schoolTextView = (TextView) findViewById(R.id.school_title);
		super.onContentChanged();
	}

	@Override
	public void onClick(View v) {
		if (v == selectSchoolBtn) {
			Intent it = new Intent(this, LocationActivity.class);
			startActivityForResult(it, LOCATION_ACTIVITY);
			overridePendingTransition(R.anim.upin, android.R.anim.fade_out);

		} else if (v == facePkBtn) {
			// With no school chosen, the picker opens with PK_ACTIVITY, so onActivityResult goes
			// straight on to the PK screen once a school is picked.
			if (currentSchoolItem == null) {
				Intent it = new Intent(this, LocationActivity.class);
				startActivityForResult(it, PK_ACTIVITY);
				overridePendingTransition(R.anim.upin, android.R.anim.fade_out);
			} else {
				// School mode; the province path sets this flag to true instead.
				App.isProvincePK = false;
				Intent it = new Intent(this, FacePKActivity.class);
				it.putExtra("school", currentSchoolItem.getSchool());
				startActivity(it);
				overridePendingTransition(R.anim.leftin, R.anim.leftout);
			}
		} else if (v == faceBillBoardBtn) {
			getPoints();
			// The billboard opens when the balance reaches needJifen or the flag for this imei is
			// set. For example, with needJifen 150, jifen 120 and no flag, only the dialog is
			// shown.
			if (jifen < needJifen && !PrefHelper.getInstance(this).getIMEI(imei)) {
				alertDialog.Create(R.drawable.jihuo_icon,
						"你当前积分为" + jifen + ",查看学校排名需要" + needJifen
								+ "个积分,你可以点击获取积分,完成相关任务免费获得积分.", "返回", "获取积分",
						new OnAlertDialogClickListner() {

							@Override
							public void OnAlertDialogSubmitClick() {
								YoumiOffersManager.showOffers(
										HomeActivity.this, 0);

							}

							@Override
							public void OnAlertDialogCancelClick() {

							}
						});
			} else {
				// This branch spends needJifen points, re-reads the balance and sets the device
				// flag. It then opens the billboard directly, or through the picker with
				// BILLBOARD_ACTIVITY when no school is saved.
				YoumiPointsManager.spendPoints(this, needJifen);
				getPoints();
				PrefHelper.getInstance(this).setIMEI(imei);
				ToastHelper.showCustomToast(this, "成功激活!", R.drawable.toast_bg);
				if (currentSchoolItem == null) {
					Intent it = new Intent(this, LocationActivity.class);
					startActivityForResult(it, BILLBOARD_ACTIVITY);
					overridePendingTransition(R.anim.upin,
							android.R.anim.fade_out);

				} else {
					Intent it = new Intent(this, FaceBillBoardActivity.class);
					it.putExtra("school", currentSchoolItem.getSchool());
					it.putExtra("sid", currentSchoolItem.getId());
					startActivity(it);
					overridePendingTransition(R.anim.leftin, R.anim.leftout);
				}
			}
		} else if (v == provinceBtn) {
			Intent it = new Intent(this, LocationActivity.class);
			// Tells LocationActivity to return a province rather than a school.
			it.putExtra("province", true);
			startActivityForResult(it, PROVINCE_ACTIVITY);
			overridePendingTransition(R.anim.upin, android.R.anim.fade_out);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other resultCode, such as a cancelled picker, changes nothing.
		if (resultCode == RESULT_OK) {
			if (requestCode == LOCATION_ACTIVITY) {
				String id = data.getStringExtra("id");
				String school = data.getStringExtra("school");
				currentSchoolItem = new SchoolItem(id, school);
				PrefHelper.getInstance(this).setSchoolId(id);
				PrefHelper.getInstance(this).setSchoolName(school);
				schoolTextView.setText(school);
			} else if (requestCode == PROVINCE_ACTIVITY) {
				// Province mode: FacePKActivity gets the int province id (0 if the extra is
				// absent) and its name instead of a school.
				App.isProvincePK = true;
				int id = data.getIntExtra("id", 0);
				String name = data.getStringExtra("location");
				Intent i = new Intent(this, FacePKActivity.class);
				i.putExtra("id", id);
				i.putExtra("location", name);
				startActivity(i);
				overridePendingTransition(R.anim.leftin, R.anim.leftout);
			} else if (requestCode == PK_ACTIVITY) {
				// Same storing steps as LOCATION_ACTIVITY, followed by the PK screen the user
				// originally tapped.
				String id = data.getStringExtra("id");
				String school = data.getStringExtra("school");
				PrefHelper.getInstance(this).setSchoolId(id);
				PrefHelper.getInstance(this).setSchoolName(school);
				currentSchoolItem = new SchoolItem(id, school);
				schoolTextView.setText(school);
				App.isProvincePK = false;
				Intent it = new Intent(this, FacePKActivity.class);
				it.putExtra("school", currentSchoolItem.getSchool());
				startActivity(it);
				overridePendingTransition(R.anim.leftin, R.anim.leftout);
			} else if (requestCode == BILLBOARD_ACTIVITY) {
				// Same storing steps, then the billboard with both the school name and id; no
				// point check runs here because it ran before the picker opened.
				String id = data.getStringExtra("id");
				String school = data.getStringExtra("school");
				PrefHelper.getInstance(this).setSchoolId(id);
				PrefHelper.getInstance(this).setSchoolName(school);
				currentSchoolItem = new SchoolItem(id, school);
				schoolTextView.setText(school);
				Intent it = new Intent(this, FaceBillBoardActivity.class);
				it.putExtra("school", currentSchoolItem.getSchool());
				it.putExtra("sid", currentSchoolItem.getId());
				startActivity(it);
				overridePendingTransition(R.anim.leftin, R.anim.leftout);
			}
		}
	}

	/********************************************************************** 请求**************************************************************/

	private void initIn() {

		// First step of sign-in: a GET whose first response cookie becomes the _xsrf value for
		// LoginIn and App.xsrf. The progress dialog opened here stays up through LoginIn, which
		// retitles it and dismisses it.
		final FaceMashHttprequest request = FaceMashHttprequest
				.requestWithURL("https://www.site.example/signin");
		request.setGet();
		request.setRequestResultListner(new RequestResultListner() {

			@Override
			public void onloadStart() {
				progressDialog.Create("初始化中");
			}

			@Override
			public void onloadFinished(String responseStr, List<Cookie> cookies) {
				// LoginIn starts before App.xsrf is assigned; the retry inside LoginIn reads
				// App.xsrf later, after this line has run. With an empty cookie list, get(0)
				// throws IndexOutOfBoundsException.
				LoginIn(cookies.get(0).getValue());
				App.xsrf = cookies.get(0).getValue();
			}

			@Override
			public void onloadFailed() {
				progressDialog.Dismiss();
				// Retry reruns the whole chain from the GET; the cancel button closes the
				// activity.
				alertDialog.Create(R.drawable.error_icon, "初始化数据失败,点击退出关闭程序,你也可以选择重新初始化数据.", "退出",
						"重试", new OnAlertDialogClickListner() {

							@Override
							public void OnAlertDialogSubmitClick() {
								initIn();
							}

							@Override
							public void OnAlertDialogCancelClick() {
								finish();
							}
						});

			}
		});
		request.startAsynchronous();

	}

	/**
	 * Posts the token, password, id and next_page as form fields. On success it only dismisses the
	 * dialog; the response body and cookies are not read.
	 */
	private void LoginIn(String xsrf) {
		final FaceMashHttprequest request = FaceMashHttprequest
				.requestWithURL("https://www.site.example/signin");
		request.setPost();
		request.setPostValueForKey("_xsrf", xsrf);
		request.setPostValueForKey("cf_passwd", cfpw);
		request.setPostValueForKey("renren_id", rrid);
		request.setPostValueForKey("next_page", "/");
		request.setRequestResultListner(new RequestResultListner() {

			@Override
			public void onloadStart() {
				progressDialog.setTitle("验证中");
			}

			@Override
			public void onloadFinished(String responseStr, List<Cookie> cookies) {
				progressDialog.Dismiss();
			}

			@Override
			public void onloadFailed() {
				progressDialog.Dismiss();
				alertDialog.Create(R.drawable.error_icon, "验证用户失败,点击退出关闭程序,你也可以选择重新初始化数据.", "退出",
						"重试", new OnAlertDialogClickListner() {

							@Override
							public void OnAlertDialogSubmitClick() {
								// Retries the POST with the stored token instead of fetching a new
								// one.
								LoginIn(App.xsrf);

							}

							@Override
							public void OnAlertDialogCancelClick() {
								finish();
							}
						});
			}
		});
		request.startAsynchronous();
	}

	/**
	 * Any exception from the query is absorbed and counts as a zero balance, so the billboard gate
	 * then depends on the device flag alone.
	 */
	void getPoints() {
		try {
			jifen = YoumiPointsManager.queryPoints(this);
		} catch (Exception e) {
			jifen = 0;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back opens a confirm dialog, and only its submit button finishes the activity; every key
		// returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			alertDialog.Create(R.drawable.close_icon, "是否真的退出程序?", "取消", "确认",
					new OnAlertDialogClickListner() {

						@Override
						public void OnAlertDialogSubmitClick() {

							finish();
						}

						@Override
						public void OnAlertDialogCancelClick() {
							return;
						}
					});

		}
		return false;
	}

}
