/*
 * Base for task screens that ends a task either as cancelled or as submitted, and runs the confirm
 * dialogs in between. Subclasses supply the task type and the hooks showAgain, isStartedTaskExist,
 * isIncompleteTaskExist and sendResults. Each show method dismisses the current feedback dialog
 * before storing its new one in mFeedbackDialog, so only one of these dialogs is held at a time
 * and the listeners dismiss whatever that field holds. Back closes an open drawer first and
 * otherwise cancels. The server reply arrives in onResponse, and on OK it shows the submitted
 * dialog, whose close button returns RESULT_OK with the task id.
 */
package com.jaldazo.healthcare.ui.activity.to_extend;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.jaldazo.healthcare.R;
import com.jaldazo.healthcare.ui.TaskId;
import com.jaldazo.healthcare.ui.dialog.UniversalFeedbackDialog;

import healthcare.jaldazo.com.models.RequestInfo;
import healthcare.jaldazo.com.models.Status;
import healthcare.jaldazo.com.utils.ALSPreferencesManager;

import lorvelio.co.il.httpclient.helper_class.IResponseSuccessListener;

/**
 * The CompoundButton callback interface is declared here but its method is not defined, so each
 * concrete subclass handles the DITC_not_show checkbox that showExitChoiceDialog wires to this
 * activity.
 */
