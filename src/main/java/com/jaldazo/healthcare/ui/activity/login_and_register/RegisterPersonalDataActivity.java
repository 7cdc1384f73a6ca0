/*
 * Collects the personal data for registration: user name, password and its repeat, birth year,
 * height in centimetres or in feet plus inches, country, mother tongue and gender. It then
 * forwards that data, with the phone extra this activity received, to
 * RegisterDiagnosisDataActivity. Each typed edit and each picker result calls afterTextChanged,
 * which reruns mValidator over all eight inputs and enables or disables Next. mValidator gets each
 * field's error text from validationMessage. Country and language come from GenericPickerDialog,
 * whose callbacks go to the two item fillers, and confirming a country opens the language picker.
 * mHeightUnit, set by the unit radio group, drives both height validation and the height extra.
 */
package com.jaldazo.healthcare.ui.activity.login_and_register;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jaldazo.healthcare.R;
import com.jaldazo.healthcare.models.Land;
import com.jaldazo.healthcare.models.Language;
import com.jaldazo.healthcare.ui.CountryItemsFiller;
import com.jaldazo.healthcare.ui.LanguageItemsFiller;
import com.jaldazo.healthcare.ui.activity.to_extend.TopBlueStrongGradientActivity;
import com.jaldazo.healthcare.ui.adapter.GenericItemsAdapter;
import com.jaldazo.healthcare.ui.dialog.DatePickerDialog;
import com.jaldazo.healthcare.ui.dialog.GenericPickerDialog;
import com.jaldazo.healthcare.utils.ALSUtilities;
import com.jaldazo.healthcare.utils.validations.InputErrorSetter;
import com.jaldazo.healthcare.utils.validations.LengthUnit;
import com.jaldazo.healthcare.utils.validations.OnTextChangedListener;
import com.jaldazo.healthcare.utils.validations.Validations;
import com.jaldazo.healthcare.utils.validations.Validator;

import java.util.Calendar;
import java.util.List;

