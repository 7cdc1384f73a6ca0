/*
 * Runs the login screen, which collects a country prefix, a phone number and a password, checks
 * them, and sends a login request through RequestHelper. onCreate finds the views, preselects a
 * country from the user's locale, and only then sets the initial state and attaches listeners,
 * since both later steps use views found in init. The activity is its own validation group,
 * text-change listener and country-picker handler, and it hands picker work to a
 * CountryItemsFiller. The chosen country lives in mChosenCountry, which feeds the prefix label,
 * prefix validation and the full phone number.
 */
package com.jaldazo.healthcare.ui.activity.login_and_register;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldazo.healthcare.R;
import com.jaldazo.healthcare.api.RequestHelper;
import com.jaldazo.healthcare.models.Land;
import com.jaldazo.healthcare.ui.CountryItemsFiller;
import com.jaldazo.healthcare.ui.activity.forgot_password.PasswordForgotActivity;
import com.jaldazo.healthcare.ui.activity.to_extend.BaseActivity;
import com.jaldazo.healthcare.ui.adapter.GenericItemsAdapter;
import com.jaldazo.healthcare.ui.dialog.GenericPickerDialog;
import com.jaldazo.healthcare.utils.ALSUtilities;
import com.jaldazo.healthcare.utils.validations.InputErrorSetter;
import com.jaldazo.healthcare.utils.validations.OnTextChangedListener;
import com.jaldazo.healthcare.utils.validations.Validations;
import com.jaldazo.healthcare.utils.validations.Validator;

import java.util.List;
import java.util.Locale;

