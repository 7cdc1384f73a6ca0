/*
 * Shared constant values: regex and date patterns, durations in milliseconds, signup limits,
 * broadcast action names and the string keys used to pass values in bundles and intents between
 * screens. As interface fields they are all public, static and final.
 */
package com.jaldazo.healthcare.utils;

public interface ALSConstants {

    /**
     * With String.matches this accepts any text holding at least one digit, for example "abc1".
     */
    String CONTAIN_DIGITS = ".*\\d.*";
    /**
     * 12-hour clock with an AM/PM marker, so hh runs from 01 to 12.
     */
    String MONTH_DAY_YEAR_HMS_DATE_FORMAT = "MMM dd, yyyy hh:mm:ss aa";
    /**
     * Matches one tag with no angle bracket inside it, such as "<b>" or "</p>".
     */
    String HTML_TAGS_REGEX = "<[^<>]*>";

    //Time length in millis
    long SECOND_IN_MILLIS = 1000;
    /**
     * Each duration builds on the one before it: a week is 1000 × 60 × 60 × 24 × 7 = 604,800,000
     * ms.
     */
    long MINUTE_IN_MILLIS = SECOND_IN_MILLIS * 60;
    long HOUR_IN_MILLIS = MINUTE_IN_MILLIS * 60;
    long DAY_IN_MILLIS = HOUR_IN_MILLIS * 24;
    long WEEK_IN_MILLIS = DAY_IN_MILLIS * 7;

    //relative to system
    boolean DEBUGGING = false;

    //relative to signup
    int MIN_USERNAME_CHARACTERS = 3;
    int MIN_PASSWORD_CHARACTERS = 6;

    /**
     * Upper bound of a human lifespan in years.
     */
    int HUMAN_LIFE_YEARS = 120;

    int DAYS_IN_WEEK = 7;

    int DAYS_TO_CHECK_IF_ALL_TASKS_JUST_SUBMITTED = 2;

    String ERROR = "ERROR";
    String NOT_FOUND = "NOT_FOUND";
    String WIFI = "WIFI";
    String MOBILE = "MOBILE";
    String OK = "OK";

    // ------------------------------------------------ DRAWERS PARAMETERS -------------------------------------------------------
    //drawers broadcast manager
    String DRAWER_ACTION = "DRAWER_ACTION";
    String DRAWER_OPENING = "DRAWER_OPENING";

    // ---------------------------------------------  FRAGMENT ELEMENT RESOURCES --------------------------------------------
    String TITLE = "title";
    /**
     * Despite its name, the value stored under this key is read as an HTML string, not as a
     * resource id, by TutorialFragment.
     */
    String TEXT_RESOURCE_ID = "text";
    /**
     * TutorialFragment reads this key as an int raw resource id for the tutorial video.
     */
    String MOVIE_RESOURCE_ID = "movie_resource_id";
    String VIDEO_RESOURCE_ID = "video_resource_id";

    // --- COUNTRY PICKER
    int COUNTRY_CHOICE = 0;
    int TONGUE_CHOICE = 1;

    //Signup Parameters
    String FROM_TASK = "from task";
    String USER_NAME = "userName";
    String PASSWORD = "password";
    String REPEAT_PASSWORD = "repeatPassword";
    String COUNTRY = "country";
    String TONGUE = "tongue";
    String EVENT_CODE = "event_code";

    String BIRTH_YEAR = "birth_year";
    String ACTIVATION_CODE = "activation_code";
    String GENDER = "gender";
    String HEIGHT = "height";
    String PHONE_NUMBER = "phone";

    String CONTROL = "CONTROL";
    String PATIENT = "PATIENT";

    String OUT_OF_TIME = "out_of_time";
    String TASK_ID = "TASK_ID";
    String TASK_CANCELLED = "TASK_CANCELLED";
    String LAST_SUBMITTED = "last submitted";

    String VISIBLE_QUESTIONS = "VISIBLE_QUESTIONS";
    String TOP_TEXT = "TOP_TEXT";

    String SPEECH_TEXT = "speech text";

    String ACTION_FINISH_REMOTE_TASK = "ACTION_FINISH_REMOTE_TASK";
    String CLICKED_ITEM = "CLICKED_ITEM";

    String SWITCH_WHAT = "SWITCH_WHAT";

    String ACTION_QUESTIONNAIRE_RESET = "ACTION_QUESTIONNAIRE_RESET";
    String UPDATED = "UPDATED";

    String HIDDEN_QUESTION = "hide";

    String SEND_REMINDER_NOTIFICATION = "get_reminder_notification";
    String SET_REMINDER_ALARM = "set_reminder_alarm";

    String TASKS_VISIBILITY = "tasks visibility";
}
