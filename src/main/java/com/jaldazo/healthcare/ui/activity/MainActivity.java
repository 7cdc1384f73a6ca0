/*
 * Builds the home screen, which lists health tasks as active rows and archived rows, each row
 * found through the view ids held by the TaskId enum. Task visibility and last-submission lists
 * arrive from the launching intent, task results, broadcasts or the inherited refresh hook. Each
 * time, visibility is applied first, then the row counts and end shadows are recomputed, and then
 * submission dates mark recent rows. Dates are stored in the fixed English pattern "MMM dd, yyyy
 * HH:mm:ss aa" and shown in a resource format. Recording a submission can raise a thank-you
 * dialog, and an overdue questionnaire at start either prompts a dialog or opens directly.
 */
package com.jaldazo.healthcare.ui.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldazo.healthcare.R;
import com.jaldazo.healthcare.api.RequestHelper;
import com.jaldazo.healthcare.broadcast.IReceiveListener;
import com.jaldazo.healthcare.ui.TaskId;
import com.jaldazo.healthcare.ui.activity.tasks.ArmLiftLobbyActivity;
import com.jaldazo.healthcare.ui.activity.tasks.BreathingActivity;
import com.jaldazo.healthcare.ui.activity.tasks.DrawingActivity;
import com.jaldazo.healthcare.ui.activity.tasks.MobilityLobbyActivity;
import com.jaldazo.healthcare.ui.activity.tasks.QuestionnaireActivity;
import com.jaldazo.healthcare.ui.activity.tasks.SpeechActivity;
import com.jaldazo.healthcare.ui.activity.tasks.TappingLobbyActivity;
import com.jaldazo.healthcare.ui.activity.to_extend.BaseActivity;
import com.jaldazo.healthcare.ui.activity.to_extend.LeftGradientBackSettingsBarActivity;
import com.jaldazo.healthcare.ui.dialog.UniversalFeedbackDialog;
import com.jaldazo.healthcare.utils.ALSUtilities;
import com.jaldazo.healthcare.utils.MultiPerformer;

import healthcare.jaldazo.com.models.TaskStatus;
import healthcare.jaldazo.com.models.enums.Visibility;
import healthcare.jaldazo.com.utils.ALSPreferencesManager;

import java.util.Calendar;
import java.util.Locale;

/**
 * Listens for clicks on rows and dialog buttons, for broadcasts, and for the "do not show"
 * checkbox of the questionnaire dialog, all in one place.
 */
