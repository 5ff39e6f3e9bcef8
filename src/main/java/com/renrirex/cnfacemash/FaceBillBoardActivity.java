/*
 * Shows a school's ranking as a grid of thumbnails, one per participant, taken from an HTML page
 * fetched over HTTP. onCreate reads the school id and name from the launching intent, binds the
 * grid to the shared faces list and starts the first load. The menu switches the sex filter,
 * empties the list and loads again. getBillboard sends an asynchronous GET whose listener shows a
 * progress dialog, turns each participant div into a FaceItem and refreshes the adapter, or offers
 * a back/retry dialog on failure. Tapping a thumbnail opens PictureViewActivity with a larger
 * picture address.
 */
package com.renrirex.cnfacemash;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.renrirex.cnfacemash.adapter.ThumbAdapter;
import com.renrirex.cnfacemash.httprequest.FaceMashHttprequest;
import com.renrirex.cnfacemash.httprequest.RequestResultListner;
import com.renrirex.cnfashmash.weiget.AlertDialog;
import com.renrirex.cnfashmash.weiget.OnAlertDialogClickListner;
import com.renrirex.cnfashmash.weiget.ProgressDialog;
import com.renrirex.model.FaceItem;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.cookie.Cookie;
import org.htmlparser.NodeFilter;
import org.htmlparser.Parser;
import org.htmlparser.filters.AndFilter;
import org.htmlparser.filters.HasAttributeFilter;
import org.htmlparser.filters.TagNameFilter;
import org.htmlparser.util.NodeList;

public class FaceBillBoardActivity extends SherlockFragmentActivity {

	/**
	 * School id from the intent's "sid" extra; it is sent as the s query parameter of each
	 * billboard request.
	 */
	private String sid;
	/**
	 * Same list the adapter is built over; every change to it is followed by notifyDataSetChanged
	 * so the grid stays in step.
	 */
	private List<FaceItem> faces;
	/**
	 * Filter sent as the g query parameter: 1 on first load and for the girl menu item, 0 for the
	 * boy item.
	 */
	private int sex;
	private ThumbAdapter mAdapter;
	private GridView mThumbGridView;
	private ProgressDialog progressDialog;
	private AlertDialog alertDialog;
	
