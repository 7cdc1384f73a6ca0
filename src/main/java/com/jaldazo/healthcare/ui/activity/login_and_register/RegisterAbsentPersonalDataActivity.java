/*
 * Collects height, country and mother tongue from a user who registers again, then submits them as
 * a new registration merged into the account data already on the server. A Next click validates
 * all four fields. On API 23+ it then asks for location permissions before `loginByEmail`. The
 * email login response fills `mUser` from the first returned user and the entered values, and
 * sends it to `registerAnewShowingProgress`. A successful registration opens a feedback dialog
 * whose close button logs in with the phone and password held on `mUser`. The Next button's
 * enabled state is recomputed from the validator whenever the height text, a picker result or the
 * unit changes.
 */
package com.jaldazo.healthcare.ui.activity.login_and_register;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jaldazo.healthcare.R;
import com.jaldazo.healthcare.api.RequestHelper;
import com.jaldazo.healthcare.models.Land;
import com.jaldazo.healthcare.models.Language;
import com.jaldazo.healthcare.ui.CountryItemsFiller;
import com.jaldazo.healthcare.ui.LanguageItemsFiller;
import com.jaldazo.healthcare.ui.activity.to_extend.TopBlueStrongGradientActivity;
import com.jaldazo.healthcare.ui.adapter.GenericItemsAdapter;
import com.jaldazo.healthcare.ui.dialog.GenericPickerDialog;
import com.jaldazo.healthcare.ui.dialog.UniversalFeedbackDialog;
import com.jaldazo.healthcare.utils.ALSUtilities;
import com.jaldazo.healthcare.utils.validations.InputErrorSetter;
import com.jaldazo.healthcare.utils.validations.LengthUnit;
import com.jaldazo.healthcare.utils.validations.OnTextChangedListener;
import com.jaldazo.healthcare.utils.validations.Validations;
import com.jaldazo.healthcare.utils.validations.Validator;

import healthcare.jaldazo.com.models.RequestInfo;
import healthcare.jaldazo.com.models.Status;
import healthcare.jaldazo.com.models.User;
import healthcare.jaldazo.com.utils.ALSPreferencesManager;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import lorvelio.co.il.httpclient.helper_class.IResponseErrorListener;
import lorvelio.co.il.httpclient.helper_class.IResponseSuccessListener;

