/*
 * Builds an Android ProgressDialog from a small config holder: show copies each config field onto
 * a new dialog, displays it and returns it so the caller can update or dismiss it later.
 */
package com.velnevik.base.xmasnet;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class JqProgressDialog {
	
	public static ProgressDialog show(Context context,JqDefaultProgressCongfig config){
		
		ProgressDialog progressDialog = new ProgressDialog(context);
	
		progressDialog.setCancelable(config.cancelable);

		// Touches outside the dialog never cancel it, even when cancelable is true; only the back
		// key can.
		progressDialog.setCanceledOnTouchOutside(false);
		
		progressDialog.setIcon(config.resId);
		
		progressDialog.setIndeterminate(config.indeterminate);
		
		// A determinate dialog is switched to the horizontal bar style so its progress value is
		// visible.
		if (!config.indeterminate) {
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		}
		
		progressDialog.setMessage(config.message);
		
		progressDialog.setOnCancelListener(config.onCancelListener);
		
		progressDialog.show();
		
		return progressDialog;
	}
	
	public static class JqDefaultProgressCongfig{
		
		public boolean indeterminate;
		public CharSequence message;
		public boolean cancelable;
		public DialogInterface.OnCancelListener onCancelListener;
		/**
		 * None of the constructors set this, so it stays 0 unless the caller assigns it directly.
		 */
		public int resId;
		
		public JqDefaultProgressCongfig(){
			// The defaults are indeterminate, not cancelable, no cancel listener and an empty
			// message.
			this(true,false,null);
		}

		public JqDefaultProgressCongfig(boolean indeterminate,
				boolean cancelable, DialogInterface.OnCancelListener onCancelListener) {
			this(indeterminate,cancelable,onCancelListener,"");
			
		}
		
		public JqDefaultProgressCongfig(boolean indeterminate,
				boolean cancelable, DialogInterface.OnCancelListener onCancelListener,CharSequence message) {
			
			this.indeterminate = indeterminate;
			this.message = message;
			this.cancelable = cancelable;
			this.onCancelListener = onCancelListener;
			
		}
		
		
	}
	
}
