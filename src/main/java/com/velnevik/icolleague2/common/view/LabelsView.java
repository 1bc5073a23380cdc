/*
 * A ViewGroup that creates one TextView per label string and flows the labels into rows, with the
 * same gap between labels in a row and between rows. onMeasure and onLayout use the same wrap
 * test, so the measured height fits where the children are actually placed. Each label's tag holds
 * its index, which ties the view to its data in mLabels and to its entry in mSelectLabels. The
 * select type decides whether a tap toggles selection, and the listener is told after every tap,
 * even in NONE mode.
 */
package com.velnevik.icolleague2.common.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Labels laid out left to right and wrapped onto new lines (search history, region filter).
 * A tap selects or deselects a label according to the select type and tells the listener.
 */
public class LabelsView extends ViewGroup implements View.OnClickListener {

    public enum SelectType {
        /** taps select nothing */
        NONE,
        /** at most one label selected */
        SINGLE,
        /** any number of labels selected */
        MULTI
    }

    public interface OnLabelSelectChangeListener {
        void onLabelSelectChange(TextView label, Object data, boolean isSelect, int position);
    }

    /**
     * Starts as NONE, so taps select nothing until setSelectType is called.
     */
    private SelectType mSelectType = SelectType.NONE;
    private List<Object> mLabels = new ArrayList<Object>();
    /**
     * Indices of the selected labels, in selection order. getSelectLabelDatas walks this list.
     * setLabelSelect relies on these being Integer objects, so that remove works by value.
     */
    private List<Integer> mSelectLabels = new ArrayList<Integer>();
    private OnLabelSelectChangeListener mLabelSelectChangeListener;
    /**
     * Gap in pixels between labels in a row and between rows, computed once at construction from
     * 8dp.
     */
    private int mSpace;

    public LabelsView(Context context) {
        this(context, null);
    }

