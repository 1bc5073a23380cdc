/*
 * Shows a centred popup with a text field and two buttons, and passes the typed text to an
 * EditCallback. The constructors store the optional hint, right-button label and button colour,
 * then call initPopuwindow. initPopuwindow inflates the layout, wires the clicks and creates the
 * PopupWindow, and show displays it over the activity's decor view. The left button and the
 * background area close the popup without reporting anything. The right button reports the text
 * and then closes it, and each dismissal hides the soft keyboard.
 */
package com.velnevik.icolleague2.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velnevik.icolleague2.base.R;
import com.velnevik.icolleague2.utils.SoftInputUtil;

public class BaseEditPopuwindow {
    private String mHint;
    private Context mContext;
    private TextView mRightBtn;
    private TextView mLeftBtn;
    private EditText mEditTextEt;
    private PopupWindow mPopupWindow;
    /**
     * Read at click time, so it can be set at any point before the right button is tapped; while
     * it is null the typed text is dropped.
     */
    private EditCallback mEditCallback;
    private String mRightBtnStr;
    private int  mTextColor;
    public void setEditCallback(EditCallback editCallback) {
        this.mEditCallback = editCallback;
    }

    public BaseEditPopuwindow(Context context) {
        mContext = context;
        initPopuwindow();
    }
    public BaseEditPopuwindow(Context context,String hint,String rightBtnTxt) {
        mHint=hint;
        mRightBtnStr=rightBtnTxt;
        mContext = context;
        initPopuwindow();
    }

    public BaseEditPopuwindow(Context context,String hint,String rightBtnTxt,int textColor) {
        mHint=hint;
        mRightBtnStr=rightBtnTxt;
        mContext = context;
        mTextColor=textColor;
        initPopuwindow();
    }

    /**
     * The fields must be set before this runs, because the hint, label and colour are read only
     * here; calling it again rebuilds both the views and the popup.
     */
    public void initPopuwindow() {
        View popuView = LayoutInflater.from(mContext).inflate(R.layout.base_edit_dialog, null);
        mEditTextEt = (EditText) popuView.findViewById(R.id.base_audio_remark_et);
        mLeftBtn =(TextView) popuView.findViewById(R.id.dialogLeftBtn);
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        // Tapping the background view closes the popup just like the left button.
        popuView.findViewById(R.id.bgTagView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        mRightBtn = (TextView) popuView.findViewById(R.id.dialogRightBtn);
        // An empty hint or label keeps the text from the layout.
        if(!TextUtils.isEmpty(mHint)){
            mEditTextEt.setHint(mHint);
        }
        if(!TextUtils.isEmpty(mRightBtnStr)){
            mRightBtn.setText(mRightBtnStr);
        }
        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEditCallback != null) {
                    mEditCallback.setEditText(mEditTextEt.getText().toString());
                }
                mPopupWindow.dismiss();
            }
        });
        // Applied only when non-zero. The default of 0 from the shorter constructors
        // keeps the layout's colours.
        if(mTextColor!=0){
            mLeftBtn.setTextColor(mTextColor);
            mRightBtn.setTextColor(mTextColor);
        }
        mPopupWindow = new PopupWindow(popuView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Sets a transparent background; together with outside-touchable and focusable below, the
        // popup takes keyboard input and closes on a tap outside.
        ColorDrawable dw = new ColorDrawable(0);
        mPopupWindow.setBackgroundDrawable(dw);
        mPopupWindow.setAnimationStyle(R.style.popwin_anim_fade_style);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Hiding the keyboard here covers every way the popup closes, not only the button
                // clicks.
                SoftInputUtil.hideSoftInputMode(mContext,mEditTextEt);
            }
        });
    }
    public  void show(){
        // mContext must be an Activity, because it is cast to reach the window's decor view; the
        // popup is centred with no offset.
        mPopupWindow.showAtLocation(((Activity)mContext).getWindow().getDecorView(), Gravity.CENTER,0, 0);
    }

    public interface  EditCallback{
        void setEditText(String editText);
    }

}
