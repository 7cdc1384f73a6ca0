/*
 * Uses one shared watcher for a group of text views to forward edits and focus loss to a single
 * ITextChangedListener. It tracks which view has focus, because a text watcher is not told which
 * view changed. Edits are forwarded only for the view that still has focus, and only when the
 * listener does not report a system change. As a result, text set in code on unfocused views does
 * not count as user input.
 */
package com.jaldazo.healthcare.utils.validations;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

public class OnTextChangedListener implements TextWatcher, View.OnFocusChangeListener {
    private ITextChangedListener mTextChangedListener;
    private TextView mFocusedTextView;

    public interface ITextChangedListener {
        void afterTextChanged(TextView editedView, Editable newText);

        void lostFocus(TextView editedView);

        boolean isSystemTextChange();
    }

    /**
     * Private, so instances are made only by setOnTextChangedListener.
     */
    private OnTextChangedListener() {
    }

    public static void setOnTextChangedListener(final ITextChangedListener listener, final TextView... textViews) {
        final OnTextChangedListener onTextChangedListener = new OnTextChangedListener();
        onTextChangedListener.mTextChangedListener = listener;
        for (TextView textView : textViews) {
            // Records a view that is already focused, since no focus event will come for it.
            if (textView.hasFocus()) {
                onTextChangedListener.mFocusedTextView = textView;
            }
            textView.addTextChangedListener(onTextChangedListener);
            textView.setOnFocusChangeListener(onTextChangedListener);
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(final Editable s) {
        if (mTextChangedListener != null && !mTextChangedListener.isSystemTextChange()) {
            // The hasFocus check also covers the last-focused view after it has lost focus, since
            // mFocusedTextView is not cleared then.
            if (mFocusedTextView != null && mFocusedTextView.hasFocus() && s != null) {
                mTextChangedListener.afterTextChanged(mFocusedTextView, s);
            }
        }
    }

    @Override
    public final void onFocusChange(final View v, boolean hasFocus) {
        if(hasFocus && (v instanceof TextView)) {
            mFocusedTextView = (TextView) v;
        }
        if (!hasFocus && (v instanceof TextView)) {
            mTextChangedListener.lostFocus((TextView) v);
        }
    }

}
