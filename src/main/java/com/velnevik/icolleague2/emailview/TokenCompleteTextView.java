/*
 * A field whose tokenizer splits the text on the separator characters. When a suggestion is
 * picked, convertSelectionToString remembers the picked object, then replaceText swaps the text
 * from the token start to the cursor for a span built from that object, or from defaultObject when
 * none was remembered. Each token is the object's toString plus a comma and a space, with the
 * image span covering the label and the comma. Text left outside any token is turned into a token
 * by performCompletion, which onTextChanged, onEditorAction and onFocusChanged all call.
 */
package com.velnevik.icolleague2.emailview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

/**
 * Text field that turns typed or picked entries into tokens (chips): each token is the view of
 * getViewForObject drawn as an image span. Text typed without picking a
 * suggestion becomes a token through defaultObject when a separator (',' or ';') is typed, on
 * "done", or when the field loses focus.
 */
public abstract class TokenCompleteTextView<T> extends MultiAutoCompleteTextView implements TextView.OnEditorActionListener {
	private static final char[] SPLIT_CHARS = {',', ';'};
	/**
	 * Set by convertSelectionToString just before replaceText runs, and cleared there, so it holds
	 * a picked object only for one completion.
	 */
	private T selectedObject;
	/**
	 * The same tokenizer instance finds token starts in replaceText and performCompletion, so both
	 * agree on where the pending text begins.
	 */
	private final CharacterTokenizer tokenizer = new CharacterTokenizer(SPLIT_CHARS);

	public TokenCompleteTextView(Context context) {
		super(context);
		init();
	}

	public TokenCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TokenCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setTokenizer(tokenizer);
		setOnEditorActionListener(this);
		// DONE is the action onEditorAction handles; other actions return false and get their
		// default handling.
		setImeOptions(EditorInfo.IME_ACTION_DONE);
	}

	/**
	 * The view that shows one token.
	 */
	protected abstract View getViewForObject(T object);

	/**
	 * The object for text typed without picking a suggestion.
	 */
	protected abstract T defaultObject(String completionText);

	@Override
	@SuppressWarnings("unchecked")
	protected CharSequence convertSelectionToString(Object selectedItem) {
		// The adapter's items are taken to be of type T; this cast is not checked at run time.
		selectedObject = (T) selectedItem;
		return super.convertSelectionToString(selectedItem);
	}

	@Override
	protected void replaceText(CharSequence text) {
		// Falls back to defaultObject when no picked object was remembered, then clears the field
		// so a later completion does not reuse it.
		T object = selectedObject != null ? selectedObject : defaultObject(text.toString());
		selectedObject = null;
		Editable editable = getText();
		int end = getSelectionEnd();
		// Replaces from the start of the current token up to the cursor, so any text after the
		// cursor is kept.
		int start = tokenizer.findTokenStart(editable, end);
		editable.replace(start, end, buildSpannable(object));
	}

	private CharSequence buildSpannable(T object) {
		View view = getViewForObject(object);
		// The chip is measured no wider than the field's content width, with a minimum of 1 pixel
		// so that a field not yet laid out still gives a valid spec.
		int widthSpec = View.MeasureSpec.makeMeasureSpec(Math.max(getWidth() - getPaddingLeft() - getPaddingRight(), 1), View.MeasureSpec.AT_MOST);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(widthSpec, heightSpec);
		view.layout(0, 0, Math.max(view.getMeasuredWidth(), 1), Math.max(view.getMeasuredHeight(), 1));
		// Bitmap.createBitmap rejects zero sizes, hence the minimum of 1 on each side.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
		drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());

		String label = object.toString();
		// Example: an object whose toString is "a@b" gives "a@b, ". The span covers "a@b," and the
		// trailing space stays plain text.
		SpannableStringBuilder ssb = new SpannableStringBuilder(label + SPLIT_CHARS[0] + " ");
		ssb.setSpan(new TokenImageSpan(drawable), 0, ssb.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ssb;
	}

	/**
	 * Turns the text after the last token into a token.
	 */
	public void performCompletion() {
		Editable text = getText();
		int end = text.length();
		int start = tokenizer.findTokenStart(text, end);
		// The pending text runs from the start of the last token to the end of the text. It is
		// trimmed, so a blank remainder creates no token.
		String pending = text.subSequence(start, end).toString().trim();
		// Skips the replace when the range already holds a token span, so a second call does not
		// wrap a finished token again.
		if (!TextUtils.isEmpty(pending) && text.getSpans(start, end, TokenImageSpan.class).length == 0) {
			text.replace(start, end, buildSpannable(defaultObject(pending)));
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			performCompletion();
			// Returning true consumes DONE, so the keyboard action gets no further default
			// handling.
			return true;
		}
		return false;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if (!focused) {
			// On focus loss the pending text becomes a token, so leaving the field keeps what was
			// typed.
			performCompletion();
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// Only a single inserted character is checked, so pasting a string that contains
		// separators does not trigger completion here.
		if (lengthAfter == 1 && start < text.length()) {
			char c = text.charAt(start);
			for (char split : SPLIT_CHARS) {
				if (c == split) {
					final Editable editable = getText();
					final int at = start;
					// The edit is posted so the text changes after this callback returns. By then
					// the text may have changed, so run checks the index again.
					post(new Runnable() {
						@Override
						public void run() {
							// A separator inside a token span belongs to that token and is left
							// alone. A bare separator is deleted and the text before it is
							// completed.
							if (at < editable.length() && editable.getSpans(at, at + 1, TokenImageSpan.class).length == 0) {
								editable.delete(at, at + 1);
								performCompletion();
							}
						}
					});
					break;
				}
			}
		}
	}

	/**
	 * A separate span type lets the code tell its own chips apart from other image spans when it
	 * checks a range.
	 */
	private static class TokenImageSpan extends ImageSpan {
		TokenImageSpan(BitmapDrawable drawable) {
			// ALIGN_BOTTOM lines up the chip's bottom with the bottom of the text line.
			super(drawable, ImageSpan.ALIGN_BOTTOM);
		}
	}
}