	@Override
	   public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        sex = 1;
	        setContentView(R.layout.activity_billboard);
	        ActionBar ab = getSupportActionBar();
	        ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbarbg));
	        ab.setDisplayShowTitleEnabled(true);
	        ab.setDisplayUseLogoEnabled(true);
	        ab.setDisplayHomeAsUpEnabled(true);
	        sid = this.getIntent().getStringExtra("sid");
	        faces = new ArrayList<FaceItem>();
	        String schoolName = this.getIntent().getStringExtra("school");
	        ab.setTitle(schoolName+"排名榜");
	        
	        progressDialog = new ProgressDialog(this);
	        alertDialog = new AlertDialog(this);
	        mThumbGridView = (GridView)findViewById(R.id.thumbs);
	        mAdapter = new ThumbAdapter(FaceBillBoardActivity.this, this, 0, 0, faces);
			mThumbGridView.setAdapter(mAdapter);	
			
			mThumbGridView.setOnItemClickListener(new OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					String url = faces.get(position).getImg();
					// A participant without a picture has none to open.
					if(url == null)
						return;
					
					Intent it = new Intent(FaceBillBoardActivity.this,PictureViewActivity.class);
					// Swaps every "small" in the thumbnail address for "medium", e.g.
					// ".../small/a.jpg" becomes ".../medium/a.jpg", so the viewer gets the larger
					// image.
					it.putExtra("url", url.replace("small", "medium"));
					FaceBillBoardActivity.this.startActivity(it);
				}
			});
			
			getBillboard();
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
	 
	    @Override
	    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
	        MenuInflater inflater = getSupportMenuInflater();
	        inflater.inflate(R.menu.sex_billboard_menu, menu);
	        return super.onCreateOptionsMenu(menu);
	    }
	    
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	    	boolean ret = false;
	    	switch (item.getItemId()) {
				
	    	case android.R.id.home: 
	    		finish();
				overridePendingTransition(R.anim.rightin, R.anim.rightout);
	    		
				break;
				
	    	case R.id.menu_gril:
	        	sex = 1;
	        	item.setChecked(true);
	        	// Cleared before reloading because getBillboard only appends; without this the
	        	// other sex's results would stay at the front of the grid.
	        	faces.clear();
	        	
	        	mAdapter.notifyDataSetChanged();
	        	
	        	getBillboard();
	        	
	    		break;
	    		
	    	case R.id.menu_boy:
	    		sex = 0;
	    		item.setChecked(true);
	    		faces.clear();
	    		mAdapter.notifyDataSetChanged();
	    		getBillboard();
	    		
	    		break;
	    		
	    	default:
	   		 ret = super.onOptionsItemSelected(item);
	    	}
	        return ret;
	    }
	    
    
   @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
	  
	   if(keyCode == KeyEvent.KEYCODE_BACK) {
		   finish();
		   overridePendingTransition(R.anim.rightin, R.anim.rightout);
	   }
	  // Returns false for every key, back included; back finishes with the same slide-out
	  // transition as the home button.
	  return false;
   }
	 
	private void getBillboard() {
		// The query carries the current sid and sex, so a change to sex must happen before this
		// call.
		FaceMashHttprequest request = FaceMashHttprequest.requestWithURL("http://www.campusrank.example/billboard?s="+sid+"&g="+sex);
		request.setGet();
		request.setRequestResultListner(new RequestResultListner() {

			@Override
			public void onloadStart() {
				progressDialog.Create("获得排名");
			}

			@Override
			public void onloadFinished(String responseStr, List<Cookie> cookies) {
				progressDialog.Dismiss();			
				
				
				try {
					Parser myParser =   new Parser(responseStr);
					NodeList nodeList = null;
					NodeFilter filter = new AndFilter (
			    			new TagNameFilter ("div"),
			    			new HasAttributeFilter ("class", "participant")
			    		);
			    
					 nodeList = myParser.parse(filter);
				    // An empty result leaves faces unchanged; the adapter is still notified below.
				    if(nodeList.size() > 0) {
			    	    String img = null;
			    		for(int i = 0;i < nodeList.size();i++) {
			    			
			    			  	// The second child node of the participant div holds the
			    			  	// department text.
			    			  	String department = nodeList.elementAt(i).
				    			    			getChildren().elementAt(1)
				    			    			.toPlainTextString();
			    			  	
			    			  	 // Picture address from the CSS url(...) in the node's HTML
			    			  	 Pattern pattern = Pattern.compile("url\\u0028([^\\u0029]+)\\u0029");
			    			  	 Matcher matcher = pattern.matcher(nodeList.elementAt(i).toHtml());	  
			    			  	 
			    			  	 if (matcher.find()) {  
			    			  		img = matcher.toMatchResult().group(1);  
			    			  	 } 
			    			  	
			    			    FaceItem item = new FaceItem(department, img);
			    			    faces.add(item);
			    		}
			    		
				    }
					
					// Runs even when no participant div matched, so a cleared grid is redrawn
					// empty.
					mAdapter.notifyDataSetChanged();

				}
				catch(Exception e) {
					// A parse failure shows the same back/retry dialog as a network failure. Retry
					// clears the items already added before it reloads.
					alertDialog.Create(R.drawable.error_icon, "获取排名榜失败,你可以返回主页,或者可以重新获取数据.", "返回", "重试", new OnAlertDialogClickListner() {
						
						@Override
						public void OnAlertDialogSubmitClick() {
							faces.clear();
							mAdapter.notifyDataSetChanged();
							getBillboard();
						}
						
						@Override
						public void OnAlertDialogCancelClick() {
							FaceBillBoardActivity.this.finish();
						}
					});  
				}					
			}

			@Override
			public void onloadFailed() {
				
				progressDialog.Dismiss();
	    		alertDialog.Create(R.drawable.error_icon, "获取排名榜失败,你可以返回主页,或者可以重新获取数据.", "返回", "重试", new OnAlertDialogClickListner() {
					
					@Override
					public void OnAlertDialogSubmitClick() {
						// Unlike the parse-failure retry, the list is not cleared here; a failed
						// request adds nothing to it.
						getBillboard();
					}
					
					@Override
					public void OnAlertDialogCancelClick() {
						FaceBillBoardActivity.this.finish();
					}
				});  
	    					
			}	
		});
		
		// Returns at once; results arrive through the listener set above.
		request.startAsynchronous();
	}
}
