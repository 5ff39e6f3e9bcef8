/*
 * Dialog whose dismiss does nothing while the updating flag is set; otherwise it first calls the
 * optional IDismiss rollbackBtn and then dismisses.
 */
package com.renrirex.cnfashmash.weiget;

import android.app.Dialog;
import android.content.Context;

public class MyDialog extends Dialog {

	private boolean updating;
	private IDismiss handler;

	public void setUpdating(boolean updating) {
		this.updating = updating;
	}

	public MyDialog(Context context, int theme, IDismiss handler) {
		super(context, theme);
		this.handler = handler;
	}

	public MyDialog(Context context, IDismiss handler) {
		super(context);
		this.handler = handler;
	}

	@Override
	public void dismiss() {
		if (!updating) {
			if (handler != null)
				handler.rollbackBtn();
			super.dismiss();
		}

	}
}
