/*
 * Splits the text of a MultiAutoCompleteTextView into tokens at any of a set of separator
 * characters and appends a separator to a chosen completion. A token starts just after the nearest
 * separator before the cursor, with leading spaces skipped, and ends at the next separator at or
 * after the cursor, or at the end of the text.
 */
package com.velnevik.icolleague2.emailview;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.MultiAutoCompleteTextView;

import java.util.ArrayList;

public class CharacterTokenizer implements MultiAutoCompleteTextView.Tokenizer {

    ArrayList<Character> splitChar;
    /**
     * The chars are boxed into a list so contains can test them; terminateToken needs at least one
     * separator, since it reads the first entry.
     */
    CharacterTokenizer(char[] splitChar){
        this.splitChar=new ArrayList<>(splitChar.length);
        for(char c:splitChar)
            this.splitChar.add(c);
    }
    @Override
    public int findTokenStart(CharSequence text, int cursor) {
        int i = cursor;

        // With separators {','}, text "a, bob" and cursor 6, the scan stops at 2, just after the
        // comma, and the space skip moves it to 3.
        while (i > 0 && !splitChar.contains(text.charAt(i-1))) {
            i--;
        }
        while (i < cursor && text.charAt(i) == ' ') {
            i++;
        }

        return i;
    }

    @Override
    public int findTokenEnd(CharSequence text, int cursor) {
        int i = cursor;
        int len = text.length();

        // Returns the index of the separator itself, so the separator is never part of the token.
        while (i < len) {
            if (splitChar.contains(text.charAt(i))) {
                return i;
            }
            i++;
        }
        return len;
    }

    @Override
    public CharSequence terminateToken(CharSequence text) {
        int i = text.length();

        // Trailing spaces are ignored, so text already ending in a separator plus spaces is
        // returned unchanged.
        while (i > 0 && text.charAt(i - 1) == ' ') {
            i--;
        }
        CharSequence result;
        if (i > 0 && splitChar.contains(text.charAt(i-1))) {
            result = text;
        } else {
            String separator = " ";
            // A leading space separator is passed over when another exists, so with {' ', ','} the
            // completion bob becomes "bob, ".
            if (splitChar.size() > 1 && splitChar.get(0) == ' ')
                separator = splitChar.get(1) + " ";
            else
                separator = splitChar.get(0) + " ";

            if (text instanceof Spanned) {
                // Copying the spans keeps any styling of the completion on the returned text.
                SpannableString sp = new SpannableString(text + separator);
                TextUtils.copySpansFrom((Spanned)text, 0, text.length(),
                        Object.class, sp, 0);
                result = sp;
            } else {
                result = text + separator;
            }
        }
        return result;
    }

}