public class LoginActivity extends BaseActivity implements View.OnClickListener, Validator.IValidationGroup,
        OnTextChangedListener.ITextChangedListener, GenericItemsAdapter.IPickerHandler<Land, View> {

    private Button mLoginButton;
    private TextView mForgotPassword, mRegister, mPrefix;
    private TextInputEditText mPhoneNumber, mPassword;
    private LinearLayout mPrefixLayout;


    /**
     * Built once and shared by all picker callbacks, so selection state seen by the dialog lives
     * here.
     */
    private CountryItemsFiller mFiller = new CountryItemsFiller(this);
    /**
     * The validator is given this activity as its validation group, so per-field messages come
     * from validationMessage below.
     */
    private Validator mValidator = new Validator(this).setErrorSetter(new InputErrorSetter());
    /**
     * Stays null when no locale is found and no country has been confirmed in the picker.
     */
    private Land mChosenCountry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        init();
        setInitialState();
        setListeners();
    }

    @Override
    protected int getBackgroundDrawableResource() {
        return R.color.blue_wave_top;
    }

    private void init() {
        mLoginButton = findViewById(R.id.AL_login);
        mForgotPassword = findViewById(R.id.AL_forgot_password);
        mRegister = findViewById(R.id.AL_register);
        mPhoneNumber = findViewById(R.id.AL_phone);
        mPassword = findViewById(R.id.AL_password);
        mPrefix = findViewById(R.id.AL_prefix);
        mPrefixLayout = findViewById(R.id.AL_prefix_layout);

        Locale userLocale = ALSUtilities.getUserLocale(this);
        // With no locale, no country is preselected, the prefix text is left as laid out, and
        // prefix validation receives null.
        if (userLocale != null) {
            mChosenCountry = ALSUtilities.getCountryByLocale(this, userLocale);
            // Keeps the filler's current selection in step with the preselected country.
            mFiller.onItemChosen(0, mChosenCountry);
        }
    }

    private void setInitialState() {
        mPrefixLayout.setActivated(true);
        if(mChosenCountry != null){
            mPrefix.setText(ALSUtilities.getFullPrefixRepresentation(mChosenCountry));
        }
        mPhoneNumber.requestFocus();
    }

    private void setListeners() {
        ALSUtilities.setOnClickListener(this, mLoginButton, mForgotPassword, mRegister, mPrefixLayout);
        // Only the password field handles the keyboard action, so pressing Done there is what can
        // trigger login.
        ALSUtilities.setOnEditorActionListener(mOnEditorActionListener, mPassword);
        OnTextChangedListener.setOnTextChangedListener(this, mPrefix, mPhoneNumber, mPassword);
    }

    @Override
    public String validationMessage(TextView view) {
        String fieldContent = view.getText().toString();
        // Returns a message per field id, or null for other ids; the prefix case ignores the label
        // text and checks mChosenCountry instead.
        switch (view.getId()) {
            case R.id.AL_phone:
                return Validations.phoneValidationMessage(this, fieldContent);
            case R.id.AL_password:
                return Validations.passwordValidationMessage(this, fieldContent);
            case R.id.AL_prefix:
                return Validations.countryValidationMessage(this, mChosenCountry);
        }

        return null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.AL_login:
                // The login request is sent only when prefix, phone and password all pass.
                if (mValidator.areValidForNetworkRequest(this, mPrefix, mPhoneNumber, mPassword))
                    handleLoginClick();
                break;
            case R.id.AL_register:
                startActivity(new Intent(this, RegisterPhoneVerifyActivity.class));
                break;
            case R.id.AL_forgot_password:
                startActivity(new Intent(this, PasswordForgotActivity.class));
                break;
            case R.id.AL_prefix_layout:
                // Resets the filler to the confirmed country before opening, so a pick made in an
                // earlier dialog that was never confirmed with Done does not carry over.
                mFiller.onItemChosen(0, mChosenCountry);
                // Dialog id 0 is the only picker opened here; the preselected value is the
                // translated name, or null when no country is chosen.
                new GenericPickerDialog<>(this, 0, this).setTitleActionAndSelectedValue(R.string.select_country, R.string.done, mChosenCountry == null ? null : mChosenCountry.getTranslatedName()).show();
                break;
        }
    }


    @Override
    public void afterTextChanged(TextView view, Editable editable) {
        // Runs after every change in any of the three fields; the button is enabled only when the
        // validator reports that errors can be removed from all of them.
        mLoginButton.setEnabled(mValidator.canRemoveErrors(mPrefix, mPhoneNumber, mPassword));
    }

    @Override
    public void lostFocus(TextView view) {
        mValidator.showError(view);
    }

    private void handleLoginClick() {
        // The number typed is combined with the chosen country to form the full phone sent with
        // the password.
        RequestHelper.loginShowingProgress(this, CountryItemsFiller.getFullPhone(mPhoneNumber.getText().toString(), mChosenCountry), mPassword.getText().toString(), mLoginSuccessListener, mLoginErrorListener);
    }

    private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                ALSUtilities.closeKeyboard(getApplicationContext());
                // Clicks only an enabled button, so Done cannot send a request the text checks
                // would block; the action counts as handled either way.
                if (mLoginButton.isEnabled())
                    mLoginButton.performClick();
                return true;
            }
            return false;
        }
    };

    @Override
    public List<Land> getAllMatching(int id, @NonNull String keyword) {
        return mFiller.getAllMatching(id, keyword);
    }

    @Override
    public void onItemChosen(int id, Land item) {
        // Only the filler's selection changes while browsing; mChosenCountry changes on Done.
        mFiller.onItemChosen(id, item);
    }

    @Override
    public void onDonePressed(int dialogID, Land selectedItem) {
        // A null selection clears mChosenCountry but leaves the prefix text as it was, and
        // validation still goes by mChosenCountry.
        mChosenCountry = selectedItem;
        if (mChosenCountry != null) {
            mPrefix.setText(ALSUtilities.getFullPrefixRepresentation(mChosenCountry));
        }
    }

    @Override
    public View getNewItemView(final int id, int horizontalPosition, ViewGroup parent) {
        // The picker is only opened with ID 0, so horizontal position 0 is passed on.
        return mFiller.getNewItemView(id, 0, parent);

    }

    @Override
    public void fillItem(int id, int verticalPosition, final int horizontalPosition, @NonNull View view, Land country, boolean isSelected) {
        mFiller.fillItem(id, verticalPosition, horizontalPosition, view, country, isSelected);
    }

    @Override
    public boolean isSystemTextChange() {
        return false;
    }
}