public class MainActivity extends LeftGradientBackSettingsBarActivity implements View.OnClickListener,
        IReceiveListener, CompoundButton.OnCheckedChangeListener {

    private LinearLayout mQuestionnaireLayout;
    private LinearLayout mActiveTasksLayout;
    /**
     * Holds the HTML-formatted count of visible active rows, excluding the questionnaire,
     * rewritten each time the last visible active row is searched for.
     */
    private TextView mActiveTasksNumber;
    private LinearLayout mArchivedTasksLayout;
    /**
     * Holds the count of visible archived rows, rewritten whenever the last visible archived row
     * is searched for.
     */
    private TextView mArchivedTasksNumber;
    private ALSPreferencesManager mPrefsManager;
    /**
     * Display pattern read from resources; it is used only for the text shown on rows, while
     * stored dates always use the fixed English pattern.
     */
    private String mDateFormat;

    @Override
    protected Integer getScreenTitleResId() {
        return R.string.app_name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The three setup steps must run in this order: views and extras are fetched first, then
        // the initial state reads them, and listeners are attached last to views that are already
        // filled.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        init();
        setInitialState();
        setListeners();
    }

    private void init() {
        mQuestionnaireLayout = (LinearLayout) findViewById(R.id.AM_questionnaire);
        mActiveTasksLayout = (LinearLayout) findViewById(R.id.AM_active_tasks);
        mActiveTasksNumber = (TextView) findViewById(R.id.AM_active_tasks_number);
        mArchivedTasksLayout = (LinearLayout) findViewById(R.id.AM_archived_tasks);
        mArchivedTasksNumber = (TextView) findViewById(R.id.AM_archived_tasks_number);

        // Both lists are optional extras; when either is absent, the later steps test for null and
        // skip the work that depends on it.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("tasks visibility")) {
                mTaskVisibilityList = bundle.getParcelableArrayList("tasks visibility");
            }
            if (bundle.containsKey("last submitted")) {
                mLastSubmittedList = bundle.getParcelableArrayList("last submitted");
            }
        }

        mPrefsManager = ALSPreferencesManager.getInstance(this);

        mDateFormat = getString(R.string.date_format);
    }

    private void setInitialState() {
        // The back control is hidden on this screen, while the rest of the inherited bar stays in
        // place.
        mBack.setVisibility(View.INVISIBLE);
        mQuestionnaireLayout.findViewById(R.id.LAT_shadow).setEnabled(true);

        // Every enum entry fills its active and archived rows if they exist in this layout;
        // entries whose views are missing are skipped here.
        for (TaskId task : TaskId.values()) {
            if (task.mActiveId != null) {
                View view = findViewById(task.mActiveId);
                if (view != null) {
                    fillActiveView(view);
                }
            }
            if (task.mArchivedId != null) {
                View view = findViewById(task.mArchivedId);
                if (view != null) {
                    fillArchivedView(view);
                }
            }
        }

        // Visibility must be applied before the shadows and counts are computed, and before the
        // times are applied, because both of those read each row's current visibility.
        if (mTaskVisibilityList != null) {
            setItemsTasksSight();
        }

        setLastItemsShadowsStatus();

        if (mLastSubmittedList != null) {
            setItemsTasksTimes();

            // The dialog, or the forced open, happens only when a last-submitted list was
            // supplied; with no list, the questionnaire is never pushed at start.
            if (isQuestionnaireOutOfTime()) {
                // The preference defaults to true, so the dialog shows until the user ticks its
                // "do not show" box; after that, the questionnaire opens at once in forced mode.
                if (mPrefsManager.getBooleanSharedPreference("show questionnaire dialog", true)) {
                    // Any dialog already open is dismissed first, so a new one never stacks on top
                    // of an older one.
                    dismissFeedbackDialog();
                    mFeedbackDialog = new UniversalFeedbackDialog(this)
                            .setLayoutResource(R.layout.dialog_exit_task_with_choice)
                            .changeVisibility(R.id.DITC_skip_cause, View.GONE)
                            .setOnClickListener(this, R.id.DITC_send)
                            .setCompoundOnCheckedChangeListener(this, R.id.DITC_not_show)
                            .changeSrc(R.id.DITC_image, R.drawable.ic_questionnaire)
                            .changeText(R.id.DITC_title, R.string.questionnaire)
                            .changeText(R.id.DITC_content, R.string.present_questions)
                            .changeText(R.id.DITC_send, R.string.get_started);
                    mFeedbackDialog.show();
                } else {
                    openQuestionnaire(true);
                }
            }
        }
    }

    /**
     * Returns true when the questionnaire's last submission plus DAYS_IN_WEEK days lies in the
     * past. It also returns true when there is no questionnaire entry, or when every matching
     * entry has a date that cannot be parsed, because the loop then ends without returning.
     */
    private boolean isQuestionnaireOutOfTime() {
        for (TaskStatus task : mLastSubmittedList) {
            if (task.getTaskId().equals(TaskId.QUESTIONNAIRE.toString())) {
                Calendar calendar = ALSUtilities.parseDateFormat("MMM dd, yyyy HH:mm:ss aa",
                        task.getLastSubmittedDate(), Locale.ENGLISH);
                if (calendar != null) {
                    // For example, a submission on the 1st plus DAYS_IN_WEEK days gives a
                    // deadline, and any current time after that deadline counts as overdue.
                    calendar.add(Calendar.DAY_OF_MONTH, DAYS_IN_WEEK);
                    return Calendar.getInstance().after(calendar);
                }
            }
        }

        return true;
    }

    private void openQuestionnaire(boolean needToForce) {
        Intent intent = new Intent(this.getApplicationContext(), QuestionnaireActivity.class);
        // The "out_of_time" extra carries a View visibility constant: INVISIBLE when the
        // questionnaire is forced, VISIBLE when the user opened it by choice.
        intent.putExtra("out_of_time", needToForce ? View.INVISIBLE : View.VISIBLE);
        intent.putExtra("VISIBLE_QUESTIONS", mVisibleQuestionsStatusArray);
        startALSActivityForResult(intent, TASK_RESULT);
    }

    /**
     * Enables the shadow on the bottom-most visible row of each section, and hides a whole section
     * when it has no visible rows, so both headers stay in step with the rows.
     */
    private void setLastItemsShadowsStatus() {
        View lastItem = findLastVisibleActiveItem();
        if (lastItem != null) {
            lastItem.findViewById(R.id.LAT_shadow).setEnabled(true);
            mActiveTasksLayout.setVisibility(View.VISIBLE);
        } else {
            mActiveTasksLayout.setVisibility(View.GONE);
        }

        lastItem = findLastVisibleArchivedItem();
        if (lastItem != null) {
            lastItem.findViewById(R.id.LAT_shadow).setEnabled(true);
            mArchivedTasksLayout.setVisibility(View.VISIBLE);
        } else {
            mArchivedTasksLayout.setVisibility(View.GONE);
        }
    }

    private View findLastVisibleActiveItem() {
        TaskId[] tasks = TaskId.values();
        View lastItem = null;
        int number = 0;
        // Walks the enum backwards, so the first visible row met is the one with the highest
        // ordinal, which is the last row shown. The counter keeps running to count all visible
        // rows, and the questionnaire is left out of both the count and the search.
        for (int i = tasks.length - 1; i >= 0; i--) {
            if (tasks[i] == TaskId.QUESTIONNAIRE) {
                continue;
            }

            Integer viewId = tasks[i].mActiveId;
            if (viewId != null) {
                View view = findViewById(viewId);
                int visibility = view.getVisibility();
                if (visibility == View.VISIBLE) {
                    // Only the first match is kept; later matches sit higher in the list and only
                    // add to the count.
                    if (lastItem == null) {
                        lastItem = view;
                    }
                    number++;
                }
            }
        }

        // The count is written as a side effect of the search. For example, three visible task
        // rows produce the tasks string formatted with 3.
        mActiveTasksNumber.setText(ALSUtilities.fromHtml(getString(R.string.tasks, number)));

        return lastItem;
    }

    private View findLastVisibleArchivedItem() {
        TaskId[] tasks = TaskId.values();
        View lastItem = null;
        int number = 0;
        // Works the same way as the active search, but has no questionnaire exclusion, because
        // every archived row counts.
        for (int i = tasks.length - 1; i >= 0; i--) {
            Integer viewId = tasks[i].mArchivedId;
            if (viewId != null) {
                View view = findViewById(viewId);
                int visibility = view.getVisibility();
                if (visibility == View.VISIBLE) {
                    if (lastItem == null) {
                        lastItem = view;
                    }
                    number++;
                }
            }
        }

        mArchivedTasksNumber.setText(ALSUtilities.fromHtml(getString(R.string.archived_tasks, number)));

        return lastItem;
    }

    private void fillActiveView(View view) {
        ImageView icon = (ImageView) view.findViewById(R.id.LAC_icon);
        TextView title = (TextView) view.findViewById(R.id.LAC_title);
        ImageView done = (ImageView) view.findViewById(R.id.LAC_done);

        // The done mark starts hidden and is shown only when a submission date marks the row as
        // recent.
        done.setVisibility(View.INVISIBLE);

        // The icon and title are chosen by the row's view id; an id not listed here leaves the row
        // as the layout defines it.
        switch (view.getId()) {
            case R.id.AM_questionnaire:
                icon.setImageResource(R.drawable.ic_questionnaire);
                title.setText(R.string.questionnaire);
                break;
            case R.id.AM_tapping:
                icon.setImageResource(R.drawable.ic_finger_right);
                title.setText(R.string.finger_movement);
                break;
            case R.id.AM_arm_lift:
                icon.setImageResource(R.drawable.ic_arm_lift);
                title.setText(R.string.arm_lift);
                break;
            case R.id.AM_mobility:
                icon.setImageResource(R.drawable.ic_walking);
                title.setText(R.string.mobility);
                break;
            case R.id.AM_speech:
                icon.setImageResource(R.drawable.ic_speaking);
                title.setText(R.string.speech);
                break;
            case R.id.AM_breathing:
                icon.setImageResource(R.drawable.ic_breathing);
                title.setText(R.string.breathing);
                break;
            case R.id.AM_drawings:
                icon.setImageResource(R.drawable.ic_drawing);
                title.setText(R.string.fine_motor_skills);
                break;
            default:
                break;
        }
    }

    private void fillArchivedView(View view) {
        ImageView icon = (ImageView) view.findViewById(R.id.LAT_icon);
        TextView title = (TextView) view.findViewById(R.id.LAT_title);

        // Archived rows use the archived variants of the icons, keyed by the archived view ids.
        switch (view.getId()) {
            case R.id.AM_arch_tapping:
                icon.setImageResource(R.drawable.ic_finger_right_archived);
                title.setText(R.string.finger_movement);
                break;
            case R.id.AM_arch_arm_lift:
                icon.setImageResource(R.drawable.ic_arm_lift_archived);
                title.setText(R.string.arm_lift);
                break;
            case R.id.AM_arch_mobility:
                icon.setImageResource(R.drawable.ic_walking_archived);
                title.setText(R.string.mobility);
                break;
            case R.id.AM_arch_speech:
                icon.setImageResource(R.drawable.ic_speaking_archived);
                title.setText(R.string.speech);
                break;
            case R.id.AM_arch_breathing:
                icon.setImageResource(R.drawable.ic_breathing_archived);
                title.setText(R.string.breathing);
                break;
            case R.id.AM_arch_drawings:
                icon.setImageResource(R.drawable.ic_drawing_archived);
                title.setText(R.string.fine_motor_skills);
                break;
            default:
                break;
        }
    }

    private void setItemsTasksSight() {
        for (TaskStatus task : mTaskVisibilityList) {
            // valueOf throws on a task id that has no matching enum constant, so every id in the
            // visibility list must name a TaskId.
            TaskId id = TaskId.valueOf(task.getTaskId());
            if (id.mActiveId != null) {
                // getActiveVisibility is passed straight to setVisibility, so it must already hold
                // a View visibility constant.
                int visibility = task.getActiveVisibility();
                View activeItem = findViewById(id.mActiveId);
                activeItem.setVisibility(visibility);
            }
            if (id.mArchivedId != null) {
                setNeededSightToArchivedTaskView(task, id);
            }
        }
    }

    private void setItemsTasksTimes() {
        // The cutoff is the current moment minus DAYS_IN_WEEK days; a row counts as recent when
        // its last submission is later than this cutoff.
        Calendar weekAgo = Calendar.getInstance();
        weekAgo.add(Calendar.DAY_OF_MONTH, -DAYS_IN_WEEK);

        for (TaskStatus taskStatus : mLastSubmittedList) {
            // Null entries are tolerated here, unlike in the other loops over this list.
            if (taskStatus == null) {
                continue;
            }
            TaskId id = TaskId.valueOf(taskStatus.getTaskId());
            if (id.mActiveId != null) {
                setNeededSightToActiveTaskView(weekAgo, taskStatus, id);
            }
            if (id.mArchivedId != null) {
                // Archived visibility is also taken from the submission entries, so an entry in
                // this list can override the visibility list for archived rows.
                setNeededSightToArchivedTaskView(taskStatus, id);
            }
        }
    }

    private void setNeededSightToArchivedTaskView(TaskStatus task, TaskId id) {
        int visibility = task.getArchivedVisibility();
        View archivedItem = findViewById(id.mArchivedId);
        archivedItem.setVisibility(visibility);
    }

    private void setNeededSightToActiveTaskView(Calendar sinceCalendar,
                                                TaskStatus taskStatus, TaskId id) {
        View view = findViewById(id.mActiveId);
        // Only visible active rows get a date, so hidden tasks are not restyled.
        if (view.getVisibility() == View.VISIBLE) {
            Calendar toCalendar = ALSUtilities.parseDateFormat("MMM dd, yyyy HH:mm:ss aa",
                    taskStatus.getLastSubmittedDate(), Locale.ENGLISH);
            // A date that cannot be parsed leaves the row unchanged. For example, with the cutoff
            // at the 1st and a submission on the 3rd, sinceCalendar.before(toCalendar) is true and
            // the row is expanded.
            if (toCalendar != null) {
                boolean needToExpand = sinceCalendar.before(toCalendar);
                setUpdatedItemSight(view, ALSUtilities.getFormattedDate(toCalendar, mDateFormat), needToExpand);
            }
        }
    }

    /**
     * Shows one row's recent or stale state: selection on the row and title, the done mark's
     * visibility, and the date text, which takes the opposite selection state so it is styled
     * differently in each case.
     */
    private void setUpdatedItemSight(View item, String time, boolean needToExpand) {
        TextView title = (TextView) item.findViewById(R.id.LAC_title);

        item.setSelected(needToExpand);
        title.setSelected(needToExpand);

        ImageView done = (ImageView) item.findViewById(R.id.LAC_done);
        done.setVisibility(ALSUtilities.getVisibility(needToExpand));

        TextView date = (TextView) item.findViewById(R.id.LAC_date);
        date.setText(time);
        date.setSelected(!needToExpand);
    }

    private void setListeners() {
        // The questionnaire row's click listener is set through a helper, while the rows from the
        // enum are set directly in the loop below.
        ALSUtilities.setOnClickListener(this, this
                , R.id.AM_questionnaire
        );

        TaskId[] tasks = TaskId.values();
        for (TaskId task : tasks) {
            if (task.mActiveId != null) {
                findViewById(task.mActiveId).setOnClickListener(this);
            }
            if (task.mArchivedId != null) {
                View archivedItem = findViewById(task.mArchivedId);
                View restore = archivedItem.findViewById(R.id.LAT_restore);
                // The restore button carries its TaskId under a tag key, so one shared onClick can
                // tell which archived task to bring back.
                restore.setTag(R.integer.task_id_tag, task);
                restore.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press first; the activity only closes once the drawer is
        // shut.
        if (closeDrawerIfIsOpen()) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.AM_questionnaire:
                // Opening the questionnaire by choice is not forced, unlike the opening reached
                // from the dialog's send button.
                openQuestionnaire(false);
                break;
            case R.id.AM_tapping:
                handleTaskClick(TaskId.TAPPING_TEST, TappingLobbyActivity.class, R.string.tapping_lobby,
                        R.array.tutorial_finger, R.raw.finger_1, R.raw.finger_2);
                break;
            case R.id.AM_arm_lift:
                handleTaskClick(TaskId.ARMLIFT_TEST, ArmLiftLobbyActivity.class, R.string.arm_lift_lobby,
                        R.array.tutorial_arms_lift, R.raw.arm_lift_1, R.raw.arm_lift_2, R.raw.arm_lift_3);
                break;
            case R.id.AM_mobility:
                handleTaskClick(TaskId.STEP_TEST, MobilityLobbyActivity.class, R.string.mobility,
                        R.array.tutorial_mobility, R.raw.mobility_1, R.raw.mobility_2, R.raw.mobility_3);
                break;
            case R.id.AM_speech:
                handleTaskClick(TaskId.SPEECH_TEST, SpeechActivity.class, R.string.speech,
                        R.array.tutorial_speech, R.raw.recording_1, R.raw.speech_2, R.raw.speech_3);
                break;
            case R.id.AM_breathing:
                handleTaskClick(TaskId.BREATH_TEST, BreathingActivity.class, R.string.breathing,
                        R.array.tutorial_breathing, R.raw.recording_1, R.raw.breathing_2, R.raw.breathing_3);
                break;
            case R.id.AM_drawings:
                handleTaskClick(TaskId.WRITING_TEST, DrawingActivity.class, R.string.fine_motor_skills,
                        R.array.tutorial_fine_motor_skills, R.raw.fine_motor_skills_1, R.raw.fine_motor_skills_2);
                break;
            case R.id.LAT_restore:
                // Restoring only changes the views on screen: the active row is shown, the
                // archived row is hidden, and the counts and shadows are recomputed to match.
                TaskId id = (TaskId) view.getTag(R.integer.task_id_tag);
                findViewById(id.mActiveId).setVisibility(View.VISIBLE);
                findViewById(id.mArchivedId).setVisibility(View.GONE);
                setLastItemsShadowsStatus();
                break;
            case R.id.DITC_send:
                mFeedbackDialog.dismiss();
                openQuestionnaire(true);
                break;
            case R.id.DS_close:
                mFeedbackDialog.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * A true boolean preference keyed by the task name opens the task screen directly for a task
     * result; otherwise the tutorial opens first, with its title, description array and video
     * resources.
     */
    private void handleTaskClick(TaskId taskId, Class<? extends BaseActivity> toOpenClass,
                                 int activityTitleResId, int descriptionList, int... videoIds) {
        if (ALSPreferencesManager.getInstance(this)
                .getBooleanSharedPreference(taskId.toString(), false)) {
            startALSActivityForResult(new Intent(this, toOpenClass), TASK_RESULT);
        } else {
            openTutorial(taskId, activityTitleResId, false, descriptionList, videoIds);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored entirely.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TASK_RESULT:
                    // A task result can carry a submission, a new visibility list and a question
                    // array, and each is read separately.
                    handleResult(data);
                    setReceivedQuestionsArray(data);
                    break;
                case TUTORIAL_RESULT:
                    if (data != null && data.hasExtra("TASK_ID")) {
                        TaskId id = (TaskId) data.getSerializableExtra("TASK_ID");
                        TaskStatus status = new TaskStatus();
                        // A placeholder entry holding only the task id is appended, and then
                        // clicking the active row again sends the flow back through
                        // handleTaskClick.
                        status.setTaskId(id.toString());
                        if (mLastSubmittedList != null) {
                            mLastSubmittedList.add(status);
                        }
                        findViewById(id.mActiveId).performClick();
                    }
                    break;
            }
        }
    }

    private void handleResult(Intent data) {
        if (data != null) {
            // A result flagged as cancelled still updates visibility below, but it does not record
            // a submission.
            if (data.hasExtra("TASK_ID") && !data.getBooleanExtra("TASK_CANCELLED", false)) {
                TaskId id = (TaskId) data.getSerializableExtra("TASK_ID");
                addSubmittedTask(id);
            }

            // A new visibility list replaces the old one, and the shadows are recomputed even when
            // the new list is null.
            if (data.hasExtra("tasks visibility")) {
                mTaskVisibilityList = data.getParcelableArrayListExtra("tasks visibility");
                if (mTaskVisibilityList != null) {
                    setItemsTasksSight();
                }
                setLastItemsShadowsStatus();
            }
        }
    }

    @NonNull
    @Override
    protected IntentFilter getIntentFilterForBroadcast() {
        IntentFilter filter = super.getIntentFilterForBroadcast();
        // Adds the remote-finish action to the filter from the base class; the reset action
        // handled below is not added here.
        filter.addAction("ACTION_FINISH_REMOTE_TASK");

        return filter;
    }

    @Override
    public void onReceived(Intent intent) {
        super.onReceived(intent);

        if (intent == null || intent.getAction() == null) {
            return;
        }

        switch (intent.getAction()) {
            case "ACTION_FINISH_REMOTE_TASK":
                // A remote finish is handled like a task result from the TASK_RESULT request.
                handleResult(intent);
                setReceivedQuestionsArray(intent);
                break;
            case "ACTION_QUESTIONNAIRE_RESET":
                // A fresh performer tracks just the DOWNLOAD_TASK_VISIBILITY action; it is reset
                // with the open-main listener before the task-info request is sent, and the
                // request answers through the inherited status and retry listeners.
                mMainMultiPerformer = new MultiPerformer<EventCode, ActionCode, String, MultiPerformer.IAsyncResult<EventCode, ActionCode, String>>(
                        new ActionCode[]{ActionCode.DOWNLOAD_TASK_VISIBILITY}) {
                    @Override
                    protected void onFirstNotSucceedFound(ActionCode code, String data) {
                    }
                };
                mMainMultiPerformer.fullReset(mOpenMainPerformerListener);
                RequestHelper.getTasksInfo("https://tasks-api.example/als/api/tasks/visibility", this,
                        mTaskStatusListener, mTryAgainErrorListener);
                break;
        }
    }

    @Override
    protected void openOrRefreshMainActivityWithTaskInfo() {
        // Show/Hide ViewItems if available.
        if (mTaskVisibilityList != null) {
            setItemsTasksSight();
        }

        // Shadows and counts are recomputed even when the visibility list is null, so the sections
        // still reflect the rows' current state.
        setLastItemsShadowsStatus();

        // Show when tasks were last submitted.
        if (mLastSubmittedList != null) {
            setItemsTasksTimes();
        }
    }

    private void addSubmittedTask(TaskId id) {
        // Without a last-submitted list, a finished task updates nothing, and neither the row nor
        // the thank-you dialog changes.
        if (mLastSubmittedList == null) {
            return;
        }

        TaskStatus status = null;
        // The existing entry for the task is reused so that the list keeps a single entry per
        // task; a new entry is created only when none matches.
        for (TaskStatus task : mLastSubmittedList) {
            if (task.getTaskId().equals(id.toString())) {
                status = task;
                break;
            }
        }

        if (status == null) {
            status = new TaskStatus();
            mLastSubmittedList.add(status);
            status.setTaskId(id.toString());
        }

        status.setVisibility(Visibility.SHOW.toString());
        Calendar calendar = Calendar.getInstance();
        // The stored date uses the same pattern that the parse calls read, so later overdue and
        // recent checks can read it back.
        status.setLastSubmittedDate(ALSUtilities.getFormattedDate(calendar, "MMM dd, yyyy HH:mm:ss aa"));

        // The row is marked recent straight away, without waiting for a refresh.
        setUpdatedItemSight(findViewById(id.mActiveId),
                ALSUtilities.getFormattedDate(calendar, mDateFormat), true);

        // The thank-you dialog only appears when every visible task has been submitted within the
        // last 2 days, which needs the visibility list.
        if (mTaskVisibilityList != null && areAllTasksUpdated()) {
            dismissFeedbackDialog();
            mFeedbackDialog = new UniversalFeedbackDialog(this)
                    .setLayoutResource(R.layout.dialog_submitted)
                    .changeSrc(R.id.DS_image, R.drawable.ic_confetti_ball)
                    .changeText(R.id.DS_title, R.string.all_submitted)
                    .changeText(R.id.DS_action, R.string.thank_you_all_submitted)
                    .setOnClickListener(this, R.id.DS_close);
            mFeedbackDialog.show();
        }
    }

    /**
     * Returns true only when every visible task in the visibility list with a known id and an
     * active view has a submission entry. An entry whose date parses to a time before the cutoff
     * fails the check, while an entry whose date cannot be parsed still passes. For example, a
     * visible task with no entry at all makes the result false.
     */
    private boolean areAllTasksUpdated() {
        Calendar sinceCalendar = Calendar.getInstance();
        sinceCalendar.add(Calendar.DAY_OF_MONTH, -DAYS_TO_CHECK_IF_ALL_TASKS_JUST_SUBMITTED);

        boolean isAllTasksUpdated = true;

        for (TaskStatus taskVisibility : mTaskVisibilityList) {
            if (taskVisibility != null && taskVisibility.getActiveVisibility() == View.VISIBLE) {
                try {
                    // Unknown ids and tasks without an active row are skipped, so they never block
                    // the thank-you dialog.
                    TaskId id = TaskId.valueOf(taskVisibility.getTaskId());
                    if (id.mActiveId == null) {
                        continue;
                    }
                } catch (IllegalArgumentException ignored) {
                    continue;
                }

                boolean isUpdated = false;
                for (TaskStatus lastSubmitted : mLastSubmittedList) {
                    if (taskVisibility.getTaskId().equals(lastSubmitted.getTaskId())) {
                        Calendar toCalendar = ALSUtilities.parseDateFormat("MMM dd, yyyy HH:mm:ss aa",
                                lastSubmitted.getLastSubmittedDate(), Locale.ENGLISH);
                        // The first matching entry decides the task's result; later entries with
                        // the same id are never looked at.
                        if (toCalendar != null && sinceCalendar.after(toCalendar)) {
                            break;
                        }

                        isUpdated = true;
                        break;
                    }
                }

                if (!isUpdated) {
                    isAllTasksUpdated = false;
                    break;
                }
            }
        }

        return isAllTasksUpdated;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (compoundButton.getId() == R.id.DITC_not_show) {
            // A ticked box stops the dialog, and unticking it shows the dialog again.
            mPrefsManager.putBooleanSharedPreference("show questionnaire dialog", !isChecked);
        }
    }
}
