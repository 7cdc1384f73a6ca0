/*
 * First step of a password reset: the user picks a country prefix and enters a phone number, and
 * the app asks the server to text a reset code to it. The country starts from the user's locale
 * and can be changed in a picker dialog whose list, item views and current item are handled by a
 * CountryItemsFiller. Pressing send validates both fields, builds the full number, keeps it in
 * mFullPhone and sends the SMS request with this activity as both listeners. An "OK" reply opens
 * PasswordChooseNewActivity with that number in the "phone" extra, and other replies show a
 * dialog.
 */
package com.jaldazo.healthcare.ui.activity.forgot_password;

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

import com.android.volley.VolleyError;
import com.jaldazo.healthcare.R;
import com.jaldazo.healthcare.api.RequestHelper;
import com.jaldazo.healthcare.models.Land;
import com.jaldazo.healthcare.ui.CountryItemsFiller;
import com.jaldazo.healthcare.ui.activity.to_extend.TopBlueStrongGradientActivity;
import com.jaldazo.healthcare.ui.adapter.GenericItemsAdapter;
import com.jaldazo.healthcare.ui.dialog.GenericPickerDialog;
import com.jaldazo.healthcare.utils.ALSUtilities;
import com.jaldazo.healthcare.utils.validations.InputErrorSetter;
import com.jaldazo.healthcare.utils.validations.OnTextChangedListener;
import com.jaldazo.healthcare.utils.validations.Validations;
import com.jaldazo.healthcare.utils.validations.Validator;

import healthcare.jaldazo.com.models.Phone;
import healthcare.jaldazo.com.models.RequestInfo;
import healthcare.jaldazo.com.models.Status;

import java.util.List;
import java.util.Locale;

import lorvelio.co.il.httpclient.helper_class.IResponseErrorListener;
import lorvelio.co.il.httpclient.helper_class.IResponseSuccessListener;

