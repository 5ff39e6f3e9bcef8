/*
 * Shows two faces side by side for a vote, either within one school or within one province,
 * depending on App.isProvincePK. onCreate reads the school or province from the intent, fades the
 * pair view out and calls getFace. getFace fetches a pair as JSON, loads both avatars through
 * ImageLoader and fades the view back in. Tapping a picture stores the side in win and calls
 * sendRate, which posts both ids and the winner; an "ok" reply loops back into getFace for the
 * next pair. Both requests run asynchronously through RequestResultListner and offer retry dialogs
 * on failure.
 */
package com.renrirex.cnfacemash;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nineoldandroids.animation.ObjectAnimator;
import com.renrirex.cnfacemash.app.App;
import com.renrirex.cnfacemash.httprequest.FaceMashHttprequest;
import com.renrirex.cnfacemash.httprequest.RequestResultListner;
import com.renrirex.cnfashmash.weiget.AlertDialog;
import com.renrirex.cnfashmash.weiget.OnAlertDialogClickListner;
import com.renrirex.cnfashmash.weiget.ProgressDialog;
import com.renrirex.utils.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * @FacePKActivity是用于美女的PK,以及PK的view
 */

public class FacePKActivity extends SherlockFragmentActivity implements View.OnClickListener {

	private ImageView p1ImageView,p2ImageView;
	private LinearLayout pkView;
	/**
	 * Filled from the intent in onCreate and from each getFace reply; p1id and p2id must be set
	 * before sendRate posts them.
	 */
	private String p1id,p2id,p1Img,p2Img,p1Department,p2Department,schoolName,provinceName;
	private TextView p1TextView,p2TextView;
	private ProgressDialog progressDialog;
	private AlertDialog alertDialog;
	/**
	 * sex is sent as the g query value (1 by default, 0 after choosing the boy menu item); pid is
	 * the province id or -1 for school mode; win holds the last chosen side (1 or 2) so a failed
	 * vote can be resent.
	 */
	private int sex,pid,win;
	
	private ImageLoader imgLoader;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing "id" extra leaves -1, which selects the school title below.
		pid = getIntent().getIntExtra("id", -1);
		setContentView(R.layout.activity_facepk);
		
