/*
 * Base for the app's activities: it routes every activity start through helpers that put the
 * current visible-questions array into the intent, reads that array back from returned results,
 * and keeps one progress dialog and one feedback dialog at a time. It also gathers the main-screen
 * data. requestForAllTasksInfosToOpenOrRefreshMain builds a MultiPerformer that expects three
 * actions and sends three requests. Each success listener stores its list and acknowledges its
 * action. On the performer's positive result, MainActivity opens at once, or on the next onResume
 * if this activity is paused, while null responses and request errors show a feedback dialog
 * instead.
 */
package com.jaldazo.healthcare.ui.activity.to_extend;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.android.volley.VolleyError;
import com.jaldazo.healthcare.R;
import com.jaldazo.healthcare.api.RequestHelper;
import com.jaldazo.healthcare.ui.TaskId;
import com.jaldazo.healthcare.ui.activity.MainActivity;
import com.jaldazo.healthcare.ui.activity.TutorialActivity;
import com.jaldazo.healthcare.ui.dialog.UniversalFeedbackDialog;
import com.jaldazo.healthcare.utils.ALSConstants;
import com.jaldazo.healthcare.utils.ALSUtilities;
import com.jaldazo.healthcare.utils.MultiPerformer;
import com.jaldazo.healthcare.utils.questions.Questions;

import healthcare.jaldazo.com.models.QuestionStatus;
import healthcare.jaldazo.com.models.RequestInfo;
import healthcare.jaldazo.com.models.TaskStatus;
import healthcare.jaldazo.com.models.User;
import healthcare.jaldazo.com.models.enums.Visibility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lorvelio.co.il.httpclient.helper_class.IResponseErrorListener;
import lorvelio.co.il.httpclient.helper_class.IResponseSuccessListener;

/**
 * All Activities will extend it and will add to this class Functionality as
 * needed
 */
public abstract class BaseActivity extends FragmentActivity implements ALSConstants {


