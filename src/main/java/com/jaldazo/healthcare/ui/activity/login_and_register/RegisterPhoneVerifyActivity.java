/*
 * Covers the first registration step: the user picks a country, which is preset from the device
 * locale when one is available, and types a phone number. RequestHelper.checkIfUserExist then
 * looks that number up. An "OK" status means the number is already registered, and a dialog offers
 * log-in or password recovery. "NOT_FOUND" opens RegisterActivationCodeActivity with the returned
 * activation code and the full phone number. The activity is its own country-picker handler and
 * delegates list work to mFiller. mChosenCountry is shared by the prefix text, country validation
 * and phone composition. When preferences contain "als_email", a dialog built from dialog_update
 * and showing the app version appears on start.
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

import com.android.volley.VolleyError;
import com.jaldazo.healthcare.BuildConfig;
import com.jaldazo.healthcare.R;
import com.jaldazo.healthcare.api.RequestHelper;
import com.jaldazo.healthcare.models.Land;
import com.jaldazo.healthcare.ui.CountryItemsFiller;
import com.jaldazo.healthcare.ui.activity.forgot_password.PasswordForgotActivity;
import com.jaldazo.healthcare.ui.activity.to_extend.WaveShortActivity;
import com.jaldazo.healthcare.ui.adapter.GenericItemsAdapter;
import com.jaldazo.healthcare.ui.dialog.GenericPickerDialog;
import com.jaldazo.healthcare.ui.dialog.UniversalFeedbackDialog;
import com.jaldazo.healthcare.utils.ALSUtilities;
import com.jaldazo.healthcare.utils.validations.InputErrorSetter;
import com.jaldazo.healthcare.utils.validations.OnTextChangedListener;
import com.jaldazo.healthcare.utils.validations.Validations;
import com.jaldazo.healthcare.utils.validations.Validator;

import healthcare.jaldazo.com.models.Activation;
import healthcare.jaldazo.com.models.RequestInfo;
import healthcare.jaldazo.com.utils.ALSPreferencesManager;

import java.util.List;
import java.util.Locale;

import lorvelio.co.il.httpclient.helper_class.IResponseErrorListener;
import lorvelio.co.il.httpclient.helper_class.IResponseSuccessListener;

public class RegisterPhoneVerifyActivity extends WaveShortActivity
        implements Validator.IValidationGroup, View.OnClickListener, OnTextChangedListener.ITextChangedListener,
        IResponseSuccessListener<Activation<String>, RequestInfo>, IResponseErrorListener<RequestInfo>,
        GenericItemsAdapter.IPickerHandler<Land, View>
{
    private TextInputEditText mPhoneNumber;
    private Button mCheckNumber;
    private TextView mPrefix;
    private LinearLayout mPrefixLayout;

    private Land mChosenCountry;
    private String mFullPhone;

    /**
     * Created in a field initializer, so it already exists when init records the locale's country
     * in it.
     */
    private CountryItemsFiller mFiller = new CountryItemsFiller(this);
    private Validator mValidator = new Validator(this).setErrorSetter(new InputErrorSetter());
    private UniversalFeedbackDialog mRegisterAnewDialog;
    private ALSPreferencesManager alsPreferencesManager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_phone_verify);

        init();
        setInitialState();
        setListeners();

        // The dialog is kept in a field so that the DU_close click, routed to this activity's
        // onClick, can dismiss it.
        if (alsPreferencesManager.contains("als_email"))
            (mRegisterAnewDialog = new UniversalFeedbackDialog(this).setLayoutResource(R.layout.dialog_update).
                    setOnClickListener(RegisterPhoneVerifyActivity.this, R.id.DU_close).
                    changeText(R.id.DU_version, R.string.app_version, BuildConfig.VERSION_NAME)).show();
    }

    private void init()
    {
        alsPreferencesManager = ALSPreferencesManager.getInstance(this);

        mPhoneNumber = findViewById(R.id.PVA_phone);
        mCheckNumber = findViewById(R.id.PVA_check);
        mPrefix = findViewById(R.id.PVA_prefix);
        mPrefixLayout = findViewById(R.id.PVA_prefix_layout);

        // With no locale, no country is preselected, the prefix keeps its layout text and country
        // validation sees null.
        Locale userLocale = ALSUtilities.getUserLocale(this);

        if (userLocale != null)
        {
            mChosenCountry = ALSUtilities.getCountryByLocale(this, userLocale);
            // Records the locale country as the picker's current selection.
            mFiller.onItemChosen(0, mChosenCountry);
        }
    }

    private void setInitialState()
    {
        mPrefixLayout.setActivated(true);
        if (mChosenCountry != null)
            mPrefix.setText(ALSUtilities.getFullPrefixRepresentation(mChosenCountry));
    }

    private void setListeners()
    {
        ALSUtilities.setOnClickListener(this, mCheckNumber, mPrefixLayout);
        ALSUtilities.setOnEditorActionListener(mOnEditorActionListener, mPhoneNumber);

        // mPrefix is watched too, so setting the prefix after a country pick triggers
        // revalidation.
        OnTextChangedListener.setOnTextChangedListener(this, mPhoneNumber, mPrefix);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.PVA_check:
                // The full number is composed and sent only when prefix and number both pass.
                // mFullPhone is kept for the NOT_FOUND branch of onResponse.
                if (mValidator.areValidForNetworkRequest(this, mPrefix, mPhoneNumber))
                {
                    mFullPhone = CountryItemsFiller.getFullPhone(mPhoneNumber.getText().toString(), mChosenCountry);
                    RequestHelper.checkIfUserExist(this, mFullPhone, this, this);
                }
                break;
            case R.id.PVA_prefix_layout:
            {
                // Resets the filler's selection to the confirmed country, so an item highlighted
                // in an earlier unconfirmed picker session does not show as selected.
                mFiller.onItemChosen(0, mChosenCountry);
                GenericPickerDialog dialog = new GenericPickerDialog<>(this, 0, RegisterPhoneVerifyActivity.this);
                // The preselected value is matched by the country's translated name, or nothing is
                // preselected when no country is set.
                dialog.setTitleActionAndSelectedValue(R.string.select_country, R.string.done, mChosenCountry != null ? mChosenCountry.getTranslatedName() : null);
                dialog.show();
                break;
            }
            case R.id.DU_close:
                mRegisterAnewDialog.dismiss();
                break;
        }
    }

    @Override
    public String validationMessage(TextView view)
    {
        String input = view.getText().toString();
        switch (view.getId())
        {
            case R.id.PVA_phone:
                return Validations.phoneValidationMessage(this, input);
            case R.id.PVA_prefix:
                // Checks mChosenCountry itself rather than the prefix text.
                return Validations.countryValidationMessage(this, mChosenCountry);
        }

        return null;
    }

    @Override
    public void afterTextChanged(TextView view, Editable s)
    {
        // The result is not used. This class never changes mCheckNumber's enabled state.
        mValidator.canRemoveErrors(mPhoneNumber, mPrefix);
    }

    @Override
    public boolean isSystemTextChange() { return false; }

    @Override
    public void onResponse(RequestInfo requestInfo, Activation<String> activation)
    {
        dismissProgressDialog();
        // A null activation, a null status or any status other than "OK" or "NOT_FOUND" only
        // dismisses the progress dialog.
        if (activation != null && activation.getStatus() != null)
        {
            switch (activation.getStatus())
            {
                case "OK":
                    // Any feedback dialog already showing is dismissed before mFeedbackDialog is
                    // replaced.
                    dismissFeedbackDialog();

                    mFeedbackDialog = new UniversalFeedbackDialog(this).setLayoutResource(R.layout.dialog_exit_task)
                            .setCancelableValue(true).changeSrc(R.id.DET_image, R.drawable.ic_sad_face)
                            .changeText(R.id.DET_title, R.string.went_wrong).changeText(R.id.DET_content, R.string.phone_exist)
                            .changeText(R.id.DET_yes, R.string.log_in).changeText(R.id.DET_no, R.string.forgot_password)
                            .setOnClickListener(mUserExistListener, R.id.DET_yes, R.id.DET_no);
                    mFeedbackDialog.show();
                    break;
                case "NOT_FOUND":
                    Intent intent = new Intent(this, RegisterActivationCodeActivity.class);
                    // The server's activation code goes to the next screen together with the phone
                    // number that was checked.
                    intent.putExtra("activation_code", activation.getActivationCode());
                    intent.putExtra("phone", mFullPhone);
                    startActivity(intent);
                    break;
            }
        }
    }

    @Override
    public void onErrorResponse(RequestInfo requestInfo, VolleyError error)
    {
        dismissProgressDialog();
        showSomethingWrongDialog(R.string.verify_server_error);
    }

    private View.OnClickListener mUserExistListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            switch (view.getId())
            {
                case R.id.DET_yes:
                    // "Yes" goes back to the login screen and "no" opens password recovery.
                    closeAllUntil(LoginActivity.class);
                    break;
                case R.id.DET_no:
                    startActivity(new Intent(getApplicationContext(), PasswordForgotActivity.class));
                    break;
                default:
                    showSomethingWrongDialog(R.string.verify_server_error);
                    break;
            }
        }
    };

    private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener()
    {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            switch (actionId)
            {
                // Done hides the keyboard and triggers the check when the button is enabled,
                // consuming the action.
                case EditorInfo.IME_ACTION_DONE:
                    ALSUtilities.closeKeyboard(getApplicationContext());
                    if (mCheckNumber.isEnabled())
                        mCheckNumber.performClick();
                    return true;
            }
            return false;
        }
    };

    @Override
    public List<Land> getAllMatching(int requestCode, @NonNull String filter)
            {return mFiller.getAllMatching(requestCode, filter);}

    @Override
    public void onItemChosen(int requestCode, Land item)
    {mFiller.onItemChosen(requestCode, item);}

    @Override
    public void onDonePressed(int requestCode, Land item)
    {
        // A null item clears mChosenCountry but leaves the prefix text as it was. Validation reads
        // mChosenCountry, so the country check then fails.
        mChosenCountry = item;
        if (mChosenCountry != null)
            mPrefix.setText(ALSUtilities.getFullPrefixRepresentation(mChosenCountry));
    }

    @Override
    public View getNewItemView(int requestCode, int position, ViewGroup parent)
            {return mFiller.getNewItemView(requestCode, 0, parent);}

    @Override
    public void fillItem(int requestCode, int verticalPosition, int horizontalPosition, @NonNull View holder, Land item, boolean isSelected)
    {mFiller.fillItem(requestCode, verticalPosition, horizontalPosition, holder, item, isSelected);}

    @Override
    public void lostFocus(TextView view){}
}
