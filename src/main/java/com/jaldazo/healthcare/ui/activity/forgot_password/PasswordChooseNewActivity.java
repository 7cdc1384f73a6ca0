/*
 * Second step of a password reset: the user types the code received on the phone number from the
 * "phone" intent extra, plus a new password twice, and one button first sends the reset and then
 * logs in. The private State field decides what that button does. It starts at RESET, where
 * onClick builds a PhonePasswordSet and calls updatePassword. Only an "UPDATED" reply moves it to
 * LOGIN and relabels the button. Every edit re-runs the shared Validator over all three fields to
 * enable or disable the button, and leaving a field shows its error.
 */
package com.jaldazo.healthcare.ui.activity.forgot_password;

import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jaldazo.healthcare.R;
import com.jaldazo.healthcare.api.RequestHelper;
import com.jaldazo.healthcare.ui.activity.to_extend.TopBlueStrongGradientActivity;
import com.jaldazo.healthcare.utils.ALSUtilities;
import com.jaldazo.healthcare.utils.validations.InputErrorSetter;
import com.jaldazo.healthcare.utils.validations.OnTextChangedListener;
import com.jaldazo.healthcare.utils.validations.Validations;
import com.jaldazo.healthcare.utils.validations.Validator;

import healthcare.jaldazo.com.models.PhonePasswordSet;
import healthcare.jaldazo.com.models.RequestInfo;
import healthcare.jaldazo.com.models.Status;

import lorvelio.co.il.httpclient.helper_class.IResponseErrorListener;
import lorvelio.co.il.httpclient.helper_class.IResponseSuccessListener;

public class PasswordChooseNewActivity extends TopBlueStrongGradientActivity implements View.OnClickListener, Validator.IValidationGroup, OnTextChangedListener.ITextChangedListener {
    private TextInputEditText mEnterCode;
    private TextInputEditText mPassword;
    private TextInputEditText mRepeatPassword;
    private Button mSendButton;
    private ImageView mDoneView;
    private String mPhoneNumber;
    /**
     * Shared by afterTextChanged and lostFocus; it receives this activity as its validation group,
     * so the per-field messages come from validationMessage below.
     */
    private Validator mValidator = new Validator(this).setErrorSetter(new InputErrorSetter());
    /**
     * Bound to all three inputs: the Done key closes the keyboard and clicks send only if the
     * button is enabled, so it cannot skip the validation that enables it. The event is consumed,
     * while any other action returns false and keeps default handling.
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
    /**
     * Starts at RESET and is moved to LOGIN only by an UPDATED reply; nothing sets it back.
     */
    private State mState = State.RESET;
    private IResponseSuccessListener<Status<String>, RequestInfo> mResetSuccessListener = new IResponseSuccessListener<Status<String>, RequestInfo>() {
        @Override
        public void onResponse(RequestInfo requestInfo, Status<String> stringStatus) {
            // Runs before the isFinishing check so the dialog is closed even when the activity is
            // going away and no other UI is touched.
            dismissProgressDialog();
            if (isFinishing())
                return;
            // An empty reply or one without a status counts as any other status.
            String status = stringStatus == null ? null : stringStatus.getStatus();
            // String.valueOf maps a null status to the text "null", so the switch never receives
            // null, which would throw, and that case lands in default.
            switch (String.valueOf(status)){
                case "UPDATED":
                    // From here on the same button logs in instead of resetting; the selected and
                    // activated view states are set for the button and the done view.
                    mState = State.LOGIN;
                    mSendButton.setSelected(true);
                    mSendButton.setText(getString(R.string.log_in));
                    mDoneView.setActivated(true);
                    break;
                default:
                    showSomethingWrongDialog(R.string.reset_try_again);
                    break;
            }
        }
    };
    private IResponseErrorListener<RequestInfo> mResetErrorListener = new IResponseErrorListener<RequestInfo>() {
        @Override
        public void onErrorResponse(RequestInfo requestInfo, VolleyError volleyError) {
            dismissProgressDialog();
            if (isFinishing())
                return;
            // mState stays at RESET, so pressing send again retries the reset.
            showSomethingWrongDialog(R.string.reset_try_again);
        }
    };

    @Override
    protected Integer getScreenTitleResId() {
        return R.string.reset_password;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_new_password);
        init();
        setListeners();
    }

    private void init() {
        mEnterCode = findViewById(R.id.ECL_code);
        mDoneView = findViewById(R.id.ECL_done);
        mPassword = findViewById(R.id.NPA_password);
        mRepeatPassword = findViewById(R.id.NPA_repeat_password);
        mSendButton = findViewById(R.id.NPA_send);
        // The full phone number built by PasswordForgotActivity; it is used both in the reset
        // request and in the later login.
        mPhoneNumber = getIntent().getStringExtra("phone");
    }

    private void setListeners() {
        ALSUtilities.setOnClickListener(this, mSendButton);
        ALSUtilities.setOnEditorActionListener(mOnEditorActionListener, mEnterCode, mPassword, mRepeatPassword);
        OnTextChangedListener.setOnTextChangedListener(this, mEnterCode, mPassword, mRepeatPassword);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.NPA_send:
                switch (mState) {
                    // Relies on afterTextChanged having enabled the button only for valid input;
                    // the code field's text is sent as the token.
                    case RESET:
                        PhonePasswordSet phonePasswordSet = new PhonePasswordSet();
                        phonePasswordSet.setPhone(mPhoneNumber);
                        phonePasswordSet.setPassword(mPassword.getText().toString());
                        phonePasswordSet.setRePassword(mRepeatPassword.getText().toString());
                        phonePasswordSet.setToken(mEnterCode.getText().toString());
                        RequestHelper.updatePassword(this, phonePasswordSet, mResetSuccessListener, mResetErrorListener);
                        break;
                    case LOGIN:
                        // Logs in with the stored phone number and the password read from the
                        // field at click time.
                        String password = mPassword.getText().toString();
                        RequestHelper.loginShowingProgress(this, mPhoneNumber, password, mLoginSuccessListener, mLoginErrorListener);
                        break;
                }
                break;
        }
    }

    @Override
    public String validationMessage(TextView textView) {
        String text = textView.getText().toString();
        switch (textView.getId()){
            case R.id.ECL_code:
                if (text.isEmpty())
                    return getString(R.string.enter_code);
                break;
            case R.id.NPA_password:
                return Validations.passwordValidationMessage(this, text);
            case R.id.NPA_repeat_password:
                return Validations.confirmPasswordValidationMessage(this, mPassword, mRepeatPassword, text);
        }
        return null;
    }

    @Override
    public void afterTextChanged(TextView textView, Editable editable) {
        // Recomputed from all three fields after each edit, so changing the first password also
        // rechecks the repeat field.
        mSendButton.setEnabled(mValidator.canRemoveErrors(mEnterCode, mPassword, mRepeatPassword));
    }

    @Override
    public void lostFocus(TextView textView) {
        // Errors are shown only when a field loses focus, not while typing.
        mValidator.showError(textView);
    }

    @Override
    public boolean isSystemTextChange() {
        return false;
    }

    private enum State {
        RESET,
        LOGIN
    }
}