public abstract class AbstractTaskActivity extends TopGradientHomeSettingsBarActivity
        implements OnClickListener, OnCheckedChangeListener,
                   CompoundButton.OnCheckedChangeListener,
                   IResponseSuccessListener<Status<String>, RequestInfo>
{
    /**
     * Starts false and is set from the skip-cause radio group of the exit-choice dialog: true for
     * the condition-prevents choice, false for the other choice.
     */
    protected boolean     mConditionPrevents;
    protected View        mHelp;
    protected ALSPreferencesManager mPreferencesManager =
            ALSPreferencesManager.getInstance(this);
    
    /**
     * Meant for showExitTaskDialog: yes ends the activity as cancelled, while no only closes the
     * dialog and keeps the task going.
     */
    protected final OnClickListener mExitTaskOnClickListener = new OnClickListener()
    {
        
        
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.DET_yes:
                    returnCancelledTaskResult();
                    break;
                
                case R.id.DET_no:
                    mFeedbackDialog.dismiss();
                    break;
            }
        }
    };
    
    /**
     * Only the send button of the exit-choice dialog reacts; the dialog is closed first and
     * sendResults runs after it.
     */
    protected final OnClickListener mExitChoiceOnClickListener = new OnClickListener()
    {
        
        
        public void onClick(View v)
        {
            if (v.getId() == R.id.DITC_send)
            {
                mFeedbackDialog.dismiss();
                sendResults();
            }
        }
    };
    
    /**
     * Wired to the incomplete-task dialog, where DET_yes reads submit anyway and DET_no reads
     * continue task.
     */
    protected final OnClickListener mIncompleteDialogListener = new OnClickListener()
    {
        
        
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.DET_yes:
                    mFeedbackDialog.dismiss();
                    // When showAgain is true the user picks a skip cause in the exit-choice dialog
                    // before anything is sent; otherwise the results go out straight away.
                    if (showAgain())
                        showExitChoiceDialog();
                    else
                        sendResults();
                    break;
                
                case R.id.DET_no:
                    mFeedbackDialog.dismiss();
                    break;
            }
        }
    };
    
    /**
     * Any other radio group, or any other checked id, leaves mConditionPrevents unchanged.
     */
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        if(group.getId() == R.id.DITC_skip_cause)
        {
            switch (checkedId)
            {
                case R.id.DITC_other:
                    mConditionPrevents = false;
                    break;
                
                case R.id.DITC_condition_prevents:
                    mConditionPrevents = true;
                    break;
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // The drawer takes the back press first; only with the drawer already closed does back
        // cancel the task, and it does so with no confirm dialog.
        if(closeDrawerIfIsOpen())
            return;
        returnCancelledTaskResult();
    }
    
    protected abstract boolean showAgain();
    
    protected abstract boolean isStartedTaskExist();
    
    protected abstract boolean isIncompleteTaskExist();
    
    protected abstract void sendResults();
    
    /**
     * RESULT_CANCELED carries no data, so on this path the caller gets no task id.
     */
    protected void returnCancelledTaskResult()
    {
        setResult(RESULT_CANCELED);
        finish();
    }
    
    protected void returnSubmitTaskResult(Intent resultData)
    {
        // The caller reads the task type back under TASK_ID; the intent passed in must not be
        // null.
        resultData.putExtra("TASK_ID", getTaskType());
        setResult(RESULT_OK, resultData);
        finish();
    }
    
    /**
     * The caller chooses the listener, such as mExitTaskOnClickListener, and both DET buttons
     * route to it.
     */
    protected final void showExitTaskDialog(OnClickListener listener)
    {
        dismissFeedbackDialog();
        mFeedbackDialog = new UniversalFeedbackDialog(this)
                .setLayoutResource(R.layout.dialog_exit_task)
                .setOnClickListener(listener, R.id.DET_no, R.id.DET_yes);
        mFeedbackDialog.show();
    }
    
    protected final void showExitChoiceDialog()
    {
        dismissFeedbackDialog();
        mFeedbackDialog = new UniversalFeedbackDialog(this).setLayoutResource(R.layout.dialog_exit_task_with_choice)
                                                           .setOnClickListener(mExitChoiceOnClickListener,
                                                                   R.id.DITC_send)
                                                           .setRadioOnCheckedChangeListener(this,
                                                                   R.id.DITC_skip_cause)
                                                           .setCompoundOnCheckedChangeListener(this,
                                                                   R.id.DITC_not_show);
        mFeedbackDialog.show();
    }
    
    /**
     * Reuses the exit-task layout with its image and all four texts replaced, and wires it to
     * mIncompleteDialogListener.
     */
    protected final void showIncompleteTaskDialog()
    {
        dismissFeedbackDialog();
        mFeedbackDialog = new UniversalFeedbackDialog(this).setLayoutResource(R.layout.dialog_exit_task)
                                                           .changeSrc(R.id.DET_image, R.drawable.ic_exclamation)
                                                           .changeText(R.id.DET_title, R.string.incomplete_task)
                                                           .changeText(R.id.DET_content, R.string.what_would_you_like_to_do)
                                                           .changeText(R.id.DET_no, R.string.continue_task)
                                                           .changeText(R.id.DET_yes, R.string.submit_anyway)
                                                           .setOnClickListener(mIncompleteDialogListener,
                                                                   R.id.DET_no, R.id.DET_yes);
        mFeedbackDialog.show();
    }
    
    /**
     * Close dismisses the dialog and finishes with RESULT_OK and an otherwise empty intent, which
     * returnSubmitTaskResult fills with the task id.
     */
    protected final OnClickListener mSubmittedDialogClickListener = new OnClickListener()
    {
        
        
        public void onClick(View v)
        {
            if (v.getId() == R.id.DS_close)
            {
                mFeedbackDialog.dismiss();
                Intent returningIntent = new Intent();
                returnSubmitTaskResult(returningIntent);
            }
        }
    };
    
    /**
     * The action line shows the task type's name resource, so getTaskType must not return null
     * when this runs.
     */
    protected final void showSubmittedDialog(OnClickListener listener)
    {
        dismissFeedbackDialog();
        mFeedbackDialog = new UniversalFeedbackDialog(this)
                .setLayoutResource(R.layout.dialog_submitted)
                .changeText(R.id.DS_title, R.string.done)
                .changeText(R.id.DS_action, getTaskType().getNameResource())
                .setOnClickListener(listener, R.id.DS_close);
        mFeedbackDialog.show();
    }
    
    /**
     * The listener gets DET_no labelled reset and start again and DET_yes labelled keep it; what
     * each button does is left to the caller.
     */
    protected final void showCompletedPartDialog(OnClickListener listener)
    {
        dismissFeedbackDialog();
        mFeedbackDialog =
                new UniversalFeedbackDialog(this)
                        .setLayoutResource(R.layout.dialog_exit_task)
                        .changeSrc(R.id.DET_image, R.drawable.ic_exclamation)
                        .changeText(R.id.DET_title, R.string.completed_part)
                        .changeText(R.id.DET_content, R.string.already_completed)
                        .changeText(R.id.DET_no, R.string.reset_start_again)
                        .changeText(R.id.DET_yes, R.string.keep_it)
                        .setOnClickListener(listener, R.id.DET_no, R.id.DET_yes);
        mFeedbackDialog.show();
    }
    
    protected abstract TaskId getTaskType();
    
    /**
     * The progress dialog is dismissed for every reply, and a null model or null status stops
     * there. OK replaces any open feedback dialog with the submitted one, ERROR hands over to
     * mTryAgainErrorListener with no error object, and any other status does nothing more.
     */
    public void onResponse(RequestInfo response, Status<String> model)
    {
        dismissProgressDialog();
        if (model != null)
        {
            if (model.getStatus() == null)
                return;
            switch (model.getStatus())
            {
                case "OK":
                    if (mFeedbackDialog != null)
                        mFeedbackDialog.dismiss();
                    showSubmittedDialog(mSubmittedDialogClickListener);
                    break;
                
                case "ERROR":
                    mTryAgainErrorListener.onErrorResponse(response, null);
                    break;
            }
        }
    }
}