public class PasswordForgotActivity extends TopBlueStrongGradientActivity implements View.OnClickListener, Validator.IValidationGroup, OnTextChangedListener.ITextChangedListener, IResponseErrorListener<RequestInfo>, IResponseSuccessListener<Status<String>, RequestInfo>, GenericItemsAdapter.IPickerHandler<Land, View> {
    private LinearLayout mPrefixLayout;
    private TextView mPrefix;
    private TextInputEditText mPhoneNumber;
    private Button mSendButton;
    /**
     * The confirmed country, set only by init and onDonePressed; it is null when the locale yields
     * none or a null selection is confirmed.
     */
    private Land mChosenCountry;
    /**
     * Holds the item currently chosen in the picker, which may differ from mChosenCountry while
     * the dialog is open.
     */
    private CountryItemsFiller mFiller = new CountryItemsFiller(this);
    private Validator mValidator = new Validator(this).setErrorSetter(new InputErrorSetter());
    /**
     * Set just before the SMS request and read in onResponse, so the next screen receives the
     * exact number the code was sent to.
     */
    private String mFullPhone;
    /**
     * The Done key on the phone field closes the keyboard and clicks send only when the button is
     * enabled; other actions return false to keep default handling.
     */
    private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            switch (actionId) {
                case EditorInfo.IME_ACTION_DONE:
                    ALSUtilities.closeKeyboard(getApplicationContext());
                    if (mSendButton.isEnabled())
                        mSendButton.performClick();
                    return true;
            }
            return false;
        }
    };

    @Override
    protected Integer getScreenTitleResId() {
        return R.string.reset_password;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        init();
        setInitialState();
        setListeners();
    }

    private void init() {
        mPhoneNumber = findViewById(R.id.AFP_phone);
        mSendButton = findViewById(R.id.AFP_send);
        mPrefix = findViewById(R.id.AFP_prefix);
        mPrefixLayout = findViewById(R.id.AFP_prefix_layout);
        Locale locale = ALSUtilities.getUserLocale(this);
        // Without a locale no country is preselected and the prefix keeps the text the layout
        // gives it.
        if (locale != null){
            mChosenCountry = ALSUtilities.getCountryByLocale(this, locale);
            // Gives the filler the starting selection in mode 0, the only mode this screen uses.
            mFiller.onItemChosen(0, mChosenCountry);
        }
    }

    private void setInitialState() {
        mPrefixLayout.setActivated(true);
        if (mChosenCountry != null) {
            mPrefix.setText(ALSUtilities.getFullPrefixRepresentation(mChosenCountry));
        }
    }

    private void setListeners() {
        ALSUtilities.setOnClickListener(this, mSendButton, mPrefixLayout);
        ALSUtilities.setOnEditorActionListener(mOnEditorActionListener, mPhoneNumber);
        // mPrefix is registered along with the phone field, so prefix text changes also go through
        // afterTextChanged.
        OnTextChangedListener.setOnTextChangedListener(this, mPrefix, mPhoneNumber);
    }

    @Override
    public String validationMessage(TextView textView) {
        String text = textView.getText().toString();
        switch (textView.getId()){
            case R.id.AFP_prefix:
                // The prefix is judged by mChosenCountry, not by the text shown in mPrefix.
                return Validations.countryValidationMessage(this, mChosenCountry);
            case R.id.AFP_phone:
                return Validations.phoneValidationMessage(this, text);
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.AFP_prefix_layout:
                // Resets the filler to the confirmed country, dropping any item browsed in an
                // earlier dialog that was closed without Done.
                mFiller.onItemChosen(0, mChosenCountry);
                GenericPickerDialog dialog = new GenericPickerDialog<>(this, 0, this);
                dialog.setTitleActionAndSelectedValue(R.string.select_country, R.string.done, mChosenCountry != null ? mChosenCountry.getTranslatedName() : null);
                dialog.show();
                break;
            case R.id.AFP_send:
                // The request is sent only when both the prefix and the phone field pass;
                // otherwise nothing else happens here.
                if (mValidator.areValidForNetworkRequest(this, mPrefix, mPhoneNumber)) {
                    mFullPhone = CountryItemsFiller.getFullPhone(mPhoneNumber.getText().toString(), mChosenCountry);
                    RequestHelper.sendSMSAboutResetPassword(this, new Phone(mFullPhone), this, this);
                }
                break;
        }
    }

    @Override
    public void afterTextChanged(TextView textView, Editable editable) {
        mSendButton.setEnabled(mValidator.canRemoveErrors(mPrefix, mPhoneNumber));
    }

    @Override
    public void lostFocus(TextView textView) {
        mValidator.showError(textView);
    }

    @Override
    public void onResponse(RequestInfo requestInfo, Status<String> stringStatus) {
        dismissProgressDialog();
        // A null reply or status only closes the progress dialog; no message and no navigation
        // follow.
        if (stringStatus == null || stringStatus.getStatus() == null)
            return;
        String status = stringStatus.getStatus();
        switch (status){
            case "OK":
                // This screen is not finished, so it stays in the back stack under the new one.
                Intent intent = new Intent(this, PasswordChooseNewActivity.class);
                intent.putExtra("phone", mFullPhone);
                startActivity(intent);
                break;
            default:
                showSorryDialog();
                break;
        }
    }

    @Override
    public void onErrorResponse(RequestInfo requestInfo, VolleyError volleyError) {
        dismissProgressDialog();
        // Network errors show the forgot_try_again message, unlike the sorry dialog used for a
        // non-OK status.
        showSomethingWrongDialog(R.string.forgot_try_again);
    }

    @Override
    public List<Land> getAllMatching(int mode, @NonNull String query) {
        return mFiller.getAllMatching(mode, query);
    }

    @Override
    public void onItemChosen(int mode, Land item) {
        // Only the filler records the browsed item; mChosenCountry changes only when Done is
        // pressed.
        mFiller.onItemChosen(mode, item);
    }

    @Override
    public void onDonePressed(int mode, Land selected) {
        mChosenCountry = selected;
        // A null selection clears mChosenCountry but leaves the previous prefix text on screen.
        if (mChosenCountry != null) {
            mPrefix.setText(ALSUtilities.getFullPrefixRepresentation(mChosenCountry));
        }
    }

    @Override
    public View getNewItemView(int mode, int horizontalPosition, ViewGroup parent) {
        // The horizontal position is always passed to the filler as 0.
        return mFiller.getNewItemView(mode, 0, parent);
    }

    @Override
    public void fillItem(int mode, int verticalPosition, int horizontalPosition, @NonNull View view, Land item, boolean isSelected) {
        mFiller.fillItem(mode, verticalPosition, horizontalPosition, view, item, isSelected);
    }

    @Override
    public boolean isSystemTextChange() {
        return false;
    }
}
