/*
 * Static helpers shared across the app's screens. They cover version-dependent wrappers around
 * platform calls (HTML, vibration, speech), bulk listener wiring, and date parsing and formatting.
 * They also cover connectivity and locale lookups, styled confirmation and date-picker dialogs,
 * and saving a bitmap as a PNG file. No state is kept between calls: each method works only on its
 * arguments, platform services and preferences. acceptUserData parses the user's date strings with
 * parseDateFormat before saving the user into preferences and Crashlytics. The month-name helpers
 * take zero-based Calendar months and convert them to one-based indexes internally.
 */
package com.jaldazo.healthcare.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.jaldazo.healthcare.R;
import com.jaldazo.healthcare.interfaces.AlertClickListener;
import com.jaldazo.healthcare.models.Land;
import com.jaldazo.healthcare.ui.dialog.DatePickerDialog;
import com.jaldazo.healthcare.utils.questions.Questions;
import com.rilixtech.Country;

import healthcare.jaldazo.com.models.QuestionStatus;
import healthcare.jaldazo.com.models.User;
import healthcare.jaldazo.com.utils.ALSPreferencesManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * These class contains the useful function that frequently used.
 */
@SuppressWarnings({"unused"})
public class ALSUtilities {

    // The private constructor keeps the class from being instantiated; every member is static.
    private ALSUtilities() {
    }

    // Get the spanned from html in the current version device
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        // API 24 added the overload that takes flags; legacy mode keeps the rendering of the
        // single-argument form, which is the only one available on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }

