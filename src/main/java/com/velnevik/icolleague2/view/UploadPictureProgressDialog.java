/*
 * Shows a centred, non-cancelable dialog with a circular progress view and a "current/max" text,
 * initialised in onCreate from fields set beforehand. Later updates go through notifyProgress and
 * notifyTextProgress, which post to the UI thread and so need the constructor's Context to be an
 * Activity and onCreate to have run.
 */
package com.velnevik.icolleague2.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.base.R;

/** 
 * 描　　述：上传图片进度对话框
 */
public class UploadPictureProgressDialog extends Dialog {
	/** 上下文 */
	private Context mContext;
	private View view;
	private TextView mCancelTv;
	private CustomeCircleProgress mCustomeProgress;
	private TextView mProgressTv;
	/**
	 * Attached in onCreate to the whole inflated view, not only the cancel text, so
	 * setCancelListner must be called before the dialog is first shown.
	 */
	private View.OnClickListener mListener;
	/** 最大进度 */
	private int mMaxProgress = 100;
	/** 当前进度 */
	private int mCurrentProgress = 0;
	
	public UploadPictureProgressDialog(Context context) {
		super(context,R.style.uploadDialogStyle);
		this.mContext = context;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setGravity(Gravity.CENTER);
		view = LayoutInflater.from(mContext).inflate(R.layout.upload_dialog, null);
		mProgressTv = (TextView) view.findViewById(R.id.wc_upload_picture_tv);
		mCustomeProgress = (CustomeCircleProgress) view.findViewById(R.id.wc_upload_picture_custome_progress);
		mCancelTv = (TextView) view.findViewById(R.id.wc_upload_picture_cancel_tv);
		// The progress view's maximum is fixed at 100; mMaxProgress only feeds the initial text.
		mCustomeProgress.setMaxProgress(100);
		view.setOnClickListener(mListener);
		mCustomeProgress.setProgress(mCurrentProgress);
		mProgressTv.setText(mCurrentProgress+"/"+mMaxProgress);
		mCancelTv.setVisibility(View.VISIBLE);
		// Back presses don't close the dialog; closing is left to the caller.
		setCancelable(false);
		
		setContentView(view,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * 设置最大进度
	 * @param maxProgress
	 */
	public void setmMaxProgress(int maxProgress){
		this.mMaxProgress = maxProgress;
	}
	
	/**
	 * 设置当前进度
	 * @param currentProgress
	 */
	public void setmCurrentProgress(int currentProgress){
		// Only stores the value; nothing redraws until notifyProgress runs.
		this.mCurrentProgress = currentProgress;
	}
	
	/**
	 * 设置取消监听
	 * @param listner
	 */
	public void setCancelListner(View.OnClickListener listner){
		this.mListener = listner; 
	}
	
	/**
	 * 当前进度改变通知
	 */
	public void notifyProgress(){
		((Activity)mContext).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Values of 100 or more are clamped and written back, e.g. 130 becomes 100.
				if(mCurrentProgress>=100){
					mCurrentProgress = 100;
				}
				mCustomeProgress.setProgress(mCurrentProgress);
				
			}
		});
	}
	
	
	/**
	 * 当前进度改变通知  showTxt
	 */
	public void notifyTextProgress(final int num,final int allNum){
		((Activity)mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Independent of mCurrentProgress; the text shows whatever pair is passed in.
				mProgressTv.setText(num+"/"+allNum);

			}
		});
	}
}