public class RegisterPersonalDataActivity extends TopBlueStrongGradientActivity
        implements View.OnClickListener, Validator.IValidationGroup, OnTextChangedListener.ITextChangedListener,
        CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener, DatePickerDialog.OnDateSetListener
{
    private TextInputEditText mUserName;
    private TextInputEditText mPassword;
    private TextInputEditText mRepeatPassword;
    private TextView mBirthYear;
    private TextInputEditText mHeight;
    private TextInputEditText mHeightInches;
    private TextInputEditText mCountry;
    private TextInputEditText mMotherTongue;

    private CheckBox mGender;
    private TextView mMale;
    private TextView mFemale;

    private RadioGroup mHeightUnitChoice;
    private LinearLayout mInchLayout;

    private Button mNext;

    private CountryItemsFiller mCountryItemsFiller;
    private LanguageItemsFiller mLanguageItemsFiller;

    /**
     * Built with this activity as its validation group, so every check asks validationMessage for
     * a view's error text. InputErrorSetter shows any error that results.
     */
    private final Validator mValidator = new Validator(this).setErrorSetter(new InputErrorSetter());
    /**
     * Holds the whole picked birth date, but only the year is displayed and passed on.
     */
    private final Calendar dateAndTime = Calendar.getInstance();

    @Override
    protected Integer getScreenTitleResId()
    {
        return R.string.registration_12;
    }

    @Override
    public void onDateSet(int requestCodeForSetDialog, int year, int month, int dayOfMonth)
    {
        // Reacts only to the birth-year picker, which is recognised by this request code.
        if (requestCodeForSetDialog == R.string.pick_birth_year)
        {
            dateAndTime.set(Calendar.YEAR, year);
            dateAndTime.set(Calendar.MONTH, month);
            dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            mBirthYear.setText(String.valueOf(year));
            // mBirthYear is not registered with OnTextChangedListener, so after setting its text
            // the Next state must be rechecked by hand.
            afterTextChanged(null, null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_personal_data);

        // init must run first because the other two steps use the views it looks up.
        // setInitialState runs before any listener is attached, so its initial check does not fire
        // onCheckedChanged.
        init();
        setInitialState();
        setListeners();
    }

    private void init()
    {
        mUserName = findViewById(R.id.PDA_username);
        mPassword = findViewById(R.id.PDA_password);
        mRepeatPassword = findViewById(R.id.PDA_repeat_password);

        mBirthYear = findViewById(R.id.PDA_birth_year);

        mHeight = findViewById(R.id.PDA_height);
        mHeightInches = findViewById(R.id.PDA_height_inch);
        mCountry = findViewById(R.id.PDA_country);
        mMotherTongue = findViewById(R.id.PDA_tongue);
        mGender = findViewById(R.id.PDA_gender);

        mMale = findViewById(R.id.PDA_male);
        mFemale = findViewById(R.id.PDA_female);

        mHeightUnitChoice = findViewById(R.id.PDA_unit);
        mInchLayout = findViewById(R.id.PDA_inch_layout);

        mNext = findViewById(R.id.PDA_next);

        // These fillers remember the chosen country and language, and onNextClicked reads the
        // names from them.
        mCountryItemsFiller = new CountryItemsFiller(this);
        mLanguageItemsFiller = new LanguageItemsFiller(this);
    }

    private void setInitialState()
    {
        // An unchecked gender box is sent onward as 0.
        mGender.setChecked(false);
        mHeightUnitChoice.check(R.id.PDA_cm);
    }

    private void setListeners()
    {
        // Birth year, country and tongue respond to clicks by opening pickers instead of being
        // typed into.
        ALSUtilities.setOnClickListener(this, mNext, mBirthYear, mCountry, mMotherTongue);
        // These fields chain keyboard navigation into the pickers; see mOnEditorActionListener.
        ALSUtilities.setOnEditorActionListener(mOnEditorActionListener, mHeight, mHeightInches, mRepeatPassword);

        // Only typed fields are watched. The birth year, country and tongue fields are set from
        // picker callbacks, which call afterTextChanged themselves.
        OnTextChangedListener.setOnTextChangedListener
                (this, mUserName, mPassword, mRepeatPassword, mHeight, mHeightInches);

        mGender.setOnCheckedChangeListener(this);
        mHeightUnitChoice.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.PDA_next:
                // All eight inputs must pass before the next screen opens, even when Next is
                // pressed from code.
                if (mValidator.areValid(mUserName, mPassword, mRepeatPassword, mBirthYear, mHeight, mHeightInches, mCountry, mMotherTongue))
                    onNextClicked();
                break;
            case R.id.PDA_birth_year:
                ALSUtilities.showYearPickerDialog(this, this);
                clearFocus();
                break;
            case R.id.PDA_country:
            {
                // Blank text is turned into null so the picker opens with nothing preselected.
                String chosenCountryName = mCountry.getText().toString().trim();
                if (chosenCountryName.isEmpty())
                    chosenCountryName = null;

                // Request code 0 marks the country picker and 1 the language picker, and the
                // handlers pass the code on to the fillers.
                new GenericPickerDialog<>(this, 0, mLandHandler)
                        .setTitleActionAndSelectedValue(R.string.select_country, R.string.next, chosenCountryName).show();
                clearFocus();
                break;
            }
            case R.id.PDA_tongue:
            {
                String chosenTongueName = mMotherTongue.getText().toString().trim();
                if (chosenTongueName.isEmpty())
                    chosenTongueName = null;

                new GenericPickerDialog<>(this, 1, mLanguageHandler)
                        .setTitleActionAndSelectedValue(R.string.select_language, R.string.done, chosenTongueName).show();
                clearFocus();
                break;
            }
        }
    }


    private void onNextClicked()
    {
        // The phone number this activity was started with is passed on unchanged.
        String phone = getIntent().getStringExtra("phone");
        Intent intent = new Intent(this, RegisterDiagnosisDataActivity.class);

        intent.putExtra("phone", phone);

        intent.putExtra("userName", mUserName.getText().toString());
        intent.putExtra("password", mPassword.getText().toString());
        intent.putExtra("repeatPassword", mRepeatPassword.getText().toString());

        // Checked maps to 1 and unchecked to 0. Checked is the state that shows the female label.
        intent.putExtra("gender", mGender.isChecked() ? 1 : 0);
        intent.putExtra("birth_year", mBirthYear.getText().toString());
        // The height extra is built from both height fields and the current unit. The inch field's
        // text is passed even in CM mode, where its row is hidden.
        intent.putExtra("height", Validations.getHeight(mHeight.getText().toString(), mHeightInches.getText().toString(), mHeightUnit));
        // Country and tongue names come from the fillers' chosen items, not from the text shown in
        // the fields.
        intent.putExtra("country", mCountryItemsFiller.getChosenItem().getName());
        intent.putExtra("tongue", mLanguageItemsFiller.getChosenItem().getName());

        startActivity(intent);
    }

    @Override
    public String validationMessage(TextView view)
    {
        // Returns null when the view's input is acceptable, otherwise the message to show.
        String input = view.getText().toString();
        switch (view.getId())
        {
            case R.id.PDA_username:
                return Validations.nameValidationMessage(this, input, false);
            case R.id.PDA_password:
                return Validations.passwordValidationMessage(this, input);
            case R.id.PDA_repeat_password:
                return Validations.confirmPasswordValidationMessage(this, mPassword, mRepeatPassword, input);
            case R.id.PDA_height:
            // Both height fields get the same message, computed from both values and the unit, so
            // either field reflects the combined height.
            case R.id.PDA_height_inch:
                return Validations.heightValidationMessage(this, mHeight.getText().toString(), mHeightInches.getText().toString(), mHeightUnit);
            case R.id.PDA_birth_year:
                // Fields filled by pickers only need to be non-empty.
                return input.isEmpty() ? getString(R.string.enter_year) : null;
            case R.id.PDA_country:
                return input.isEmpty() ? getString(R.string.enter_country) : null;
            case R.id.PDA_tongue:
                return input.isEmpty() ? getString(R.string.enter_language) : null;
        }

        return null;
    }

    @Override
    public void afterTextChanged(TextView view, Editable s)
    {
        // view and s are ignored here, which is why callers can pass null to force a recheck of
        // all eight inputs.
        mNext.setEnabled(mValidator.canRemoveErrors
                (mUserName, mPassword, mRepeatPassword, mBirthYear, mHeight, mHeightInches, mCountry, mMotherTongue));
    }

    @Override
    public boolean isSystemTextChange() { return false; }

    @Override
    public void lostFocus(TextView view)
    {
        mValidator.showError(view);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Checked means female. INVISIBLE, not GONE, keeps the hidden label's space so the visible
        // label does not move.
        if (isChecked)
        {
            mFemale.setVisibility(View.VISIBLE);
            mMale.setVisibility(View.INVISIBLE);
        }
        else
        {
            mFemale.setVisibility(View.INVISIBLE);
            mMale.setVisibility(View.VISIBLE);
        }

        clearFocus();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // The wrapping layout may be missing, which is why the hint updates below are
        // null-checked.
        TextInputLayout heightEditTextParent = InputErrorSetter.getTextInputLayout(mHeight);

        switch (checkedId)
        {
            case R.id.PDA_cm:
                // In CM mode the main field holds centimetres and the inch row is hidden. In inch
                // mode the main field holds feet and the inch row appears: 5 ft 11 in is entered
                // as "5" and "11".
                mHeightUnit = LengthUnit.CM;
                mInchLayout.setVisibility(View.GONE);
                if (heightEditTextParent != null)
                    heightEditTextParent.setHint(getString(R.string.your_height_cm));
                break;
            case R.id.PDA_inch:
                mHeightUnit = LengthUnit.INCH;
                mInchLayout.setVisibility(View.VISIBLE);
                if (heightEditTextParent != null)
                    heightEditTextParent.setHint(getString(R.string.Feet));
                break;
        }
        // Changing the unit can change whether the entered height is valid, so Next is
        // re-evaluated.
        afterTextChanged(null, null);
        clearFocus();
    }

    /**
     * Starts as CM to match the PDA_cm button checked in setInitialState. That check happens
     * before the radio listener exists, so it does not set this field itself.
     */
    private LengthUnit mHeightUnit = LengthUnit.CM;
    private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener()
    {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            switch (actionId)
            {
                case EditorInfo.IME_ACTION_NEXT:
                    switch (v.getId())
                    {
                        case R.id.PDA_height:
                            // In CM mode, Next on the height field jumps to the country picker. In
                            // inch mode nothing extra happens here, and the default handling moves
                            // on to the inch field.
                            switch (mHeightUnit)
                            {
                                case CM:
                                    mCountry.performClick();
                                    break;
                            }
                            break;
                        case R.id.PDA_height_inch:
                            mCountry.performClick();
                            break;
                        case R.id.PDA_repeat_password:
                            mBirthYear.performClick();
                            break;
                    }
                    // Returning false leaves the system's default next-focus handling in place
                    // after any picker was opened.
                    return false;
                case EditorInfo.IME_ACTION_DONE:
                    // Done hides the keyboard and submits only when Next is enabled. It returns
                    // true to consume the action either way.
                    ALSUtilities.closeKeyboard(getApplicationContext());
                    if (mNext.isEnabled())
                        mNext.performClick();
                    return true;
            }
            return false;
        }
    };

    /**
     * Delegates list building, selection tracking and item views to mLanguageItemsFiller. Only
     * confirmation is handled here.
     */
    private GenericItemsAdapter.IPickerHandler<Language, View> mLanguageHandler = new GenericItemsAdapter.IPickerHandler<Language, View>()
    {
        @Override
        public List<Language> getAllMatching(int requestCode, @NonNull String filter)
                { return RegisterPersonalDataActivity.this.mLanguageItemsFiller.getAllMatching(requestCode, filter); }

        @Override
        public void onItemChosen(int requestCode, Language item)
                { RegisterPersonalDataActivity.this.mLanguageItemsFiller.onItemChosen(requestCode, item); }

        @Override
        public void onDonePressed(int requestCode, Language item)
        {
            // With a chosen language the field is filled and Next rechecked. With no choice,
            // lostFocus makes the validator show the field's error.
            if (item != null)
            {
                mMotherTongue.setText(item.toString());
                afterTextChanged(null, null);
            }
            else
                RegisterPersonalDataActivity.this.lostFocus(mMotherTongue);
            // Confirming a language submits the form straight away when all inputs already pass.
            if (mNext.isEnabled())
                mNext.performClick();
        }

        @Override
        public View getNewItemView(int requestCode, int position, ViewGroup parent)
                { return RegisterPersonalDataActivity.this.mLanguageItemsFiller.getNewItemView(requestCode, position, parent); }

        @Override
        public void fillItem(int requestCode, int verticalPosition, int horizontalPosition, @NonNull View holder, @NonNull Language item, boolean isSelected)
                { RegisterPersonalDataActivity.this.mLanguageItemsFiller.fillItem(requestCode, verticalPosition, horizontalPosition, holder, item, isSelected); }
    };

    /**
     * Works like the language handler, but delegates to mCountryItemsFiller and updates mCountry.
     */
    private GenericItemsAdapter.IPickerHandler<Land, View> mLandHandler = new GenericItemsAdapter.IPickerHandler<Land, View>()
    {
        @Override
        public List<Land> getAllMatching(int requestCode, @NonNull String filter)
                { return RegisterPersonalDataActivity.this.mCountryItemsFiller.getAllMatching(requestCode, filter); }

        @Override
        public void onItemChosen(int requestCode, Land item)
                { RegisterPersonalDataActivity.this.mCountryItemsFiller.onItemChosen(requestCode, item); }

        @Override
        public void onDonePressed(int requestCode, Land item)
        {
            if (item != null)
            {
                mCountry.setText(item.toString());
                afterTextChanged(null, null);
            }
            else
                RegisterPersonalDataActivity.this.lostFocus(mCountry);
            // The language picker opens next whether or not a country was chosen, so the form
            // flows from country to language to submit.
            mMotherTongue.performClick();
        }

        @Override
        public View getNewItemView(int requestCode, int position, ViewGroup parent)
                { return RegisterPersonalDataActivity.this.mCountryItemsFiller.getNewItemView(requestCode, position, parent); }

        @Override
        public void fillItem(int requestCode, int verticalPosition, int horizontalPosition, @NonNull View holder, @NonNull Land item, boolean isSelected)
                { RegisterPersonalDataActivity.this.mCountryItemsFiller.fillItem(requestCode, verticalPosition, horizontalPosition, holder, item, isSelected); }
    };
}