    /**
     * Request codes for startALSActivityForResult; openTutorial passes TUTORIAL_RESULT, so
     * onActivityResult can tell the tutorial's result from others.
     */
    protected static final int TUTORIAL_RESULT = 111,
            TASK_RESULT = 222;
    // used for making sure that in case the app is running in Background
    // and a status results are received it can act without showing in front
    // and ignore the requests in case user hit the Back Button
    protected boolean isPaused;
    // downloads all main screen data in the background and then calls
    // openOrRefreshMainActivityWithTaskInfo if needed
    protected MultiPerformer<EventCode, ActionCode, String, MultiPerformer.IAsyncResult<EventCode, ActionCode, String>> mMainMultiPerformer;
    // last submitted status of the tasks, received from the server
    protected ArrayList<TaskStatus> mLastSubmittedList;
    // visibility of the tasks, received from the server
    protected ArrayList<TaskStatus> mTaskVisibilityList;
    // questions currently shown to the user
    protected Questions[] mVisibleQuestionsStatusArray;
    // for one time call of opening or refreshing main
    protected boolean isWholeMainInfoAlreadyDownloaded = false;
    /**
     * Only one feedback dialog is kept; each show method dismisses the previous one before
     * replacing this reference.
     */
    protected UniversalFeedbackDialog mFeedbackDialog;
    /**
     * Set only through showProgressDialog; dismissed on task-status responses and errors, before
     * clearing or closing activity switches, and in onDestroy.
     */
    private Dialog mProgressDialog;
    /**
     * Shared close handler for the something-wrong and sorry dialogs; it only dismisses and leaves
     * the activity as it is.
     */
    private final View.OnClickListener mSomethingWrongListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mFeedbackDialog.dismiss();
        }
    };
    /**
     * Serves both task-status requests and tells them apart by request URL. Each success acks its
     * action on mMainMultiPerformer, so the performer must already have been built by
     * requestForAllTasksInfosToOpenOrRefreshMain.
     */
    protected final IResponseSuccessListener<List<TaskStatus>, RequestInfo> mTaskStatusListener = new IResponseSuccessListener<List<TaskStatus>, RequestInfo>() {
                @Override
                public void onResponse(RequestInfo request, List<TaskStatus> response) {
                    // Dismissed before the finishing check, so the dialog is not left on screen
                    // even when the response itself is ignored.
                    dismissProgressDialog();
                    if (isFinishing()) {
                        return;
                    }
                    switch (request.getUrl()) {

                        case "https://tasks-api.example/als/api/tasks/lastSubmitted":
                            if (response != null) {
                                mLastSubmittedList = (ArrayList<TaskStatus>) response;
                                mMainMultiPerformer.ackPerforming(EventCode.OPEN_OR_REFRESH_MAIN_ACTIVITY, ActionCode.DOWNLOAD_LAST_SUBMITTED, true, null);
                            } else {
                                showSomethingWrongDialog(R.string.login_try_again);
                            }
                            break;
                        case "https://tasks-api.example/als/api/tasks/visibility":
                            if (response != null) {
                                mTaskVisibilityList = (ArrayList<TaskStatus>) response;
                                addQuestionnaireTaskStatusToTaskVisibilityList();
                                mMainMultiPerformer.ackPerforming(EventCode.OPEN_OR_REFRESH_MAIN_ACTIVITY, ActionCode.DOWNLOAD_TASK_VISIBILITY, true, null);
                            } else {
                                showSomethingWrongDialog(R.string.login_try_again);
                            }
                            break;
                    }

                }
            };

    protected final void dismissFeedbackDialog() {
        ALSUtilities.dismissIfShown(mFeedbackDialog);
    }

    protected final void dismissProgressDialog() {
        ALSUtilities.dismissIfShown(mProgressDialog);
    }

    /**
     * Appends an entry built locally, not received from the server, so the visibility list handed
     * to MainActivity has the questionnaire marked SHOW after every successful visibility
     * download.
     */
    private void addQuestionnaireTaskStatusToTaskVisibilityList() {
        TaskStatus lastSubmit = new TaskStatus();
        lastSubmit.setTaskId(TaskId.QUESTIONNAIRE.toString());
        lastSubmit.setVisibility(Visibility.SHOW.toString());
        mTaskVisibilityList.add(lastSubmit);
    }

    /**
     * From API 21 on, makes the status and navigation bars transparent and lets the window draw
     * behind them over the given background; on older versions the window is untouched. The
     * version check also guards the two-argument getDrawable, which needs API 21.
     */
    @TargetApi(21)
    private void setScreenBackgroundDrawable(int backgroundRef) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            Drawable background = getResources().getDrawable(backgroundRef, null);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
            window.setBackgroundDrawable(background);
        }

    }


    /**
     * Empty hook called from setContentView after the layout is inflated, so subclasses can look
     * up their bar views here.
     */
    protected void initBar() {
    }

    /**
     * Runs right after initBar, for setting the state of bar views already found.
     */
    protected void setBarState() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Read by the performer listener so a finished download does not launch MainActivity while
        // this activity is in the background.
        isPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        // Finishes a launch put off while paused: if the downloads completed in the background,
        // MainActivity is opened now.
        if (isWholeMainInfoAlreadyDownloaded) {
            openOrRefreshMainActivityWithTaskInfo();
        }
    }

    /**
     * If a progress dialog is already showing, the new one is ignored and the first stays;
     * otherwise the passed dialog replaces the reference and is shown.
     */
    public final void showProgressDialog(Dialog progressDialog) {
        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
            mProgressDialog = progressDialog;
            mProgressDialog.show();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Order matters: the window background is set before inflation, and the bar hooks run only
        // after super.setContentView, when their views exist.
        setScreenBackgroundDrawable(getBackgroundDrawableResource());
        super.setContentView(layoutResID);
        initBar();
        setBarState();
    }

    @Override
    public void onDestroy() {
        // Dismissed before super.onDestroy so a showing dialog does not outlive its window.
        dismissProgressDialog();
        super.onDestroy();
    }

    /**
     * Use it when you are not quite sure what might stay open.
     */
    protected final void startActivityClearingAll(Intent intent) {
        // NEW_TASK with CLEAR_TASK empties the whole task before the new activity starts, so no
        // earlier screen stays on the back stack; this activity is then finished too.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        dismissProgressDialog();
        startALSActivity(intent);
        finish();
    }

    protected final void startActivityNewTaskWithoutFinish(Intent intent) {
        // CLEAR_TOP with SINGLE_TOP reuses a running instance of the target, removing activities
        // above it and delivering the intent to it; this activity keeps running.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startALSActivity(intent);
    }

    /**
     * Returns to a running previousActivity by clearing what sits above it, then finishes this
     * one; the questions array travels along.
     */
    protected final void closeAllUntil(Class<? extends Activity> previousActivity) {
        Intent newIntent = new Intent(this, previousActivity);
        newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        dismissProgressDialog();
        startALSActivity(newIntent);
        finish();
    }

    /**
     * Starts from this class go through here or startALSActivityForResult, so each started
     * activity can read VISIBLE_QUESTIONS.
     */
    private void startALSActivity(Intent intent) {
        // pass the current questions array on to the started activity
        intent.putExtra("VISIBLE_QUESTIONS", mVisibleQuestionsStatusArray);
        super.startActivity(intent);
    }

    protected final void startALSActivityForResult(Intent intent, int requestCode) {
        // pass the current questions array on to the started activity
        intent.putExtra("VISIBLE_QUESTIONS", mVisibleQuestionsStatusArray);
        super.startActivityForResult(intent, requestCode);
    }

    protected final void clearFocus() {
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            currentFocus.clearFocus();
        }
    }


    /**
     * The three downloads the main performer waits for; each success listener acks exactly one of
     * them.
     */
    protected enum ActionCode {
        DOWNLOAD_LAST_SUBMITTED,
        DOWNLOAD_TASK_VISIBILITY,
        DOWNLOAD_QUESTIONS_VISIBILITY
    }

    protected enum EventCode {
        OPEN_OR_REFRESH_MAIN_ACTIVITY
    }

    /**
     * Each call replaces any earlier performer, and fullReset registers mOpenMainPerformerListener
     * before the requests go out. Two responses come back through mTaskStatusListener and one
     * through mQuestionnaireStatusProvider; all three use mTryAgainErrorListener on error.
     */
    protected final void requestForAllTasksInfosToOpenOrRefreshMain() {

        mMainMultiPerformer = new MultiPerformer<EventCode, ActionCode, String, MultiPerformer.IAsyncResult<EventCode, ActionCode, String>>
                (new ActionCode[]{ActionCode.DOWNLOAD_LAST_SUBMITTED,
                        ActionCode.DOWNLOAD_TASK_VISIBILITY,
                        ActionCode.DOWNLOAD_QUESTIONS_VISIBILITY}) {
            @Override
            protected void onFirstNotSucceedFound(ActionCode actionCode, String resultMessage) {

            }
        };

        mMainMultiPerformer.fullReset(mOpenMainPerformerListener);

        RequestHelper.getTasksInfo("https://tasks-api.example/als/api/tasks/lastSubmitted", this, mTaskStatusListener, mTryAgainErrorListener);
        RequestHelper.getTasksInfo("https://tasks-api.example/als/api/tasks/visibility", this, mTaskStatusListener, mTryAgainErrorListener);
        RequestHelper.getQuestionsVisibility(this, mQuestionnaireStatusProvider, mTryAgainErrorListener);
    }

    /**
     * Turns the questionnaire visibility response into the visible Questions array.
     * getShownQuestions maps the statuses, nulls are stripped, and the result is stored and acked
     * as the third download. Unlike mTaskStatusListener, it does not dismiss the progress dialog.
     */
    protected final IResponseSuccessListener<List<QuestionStatus>, RequestInfo> mQuestionnaireStatusProvider = new IResponseSuccessListener<List<QuestionStatus>, RequestInfo>() {
        @Override
        public void onResponse(RequestInfo request, List<QuestionStatus> response) {
            if (isFinishing()) {
                return;
            }

            switch (request.getUrl()) {

                case "https://health-api.example/als/api/tasks/questionnaires/visibility":
                    if (response != null) {
                        List<Questions> questions = ALSUtilities.getShownQuestions((ArrayList<QuestionStatus>) response);
                        // List.remove(Object) drops one match per call, so the loop repeats until
                        // every null is gone; for example, [A, null, B, null] becomes [A, B].
                        while (questions.contains(null)) {
                            questions.remove(null);
                        }
                        mVisibleQuestionsStatusArray = questions.toArray(new Questions[0]);
                        mMainMultiPerformer.ackPerforming(EventCode.OPEN_OR_REFRESH_MAIN_ACTIVITY, ActionCode.DOWNLOAD_QUESTIONS_VISIBILITY, true, "");
                    } else {
                        showSomethingWrongDialog(R.string.we_are_sorry);
                    }
                    break;


            }
        }
    };
    // used for Refresh Main Activity features only
    protected final MultiPerformer.IAsyncResult<EventCode, ActionCode, String> mOpenMainPerformerListener
            = new MultiPerformer.IAsyncResult<EventCode, ActionCode, String>() {
        @Override
        public void onTaskPerformed(boolean isSucceed, ActionCode actionCode, String resultMessage) {

        }

        // Marks the data as downloaded, then opens MainActivity now, or leaves the launch to
        // onResume while paused.
        @Override
        public void onPerformerPositiveResult(EventCode eventCode) {
            BaseActivity.this.isWholeMainInfoAlreadyDownloaded = true;
            if (!BaseActivity.this.isPaused) {
                BaseActivity.this.openOrRefreshMainActivityWithTaskInfo();
            }
        }

        @Override
        public void onPerformerNegativeResult(EventCode eventCode, int firstNotValid, String resultMessage) {

        }
    };

    /**
     * Each list is added only when non-null, so a download that never finished leaves its extra
     * absent. Starting with startActivityClearingAll also finishes this activity.
     */
    protected void openOrRefreshMainActivityWithTaskInfo() {
        Intent intent = new Intent(this, MainActivity.class);

        if (mTaskVisibilityList != null) {
            intent.putParcelableArrayListExtra("tasks visibility", mTaskVisibilityList);
        }

        if (mLastSubmittedList != null) {
            intent.putParcelableArrayListExtra("last submitted", mLastSubmittedList);
        }

        if (mVisibleQuestionsStatusArray != null) {
            intent.putExtra("VISIBLE_QUESTIONS", mVisibleQuestionsStatusArray);
        }

        startActivityClearingAll(intent);
    }


    /**
     * Takes the first user of the response, gives it the password from the request, stores it, and
     * starts the main-screen downloads; a null or empty list shows the retry dialog instead.
     */
    protected final IResponseSuccessListener<List<User>, RequestInfo> mLoginSuccessListener = new IResponseSuccessListener<List<User>, RequestInfo>() {
        @Override
        public void onResponse(RequestInfo request, List<User> response) {
            if (isFinishing()) {
                return;
            }
            if (response != null && !response.isEmpty()) {
                User user = response.get(0);
                user.setPassword(request.getPassword());
                ALSUtilities.acceptUserData(getApplicationContext(), user);
                requestForAllTasksInfosToOpenOrRefreshMain();
            } else {
                showSomethingWrongDialog(R.string.login_try_again);
            }
        }
    };

    /**
     * The two error listeners differ only in the message shown; both dismiss the progress dialog
     * before the finishing check.
     */
    protected final IResponseErrorListener<RequestInfo> mLoginErrorListener = new IResponseErrorListener<RequestInfo>() {
        @Override
        public void onErrorResponse(RequestInfo request, VolleyError error) {
            dismissProgressDialog();
            if (isFinishing()) {
                return;
            }
            showSomethingWrongDialog(R.string.login_try_again);
        }
    };
    protected final IResponseErrorListener<RequestInfo> mTryAgainErrorListener = new IResponseErrorListener<RequestInfo>() {
        @Override
        public void onErrorResponse(RequestInfo request, VolleyError error) {
            dismissProgressDialog();
            if (isFinishing()) {
                return;
            }
            showSomethingWrongDialog(R.string.we_are_sorry);
        }

    };

    /**
     * Starts TutorialActivity for a result under TUTORIAL_RESULT. Its text comes from the string
     * array arrayRef, and videoResourceIds may be empty. When opened from a task, the tutorial
     * slides down over a screen that stays in place.
     */
    protected final void openTutorial(TaskId taskId, int title, boolean fromTask,
                                      int arrayRef, int... videoResourceIds) {

        Intent intent = new Intent(this, TutorialActivity.class);
        intent.putExtra("TASK_ID", taskId);
        intent.putExtra("title", title);
        intent.putExtra("from task", fromTask);
        intent.putExtra("video_resource_id", videoResourceIds);
        intent.putExtra("text", getResources().getStringArray(arrayRef));
        startALSActivityForResult(intent, TUTORIAL_RESULT);

        if (fromTask) {
            this.overridePendingTransition(R.anim.slide_in_down, R.anim.slide_stay);
        }
    }

    /**
     * Replaces any open feedback dialog with the sad-face layout, a fixed title and the given
     * action text; its close button only dismisses.
     */
    public final void showSomethingWrongDialog(int resource) {
        dismissFeedbackDialog();
        mFeedbackDialog = new UniversalFeedbackDialog(this)
                .setLayoutResource(R.layout.dialog_submitted)
                .changeSrc(R.id.DS_image, R.drawable.ic_sad_face)
                .changeText(R.id.DS_title, R.string.went_wrong)
                .changeText(R.id.DS_action, resource)
                .setOnClickListener(mSomethingWrongListener, R.id.DS_close);
        mFeedbackDialog.show();
    }

    /**
     * Same layout and close handler as showSomethingWrongDialog, with fixed title and action
     * strings.
     */
    public final void showSorryDialog() {
        dismissFeedbackDialog();
        mFeedbackDialog = new UniversalFeedbackDialog(this)
                .setLayoutResource(R.layout.dialog_submitted)
                .changeSrc(R.id.DS_image, R.drawable.ic_sad_face)
                .changeText(R.id.DS_title, R.string.sorry)
                .changeText(R.id.DS_action, R.string.forgot_not_succeed)
                .setOnClickListener(mSomethingWrongListener, R.id.DS_close);
        mFeedbackDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its code, refreshes the questions array from the returned intent;
        // a null intent or one without the extra keeps the current array.
        setReceivedQuestionsArray(data);
    }

    protected final void setReceivedQuestionsArray(Intent data) {
        getQuestionsArrayFromExtras(data);
    }

    /**
     * The extra may arrive as Questions[] or as a plain Object[]; both are filtered down to
     * Questions. Any other value, including null stored under the key, falls back to all Questions
     * values.
     */
    protected final void getQuestionsArrayFromExtras(Intent intent) {
        if (intent == null || !intent.hasExtra("VISIBLE_QUESTIONS")) {
            return;
        }

        Serializable questionsArrayExtra =
                intent.getSerializableExtra("VISIBLE_QUESTIONS");

        if (questionsArrayExtra instanceof Questions[]) {
            Questions[] items = (Questions[]) questionsArrayExtra;
            mVisibleQuestionsStatusArray = createQuestionsList(items).toArray(new Questions[0]);
        } else if (questionsArrayExtra instanceof Object[]) {
            Object[] items = (Object[]) questionsArrayExtra;
            mVisibleQuestionsStatusArray = createQuestionsList(items).toArray(new Questions[0]);
        }else {
            mVisibleQuestionsStatusArray = Questions.values();
        }

    }

    /**
     * Keeps only Questions elements; instanceof is false for null, so nulls drop out too. For
     * example, [A, "x", null] gives [A].
     */
    @NonNull
    private <T> List<Questions> createQuestionsList(T[] items) {
        List<Questions> questions = new ArrayList<>();
        for (Object q : items) {
            if (q instanceof Questions) {
                questions.add(((Questions) q));
            }
        }
        while (questions.contains(null)) {
            questions.remove(null);
        }
        return questions;
    }

    /**
     * Default window background for setContentView; subclasses override it to use a drawable.
     */
    protected int getBackgroundDrawableResource() {
        return R.color.white;
    }


}
