package healthcare.jaldazo.com.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

/**
 * Singlton class to access app preferences
 *
 */
public class ALSPreferencesManager {
    private static final String SHARED_PREFS = "als_prefs";
    public static final String SHARED_PREFS_DISPLAY_NAME = "als_user";
    public static final String SHARED_PREFS_DIAGNOSIS_DAY = "diagnosis_day";
    public static final String SHARED_PREFS_DIAGNOSIS_MONTH = "diagnosis_month";
    public static final String SHARED_PREFS_DIAGNOSIS_YEAR = "diagnosis_year";
    public static final String SHARED_PREFS_ALARM_TIME = "alarm_time";
    public static final String SHARED_PREFS_USER_HEIGHT = "user_height";
    public static final String SHARED_PREFS_QUESTION_CHECKED = "als_question_checked";
    public static final String SHARED_PREFS_EMAIL = "als_email";
    public static final String SHARED_PREFS_PASSWORD = "als_password";
    public static final String SHARED_PREFS_LAST_SUBMITTED_ARM_LIFT_TASK = "last_submitted_arm_lift_task";
    public static final String SHARED_PREFS_LAST_SUBMITTED_WALKING_TASK = "last_submitted_walking_task";
    public static final String SHARED_PREFS_USER_LOGED_IN = "user_loged_in";
    public static final String SHARED_PREFS_USER_TONGUE = "mother_tongue";
    public static final String SHARED_PREFS_PHONE = "als_phone";
    public static final String SHARED_PREFS_USER_TYPE = "als_user_type";
    public static final String SHARED_PREFS_TAPPING_CHECKED = "als_tapping_checked";
    public static final String SHARED_PREFS_SPEECH_CHECKED = "als_speech_checked";
    public static final String SHARED_PREFS_DRAWING_CHECKED = "als_drawing_checked";
    public static final String SHARED_PREFS_BREATHING_CHECKED = "als_breathing_checked";
    public static final String SHARED_PREFS_HANDS_CHECKED = "als_hands_checked";
    public static final String SHARED_PREFS_MOBILITY_CHECKED = "als_mobility_checked";
    public static final String SHARED_PREFS_QUESTIONNAIRE_FIRST_CHECKED = "als_questionnaire_first_checked";
    public static final String SHARED_PREFS_SHOW_CAUSE_DIALOG_BREATHING = "breathing show";
    public static final String SHARED_PREFS_SHOW_CAUSE_DIALOG_TAPPING = "tapping show";
    public static final String SHARED_PREFS_SHOW_CAUSE_DIALOG_SPEECH = "speech show";
    public static final String SHARED_PREFS_SHOW_CAUSE_DIALOG_DRAWINGS = "drawings show";
    public static final String SHARED_PREFS_SHOW_CAUSE_DIALOG_ARMLIFT = "armlift show";
    public static final String SHARED_PREFS_SHOW_CAUSE_DIALOG_MOBILITY = "mobility show";
    public static final String SHARED_PREFS_HANDS_WHY_EXIT_CHECKED = "als_hands_tutorial_checked";
    public static final String SHARED_PREFS_WELCOME_TEXT_VIEWED = "als_welcome_text";
    public static final String SHARED_PREFS_HANDS_TUTORIAL_CHECKED = "als_hands_tutorial_checked";
    public static final String SHARED_PREFS_QUESTION_VALIDITY_STATUS = "questions_validity_status";
    public static final String SHARED_PREFS_SHOW_QUESTIONNAIRE_DIALOG = "show questionnaire dialog";
    public static final String SHARED_PREFS_BIRTH_YEAR = "als__yob";
    public static final String SHARED_PREFS_GENDER = "als__gender";
    public static final String SHARED_PREFS_MODEL_NAME = "als_model_name";

    private SharedPreferences mSharedPreferencesFile;
    private static ALSPreferencesManager sInstance;

