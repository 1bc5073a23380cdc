package com.velnevik.icolleague2.emailview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view drawn as one token (a recipient chip) of a TokenCompleteTextView; selected tokens
 * show the selected state of their background.
 */
public class TokenTextView extends TextView {

	public TokenTextView(Context context) {
		super(context);
	}

	public TokenTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TokenTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
