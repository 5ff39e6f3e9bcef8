/*
 * Receives AlertDialog button clicks; the dialog closes after each callback returns.
 */
package com.renrirex.cnfashmash.weiget;

public interface OnAlertDialogClickListner {
	public void OnAlertDialogCancelClick();
	public void OnAlertDialogSubmitClick();

}
