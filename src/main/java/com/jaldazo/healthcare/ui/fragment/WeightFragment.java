/*
 * Questionnaire page that asks for the user's weight with a choice of kilograms or pounds.
 * Choosing a unit updates the field's hint and checks the value again, since the validation
 * message depends on the unit. Every text change enables Next only when the validator finds no
 * error, and leaving the field shows the error. The skip link moves to the next question without
 * any check, and a touch outside the field closes the keyboard.
 */
package com.jaldazo.healthcare.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jaldazo.healthcare.R;
import com.jaldazo.healthcare.utils.ALSUtilities;
import com.jaldazo.healthcare.utils.validations.InputErrorSetter;
import com.jaldazo.healthcare.utils.validations.OnTextChangedListener;
import com.jaldazo.healthcare.utils.validations.Validations;
import com.jaldazo.healthcare.utils.validations.Validator;
import com.jaldazo.healthcare.utils.validations.WeightUnit;

public class WeightFragment extends QuestionnaireAbstractFragment implements RadioGroup.OnCheckedChangeListener, OnTextChangedListener.ITextChangedListener, Validator.IValidationGroup {

    private TextInputEditText mWeight;
    private RadioGroup mRadioGroup;
    /**
     * Unit used for the hint and for validation until a radio button changes it.
     */
    private WeightUnit mUnit = WeightUnit.KG;
    /**
     * The validator takes this fragment as its validation group, so its messages come from
     * validationMessage below.
     */
    private Validator mValidator = new Validator(this).setErrorSetter(new InputErrorSetter());
    private TextView mSkip;

    public String getWeight() {
        return mWeight.getText().toString();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated once and then reused, so listeners and the hint are set up a single
        // time.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_questionnaire_weight, null);
            init();
            commonQuestionnaireFragmentInit(inflater);
            setWeightFragmentInitialState();
            setWeightFragmentListeners();
        }

        return mRootView;
    }

    private void init() {
        mRadioGroup = (RadioGroup) mRootView.findViewById(R.id.LW_group);
        mWeight = (TextInputEditText) mRootView.findViewById(R.id.LW_weight);
        mCommentsView = (EditText) mRootView.findViewById(R.id.FQ_comments);
        mSkip = (TextView) mRootView.findViewById(R.id.FQ_skip);
    }

    /**
     * The cast expects the field to sit two levels below its TextInputLayout; the hint includes
     * the lowercased unit.
     */
    @SuppressWarnings("deprecation")
    private void setWeightFragmentInitialState() {
        ((TextInputLayout) mWeight.getParent().getParent()).setHint(getString(R.string.your_weight, mUnit.toString().toLowerCase()));
    }

    private void setWeightFragmentListeners() {
        mRadioGroup.setOnCheckedChangeListener(this);
        OnTextChangedListener.setOnTextChangedListener(this, mWeight);
        ALSUtilities.setOnClickListener(this, mSkip);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An id other than the two unit buttons leaves mUnit as it was, but the hint and the Next
        // state are still refreshed.
        switch (checkedId) {
            case R.id.LW_kg:
                mUnit = WeightUnit.KG;
                break;
            case R.id.LW_lb:
                mUnit = WeightUnit.LBS;
                break;
        }
        ((TextInputLayout) mWeight.getParent().getParent()).setHint(getString(R.string.your_weight, mUnit.toString().toLowerCase()));
        // A value that passes in one unit may fail in the other, so the check runs again with the
        // new unit.
        mNext.setEnabled(mValidator.canRemoveErrors(mWeight));
    }

    @Override
    public void onClick(View view) {
        // The base class handles the shared buttons first; this method adds only the skip link.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.FQ_skip:
                // Moves on without running the validator, so an empty or wrong weight does not
                // block skipping.
                mQuestionListener.onNextPressed();
                break;
        }
    }

    @Override
    public void afterTextChanged(TextView v, Editable s) {
        // Next is enabled only when the validator reports that no error would remain for the
        // current text.
        mNext.setEnabled(mValidator.canRemoveErrors(mWeight));
    }

    @Override
    public void lostFocus(TextView v) {
        // The error is shown only when the field loses focus, not while the user is typing.
        mValidator.showError(v);
    }

    @Override
    public String validationMessage(TextView v) {
        String text = v.getText().toString();
        // Both the text and the current unit go to Validations, so the same number can be judged
        // differently in kg and lb.
        return Validations.weightValidationMessage(getContext(), text, mUnit);
    }

    @Override
    public boolean isSystemTextChange() {
        // Every change is reported as not made by the system.
        return false;
    }

    @Override
    public void onTouchDispatched(MotionEvent event) {
        // The keyboard closes only when the touch lands outside the weight field; the field is
        // looked up again from the root view.
        EditText weight = (EditText) mRootView.findViewById(R.id.LW_weight);
        if (weight != null && !ALSUtilities.isMotionEventWithinView(event, weight))
            ALSUtilities.closeKeyboard(getContext());
    }
}
