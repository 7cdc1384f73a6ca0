/*
 * Collects the last registration step, namely whether the user has a diagnosis, the diagnosis date
 * and comments, and registers the user. Submitting validates the date field. On Android M and
 * later it first asks for location permission and continues in onRequestPermissionsResult.
 * onSignUpClicked merges this screen's input with intent extras from earlier steps into a User and
 * sends the register request, with this activity as both success and error listener. A successful
 * response opens a dialog whose close button logs in with the credentials just sent. Both the User
 * and that dialog are kept in fields across these callbacks.
 */
package com.jaldazo.healthcare.ui.activity.login_and_register;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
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
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jaldazo.healthcare.R;
import com.jaldazo.healthcare.api.RequestHelper;
import com.jaldazo.healthcare.ui.activity.to_extend.TopBlueStrongGradientActivity;
import com.jaldazo.healthcare.ui.dialog.DatePickerDialog;
import com.jaldazo.healthcare.ui.dialog.UniversalFeedbackDialog;
import com.jaldazo.healthcare.utils.ALSUtilities;
import com.jaldazo.healthcare.utils.validations.InputErrorSetter;
import com.jaldazo.healthcare.utils.validations.OnTextChangedListener;
import com.jaldazo.healthcare.utils.validations.Validator;

import healthcare.jaldazo.com.models.RequestInfo;
import healthcare.jaldazo.com.models.Status;
import healthcare.jaldazo.com.models.User;
import healthcare.jaldazo.com.utils.ALSPreferencesManager;

import java.util.Calendar;

import lorvelio.co.il.httpclient.helper_class.IResponseErrorListener;
import lorvelio.co.il.httpclient.helper_class.IResponseSuccessListener;