    private ALSPreferencesManager(Context context) {
        mSharedPreferencesFile = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized ALSPreferencesManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ALSPreferencesManager(context);
        }
        return sInstance;
    }

    /**
     * Allows to set Boolean shared preference
     *
     * @param prefsID      shared preference key
     * @param prefsBoolean shared preference value
     */
    public void putBooleanSharedPreference(String prefsID, boolean prefsBoolean) {
        if (mSharedPreferencesFile != null) {
            SharedPreferences.Editor mSharedPrefsEditor = mSharedPreferencesFile.edit();
            mSharedPrefsEditor.putBoolean(prefsID, prefsBoolean);
            mSharedPrefsEditor.apply();
        }
    }

    /**
     * Allows to set String shared preference
     *
     * @param prefsID      shared preference key
     * @param prefsValue   shared preference value
     */
    public void putStringSharedPreference(String prefsID, String prefsValue) {
        if (mSharedPreferencesFile != null) {
            SharedPreferences.Editor mSharedPrefsEditor = mSharedPreferencesFile.edit();
            mSharedPrefsEditor.putString(prefsID, prefsValue);
            mSharedPrefsEditor.apply();
        }
    }
    public void putFloatSharedPreference(String prefsID, Float prefsValue) {
        if (mSharedPreferencesFile != null) {
            SharedPreferences.Editor mSharedPrefsEditor = mSharedPreferencesFile.edit();
            mSharedPrefsEditor.putFloat(prefsID, prefsValue);
            mSharedPrefsEditor.apply();
        }
    }

    /**
     * Allows to set String set shared preference
     *
     * @param prefsID      shared preference key
     * @param prefsValue   shared preference value
     */
    public void putArraySharedPreference(String prefsID, Set<String> prefsValue){
        if (mSharedPreferencesFile != null) {
            SharedPreferences.Editor mSharedPrefsEditor = mSharedPreferencesFile.edit();
            mSharedPrefsEditor.putStringSet(prefsID, prefsValue);
            mSharedPrefsEditor.apply();
        }
    }

    /**
     * Allows to set Integer shared preference
     *
     * @param prefsID      shared preference key
     * @param prefsValue   shared preference value
     */
    public void putIntSharedPreference(String prefsID, int prefsValue){
        if (mSharedPreferencesFile != null) {
            SharedPreferences.Editor mSharedPrefsEditor = mSharedPreferencesFile.edit();
            mSharedPrefsEditor.putInt(prefsID, prefsValue);
            mSharedPrefsEditor.apply();
        }
    }

    /**
     * Allows to set Long shared preference
     *
     * @param prefsID      shared preference key
     * @param prefsValue   shared preference value
     */
    public void putLongSharedPreference(String prefsID, long prefsValue){
        if (mSharedPreferencesFile != null) {
            SharedPreferences.Editor mSharedPrefsEditor = mSharedPreferencesFile.edit();
            mSharedPrefsEditor.putLong(prefsID, prefsValue);
            mSharedPrefsEditor.apply();
        }
    }

    /**
     * Allows to retrieve String shared preference
     *
     * @param prefsID shared preference key
     * @param value   shared preference default value
     * @return String shared preference value
     */
    public String getStringSharedPreference(String prefsID, String value) {
        if (mSharedPreferencesFile != null) {
            return mSharedPreferencesFile.getString(prefsID, value);
        } else {
            return value;
        }
    }

    /**
     * Allows to retrieve String set shared preference
     *
     * @param prefsID shared preference key
     * @param value   shared preference default value
     * @return String set shared preference value
     */
    public Set<String> getArraySharedPreference(String prefsID, Set<String> value){
        if (mSharedPreferencesFile != null) {
            return mSharedPreferencesFile.getStringSet(prefsID, value);
        } else {
            return value;
        }
    }

    /**
     * Allows to retrieve Boolean shared preference
     *
     * @param prefsID        shared preference key
     * @param defaultBoolean shared preference default value
     * @return boolean shared preference value
     */
    public boolean getBooleanSharedPreference(String prefsID, boolean defaultBoolean) {
        if (mSharedPreferencesFile != null) {
            return mSharedPreferencesFile.getBoolean(prefsID, defaultBoolean);
        } else {
            return defaultBoolean;
        }
    }

    /**
     * Allows to retrieve integer shared preference
     *
     * @param prefsID        shared preference key
     * @param defaultValue   shared preference default value
     * @return integer shared preference value
     */
    public int getIntSharedPreference(String prefsID, int defaultValue){
        if (mSharedPreferencesFile != null) {
            return mSharedPreferencesFile.getInt(prefsID, defaultValue);
        } else {
            return defaultValue;
        }
    }

    /**
     * Allows to retrieve long shared preference
     *
     * @param prefsID        shared preference key
     * @param defaultValue   shared preference default value
     * @return long shared preference value
     */
    public long getLongSharedPreference(String prefsID, long defaultValue){
        if (mSharedPreferencesFile != null) {
            return mSharedPreferencesFile.getLong(prefsID, defaultValue);
        } else {
            return defaultValue;
        }
    }

    /**
     * Allows to retrieve boolean shared for given preference
     * exist or not
     *
     * @param prefsKey shared preference key to check
     * @return boolean true if exist else false
     */
    public boolean contains(String prefsKey) {
        return mSharedPreferencesFile != null && mSharedPreferencesFile.contains(prefsKey);
    }

    /**
     * Allows to remove shared preference for given key
     *
     * @param prefsID key to remove it's corresponding shared preference
     */
    public void removeKey(String prefsID) {
        if (mSharedPreferencesFile != null) {
            SharedPreferences.Editor mSharedPrefsEditor = mSharedPreferencesFile.edit();
            mSharedPrefsEditor.remove(prefsID);
            mSharedPrefsEditor.apply();
        }
    }

    /**
     * Allows to delete all shared preference values
     */
    public void deleteSharedPreferences() {
        if (mSharedPreferencesFile != null)
            mSharedPreferencesFile.edit().clear().apply();
    }

    /**
     * Allows to delete all shared preference values except given keys
     *
     * @param prefsKeys list of preference keys need to keep
     */
    public void deleteSharedPreferencesExcept(String... prefsKeys) {
        if (mSharedPreferencesFile != null) {
            Map<String, ?> sharedPrefsMap = mSharedPreferencesFile.getAll();
            SharedPreferences.Editor mSharedPrefsEditor = mSharedPreferencesFile.edit();

            for (Map.Entry<String, ?> entry : sharedPrefsMap.entrySet()) {
                String key = entry.getKey();
                if (!isArrayContain(key, prefsKeys))
                    mSharedPrefsEditor.remove(key);
            }

            mSharedPrefsEditor.apply();
        }
    }

    private <T> boolean isArrayContain(T key, T[] arrayTOCheck) {
        for (T value : arrayTOCheck) {
            if (value.equals(key)) {
                return true;
            }
        }
        return false;
    }

    public void setLoggedIn(){
        putBooleanSharedPreference(SHARED_PREFS_USER_LOGED_IN, true);
    }

    public void setLoggedOut(){
        putBooleanSharedPreference(SHARED_PREFS_USER_LOGED_IN, false);
    }
}
