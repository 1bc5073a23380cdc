/*
 * Copies an InputStream into a local file on a background task while a custom progress dialog is
 * shown. On success the file is either opened through JQFileOpenHelper or handed to a callback,
 * and on failure or cancellation the partial file is deleted. Every download overload ends in the
 * six-argument one, which creates and executes a DownloadTask. The task's constructor builds and
 * shows the dialog, doInBackground writes the file and publishes progress, and the UI thread stops
 * the copy through the shared isCancel flag. If the target file already exists, no copy is made
 * and the run counts as a success.
 */
package com.velnevik.base.xmasnet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnevik.base.tools.JQFileOpenHelper;
import com.velnevik.icolleague2.utils.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class JqXmasDownloadHelper {
	
	public static void download(Context ctx,InputStream is,long contentLength,File desc){
		
		// The file is opened when it completes and no callback is used.
		download(ctx,is,contentLength,desc,true,null);
		
	}
	
	public static void download(Context ctx,InputStream is,long contentLength,File desc,JqXmasDownloadCallback callback){
		
		// The file is not opened; the callback receives it instead.
		download(ctx,is,contentLength,desc,false,callback);
		
	}
	
	public static void download(Context ctx,InputStream is,long contentLength,File desc,boolean isOpen,JqXmasDownloadCallback callback){
		
		DownloadTask task = new DownloadTask(ctx,is,contentLength,desc,isOpen,callback);
		task.execute();
		
	}
	
	private static class DownloadTask extends ParallelAsyncTask<Void, Integer, Boolean> implements DialogInterface.OnCancelListener{
		
		private Context context;
		private InputStream inputStream;
		private long contentLength;
		private File desc;
		private boolean open;
		private AlertDialog mAlertDialog;
		private ProgressBar mProgressBar;
		private TextView mTextView;
		/**
		 * This is set on the UI thread and polled by doInBackground on the worker thread, so it is
		 * volatile and each read sees the latest value.
		 */
		private volatile boolean isCancel;
		private JqXmasDownloadCallback callback;
		
		/**
		 * No alert is shown: it sets the flag that the copy loop checks, closes the dialog and
		 * asks the task to cancel.
		 */
		private void showCancelDownloadAlert(){
			
			isCancel = true;
			mAlertDialog.dismiss();
			cancel(true);
		};
		public DownloadTask(Context ctx,InputStream is,long contentLength,File desc,boolean isOpen,JqXmasDownloadCallback callback){
			
			this.context = ctx;
			this.inputStream = is;
			this.contentLength = contentLength;
			this.desc = desc;
			this.open = isOpen;
			this.callback = callback;
			 View layoutView = LayoutInflater.from(context).inflate(R.layout.dialog_downloading_info, null);
			 mProgressBar = (ProgressBar)layoutView.findViewById(R.id.download_progressbar);
			 mTextView = (TextView)layoutView.findViewById(R.id.download_progressbar_result);
			 layoutView.findViewById(R.id.dialogSure).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showCancelDownloadAlert();					
				}
			});
			 
			 AlertDialog.Builder builder = new AlertDialog.Builder(context);
		        mAlertDialog = builder.create();

				// A context that is not an Activity has no window token, so the dialog window gets
				// an overlay type: TYPE_TOAST from KitKat on, TYPE_PHONE before it.
				if (!(context instanceof Activity)) {
					int layoutFlag = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) ? WindowManager.LayoutParams.TYPE_TOAST: WindowManager.LayoutParams.TYPE_PHONE;

					mAlertDialog.getWindow().setType(layoutFlag);
				}
		        mAlertDialog.setCancelable(false);
		        // 点击外部不消失
		        mAlertDialog.setCanceledOnTouchOutside(false);
		        // Every key is consumed because the listener returns true; only the back key's
		        // release cancels, so one press triggers a single cancel.
		        mAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						 if (keyCode == KeyEvent.KEYCODE_BACK) {
							 if(event.getAction() == KeyEvent.ACTION_UP){
								 
								 showCancelDownloadAlert();
							 
							 }
						 
						 
						 }

						return true;
					}
				});
		        mAlertDialog.show();
		        // The custom layout is installed after show(), so it replaces the content the
		        // AlertDialog sets up when first shown.
		        mAlertDialog.getWindow().setContentView(layoutView);

			 
		}
		
		@Override
		protected void onPreExecute() {
			 // The dialog was already shown in the constructor; it stays open until onPostExecute
			 // even when the file exists.
			 if (!desc.exists()) {
		        	mAlertDialog.show();
		        }
		        
		};
		
		@Override
		protected void onCancelled(Boolean result) {
			
			// When the result is false, the partial file on disk is deleted.
			if (!result) {
				
				if(desc.exists()){
					desc.delete();
				}
				
			}
		
		};
		
		@Override
		protected void onProgressUpdate(Integer... values) {
		
			
			mProgressBar.setProgress(values[0]);
			
			// A length of -1 means the size is unknown, so the raw byte count is shown (and also
			// fed to the bar) instead of a percentage.
			if(contentLength == -1){
				mTextView.setText(""+values[0]);
			}else{
				mTextView.setText(values[0]+"%");
			}
			
			
		};
		@Override
		protected Boolean doInBackground(Void... params) {
			BufferedOutputStream out = null;
			try {
				// An existing file is kept as it is and treated as a completed download.
				if(desc.exists()){
					return true;
				}else{
					
					desc.getParentFile().mkdirs();
					desc.createNewFile();
					
					
					out = new BufferedOutputStream(new FileOutputStream(desc));
					byte[] buffer = new byte[1024];
					int bit;
					int total = 0;
					// The loop ends when read returns 0 or -1.
					while ((bit = inputStream.read(buffer,
								0, buffer.length)) > 0) {
							// The flag is checked after each read and before the write, so the
							// chunk just read is dropped; false leads to the partial file being
							// deleted.
							if(isCancel){
								return false;
							}
							// 下载
							total += bit;
							if(contentLength == -1){
								publishProgress(total);
							}else{
								// The float cast avoids integer division. For example, 256 of 1024
								// bytes gives 0.25 * 100 = 25.
								publishProgress((int)(((float)total/(float)contentLength) * 100));
							}
							out.write(buffer, 0, bit);
							out.flush();

					}

					return true;
				}

				
				
			} catch (IOException e) {
				// Any I/O failure becomes false, so onPostExecute deletes the partial file.
				return false;
			}finally{
				if(out != null){
					try {
						 out.close();
					} catch (IOException e) {
					}
				}
				// The task closes the caller's input stream on every path, including the early
				// return for an existing file and cancellation.
				if(inputStream != null){
					try {
						inputStream.close();
					} catch (IOException e) {
						 
					}
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			mAlertDialog.dismiss();
			
			// On failure the partial file is removed. On success, opening takes precedence, so the
			// callback is not called when open is true.
			if(!result){
				
				if(desc.exists()){
					desc.delete();
				}
				
			}else{
				
				
				if(result){
					
					if(open){
						
						JQFileOpenHelper.open(context, desc);
					
					}else if(callback != null){
						
						callback.onDownloadCompleted(desc);
						
					}
					
					
				}
				
				
				
			}
			
		};
		/**
		 * This requests cancellation through the task base class without setting isCancel.
		 */
		@Override
		public void onCancel(DialogInterface dialog) {
			
			cancel(true);
			
		}
		
	}

}
