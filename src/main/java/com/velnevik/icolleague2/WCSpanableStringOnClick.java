package com.velnevik.icolleague2;

import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Colours the span with the paint's link colour and no underline; a click runs the listener unless
 * it follows a long click.
 */
public class WCSpanableStringOnClick extends ClickableSpan implements
        View.OnClickListener , View.OnLongClickListener{

    private final WCSpanClick mListener;
    private String text;
    private Object object;


    public WCSpanableStringOnClick(String text, Object object, WCSpanClick listener) {
        mListener = listener;
        this.text = text;
        this.object = object;
    }

    @Override
    public boolean onLongClick(View v) {
        return true;
    }



    @Override
    public void onClick(View v) {
        String clickType="";
        // A non-String tag makes the cast throw, so clickType stays "" and the click goes through.
        try{
         clickType = (String) v.getTag();
        }catch (Exception e){

        }
        // a click that follows a long click only clears the marker
        if(TextUtils.equals("textOnLongClick",clickType)){

            v.setTag(null);
        }else {
            // Marks the view so the click is told apart from a long click.
            v.setTag("clickType");
            mListener.spannableStringClick(this.text, object);
        }

    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }
}
