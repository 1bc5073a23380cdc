/*
 * Turns entries in a token text field into Person tokens, each shown as a TokenTextView inflated
 * from a settable layout with a settable background. Typed text that was not picked from
 * suggestions becomes a Person through defaultObject. The most recent input connection created for
 * the field is kept in a field.
 */
package com.velnevik.icolleague2.emailview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.velnevik.bean.Person;
import com.velnevik.icolleague2.base.R;

/**
 * {@link EmailAddressCompletionView} provides email address completion with
 * {@link Person} tokens.
 */
public class EmailAddressCompletionView extends TokenCompleteTextView<Person> {

    public EmailAddressCompletionView(Context context) {
        super(context);
    }

    public EmailAddressCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmailAddressCompletionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * getViewForObject reads both values each time it builds a token, so the setters affect only
     * tokens created after they are called.
     */
    private int layoutId = R.layout.base_email_address_token;
    private int backgroudId = R.drawable.base_email_token_background;

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    public void setBackgroudId(int backgroudId) {
        this.backgroudId = backgroudId;
    }

    @Override
    protected View getViewForObject(Person person) {
        LayoutInflater l = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated against the parent without attaching; the layout's root must be a TokenTextView
        // or the cast fails.
        TokenTextView token = (TokenTextView) l.inflate(layoutId, (ViewGroup) getParent(), false);
        // The name is shown when it is non-empty, otherwise the email.
        if(TextUtils.isEmpty(person.getName()))
            token.setText(person.getEmail());
        else
            token.setText(person.getName());
        token.setBackgroundResource(backgroudId);
        return token;
    }

    @Override
    protected Person defaultObject(String completionText) {
        //Guess whether the text is an email address by looking for '@'
        int index = completionText.indexOf('@');
        if (index == -1) {
            return new Person(completionText, completionText.replace(" ", ""));
        } else {
            return new Person(completionText.substring(0, index), completionText);
        }
    }
    /** Keeps the most recently created input connection. **/
    InputConnection testAccessibleInputConnection;
    @Override
    public InputConnection onCreateInputConnection(@NonNull EditorInfo outAttrs) {
        // Overwritten on every call, so only the newest connection is kept.
        testAccessibleInputConnection=super.onCreateInputConnection(outAttrs);
        return testAccessibleInputConnection;
    }
}
