/*
 * Builds and shows a two-button confirmation dialog with an icon and a title, using MyDialog with
 * the GrayDialogTheme style. Create must run before Dismiss, since dlg is assigned only there, and
 * each Create call replaces the reference to any earlier dialog.
 */
package com.renrirex.cnfashmash.weiget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.R;

public class AlertDialog {
	public static final String LOG_TAG = AlertDialog.class.getName();
	private Context context;
	private LayoutInflater factory;
	
	private ImageView iconView;
	private TextView titleView;
	private Button cancel;
	private Button submit;
	
	private MyDialog dlg;
	public AlertDialog (Context context){
		this.context = context;
		factory = LayoutInflater.from(context);
	}
	
	public void Create(int icon,
			String title,String cancelStr,String submitStr,
			final OnAlertDialogClickListner listner){
		
		dlg = new MyDialog(context, R.style.GrayDialogTheme, null);
		View menuView = factory.inflate(R.layout.dialog_alert, null);
		
		iconView = (ImageView) menuView.findViewById(R.id.icon_img);
		titleView = (TextView) menuView.findViewById(R.id.title);
		cancel = (Button) menuView.findViewById(R.id.cancel);
		submit = (Button) menuView.findViewById(R.id.submit);
		
		iconView.setImageResource(icon);
		titleView.setText(title);
		cancel.setText(cancelStr);
		submit.setText(submitStr);
		// The listener runs before Dismiss, so the dialog is still showing while it handles the
		// click.
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listner.OnAlertDialogCancelClick();
				Dismiss();
			}
		});
		
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listner.OnAlertDialogSubmitClick();
				Dismiss();
			}
		});
		
		dlg.setContentView(menuView);
		dlg.show();
		// Set after show so MyDialog ignores any other dismiss, such as one from cancel, leaving
		// the buttons and Dismiss as the ways to close it.
		dlg.setUpdating(true);

	
	}

	/**
	 * Clears the flag first, otherwise MyDialog.dismiss would ignore the call.
	 */
	public void Dismiss(){
		dlg.setUpdating(false);
		dlg.dismiss();
	}

}