    // Vibrate the device
    public static void vibrate(Vibrator vibrator, long milliseconds) {
        // VibrationEffect exists only from API 26, so older devices take the duration directly;
        // the default amplitude leaves the strength to the device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(milliseconds);
        }
    }

    // Speak the message in the current version device
    public static void speak(TextToSpeech textToSpeech, String message) {
        // QUEUE_ADD appends to whatever is already being spoken instead of cutting it off. The
        // form with a parameters bundle and utterance id exists from API 21, and both are passed
        // as null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textToSpeech.speak(message, TextToSpeech.QUEUE_ADD, null, null);
        } else {
            textToSpeech.speak(message, TextToSpeech.QUEUE_ADD, null);
        }
    }

    // Just dismiss the dialog if it is attached and visible
    public static void dismissIfShown(Dialog dialog) {
        // A null dialog or one that is already hidden is left alone, so this can be called
        // unconditionally during teardown.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    // Log the user in the Crashlytics tool
    private static void logUserInCrashlytics(String objectId, String email, String displayName) {
        // Attaches the user's id, email and name to later crash reports; only acceptUserData calls
        // this.
        Crashlytics.setUserIdentifier(objectId);
        Crashlytics.setUserEmail(email);
        Crashlytics.setUserName(displayName);
    }

    // Force the app to crash
    public static void forceCrash() {
        // Throws unconditionally, so the caller's following lines never run.
        throw new RuntimeException("This is a forced crash");
    }

    // Get the Full device name
    public static String getDeviceName() {
        // Builds "<manufacturer> <model>~~<sdk level>", with "~~" separating the hardware name
        // from the API level.
        return Build.MANUFACTURER + " " + Build.MODEL + "~~" + Build.VERSION.SDK_INT;
    }

    // Open the new Screen destroying current
    public static <T> void openActivityFinishingThis(Activity activity, Class<T> clazz) {
        // Starting an activity from the application context, which is not an activity, needs
        // FLAG_ACTIVITY_NEW_TASK. setFlags replaces any existing flags rather than adding to them.
        // The calling activity is finished right after, so it does not stay on the back stack.
        Context context = activity.getApplicationContext();
        Intent intent = new Intent(context, clazz);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        activity.finish();
    }

    // Return true if t exist in list
    public static <T> boolean isListContain(T t, List<T> list) {
        // Linear scan using equals on each element, so no element may be null; a null t matches
        // nothing.
        for (T item : list) {
            if (item.equals(t)) {
                return true;
            }
        }
        return false;
    }

    // Set the click listener for the list of views
    public static void setOnClickListener(View.OnClickListener onClickListener, View... views) {
        // Applies the same listener to each view in order; a null entry would throw.
        for (View view : views) {
            view.setOnClickListener(onClickListener);
        }
    }

    // Set the check changed listener
    public static void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckChanged, CompoundButton... compoundButtons) {
        // Same listener for every button, so one callback must tell the buttons apart.
        for (CompoundButton compoundButton : compoundButtons) {
            compoundButton.setOnCheckedChangeListener(onCheckChanged);
        }
    }

    // Add click listener for the supplied View collection
    public static void setOnClickListener(View parentView, View.OnClickListener onClickListener, @IdRes int... ids) {
        for (@IdRes int id : ids) {
            // Ids with no matching view under parentView are skipped silently.
            View view = parentView.findViewById(id);
            if (view != null)
                view.setOnClickListener(onClickListener);
        }
    }

    // Add click listener for the supplied Activity collection
    public static void setOnClickListener(Activity activity, View.OnClickListener onClickListener, @IdRes int... ids) {
        for (@IdRes int id : ids) {
            // Searches the activity's views instead of a parent view; ids that are not found are
            // skipped.
            View view = activity.findViewById(id);
            if (view != null)
                view.setOnClickListener(onClickListener);
        }
    }

    // Set the On Editor listener for the list of EditTexts
    public static void setOnEditorActionListener(TextView.OnEditorActionListener editorActionListener, EditText... editTexts) {
        // One listener for every field, so it must tell the fields apart itself.
        for (EditText editText : editTexts) {
            editText.setOnEditorActionListener(editorActionListener);
        }
    }

    // Add the user details into preferences manager
    public static void acceptUserData(Context context, User user) {
        // The string and int fields are copied as they are; only parts of the two dates are
        // stored.
        ALSPreferencesManager preferencesManager = ALSPreferencesManager.getInstance(context);
        String birthDay = user.getBirthday();
        String diagnoseDate = user.getDiagnoseDate();
        preferencesManager.putStringSharedPreference("als_phone", user.getPhoneNumber());
        preferencesManager.putStringSharedPreference("als_password", user.getPassword());
        preferencesManager.putStringSharedPreference("als_user", user.getDisplayName());
        preferencesManager.putIntSharedPreference("als__gender", user.getGender());
        preferencesManager.putStringSharedPreference("als_user_type", user.getUserType());
        preferencesManager.putStringSharedPreference("user_height", user.getHeight());
        preferencesManager.putStringSharedPreference("mother_tongue", user.getMotherTongue());
        // The birthday is parsed as abbreviated month, day, year, then time with an AM/PM marker,
        // using English month names whatever the device language. Only the year of birth is kept.
        // If the birthday is null or fails to parse, the previously stored year stays.
        Calendar calendar = parseDateFormat("MMM dd, yyyy HH:mm:ss aa", birthDay, Locale.ENGLISH);
        if (calendar != null) {
            preferencesManager.putIntSharedPreference("als__yob", calendar.get(Calendar.YEAR));
        }
        // The diagnosis date keeps year, month and day. The month is Calendar's zero-based value,
        // so January is stored as 0. An unparsable date leaves all three stored values unchanged.
        calendar = parseDateFormat("MMM dd, yyyy HH:mm:ss aa", diagnoseDate, Locale.ENGLISH);
        if (calendar != null) {
            preferencesManager.putIntSharedPreference("diagnosis_year", calendar.get(Calendar.YEAR));
            preferencesManager.putIntSharedPreference("diagnosis_month", calendar.get(Calendar.MONTH));
            preferencesManager.putIntSharedPreference("diagnosis_day", calendar.get(Calendar.DAY_OF_MONTH));
        }
        // Runs last, after the preferences are written, with the same user's id, email and display
        // name.
        logUserInCrashlytics(user.getId(), user.getEmail(), user.getDisplayName());
    }

    // Parse the Date frorm the string according to the parsingFormat and locale
    public static Calendar parseDateFormat(String parsingFormat, String date, Locale locale) {
        // A null date returns null without parsing. Text that does not match the pattern is logged
        // and also gives null, so callers must null-check. The returned Calendar uses the default
        // time zone.
        if (date != null) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(parsingFormat, locale);
            try {
                Date dateObj = simpleDateFormat.parse(date);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(dateObj);
                return calendar;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    // Get the Date instance specified YEAR, month and day of month part
    @NonNull
    private static Date getDate(int year, int month, int day) {
        // Starts from now, overwrites year, month and day, then zeroes the time, giving midnight
        // at the start of that day in the default time zone; month is zero-based as in Calendar.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    // Get the formatted date in human readable form
    public static String getHumanReadableDate(int year, int month, int day) {
        // month is zero-based. Adding 1 here and subtracting it in getMonthNameByLocale picks the
        // right name: day 5 with month 0 gives "5 January " followed by the year under an English
        // default locale.
        return day + " " + getMonthNameByLocale(month + 1) + " " + year;
    }

    // Get the formatted date in human readable form
    public static String getShortedHumanReadableDate(@NonNull Calendar calendar) {
        // Drops the year: a calendar on the fifth day of its first month gives "January 5" under
        // an English default locale.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return getMonthNameByLocale(month + 1) + " " + day;
    }

    @NonNull
    private static String getMonthNameByLocale(int month) {
        // Names come from the device's default locale, so the text follows the language setting;
        // month must be one-based, 1 to 12.
        DateFormatSymbols dateFormatSymbols = DateFormatSymbols.getInstance(Locale.getDefault());
        return dateFormatSymbols.getMonths()[month - 1];
    }

    // Get the formatted date representation with the given pattern
    public static String getFormattedDate(int year, int month, int day, String pattern) {
        // Formats with English symbols whatever the device language, unlike the Calendar overload
        // below; the time part is always midnight.
        Date date = getDate(year, month, day);
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }

    public static String getFormattedDate(Calendar calendar, String pattern) {
        // Uses the device default locale, so month and day names in the pattern follow the user's
        // language.
        Date date = calendar.getTime();
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }


    // Build have a network connection of Mobile or Wi-Fi
    public static boolean haveNetworkConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a connectivity service there is no way to check, so it reports no connection.
        if (cm == null) {
            return false;
        }
        // Walks every known network and returns true on the first connected one whose type name is
        // Wi-Fi or mobile; connected networks of any other type are ignored.
        NetworkInfo[] info = cm.getAllNetworkInfo();
        for (NetworkInfo anInfo : info) {
            if (anInfo.isConnected()) {
                if (anInfo.getTypeName().equalsIgnoreCase("WIFI")
                        || anInfo.getTypeName().equalsIgnoreCase("MOBILE"))
                    return true;
            }
        }
        return false;
    }

    // Return true if the event occurred inside the view
    public static boolean isMotionEventWithinView(MotionEvent event, EditText editText) {
        // Compares the event's coordinates with the view's bounds in its parent, so the event must
        // be in the parent's coordinate space, as for a touch delivered to that parent.
        return event.getX() >= editText.getLeft()
                && event.getX() <= editText.getRight()
                && event.getY() > editText.getTop()
                && event.getY() <= editText.getBottom();
    }

    // Close the Keyboard, Tell how
    public static void closeKeyboard(Context context) {
        // A null context or a missing input service makes this a no-op.
        if (context == null)
            return;
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null)
            return;
        // Only an activity gives the window to hide the keyboard from; other contexts can only
        // toggle it.
        if (context instanceof Activity)
            inputMethodManager.hideSoftInputFromWindow(((Activity) context).getWindow().getDecorView().getWindowToken(), 0);
        else
            inputMethodManager.toggleSoftInput(0, 0);
    }


    /**
     * Simple confirmation dialog
     *
     * @param context  The Target context
     * @param title    The Title of the Message
     * @param message  The Message
     * @param action   The Text you want to appear in positive button of dialog
     * @param listener The Click listener to perform the action, for now just for positive button
     */
    public static void getConfirmDialog(final Activity context, String title, String message,
                                        String action, AlertClickListener listener) {
        // A finishing activity can no longer host a window, so no dialog is built at all.
        if (context.isFinishing())
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The app logo is always used as the dialog icon.
        Drawable errorIcon = context.getResources().getDrawable(R.drawable.ic_logo_als);
        builder.setTitle(title)
                .setMessage(message)
                .setIcon(errorIcon)
                .setCancelable(true)
                .setPositiveButton(action,
                        new DialogInterface.OnClickListener() {
                            // Only a positive button exists, and the listener always receives
                            // true; backing out of the cancelable dialog calls no listener.
                            public void onClick(DialogInterface dialog, int id) {
                                if (listener != null) {
                                    listener.onButtonClicked(true);
                                }
                                dialog.cancel();
                            }
                        });
        final AlertDialog alert = builder.create();
        // Must run before show, because it installs the show listener that resizes the text.
        setAlertTextSize(context, alert, R.dimen.app_large_text_height);
        // The show is queued on the main thread instead of happening immediately, which is why the
        // finishing check is repeated inside.
        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable() {
            public void run() {
                // The activity may have been finished before this runs, so showing the dialog could throw
                if (!context.isFinishing())
                    alert.show();
            }
        });
    }


    // Set the text size for the buttons and message title
    @SuppressWarnings("SameParameterValue")
    private static void setAlertTextSize(Context context, final AlertDialog alert, int textDimen) {
        // The dimension is resolved to pixels once, which is why the sizes below are applied in
        // COMPLEX_UNIT_PX.
        final Resources resources = context.getResources();
        final float textSize = resources.getDimension(textDimen);
        // The title, message and buttons exist only once the dialog is shown, so the resizing
        // waits for onShow.
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The platform title view has no public id constant, so it is looked up by name in
                // the android package; a view that cannot be found is skipped below.
                int alertId = resources.getIdentifier("alertTitle", "id", "android");
                setAlertDialogLabelsTextSize(alert, textSize, alertId, android.R.id.message);
                // Only the positive and negative buttons are resized; a button the dialog lacks
                // comes back null and is skipped.
                setAlertDialogButtonsTextSize(alert, textSize,
                        DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE);
            }
        });
    }

    // Set the text size for the TextViews by their id's in dialog
    private static void setAlertDialogLabelsTextSize(@NonNull AlertDialog dialog, float textSize, int... textViewIds) {
        // Views missing from the dialog are skipped instead of failing.
        for (int id : textViewIds) {
            TextView textView = dialog.findViewById(id);
            if (textView != null)
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    // Set the text size to the dialog buttons
    private static void setAlertDialogButtonsTextSize(@NonNull AlertDialog dialog, float textSize, int... buttonIds) {
        for (int id : buttonIds) {
            Button button = dialog.getButton(id);
            if (button != null)
                button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    /**
     * @param activity        The Context for the Implementation of DatePickerDialogs
     * @param dateSetListener The callback fired when the year is picked
     */
    public static void showYearPickerDialog(Activity activity,
                                            final DatePickerDialog.OnDateSetListener dateSetListener) {
        // The picker opens on today, and the upper bound is the current moment.
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);
        int day = now.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(activity, dateSetListener, R.string.pick_birth_year, year, month, day);
        dialog.setMaxDate(now.getTimeInMillis());
        // The lower bound is HUMAN_LIFE_YEARS - 1 years back, so counting the current year the
        // range spans exactly HUMAN_LIFE_YEARS years; month and day stay today's.
        int minYear = year - ALSConstants.HUMAN_LIFE_YEARS + 1;
        // now is reused only after its value went into setMaxDate, so this order must hold.
        now.set(Calendar.YEAR, minYear);
        dialog.setMinDate(now.getTimeInMillis());
        // Hiding the day and month views leaves only the year to pick.
        dialog.hideViewsById(R.id.DPD_day, R.id.DPD_month);
        dialog.show();
    }


    /**
     * @param activity        The Context for the Implementation of DatePickerDialogs
     * @param dateSetListener The callback fired when the date is picked
     * @param year            The year of the minimum selectable date
     * @param month           The month of the minimum selectable date
     * @param day             The day of the minimum selectable date
     */
    public static void showDatePickerDialog(Activity activity,
                                            final DatePickerDialog.OnDateSetListener dateSetListener,
                                            int year, int month, int day) {
        // The picker opens on today, with today as the upper bound.
        Calendar now = Calendar.getInstance();
        int currentYear = now.get(Calendar.YEAR);
        int currentMonth = now.get(Calendar.MONTH);
        int currentDayOfMonth = now.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(activity, dateSetListener, R.string.pick_diagnosis_date,
                currentYear, currentMonth, currentDayOfMonth);
        dialog.setMaxDate(now.getTimeInMillis());
        // set keeps today's time of day, so the lower bound is the given zero-based date at the
        // current clock time; the maximum was taken from now before this overwrite.
        now.set(year, month, day);
        dialog.setMinDate(now.getTimeInMillis());
        dialog.show();
    }

    // Builds a separate Resources object for the first available locale whose language code equals
    // language. It copies the activity's configuration and current display metrics and leaves the
    // activity's own resources unchanged. Returns null if no locale matches.
    private static Resources getLocaleResources(Activity activity, String language) {
        Locale[] availableLocales = Locale.getAvailableLocales();
        for (Locale locale : availableLocales) {
            if (locale.getLanguage().equals(language)) {
                Configuration configuration = new Configuration(activity.getResources().getConfiguration());
                configuration.locale = locale;
                DisplayMetrics displayMetrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                return new Resources(activity.getAssets(), displayMetrics, configuration);
            }
        }
        return null;
    }

    // Never returns null: falls back to the activity's current resources when no locale has that
    // language.
    public static Resources getExistingResourcesByLocale(Activity activity, String language) {
        Resources resources = getLocaleResources(activity, language);
        if (resources == null)
            resources = activity.getResources();
        return resources;
    }

    // Writes the bitmap as a PNG into the cache directory and returns the file's absolute path, or
    // null if the file cannot be created or written.
    public static String createFileFromBitmap(Context context, Bitmap bitmap, String prefix) {
        FileOutputStream outputStream = null;

        // The name is the prefix plus the bitmap's hash code, so a bitmap with the same hash code
        // reuses and overwrites the same file.
        File file = new File(context.getCacheDir(), prefix + bitmap.hashCode());
        try {
            // An existing file is deleted and created again. If the delete fails, the file still
            // exists, creation is skipped, and the stream below overwrites it.
            if (file.delete() || !file.exists()) {
                if (!file.createNewFile())
                    return null;
            }

            //convert bitmap to byte array
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
            // The whole image is encoded in memory before the file is opened.
            byte[] bitmapData = bos.toByteArray();

            //write the bytes in file
            outputStream = new FileOutputStream(file);
            outputStream.write(bitmapData);
            outputStream.flush();
            outputStream.close();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the stream if an exception left it open.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    // Pads to two digits: 7 gives "07", 12 gives "12".
    private static String getFullNumberRepresentation(int number) {
        if (number < 10)
            return "0" + number;
        else
            return "" + number;
    }


    @NonNull
    public static String getFullTime(int timeInMinutes) {
        // Splits minutes into hours and minutes: 125 gives 2 and 5, shown as "02:05". Hours do not
        // wrap at 24, so 1500 gives "25:00".
        int hours = timeInMinutes / 60;
        int minutes = timeInMinutes % 60;
        return getFullNumberRepresentation(hours) + ":" +
                getFullNumberRepresentation(minutes);
    }

    public static Locale getLocaleByCountry(String isoCountry) {
        Locale[] availableLocales = Locale.getAvailableLocales();
        for (Locale locale : availableLocales) {
            // Compares the locale's lower-cased country with isoCountry as it is passed, so
            // callers must pass a lower-case code. Returns the first match, which for a country
            // with several languages depends on platform order, or null if none matches.
            if (locale.getCountry().toLowerCase().equals(isoCountry)) {
                return locale;
            }
        }
        return null;
    }

    public static Land getCountryByLocale(Context context, Locale locale) {
        // Linear search over every land by lower-cased ISO country code; returns null when nothing
        // matches.
        List<Land> lands = CountryUtils.getAllCountries(context);
        for (Land land : lands) {
            if (land.getIso().equals(locale.getCountry().toLowerCase(Locale.US))) {
                return land;
            }
        }
        return null;
    }

    public static Locale getUserLocale(Context context) {
        // Tries the SIM country first, then the network country, then the default locale. Only
        // two-letter codes are used. A found code returns the lookup result even when that is
        // null, so an unknown country gives null rather than the default.
        TelephonyManager manager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        if (manager != null) {
            String countryIso = manager.getSimCountryIso();
            if (countryIso != null && countryIso.length() == 2) {
                countryIso = countryIso.toLowerCase(Locale.US);
                return getLocaleByCountry(countryIso);
            }
            // On CDMA phones nothing more is tried, so only a SIM code or the default locale can
            // apply.
            if (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                // device is CDMA, the network country is not used
            } else {
                // carrier network code
                countryIso = manager.getNetworkCountryIso();
                if (countryIso != null && countryIso.length() == 2) {
                    countryIso = countryIso.toLowerCase(Locale.US);
                    return getLocaleByCountry(countryIso);
                }
            }
        }
        return Locale.getDefault();
    }

    @NonNull
    public static String getFullPrefixRepresentation(@NonNull Country country) {
        // Uses the country's name in the device language when a locale for it exists, otherwise
        // the country's own name, giving "<name> (+<phone code>)".
        Locale locale = getLocaleByCountry(country.getIso());
        String countryName = country.getName();
        if (locale != null) {
            countryName = locale.getDisplayCountry();
        }
        return countryName + " (+" + country.getPhoneCode() + ")";
    }

    @NonNull
    public static List<Questions> getShownQuestions(ArrayList<QuestionStatus> questionStatuses) {
        // Starts from every question in enum order and removes each one marked hidden, so the
        // result keeps enum order and questions without a status stay shown.
        LinkedList<Questions> questionsLinkedList = new LinkedList<>(Arrays.asList(Questions.values()));
        for (QuestionStatus questionStatus : questionStatuses)
            if (questionStatus.getVisible().equals("hide")) {
                try {
                    // Names are upper-cased to match enum constants. A name with no constant
                    // throws IllegalArgumentException, which is logged and skipped. A second hide
                    // for the same question removes nothing.
                    questionsLinkedList.remove(Questions.valueOf(questionStatus.getQuestionName().toUpperCase()));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        return questionsLinkedList;
    }

    // Check if the questions not in the questions list
    public static <T> boolean isNotExist(@NonNull List<T> questions, T question) {
        boolean exist = false;
        for (T t : questions) {
            // Matches by toString rather than equals, so different objects with the same text
            // count as present; neither the list items nor question may be null.
            if (t.toString().equals(question.toString())) {
                exist = true;
                break;
            }
        }
        return !exist;
    }

    // Return the supplied visibilities
    public static int getVisibility(boolean visible) {
        // INVISIBLE keeps the view's space in the layout, unlike GONE.
        return visible ? View.VISIBLE : View.INVISIBLE;
    }

}