		sex = 1;
		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbarbg));
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		progressDialog = new ProgressDialog(this);
		alertDialog = new AlertDialog(this);
		imgLoader = new ImageLoader(this, this, R.drawable.cache_img);
		
		p1ImageView = (ImageView)findViewById(R.id.p1_img);
		p1ImageView.setOnClickListener(this);
		p2ImageView = (ImageView)findViewById(R.id.p2_img);
		p2ImageView.setOnClickListener(this);
		pkView = (LinearLayout)findViewById(R.id.pk_view);
		p1TextView = (TextView)findViewById(R.id.p1_title);
		p2TextView = (TextView)findViewById(R.id.p2_title);
		if(pid == -1)
		{
			schoolName = getIntent().getStringExtra("school");
			actionBar.setTitle(schoolName+"评比");
		}
		else
		{
			provinceName = getIntent().getStringExtra("location");
			actionBar.setTitle(provinceName+"评比");
		}
		
		// The pair view starts faded out and only reappears once getFace has filled both sides.
		hideViewAnimation();
		progressDialog.Create("获取内容");
		getFace();
		
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The sex menu is only offered in school mode, since the province request always sends
		// g=1.
		if(!App.isProvincePK)
			getSupportMenuInflater().inflate(R.menu.sex_menu, menu);
		return super.onCreateOptionsMenu(menu);
	
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			overridePendingTransition(R.anim.rightin, R.anim.rightout);
			return false;
		case R.id.menu_gril:

			// Each sex choice resets the state and fetches a fresh pair with the new g value.
			sex = 1;
			item.setChecked(true);
			hideViewAnimation();
			progressDialog.Create("获取内容");
			getFace();
			return false;
		case R.id.menu_boy:
			sex = 0;
			item.setChecked(true);
			hideViewAnimation();
			progressDialog.Create("获取内容");
			getFace();
			return false;

		default:
			return super.onOptionsItemSelected(item);
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			overridePendingTransition(R.anim.rightin, R.anim.rightout);
		}
		// Returning false for every key, including back after finish, leaves other keys to their
		// default handling.
		return false;

	}
	
	/*
	 * 发起投票的进程
	 */
	private void sendRate(int index)
	{
		FaceMashHttprequest request;
		if(App.isProvincePK)
			request = FaceMashHttprequest.requestWithURL("http://www.votesite.example/province_players");
		else
			request = FaceMashHttprequest.requestWithURL("http://www.votesite.example/players");
		request.setPost();
		request.setPostValueForKey("_xsrf", App.xsrf);
		request.setPostValueForKey("p1id", p1id);
		request.setPostValueForKey("p2id", p2id);
		// win is sent as "1" or "2", matching the side tapped in onClick.
		request.setPostValueForKey("win", index + "");
		request.setRequestResultListner(new RequestResultListner() {
			
			public void onloadStart() {
				progressDialog.Create("发送投票");
				hideViewAnimation();
			
			}
			
			public void onloadFinished(String responseStr, List<Cookie> cookies) {
				Log.v("TAG", responseStr);
				// Only the exact body "ok" counts as a recorded vote; the progress dialog opened
				// in onloadStart stays up while the next pair loads.
				if(responseStr.equals("ok"))
				{
					getFace();
				}
				else
				{
					progressDialog.Dismiss();
					alertDialog.Create(R.drawable.error_icon, "发送投票失败,你可以跳过进行下一个评比,或者可以重新发送.", "跳过", "重试", new OnAlertDialogClickListner() {
						
						public void OnAlertDialogSubmitClick() {
							// Retry resends using the stored win rather than the original
							// argument, so it repeats the last tapped side.
							sendRate(win);
						}
						
						// Skipping drops this vote and moves straight to a new pair.
						public void OnAlertDialogCancelClick() {
							progressDialog.Create("获取内容");
							getFace();
						}
					});
				}
				
			}
			
			public void onloadFailed() {
				progressDialog.Dismiss();
				alertDialog.Create(R.drawable.error_icon, "发送投票失败,你可以跳过进行下一个评比,或者可以重新发送.", "跳过", "重试", new OnAlertDialogClickListner() {
					
					public void OnAlertDialogSubmitClick() {
						sendRate(win);
					}
					
					public void OnAlertDialogCancelClick() {
						progressDialog.Create("获取内容");
						getFace();
					}
				});
			}
		});
	
		request.startAsynchronous();
	}
	
	
	/*
	 * 获取评比的图片和省略信息的进程
	 */
	private void getFace()
	{
		String url = null;
		try {
			// The t parameter carries a new random number per call so each request URL differs,
			// e.g. "...&g=1&t=0.42".
			if(App.isProvincePK)
				url = "http://www.votesite.example/province_players?prv=" + pid + "&g=1&t="+Math.random();
			else
				url = "http://www.votesite.example/players?s=" + URLEncoder.encode(schoolName, "UTF8") + "&g=" + sex + "&t=" + Math.random();
		} catch (UnsupportedEncodingException e) {
		
		}
		final FaceMashHttprequest request = FaceMashHttprequest.requestWithURL(url);
		request.setGet();
		request.setRequestResultListner(new RequestResultListner() {
			
			public void onloadStart() {
				// Only retitles the dialog; callers open it before calling getFace.
				progressDialog.setTitle("获取内容");
			}
			
			public void onloadFinished(String responseStr, List<Cookie> cookies) {
				progressDialog.Dismiss();
				try {
					JSONObject json = new JSONObject(responseStr);
					JSONObject p1 = json.getJSONObject("p1");
					JSONObject p2 = json.getJSONObject("p2");
					p1id = p1.getString("_id");
					p2id = p2.getString("_id");
					if(App.isProvincePK)
					{
						p1Department = p1.getString("school");
						p2Department = p2.getString("school");
					}
					else
					{
						p1Department = p1.getString("department");
						p2Department = p2.getString("department");
					}
					p1Img = p1.getString("avatar_large");
					p2Img = p2.getString("avatar_large");
					
					// Each view is tagged with its avatar URL before the loader is asked to
					// display it.
					p1ImageView.setTag(p1Img);
					imgLoader.DisplayImage(p1Img, p1ImageView);
					p2ImageView.setTag(p2Img);
					imgLoader.DisplayImage(p2Img, p2ImageView);
					p1TextView.setText(p1Department);
					p2TextView.setText(p2Department);
					
					// Fading in only after both sides are set keeps a half-updated pair out of
					// view.
					showViewAnimation();
				} catch (JSONException e) {
					// A body that isn't the expected pair fails the same way as the request.
					onloadFailed();
				}
			
			}
			
			public void onloadFailed() {
				progressDialog.Dismiss();
				alertDialog.Create(R.drawable.error_icon, "获取内容失败,点击返回回到主页,你也可以选择重新初获取内容.", "返回", "重试", new OnAlertDialogClickListner() {
					
					public void OnAlertDialogSubmitClick() {
						// Retry reloads without opening a progress dialog first.
						getFace();
					}
					
					public void OnAlertDialogCancelClick() {
						finish();
						overridePendingTransition(R.anim.rightin, R.anim.rightout);
					}
				});
			}
		});
		request.startAsynchronous();
	}


	
	public void onClick(View v) {
		if(v == p1ImageView)
		{
			win = 1;
			// Storing win before sendRate lets the failure dialogs resend the same choice.
			sendRate(1);
		}else if(v==p2ImageView){
			win = 2;
			sendRate(2);
		}
	
	}
	
	private void hideViewAnimation()
	{
		// A quick 100 ms fade-out hides the current pair while a request is in flight.
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(pkView, "alpha", 1f,0f);
		objectAnimator.setDuration(100);
		objectAnimator.start();
	}
	
	private void showViewAnimation()
	{
		// The 300 ms fade-in reveals the new pair once both sides are filled.
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(pkView, "alpha", 0f, 1f);
		objectAnimator.setDuration(300);
		objectAnimator.start();
	}
	
	protected void onDestroy() {
		// Stops the image loader's thread before the activity is torn down.
		imgLoader.stopThread();
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so the analytics agent sees this screen's visible period.
		MobclickAgent.onResume(this);
	}
	  
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