public class RegisterDiagnosisDataActivity extends TopBlueStrongGradientActivity
        implements View.OnClickListener, Validator.IValidationGroup,
        OnTextChangedListener.ITextChangedListener, CompoundButton.OnCheckedChangeListener,
        DatePickerDialog.OnDateSetListener,
        IResponseErrorListener<RequestInfo>,
        IResponseSuccessListener<Status<String>, RequestInfo> {

    /**
     * Request code that links the permission request in onClick to the matching case in
     * onRequestPermissionsResult.
     */
    private static final int LOCATION_PERMISSIONS = 100;

    /**
     * Starts at the current time and only onDateSet changes it, so a user who never picks a date,
     * such as a control user, is sent the current time as the diagnosis date.
     */
    private Calendar mDiagnosisDate = Calendar.getInstance();
    private TextView mYes;
    private TextView mNo;
    private TextView mBeControl;
    private CheckBox mDiagnosed;
    private TextInputEditText mDateTextView;
    private EditText mComments;
    private Button mSubmit;
    private TextInputLayout mDateLayout;
    private LocationManager mLocationManager;
    private ALSPreferencesManager alsPreferencesManager;
    /**
     * Built by onSignUpClicked and read again when the success dialog's close button starts the
     * login.
     */
    private User mUser;


    /**
     * The validator gets this activity as its validation group, so validationMessage decides which
     * fields have errors.
     */
    private Validator mValidator = new Validator(this)
            .setErrorSetter(new InputErrorSetter());

    @Override
    protected Integer getScreenTitleResId() {
        return R.string.registration_22;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnosis_data);
        init();
        setListeners();
    }

    private void init() {

        alsPreferencesManager = ALSPreferencesManager.getInstance(this);
        mSubmit = findViewById(R.id.DDA_submit);
        mDateTextView = findViewById(R.id.DDA_date);
        mDateLayout = findViewById(R.id.DDA_date_layout);
        mComments = findViewById(R.id.DDA_comments);
        mDiagnosed = findViewById(R.id.DDA_is_diagnozed);
        mYes = findViewById(R.id.DDA_yes);
        mNo = findViewById(R.id.DDA_no);
        mBeControl = findViewById(R.id.DDA_be_control);
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    private void setListeners() {
        ALSUtilities.setOnClickListener(this, mSubmit, mDateTextView);
        ALSUtilities.setOnEditorActionListener(mOnEditorActionListener, mComments);
        OnTextChangedListener.setOnTextChangedListener(this, mDateTextView);
        mDiagnosed.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.DDA_submit: {
                // Only the date field is checked here. Below M, permissions are granted at
                // install, so sign-up goes straight on without a prompt.
                if (mValidator.areValidForNetworkRequest(this, mDateTextView)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(new String[]{
                                        Manifest.permission.ACCESS_COARSE_LOCATION,
                                        Manifest.permission.ACCESS_FINE_LOCATION},
                                LOCATION_PERMISSIONS);
                    } else {
                        onSignUpClicked();
                    }
                }
                break;
            }
            case R.id.DDA_date: {
                // The picker opens at 1 January of the birth year passed from the earlier step; a
                // "birth_year" extra of "1980" opens it at 1 January 1980.
                ALSUtilities.showDatePickerDialog(this, this, getBirthYear(), Calendar.JANUARY, 1);
                break;
            }
            // Close button of the success dialog. mUser is already set here, because that dialog
            // is shown only after the register request sent by onSignUpClicked.
            case R.id.DS_close: {
                mFeedbackDialog.dismiss();
                if (Validator.isNetworkAvailable(this)) {
                    RequestHelper.login(this, mUser.getPhoneNumber(), mUser.getPassword(),
                            mLoginSuccessListener, mLoginErrorListener);
                }
                break;
            }
        }
    }

    /**
     * Parses the "birth_year" string extra into an int for the picker's starting year.
     */
    private int getBirthYear() {
        String birthYear = getIntent().getStringExtra("birth_year");
        return Integer.valueOf(birthYear);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[]
            grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Sign-up goes ahead whatever the answer: the location is optional, and without the
        // permission it is left unset.
        if (grantResults.length > 0) {
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    break;
                }
            }
        }
        // Only the location request code leads on to sign-up.
        switch (requestCode) {
            case LOCATION_PERMISSIONS: {
                onSignUpClicked();
            }
        }
    }

    /**
     * Most fields come from extras set by earlier registration screens. The checkbox sets the type
     * to PATIENT when checked and CONTROL otherwise.
     */
    private void onSignUpClicked() {
        Intent intent = getIntent();
        mUser = new User();
        mUser.setPhoneNumber(intent.getStringExtra("phone"));
        mUser.setDisplayName(intent.getStringExtra("userName"));
        mUser.setPassword(intent.getStringExtra("password"));
        mUser.setRepeatPassword(intent.getStringExtra("repeatPassword"));
        mUser.setGender(intent.getIntExtra("gender", 0));
        mUser.setCountry(intent.getStringExtra("country"));
        mUser.setMotherTongue(intent.getStringExtra("tongue"));
        mUser.setHeight(intent.getStringExtra("height"));
        // Stored as epoch milliseconds written as a decimal string.
        mUser.setDiagnoseDate(String.valueOf(mDiagnosisDate.getTimeInMillis()));
        mUser.setUserType(mDiagnosed.isChecked() ? "PATIENT" : "CONTROL");
        mUser.setComments(mComments.getText().toString());
        // The birthday is only a year, turned into 1 January of that year. The time of day is kept
        // from now, so "1980" gives the millis of 1 January 1980 at the current clock time.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, Integer.valueOf(intent.getStringExtra("birth_year")));
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        mUser.setBirthday("" + calendar.getTimeInMillis());
        // Sent as latitude and longitude joined by one space, for example "32.08 34.78". With no
        // fix or no permission the location stays unset.
        Location lastKnownLocation = obtainLastLocation();
        if (lastKnownLocation != null)
            mUser.setLocation(lastKnownLocation.getLatitude()
                    + " " + lastKnownLocation.getLongitude());
        // Without a network no request is sent, and nothing else happens on this path.
        if (Validator.isNetworkAvailable(this)) {
            RequestHelper.registerShowingProgress(this, mUser, this,
                    this);
        }
    }

    /**
     * Returns null unless fine or coarse permission is held. It prefers the last GPS fix and falls
     * back to the network provider, and the result may still be null.
     */
    @SuppressWarnings("ResourceType")
    private Location obtainLastLocation() {
        if (ActivityCompat
                .checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager
                .PERMISSION_GRANTED && ActivityCompat
                .checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager
                .PERMISSION_GRANTED) {
            return null;
        }
        Location location = mLocationManager.getLastKnownLocation(LocationManager
                .GPS_PROVIDER);
        if (location == null) {
            location = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return location;
    }

    private TextView.OnEditorActionListener mOnEditorActionListener = new TextView
            .OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Done on the comments field hides the keyboard and submits only when the button is
            // enabled. Returning true consumes the action; any other action returns false so
            // default handling runs.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                ALSUtilities.closeKeyboard(getApplicationContext());
                if (mSubmit.isEnabled())
                    mSubmit.performClick();
                return true;
            }
            return false;
        }
    };

    @Override
    public boolean isSystemTextChange() {
        return false;
    }

    /**
     * A non-null message marks the field invalid. The date is required only while the diagnosed
     * box is checked, and every other field or case returns null.
     */
    @Override
    public String validationMessage(TextView textView) {
        String text = textView.getText().toString();
        switch (textView.getId()) {
            case R.id.DDA_date: {
                if (mDiagnosed.isChecked() && text.isEmpty()) {
                    return getString(R.string.enter_diagnosis_date);
                }
                break;
            }
        }
        return null;
    }

    @Override
    public void afterTextChanged(TextView textView, Editable editable) {
        // Always rechecks the date field whatever view changed, so null arguments are harmless;
        // onDateSet relies on this.
        mValidator.canRemoveErrors(mDateTextView);
    }

    @Override
    public void lostFocus(TextView textView) {
        mValidator.showError(textView);
    }

    /**
     * INVISIBLE rather than GONE keeps each view's space, so the layout does not shift when the
     * box is toggled.
     */
    @Override
    public void
    onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            mYes.setVisibility(View.VISIBLE);
            mNo.setVisibility(View.INVISIBLE);
            mBeControl.setVisibility(View.INVISIBLE);
            mDateLayout.setVisibility(View.VISIBLE);
        } else {
            mYes.setVisibility(View.INVISIBLE);
            mNo.setVisibility(View.VISIBLE);
            mBeControl.setVisibility(View.VISIBLE);
            mDateLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDateSet(int id, int year, int month, int day) {
        mDiagnosisDate.set(Calendar.YEAR, year);
        mDiagnosisDate.set(Calendar.MONTH, month);
        mDiagnosisDate.set(Calendar.DAY_OF_MONTH, day);
        mDateTextView.setText(ALSUtilities.getHumanReadableDate(year, month, day));
        // Re-runs the error check after the date text is filled in, so an error shown for an empty
        // date can be cleared.
        afterTextChanged(null, null);
    }

    @Override
    public void onResponse(RequestInfo requestInfo, Status<String> status) {
        dismissProgressDialog();
        // The stored "als_email" key is removed on every successful response, before the status is
        // looked at.
        if (alsPreferencesManager.contains("als_email"))
            alsPreferencesManager.removeKey("als_email");

        // If the status or its value is null, only the progress dialog is dismissed and no dialog
        // is shown.
        if (status != null && status.getStatus() != null) {
            switch (status.getStatus()) {
                case "OK": {
                    // A stored gender of 0, which is also the default when none is saved, picks
                    // the male image; any other value picks the female one.
                    int gender = alsPreferencesManager.
                            getIntSharedPreference("als__gender", 0);
                    dismissFeedbackDialog();
                    mFeedbackDialog = new UniversalFeedbackDialog(this)
                            .setLayoutResource(R.layout.dialog_submitted)
                            .changeSrc(R.id.DS_image, gender == 0 ? R.drawable
                                    .ic_male : R.drawable.ic_female)
                            .changeText(R.id.DS_title, R.string.great)
                            .changeText(R.id.DS_action, R.string.register_success)
                            .changeText(R.id.DS_close, R.string.get_started)
                            .setOnClickListener(this, R.id.DS_close);
                    mFeedbackDialog.show();
                    break;
                }
                default: {
                    // Any status string other than "OK" is treated as a failed registration.
                    showSomethingWrongDialog(R.string.register_try_again);
                }
            }
        }
    }

    @Override
    public void onErrorResponse(RequestInfo requestInfo, VolleyError volleyError) {
        dismissProgressDialog();
        // Picks the message by request URL: a failure from the patients URL in the case below gets
        // the register retry text, and any other URL gets the login retry text.
        switch (requestInfo.getUrl()) {
            case "https://health-api.example/als/api/patients": {
                showSomethingWrongDialog(R.string.register_try_again);
                break;
            }
            default: {
                showSomethingWrongDialog(R.string.login_try_again);
                break;
            }
        }
    }
}
