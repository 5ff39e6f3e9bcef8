/*
 * Shows a progress dialog from the dialog_progress layout, with optional text, that only Dismiss
 * can close, because Create sets MyDialog's updating flag after showing it.
 */
package com.renrirex.cnfashmash.weiget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.R;

public class ProgressDialog {
	public static final String LOG_TAG = ProgressDialog.class.getName();
	private Context context;
	private LayoutInflater factory;
	
	private TextView titleTV;
	
	public MyDialog dlg;
	public ProgressDialog (Context context){
		this.context = context;
		factory = LayoutInflater.from(context);
	}

	public void Create(String title){
		dlg = new MyDialog(context, R.style.GrayDialogTheme, null);
		View menuView = factory.inflate(R.layout.dialog_progress, null);
		if(!TextUtils.isEmpty(title)){
			titleTV = (TextView) menuView.findViewById(R.id.progress_text);
			titleTV.setText(title);
		}
		
		dlg.setContentView(menuView);
		dlg.show();
		dlg.setUpdating(true);
	}

	/**
	 * Needs an earlier Create with a non-empty title, since titleTV is assigned only then.
	 */
	public void setTitle(String title){
		titleTV.setText(title);
	}
	
	public void Dismiss(){

			dlg.setUpdating(false);
			dlg.dismiss();
	}
}