    public LabelsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSpace = dp(8);
    }

    /**
     * Converts dp to pixels for this screen's density and truncates the result. For example, 8dp
     * at density 2 gives 16.
     */
    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // With no width limit, every label stays on one line.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            maxWidth = Integer.MAX_VALUE;
        }
        int lineWidth = 0;
        int lineHeight = 0;
        int height = 0;
        int width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // measureChild passes the parent's specs minus padding, so a label cannot measure
            // wider than the content width unless the width is unspecified.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            // A label that would overflow starts a new line, but only when the current line
            // already holds a label, so an oversized first label sits alone on its line. Example
            // with maxWidth 300 and mSpace 16: labels of 120 and 120 give lineWidth 256. A third
            // label of 60 needs 256+16+60=332, which is more than 300, so it opens line two with
            // lineWidth 60.
            if (lineWidth > 0 && lineWidth + mSpace + cw > maxWidth) {
                height += lineHeight + mSpace;
                width = Math.max(width, lineWidth);
                lineWidth = cw;
                lineHeight = ch;
            } else {
                lineWidth += (lineWidth > 0 ? mSpace : 0) + cw;
                lineHeight = Math.max(lineHeight, ch);
            }
        }
        // The last line is never closed inside the loop, so its height and width are added here.
        // With no children both stay 0 and only the padding is measured.
        height += lineHeight;
        width = Math.max(width, lineWidth);
        // Under AT_MOST, resolveSize keeps the content size up to the limit. Under EXACTLY, it
        // takes the given size.
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The right edge of the content area in this view's own coordinates, because children are
        // placed relative to this view.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            // This is the same test as in onMeasure. x already includes the gap after the previous
            // label, so x + cw matches lineWidth + mSpace + cw there, shifted by the left padding.
            if (x > getPaddingLeft() && x + cw > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + mSpace;
                lineHeight = 0;
            }
            child.layout(x, y, x + cw, y + ch);
            // The gap is added after every label, which is why the wrap test can compare x + cw
            // directly.
            x += cw + mSpace;
            lineHeight = Math.max(lineHeight, ch);
        }
    }

    /**
     * Replaces all labels; the selection is cleared.
     */
    public void setLabels(List<String> labels) {
        // Views, data and selection are cleared together, so the index tags of the new labels
        // match positions in mLabels starting from zero.
        removeAllViews();
        mLabels.clear();
        mSelectLabels.clear();
        if (labels != null) {
            for (int i = 0; i < labels.size(); i++) {
                addLabel(labels.get(i), i);
            }
        }
    }

    /**
     * The tag position is both the index into mLabels and the child index, because labels are
     * added in order after removeAllViews.
     */
    private void addLabel(String data, int position) {
        TextView label = new TextView(getContext());
        label.setPadding(dp(10), dp(5), dp(10), dp(5));
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        label.setText(data);
        label.setTag(position);
        label.setOnClickListener(this);
        mLabels.add(data);
        addView(label);
        // Applies the unselected look, so a new label is drawn grey before any tap.
        showSelected(label, false);
    }

    private void showSelected(TextView label, boolean selected) {
        label.setSelected(selected);
        label.setTextColor(selected ? Color.parseColor("#0066ff") : Color.parseColor("#333333"));
        label.setBackgroundColor(selected ? Color.parseColor("#d9edfe") : Color.parseColor("#f2f2f2"));
    }

    @Override
    public void onClick(View v) {
        if (!(v instanceof TextView)) {
            return;
        }
        TextView label = (TextView) v;
        // The tag is the Integer set in addLabel, and it indexes mLabels to give the listener its
        // data.
        int position = (Integer) label.getTag();
        if (mSelectType != SelectType.NONE) {
            // Tapping a selected label deselects it in both SINGLE and MULTI mode, so SINGLE mode
            // can end with nothing selected.
            if (label.isSelected()) {
                setLabelSelect(label, false);
            } else {
                if (mSelectType == SelectType.SINGLE) {
                    // In SINGLE mode the previous selection is cleared before the new label is
                    // marked.
                    clearAllSelect();
                }
                setLabelSelect(label, true);
            }
        }
        if (mLabelSelectChangeListener != null) {
            // Also called in NONE mode, where isSelected stays false, so the listener still sees
            // every tap.
            mLabelSelectChangeListener.onLabelSelectChange(label, mLabels.get(position), label.isSelected(), position);
        }
    }

    private void setLabelSelect(TextView label, boolean isSelect) {
        Integer position = (Integer) label.getTag();
        showSelected(label, isSelect);
        if (isSelect) {
            // The contains check keeps an index from appearing twice when setSelects repeats a
            // position.
            if (!mSelectLabels.contains(position)) {
                mSelectLabels.add(position);
            }
        } else {
            // position is an Integer, so this removes that value from the list rather than the
            // element at that index. Removing a value that is not there does nothing.
            mSelectLabels.remove(position);
        }
    }

    public void setSelectType(SelectType selectType) {
        mSelectType = selectType;
        // Changing the mode clears all selection, so set the type before calling setSelects.
        clearAllSelect();
    }

    /**
     * Selects the labels at these positions; positions outside the labels are skipped.
     */
    public void setSelects(List<Integer> positions) {
        // Nothing is selected in NONE mode or for a null list.
        if (mSelectType == SelectType.NONE || positions == null) {
            return;
        }
        if (mSelectType == SelectType.SINGLE) {
            clearAllSelect();
        }
        for (Integer position : positions) {
            // Null, negative and too-large positions are skipped, and in SINGLE mode the first
            // valid position wins. Example: positions [5, 1, 2] with three labels select only
            // label 1.
            if (position != null && position >= 0 && position < getChildCount()) {
                setLabelSelect((TextView) getChildAt(position), true);
                if (mSelectType == SelectType.SINGLE) {
                    break;
                }
            }
        }
    }

    public void clearAllSelect() {
        for (int i = 0; i < getChildCount(); i++) {
            showSelected((TextView) getChildAt(i), false);
        }
        // Resets both the look of every label and the index list, so the two stay in step.
        mSelectLabels.clear();
    }

    /**
     * The data of the selected labels, in the order they were selected.
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> getSelectLabelDatas() {
        // Each stored String is cast to T unchecked. Asking for any other type fails with
        // ClassCastException only where the caller reads an element.
        List<T> list = new ArrayList<T>();
        for (Integer position : mSelectLabels) {
            list.add((T) mLabels.get(position));
        }
        return list;
    }

    public void setOnLabelSelectChangeListener(OnLabelSelectChangeListener listener) {
        // Replaces any previous listener; passing null stops the callbacks.
        mLabelSelectChangeListener = listener;
    }
}
