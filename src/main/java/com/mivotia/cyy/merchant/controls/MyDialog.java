/*
 * Shows a two-button alert dialog and passes each button press on to the callback registered with
 * setDialogButtonPressed.
 */
package com.mivotia.cyy.merchant.controls;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class MyDialog {
	public interface IDialogButtonPressedCallBack{
		void confirmPressed(DialogInterface dialog);
		void cancelPressed(DialogInterface dialog);
	}
	Context context;
	/**
	 * This is read when a button is clicked, not when the dialog is built, so a callback set after
	 * newDialog is still used. While it is null, a press only closes the dialog.
	 */
	IDialogButtonPressedCallBack icallBack=null;
	public MyDialog(Context context) {
		this.context=context;
	}
	public void setDialogButtonPressed(IDialogButtonPressedCallBack iBack){
		icallBack=iBack;
	}
	public void newDialog(String title,String msg,String confirmText,String cancelText){
		AlertDialog.Builder builder=new AlertDialog.Builder(context);
		builder.setMessage(msg);
		builder.setTitle(title);
		builder.setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (icallBack!=null) {
					icallBack.confirmPressed(dialog);
				}
			}
		});
		builder.setNegativeButton(cancelText,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (icallBack!=null) {
					icallBack.cancelPressed(dialog);
				}				
			}
		});
		// Each call builds and shows a new dialog.
		builder.create().show();
	}
}
