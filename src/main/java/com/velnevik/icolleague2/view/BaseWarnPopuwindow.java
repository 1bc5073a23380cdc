/*
 * Builds a popup confirming a collection, and tapping it opens the collection screen when a mine
 * controller is registered. show() only displays a toast and drops the popup. showToTop() rebuilds
 * the popup if needed and places it near the top of the window. Only the one-argument constructor
 * creates the Handler, which closes the popup 2.5 s after showToTop and then clears itself.
 */
package com.velnevik.icolleague2.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.icolleague2.base.R;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.context.ICContext;

/**
 * 
 * 
 * Description: 收藏成功的提示
 */
public class BaseWarnPopuwindow{

    private PopupWindow mPopupWindow;
    private TextView mTextView;
    private Context mContext;
    private Handler mHandler;
    private String mHint;

    public BaseWarnPopuwindow(Context context){
        mContext = context;
        initPopuwindow();
        // new Handler() binds to the constructing thread's looper, so this constructor must run on
        // a thread that has one, such as the UI thread.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(mPopupWindow != null){
                    mPopupWindow.dismiss();
                }
                // Clearing the field means a later showToTop on the same object schedules no
                // automatic close.
                mHandler = null;
            }
        };
    }
    
    public BaseWarnPopuwindow(Context context, String hint){
        // Set before initPopuwindow, which reads it.
        mHint = hint;
        mContext = context;
        initPopuwindow();
    }
    
    public void initPopuwindow(){
        View view = LayoutInflater.from(mContext).inflate(R.layout.base_warn_dialog, null);
        mTextView = (TextView) view.findViewById(R.id.warn_tv);
        if(!TextUtils.isEmpty(mHint)){
            // Applied as a hint, so it is visible only while the text view is empty.
            mTextView.setHint(mHint);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!ICContext.getInstance().isMineControllerEmpty()){
                    ICContext.getInstance().getMineController().openMyCollectionActivity(mContext);
                }
            }
        });
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setAnimationStyle(R.style.popwin_anim_fade_style);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
    }
    
    public void show() {
        Toast.makeText(mContext, R.string.base_toast_collected_success, Toast.LENGTH_SHORT).show();
        // Discarding the popup here; showToTop() rebuilds it when needed.
        mPopupWindow = null;
    }

    public void showToTop() {
        if(mPopupWindow == null){
            initPopuwindow();
        }
        // Centres a 300 dp band horizontally and sits 80 dp from the top. For example, on a 1080
        // px screen at density 3: (1080 - 900) / 2 = 90 px from the left and 240 px down.
        mPopupWindow.showAtLocation(((Activity)mContext).getWindow().getDecorView(), Gravity.NO_GRAVITY, (DisplayUtil.getWidthPixel(mContext)-DisplayUtil.dip2px(mContext, 300))/2, DisplayUtil.dip2px(mContext, 80));
        if(mHandler != null)
            mHandler.sendEmptyMessageDelayed(1, 2500);
    }
    
}
