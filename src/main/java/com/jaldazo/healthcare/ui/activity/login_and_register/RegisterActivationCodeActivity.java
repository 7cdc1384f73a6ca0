/*
 * Checks the code the user types against the activation code passed in the launching intent. A
 * match enables the start button, which forwards phone and code to one of two personal-data
 * screens. A stored email preference selects the screen that only asks for the missing personal
 * data; otherwise the full personal-data screen opens. The keyboard's Done action closes the
 * keyboard and presses the start button when it is enabled.
 */
package com.jaldazo.healthcare.ui.activity.login_and_register;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldazo.healthcare.R;
import com.jaldazo.healthcare.ui.activity.to_extend.WaveShortActivity;
import com.jaldazo.healthcare.utils.ALSUtilities;
import com.jaldazo.healthcare.utils.validations.InputErrorSetter;
import com.jaldazo.healthcare.utils.validations.OnTextChangedListener;
import com.jaldazo.healthcare.utils.validations.Validator;

import healthcare.jaldazo.com.utils.ALSPreferencesManager;

public class RegisterActivationCodeActivity extends WaveShortActivity implements View.OnClickListener,
        Validator.IValidationGroup, OnTextChangedListener.ITextChangedListener {
    private ImageView mDoneView;
    private Button mStartButton;
    private TextInputEditText mActivationCodeText;
    private ALSPreferencesManager alsPreferencesManager;
    /**
     * The validator calls `validationMessage` to decide whether the code field passes.
     */
    private Validator mValidator = new Validator(this).setErrorSetter(new InputErrorSetter());
    private String mActivationCode, mPhoneNumber;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation_code);
        init();
        setListeners();
        setInitialState();
        obtainActivationCodeAndPhone();
    }

    private void init() {
        mActivationCodeText = findViewById(R.id.ECL_code);
        mDoneView = findViewById(R.id.ECL_done);
        mStartButton = findViewById(R.id.ACA_start);
        alsPreferencesManager = ALSPreferencesManager.getInstance(this);
    }
    private void setListeners() {
        ALSUtilities.setOnClickListener(this, mStartButton);
        ALSUtilities.setOnEditorActionListener(mOnEditorActionListener, mActivationCodeText);
        OnTextChangedListener.setOnTextChangedListener(this, mActivationCodeText);
    }

    /**
     * Forcing Done on the code field makes the editor listener's Done branch the keyboard submit
     * path.
     */
    private void setInitialState() {
        mActivationCodeText.setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    private void obtainActivationCodeAndPhone() {
        Intent intent = getIntent();
        mPhoneNumber = intent.getStringExtra("phone");
        // Either extra may be null. With a null activation code, every non-empty input is rejected
        // as incorrect.
        mActivationCode = intent.getStringExtra("activation_code");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ACA_start:
                // The code is validated again at click time, so a wrong code never starts the next
                // screen.
                if(mValidator.areValid(mActivationCodeText)){
                    // A stored e-mail means the user re-registers with partial personal data
                    Intent intent = new Intent(this, alsPreferencesManager.contains("als_email") ?
                            RegisterAbsentPersonalDataActivity.class :
                            RegisterPersonalDataActivity.class
                    );
                    // Both values are forwarded. The absent-data screen reads "phone" when
                    // building the user it registers.
                    intent.putExtra("activation_code", mActivationCode);
                    intent.putExtra("phone", mPhoneNumber);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public String validationMessage(TextView tv) {
        String code = tv.getText().toString();
        switch (tv.getId()){
            case R.id.ECL_code:
                if(code.isEmpty()){
                    return getString(R.string.enter_code);
                } else if(!code.equals(mActivationCode)){
                    return getString(R.string.incorrect_code);
                }
                break;
        }
        return null;
    }

    @Override
    public void afterTextChanged(TextView tv, Editable s) {
        // One validation result drives the button's selected and enabled states and the done
        // icon's activated state.
        boolean enabled = mValidator.canRemoveErrors(mActivationCodeText);
        mStartButton.setSelected(enabled);
        mStartButton.setEnabled(enabled);
        mDoneView.setActivated(enabled);
    }

    @Override
    public void lostFocus(TextView tv) {

    }

    @Override
    public boolean isSystemTextChange() {
        return false;
    }

    private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only Done is consumed. Any other action returns false and is left to the default
            // handling.
            switch (actionId){
                case EditorInfo.IME_ACTION_DONE:
                    ALSUtilities.closeKeyboard(getApplicationContext());
                    if(mStartButton.isEnabled()){
                        mStartButton.performClick();
                    }
                    return true;
            }
            return false;
        }
    };
}
