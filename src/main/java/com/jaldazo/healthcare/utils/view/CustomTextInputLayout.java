package com.jaldazo.healthcare.utils.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.EditText;

import com.jaldazo.healthcare.R;

/**
 * This view sets the EditText background taken from the styleable attribute
 * whenever the drawable state changes while an error is shown.
 */
public class CustomTextInputLayout extends TextInputLayout {

    private boolean isError;
    private int mEditTextBackground;

    public CustomTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomTextInputLayout);
        // If the attribute is absent the field keeps its default of 0.
        mEditTextBackground = typedArray.getResourceId(R.styleable.CustomTextInputLayout_errorEditTextBackground, mEditTextBackground);
        typedArray.recycle();
    }

    @Override
    public void setError(@Nullable CharSequence error) {
        // The background is reapplied only while an error is set; passing null stops the
        // reapplying, but the background last set stays in place.
        isError = error!=null;
        super.setError(error);
    }

    @Override
    protected void drawableStateChanged() {
        // Runs after super so this background is the one left on the EditText once the state
        // change has been handled.
        super.drawableStateChanged();
        if (isError) {
            final EditText editText = getEditText();
            // Without the attribute there is no drawable to set.
            if (editText != null && mEditTextBackground != 0) {
                editText.setBackground(ContextCompat.getDrawable(getContext(), mEditTextBackground));
            }
        }
    }

}