public class RegisterAbsentPersonalDataActivity extends TopBlueStrongGradientActivity implements View.OnClickListener,
        Validator.IValidationGroup, OnTextChangedListener.ITextChangedListener, RadioGroup.OnCheckedChangeListener,
        IResponseSuccessListener<Status<String>, RequestInfo>,
        IResponseErrorListener<RequestInfo> {
    /**
     * The validator asks `validationMessage` for each field's error and shows it through
     * `InputErrorSetter`.
     */
    private final Validator mValidator = new Validator(this).setErrorSetter(new InputErrorSetter());
    private TextInputEditText mHeight, mHeightInches;
    private TextInputEditText mCountry, mMotherTongue;
    private RadioGroup mHeightUnitChoice;
    private LinearLayout mInchLayout;
    private Button mNext;
    /**
     * Starts as CM to match the radio button checked in `setInitialState`. `onCheckedChanged`
     * keeps it in step, and validation and height conversion both read it.
     */
    private LengthUnit mHeightUnit = LengthUnit.CM;
    private CountryItemsFiller mCountryItemsFiller;
    private LanguageItemsFiller mLanguageItemsFiller;
    private ALSPreferencesManager alsPreferencesManager;
    private LocationManager mLocationManager;
    /**
     * Request code sent with the permission request and matched again in
     * `onRequestPermissionsResult`.
     */
    private static final int LOCATION_PERMISSIONS = 100;
    @Override
    protected Integer getScreenTitleResId() {
        return R.string.registration_anew;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_data_absent);
        init();
        // The cm button is checked before the change listener is attached, so `onCheckedChanged`
        // does not run during creation and the layout's own hint stays.
        setInitialState();
        setListeners();
    }

    private void init(){
        mHeight = findViewById(R.id.APDA_height);
        mHeightInches = findViewById(R.id.APDA_height_inch);
        mCountry = findViewById(R.id.APDA_country);
        mMotherTongue = findViewById(R.id.APDA_tongue);
        mHeightUnitChoice = findViewById(R.id.APDA_unit);
        mInchLayout = findViewById(R.id.APDA_inch_layout);
        mNext = findViewById(R.id.APDA_next);
        mCountryItemsFiller = new CountryItemsFiller(this);
        mLanguageItemsFiller = new LanguageItemsFiller(this);
        alsPreferencesManager = ALSPreferencesManager.getInstance(this);
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    private void setInitialState(){
        mHeightUnitChoice.check(R.id.APDA_cm);
    }

    private void setListeners(){
        ALSUtilities.setOnClickListener(this, mNext, mCountry, mMotherTongue);
        ALSUtilities.setOnEditorActionListener(mOnEditorActionListener, mHeight, mHeightInches);
        // Only the height field is watched for typing. The two pickers re-evaluate the Next button
        // themselves through `afterTextChanged(null, null)`.
        OnTextChangedListener.setOnTextChangedListener(this, mHeight);
        mHeightUnitChoice.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.APDA_country: {
                // Empty text becomes null, so the picker receives no selected value rather than an
                // empty string.
                String value = mCountry.getText().toString().trim();
                if(value.isEmpty()){
                    value = null;
                }
                // Id 0 marks the country picker. The handler forwards this id to the filler in
                // every callback.
                new GenericPickerDialog<>(this, 0, mLandHandler)
                        .setTitleActionAndSelectedValue(R.string.select_country, R.string.next, value)
                        .show();
                clearFocus();
                break;
            }

            case R.id.APDA_next:
                // All four fields must pass before the registration flow starts; otherwise the
                // validator shows their errors.
                if(mValidator.areValid(mHeight, mHeightInches, mCountry, mMotherTongue)){
                    onNextClicked();
                }
                break;
            case R.id.APDA_tongue: {
                String value = mMotherTongue.getText().toString().trim();
                if(value.isEmpty()){
                    value = null;
                }
                new GenericPickerDialog<>(this, 1, mLanguageHandler)
                        .setTitleActionAndSelectedValue(R.string.select_language, R.string.done, value)
                        .show();
                clearFocus();
                break;
            }

            // Close button of the success dialog built in `onResponse`. `mUser` is already set by
            // then, because that dialog only appears after the registration `mUser` was sent in.
            case R.id.DS_close:
                mFeedbackDialog.dismiss();
                if(Validator.isNetworkAvailable(this)){
                    RequestHelper.login(this, mUser.getPhoneNumber(), mUser.getPassword(),
                            mLoginSuccessListener, mLoginErrorListener);
                }
                break;
        }
    }

    private void onNextClicked(){
        // Runtime permission requests exist from API 23. Below that, the flow goes straight to the
        // email login.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSIONS);
        } else {
            loginByEmail();
        }
    }

    /**
     * Reads the credentials stored under the email and password keys. Success goes to
     * `mByEmailLoginListener`; failure goes to `onErrorResponse`, which shows the login retry
     * message.
     */
    private void loginByEmail(){
        String email = alsPreferencesManager.getStringSharedPreference("als_email", null);
        String password = alsPreferencesManager.getStringSharedPreference("als_password", null);
        RequestHelper.login(this,
                email,
                password,
                mByEmailLoginListener,
                this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Granted or denied, the flow continues below. `obtainLastLocation` checks the permissions
        // again on its own.
        if(grantResults.length > 0) {
            for(int grantResult : grantResults)
            if(grantResult == PackageManager.PERMISSION_DENIED){
                // The location is optional: without it the user is sent with none.
                break;
            }
        }
        // Any other request code is ignored, so only this screen's own permission request
        // continues the flow.
        if(requestCode == LOCATION_PERMISSIONS){
            loginByEmail();
        }
    }

    /**
     * Returns null when neither permission is granted or no fix is cached. The GPS provider's last
     * fix is preferred, with the network provider as fallback.
     */
    private Location obtainLastLocation(){
        Location result = null;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            result = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if(result == null){
                result = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        }
        return result;
    }

    /**
     * Filled by the email login response. It is reused by the dialog's close button to log in with
     * phone and password.
     */
    private User mUser;
    private IResponseSuccessListener<List<User>, RequestInfo> mByEmailLoginListener = new IResponseSuccessListener<List<User>, RequestInfo>() {
        @Override
        public void onResponse(RequestInfo request, List<User> response) {
            // A null or empty list ends the flow here with no message.
            if(response != null && !response.isEmpty()){
                // Phone number forwarded in the intent by the activation code screen.
                String phoneNumber = getIntent().getStringExtra("phone");
                mUser = response.get(0);
                mUser.setPhoneNumber(phoneNumber);
                // Uses the item stored by the country picker's `onItemChosen`.
                mUser.setCountry(mCountryItemsFiller.getChosenItem().getName());
                Location location = obtainLastLocation();
                if(location != null){
                    // Coordinates are sent as latitude and longitude separated by one space, e.g.
                    // "32.08 34.78".
                    mUser.setLocation(location.getLatitude() + " " + location.getLongitude());
                }
                // Both height texts are combined by `Validations.getHeight` according to the
                // current unit.
                mUser.setHeight(Validations.getHeight(mHeight.getText().toString(), mHeightInches.getText().toString(), mHeightUnit));
                mUser.setMotherTongue(mLanguageItemsFiller.getChosenItem().getName());
                final String password = alsPreferencesManager.getStringSharedPreference("als_password", null);

                mUser.setPassword(password);
                mUser.setEmail(alsPreferencesManager.getStringSharedPreference("als_email", null));
                {
                    // Only the birth year is sent; month and day are reset to January 1st
                    Calendar birthdayCalendar = ALSUtilities.parseDateFormat("MMM dd, yyyy hh:mm:ss aa", mUser.getBirthday(), Locale.ENGLISH);
                    // For example, "Mar 15, 1980 10:00:00 AM" becomes January 1, 1980 at the same
                    // time of day, sent as epoch milliseconds in a string.
                    birthdayCalendar.set(Calendar.MONTH, Calendar.JANUARY);
                    birthdayCalendar.set(Calendar.DAY_OF_MONTH, 1);
                    mUser.setBirthday(birthdayCalendar.getTimeInMillis() + "");
                }
                {
                    // The diagnosis date uses the same pattern but keeps its full date, sent as
                    // epoch milliseconds in a string.
                    Calendar diagnoseCalendar = ALSUtilities.parseDateFormat("MMM dd, yyyy hh:mm:ss aa", mUser.getDiagnoseDate(), Locale.ENGLISH);
                    mUser.setDiagnoseDate(diagnoseCalendar.getTimeInMillis() + "");
                }

                // The creation date is cleared, and the repeat password is set equal to the stored
                // password.
                mUser.setCreated(null);
                mUser.setRepeatPassword(password);
                // Without a network nothing is sent and no message is shown.
                if(Validator.isNetworkAvailable(RegisterAbsentPersonalDataActivity.this)){
                    // Both the registration result and its failure come back to this activity's
                    // `onResponse` and `onErrorResponse`.
                    RequestHelper.registerAnewShowingProgress(RegisterAbsentPersonalDataActivity.this, mUser, RegisterAbsentPersonalDataActivity.this, RegisterAbsentPersonalDataActivity.this);
                }
            }
        }
    };

    private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            switch (actionId){
                case EditorInfo.IME_ACTION_NEXT:
                    switch (v.getId()){
                        // Next from the inches field opens the country picker.
                        case R.id.APDA_height_inch:
                            mCountry.performClick();
                            break;
                        case R.id.APDA_height: {
                            // In CM mode Next opens the country picker. In INCH mode it returns
                            // false, so the keyboard's default next-field handling applies.
                            switch (mHeightUnit){
                                case CM:
                                    mCountry.performClick();
                                    break;
                                case INCH:
                                    break;
                            }
                            break;
                        }
                    }
                    break;
                // Done closes the keyboard and presses Next only if enabled. Returning true
                // consumes the action.
                case EditorInfo.IME_ACTION_DONE:
                    ALSUtilities.closeKeyboard(getApplicationContext());
                    if(mNext.isEnabled()){
                        mNext.performClick();
                    }
                    return true;
            }
            return false;
        }
    };

    /**
     * Delegates listing, filtering and drawing of countries to `mCountryItemsFiller`, which also
     * keeps the chosen item.
     */
    private GenericItemsAdapter.IPickerHandler<Land, View> mLandHandler = new GenericItemsAdapter.IPickerHandler<Land, View>() {
        @Override
        public List<Land> getAllMatching(int id, @NonNull String filter) {
            return mCountryItemsFiller.getAllMatching(id, filter);
        }

        @Override
        public void onItemChosen(int id, Land newValue) {
            mCountryItemsFiller.onItemChosen(id, newValue);
        }

        @Override
        public void onDonePressed(int id, Land selectedValue) {
            // A chosen country fills the field and re-evaluates Next. No choice shows the country
            // error instead.
            if(selectedValue != null) {
                mCountry.setText(selectedValue.toString());
                afterTextChanged(null, null);
            } else {
                lostFocus(mCountry);
            }
            // Finishing the country picker always opens the language picker next.
            mMotherTongue.performClick();
        }

        @Override
        public View getNewItemView(int id, int horizontalPosition, ViewGroup parent) {
            return mCountryItemsFiller.getNewItemView(id, horizontalPosition, parent);
        }

        @Override
        public void fillItem(int id, int verticalPosition, int horizontalPosition, @NonNull View container, @NonNull Land item, boolean isSelected) {
            mCountryItemsFiller.fillItem(id, verticalPosition, horizontalPosition, container, item, isSelected);
        }
    };

    /**
     * Same delegation as the country handler, with `mLanguageItemsFiller` and picker id 1.
     */
    private GenericItemsAdapter.IPickerHandler<Language, View> mLanguageHandler = new GenericItemsAdapter.IPickerHandler<Language, View>() {
        @Override
        public List<Language> getAllMatching(int id, @NonNull String filter) {
            return mLanguageItemsFiller.getAllMatching(id, filter);
        }

        @Override
        public void onItemChosen(int id, Language newValue) {
            mLanguageItemsFiller.onItemChosen(id, newValue);
        }

        @Override
        public void onDonePressed(int id, Language selectedValue) {
            if(selectedValue != null) {
                mMotherTongue.setText(selectedValue.toString());
                afterTextChanged(null, null);
            } else {
                lostFocus(mMotherTongue);
            }
            // Closing the language picker submits the form automatically once every field is
            // valid.
            if(mNext.isEnabled()){
                mNext.performClick();
            }
        }

        @Override
        public View getNewItemView(int id, int horizontalPosition, ViewGroup parent) {
            return mLanguageItemsFiller.getNewItemView(id, horizontalPosition, parent);
        }

        @Override
        public void fillItem(int id, int verticalPosition, int horizontalPosition, @NonNull View container, @NonNull Language item, boolean isSelected) {
            mLanguageItemsFiller.fillItem(id, verticalPosition, horizontalPosition, container, item, isSelected);
        }
    };

    @Override
    public String validationMessage(TextView tv) {
        String value = tv.getText().toString();
        switch (tv.getId()){
            case R.id.APDA_country:
                if(value.isEmpty()){
                    return getString(R.string.enter_country);
                }
                break;
            case R.id.APDA_tongue:
                if(value.isEmpty()){
                    return getString(R.string.enter_language);
                }
                break;
            case R.id.APDA_height_inch:
            case R.id.APDA_height:
                return Validations.heightValidationMessage(this, mHeight.getText().toString(), mHeightInches.getText().toString(), mHeightUnit);
        }
        return null;
    }

    @Override
    public void afterTextChanged(TextView tv, Editable s) {
        // Next is enabled only when the validator reports that the errors on all four fields could
        // be removed. Callers pass nulls because the arguments are not read.
        mNext.setEnabled(mValidator.canRemoveErrors(mHeight, mHeightInches, mCountry, mMotherTongue));
    }

    @Override
    public void lostFocus(TextView tv) {
        // When a field loses focus, its current error is shown.
        mValidator.showError(tv);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Null when the height field has no `TextInputLayout` around it, in which case the hint is
        // left alone.
        TextInputLayout hintLayout = InputErrorSetter.getTextInputLayout(mHeight);
        switch (checkedId){
            case R.id.APDA_cm:
                mHeightUnit = LengthUnit.CM;
                mInchLayout.setVisibility(View.GONE);
                if(hintLayout != null){
                    hintLayout.setHint(getString(R.string.your_height_cm));
                }
                break;
            case R.id.APDA_inch:
                mHeightUnit = LengthUnit.INCH;
                // INCH mode shows the extra inches field and relabels the main field as feet, so
                // height is entered as feet plus inches.
                mInchLayout.setVisibility(View.VISIBLE);
                if(hintLayout != null){
                    hintLayout.setHint(getString(R.string.Feet));
                }
                break;
        }
        // The same text may be valid in one unit and not the other, so Next is re-evaluated after
        // each unit change.
        afterTextChanged(null, null);
        clearFocus();
    }

    @Override
    public boolean isSystemTextChange() {
        return false;
    }

    @Override
    public void onResponse(RequestInfo request, Status<String> response) {
        dismissProgressDialog();
        if(response != null && response.getStatus() != null){
            switch (response.getStatus()){
                case "OK":
                    // Only now: a retry after another answer logs in again with the email.
                    if(alsPreferencesManager.contains("als_email")){
                        alsPreferencesManager.removeKey("als_email");
                    }
                    // A stored gender of 0, which is also the default, selects the male image; any
                    // other value selects the female one.
                    int gender = alsPreferencesManager.getIntSharedPreference("als__gender", 0);
                    dismissFeedbackDialog();
                    // Any dialog still open is dismissed first. The new dialog's close button is
                    // routed to `onClick` as `DS_close`.
                    mFeedbackDialog = new UniversalFeedbackDialog(this)
                            .setLayoutResource(R.layout.dialog_submitted)
                            .changeSrc(R.id.DS_image, gender == 0 ?
                                    R.drawable.ic_male :
                                    R.drawable.ic_female
                            )
                            .changeText(R.id.DS_title, R.string.great)
                            .changeText(R.id.DS_action, R.string.register_success)
                            .changeText(R.id.DS_close, R.string.get_started)
                            .setOnClickListener(this, R.id.DS_close);
                    mFeedbackDialog.show();
                    break;
                default:
                    showSomethingWrongDialog(R.string.register_try_again);
                    break;
            }
        }
    }

    @Override
    public void onErrorResponse(RequestInfo request, VolleyError error) {
        dismissProgressDialog();
        switch (request.getUrl()){
            case "https://health-api.example/als/api/patients":
                showSomethingWrongDialog(R.string.register_try_again);
                break;
            default:
                showSomethingWrongDialog(R.string.login_try_again);
                break;
        }
    }
}
