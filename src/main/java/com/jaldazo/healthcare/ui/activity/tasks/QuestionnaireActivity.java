/*
 * Walks the user through the visible questionnaire questions, one fragment per question in a pager
 * whose swiping is disabled. Fragments move forward through onNextPressed and back through the
 * back picture. Refusing to move past the last question triggers sendResults, which builds an
 * AnswersBatch from every fragment and posts it with this activity as success listener. An "OK"
 * status for the questionnaire request shows the submitted dialog. Closing that dialog refreshes
 * task and question visibility through a MultiPerformer. A broadcast reset action can grow the
 * list to every Questions value while the user is on a page.
 */
package com.jaldazo.healthcare.ui.activity.tasks;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jaldazo.healthcare.R;
import com.jaldazo.healthcare.api.RequestHelper;
import com.jaldazo.healthcare.interfaces.IFragmentPager;
import com.jaldazo.healthcare.ui.TaskId;
import com.jaldazo.healthcare.ui.activity.to_extend.BaseActivity;
import com.jaldazo.healthcare.ui.activity.to_extend.FragmentPagerTaskActivity;
import com.jaldazo.healthcare.ui.adapter.GenericFragmentsAdapter;
import com.jaldazo.healthcare.ui.dialog.UniversalFeedbackDialog;
import com.jaldazo.healthcare.ui.fragment.QuestionRecyclerViewFragment;
import com.jaldazo.healthcare.ui.fragment.QuestionnaireAbstractFragment;
import com.jaldazo.healthcare.ui.fragment.WeightFragment;
import com.jaldazo.healthcare.utils.ALSUtilities;
import com.jaldazo.healthcare.utils.MultiPerformer;
import com.jaldazo.healthcare.utils.questions.Questions;

import healthcare.jaldazo.com.models.Answer;
import healthcare.jaldazo.com.models.AnswersBatch;
import healthcare.jaldazo.com.models.RequestInfo;
import healthcare.jaldazo.com.models.Status;

import java.util.Arrays;
import java.util.List;

public class QuestionnaireActivity extends FragmentPagerTaskActivity<QuestionnaireAbstractFragment> implements QuestionnaireAbstractFragment.IQuestionListener
{
    /**
     * Shows how many questions exist, while mScore shows the 1-based position of the current one.
     */
    private TextView mTotalScore;
    private TextView mScore;

    @Override
    protected Integer getScreenTitleResId()
    {
        // Empty screen title. The bar title is set per question instead.
        return R.string.empty;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        //noinspection SimplifiableIfStatement
        switch (buttonView.getId())
        {

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // init must run before setInitialState, which reads the views and mTaskFragments that init
        // creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnaire);
        init();
        setInitialState();
        setListeners();
    }

    private void init()
    {
        mPictureBack = (CheckBox) findViewById(R.id.AQ_picture_back);
        mScore = (TextView) findViewById(R.id.AQ_score);
        mTotalScore = (TextView) findViewById(R.id.AQ_total_score);
        mViewPager = (IFragmentPager) findViewById(R.id.AQ_pager);
        // One fragment per visible question, in the same order as the visible array.
        final int passedQuestions = mVisibleQuestionsStatusArray.length;
        mTaskFragments = new QuestionnaireAbstractFragment[passedQuestions];
        mFragmentAdapter = new GenericFragmentsAdapter(getSupportFragmentManager());
        for (int i = 0; i < passedQuestions; i++)
        {
            try
            {
                // The fragment class is created reflectively, so it needs an accessible
                // no-argument constructor. If that fails, the exception is printed and the loop
                // moves on.
                mTaskFragments[i] = mVisibleQuestionsStatusArray[i].fragmentClass.newInstance();
                mTaskFragments[i].setQuestion(mVisibleQuestionsStatusArray[i]);
                // Gives each fragment the total and its own index so it can tell whether it is the
                // last one.
                mTaskFragments[i].setQuestionsNumber(passedQuestions, i);
                // The activity receives each fragment's next and question events.
                mTaskFragments[i].setQuestionListener(this);

            } catch (InstantiationException e)
            {
                e.printStackTrace();
            } catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
        }
    }

    private void setInitialState()
    {
        Intent intent = getIntent();
        // A caller can pass a visibility value under "out_of_time" to hide the back button.
        // Without the extra it stays visible.
        mBack.setVisibility(intent.getIntExtra("out_of_time", View.VISIBLE));
        mPictureBack.setVisibility(View.INVISIBLE);
        mTotalScore.setText(getString(R.string._questions_number, mTaskFragments.length));
        setScore();
        setFragmentsAdapter();
        // The title comes from the question at the current index, which is 0 on a fresh start.
        changeBarTitleTo(getString(mVisibleQuestionsStatusArray[mCurrentFragmentNumber].title));
    }

    private void setFragmentsAdapter()
    {
        mFragmentAdapter.setFragments(mTaskFragments);
        mViewPager.setAdapter(mFragmentAdapter);
        // Paging is turned off so pages change only through swipeFragment, which keeps the index,
        // title and score in step.
        mViewPager.setPagingEnabled(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Every touch is handed to the current fragment before normal dispatch.
        mTaskFragments[mCurrentFragmentNumber].onTouchDispatched(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed()
    {
        // An open drawer consumes the back press first. After that, back cancels the task only
        // while the back button is visible, and is otherwise ignored.
        if (closeDrawerIfIsOpen())
        {
            return;
        }
        if (mBack.getVisibility() == View.VISIBLE)
        {
            returnCancelledTaskResult();
        }
    }

    private void setListeners()
    {
        ALSUtilities.setOnClickListener(this, mPictureBack);
    }

    @Override
    protected boolean swipeFragment(int offset)
    {
        if (cannotSwipe(offset))
        {
            return false;
        }
        // The modulo keeps a forward move inside the array. For example, with 5 fragments, index 3
        // plus 1 gives 4.
        mCurrentFragmentNumber = (mCurrentFragmentNumber + offset) % mTaskFragments.length;
        mViewPager.setCurrentItem(mCurrentFragmentNumber, true);
        changeBarTitleTo(getString(mTaskFragments[mCurrentFragmentNumber].getQuestion().title));
        // The back picture is hidden on the first question because there is nothing before it.
        mPictureBack.setVisibility(mCurrentFragmentNumber == 0 ? View.INVISIBLE : View.VISIBLE);
        mTotalScore.setText(getString(R.string._questions_number, mTaskFragments.length));
        setScore();
        return true;
    }

    private void setScore()
    {
        // Converts to 1-based, so index 0 shows "1".
        String text = "" + (mCurrentFragmentNumber + 1);
        mScore.setText(text);
    }

    @Override
    protected boolean isStartedTaskExist()
    {
        // Both checks return false, so the parent's started and incomplete checks never block this
        // task.
        return false;
    }

    @Override
    protected boolean isIncompleteTaskExist()
    {
        return false;
    }

    @Override
    public void sendResults()
    {
        // Each fragment adds to the batch according to its question. FILLED_BY supplies the chosen
        // answer's title text, WEIGHT supplies a number, and every other question becomes an
        // Answer.
        AnswersBatch answersBatch = new AnswersBatch();
        answersBatch.setDeviceModel(ALSUtilities.getDeviceName());
        for (QuestionnaireAbstractFragment fragment : mTaskFragments)
        {
            switch (fragment.getQuestion())
            {
                case FILLED_BY:
                {
                    answersBatch.setFilledBy(getString(((QuestionRecyclerViewFragment) fragment).getAnswer().getTitle()));
                    break;
                }
                case WEIGHT:
                {
                    answersBatch.setWeight(((WeightFragment) fragment).getWeight());
                    break;
                }
                default:
                {
                    // Any question other than FILLED_BY and WEIGHT is expected to use
                    // QuestionRecyclerViewFragment, or this cast throws.
                    QuestionRecyclerViewFragment questionRecyclerViewFragment = (QuestionRecyclerViewFragment) fragment;
                    Questions question = questionRecyclerViewFragment.getQuestion();
                    Answer answer = new Answer();
                    answer.setQuestionId("" + question.getId());
                    answer.setQuestionName(question.getQuestionName());
                    answer.setRemark(questionRecyclerViewFragment.getComment());
                    // Reverses the answer's position. With 4 options in getAnswersList(0), ordinal
                    // 0 is sent as "3" and ordinal 3 as "0", so the first listed option scores
                    // highest.
                    answer.setAnswer("" + (question.getAnswersList(0).length - (1 + questionRecyclerViewFragment.getAnswer().ordinal())));
                    answersBatch.addAnswer(answer);
                }
            }
        }
        // The success callback arrives in onResponse below.
        RequestHelper.sendQuestionnaireResult(this, answersBatch, this, mTryAgainErrorListener);
    }

    @Override
    public void onResponse(RequestInfo requestInfo, Status<String> response)
    {
        // The progress dialog closes first, so a null response or status simply ends without a
        // message.
        dismissProgressDialog();
        if (response == null || response.getStatus() == null)
        {
            return;
        }
        switch (response.getStatus())
        {
            case "OK":
            {
                if (mFeedbackDialog != null)
                {
                    mFeedbackDialog.dismiss();
                }
                // The submitted dialog appears only for the questionnaire submission URL. An "OK"
                // from any other request just closes the feedback dialog.
                switch (requestInfo.getUrl())
                {
                    case "https://health-api.example/als/api/tasks/questionnaires":
                        showQuestionnaireSubmittedDialog();
                }
                break;
            }
            case "ERROR":
                // An "ERROR" status is routed into the same try-again path as a network failure,
                // with no error object.
                mTryAgainErrorListener.onErrorResponse(requestInfo, null);
                break;
        }
    }

    private void showQuestionnaireSubmittedDialog()
    {
        // Any current dialog is dismissed before mFeedbackDialog is replaced, so the old one is
        // not left showing.
        dismissFeedbackDialog();
        mFeedbackDialog = new UniversalFeedbackDialog(this)
                .setLayoutResource(R.layout.dialog_submitted)
                .changeSrc(R.id.DS_image, R.drawable.ic_questionnaire_done)
                .changeText(R.id.DS_title, R.string.done)
                .changeText(R.id.DS_action, getTaskType().getNameResource())
                .setOnClickListener(this, R.id.DS_close);
        mFeedbackDialog.show();
    }

    @Override
    protected TaskId getTaskType()
    {
        return TaskId.QUESTIONNAIRE;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.AQ_picture_back:
                swipeFragment(-1);
                break;
            case R.id.DS_close:
                // The performer tracks the two visibility downloads as separate tags.
                mMainMultiPerformer = new MultiPerformer<BaseActivity.EventCode, BaseActivity.ActionCode, String, MultiPerformer.IAsyncResult<BaseActivity.EventCode, BaseActivity.ActionCode, String>>(
                        new BaseActivity.ActionCode[]{BaseActivity.ActionCode.DOWNLOAD_TASK_VISIBILITY, BaseActivity.ActionCode.DOWNLOAD_QUESTIONS_VISIBILITY}) {
                    @Override
                    protected void onFirstNotSucceedFound(BaseActivity.ActionCode tag, String resultMessage) {

                    }
                };
                // fullReset binds the parent's listener before either request starts, so both
                // acknowledgements are counted.
                mMainMultiPerformer.fullReset(mOpenMainPerformerListener);
                RequestHelper.getTasksInfo("https://tasks-api.example/als/api/tasks/visibility", this, mTaskStatusListener, mTryAgainErrorListener);
                RequestHelper.getQuestionsVisibility(this, mQuestionnaireStatusProvider, mTryAgainErrorListener);

        }
    }

    @Override
    protected void openOrRefreshMainActivityWithTaskInfo()
    {
        // The result sent back to the caller carries the current visible questions and the task
        // visibility list.
        Intent intent = new Intent();
        intent.putExtra("VISIBLE_QUESTIONS", mVisibleQuestionsStatusArray);
        intent.putParcelableArrayListExtra("tasks visibility", mTaskVisibilityList);
        returnSubmitTaskResult(intent);
    }

    @Override
    public void onNextPressed()
    {
        // swipeFragment refuses to go forward on the last question, and that refusal is what
        // submits the answers.
        if (!swipeFragment(1))
        {
            sendResults();
        }
    }

    @Override
    public void onReceived(Intent intent)
    {
        if (intent != null && intent.getAction() != null)
        {
            switch (intent.getAction())
            {
                case "ACTION_QUESTIONNAIRE_RESET":
                {
                    resetQuestionsArray();
                    break;
                }
            }
        }
    }

    private void resetQuestionsArray()
    {
        // The new array is sized for every Questions value. Existing fragments keep their
        // positions with the new total. The previously last fragment then refreshes its next
        // button because it is no longer last. Missing questions are appended in enum order. For
        // example, 3 visible of 5 keeps indices 0 to 2 and adds the two missing questions at 3 and
        // 4.
        int sizeOfVisibles = Questions.values().length;
        QuestionnaireAbstractFragment[] newVisibleArray = new QuestionnaireAbstractFragment[sizeOfVisibles];
        int i = 0;
        for (; i< mTaskFragments.length; i++)
        {
            newVisibleArray[i] = mTaskFragments[i];
            newVisibleArray[i].setQuestionsNumber(sizeOfVisibles, i);
        }
        newVisibleArray[mTaskFragments.length-1].setNextButtonState();
        List<Questions> list = Arrays.asList(mVisibleQuestionsStatusArray);
        for (Questions q : Questions.values())
        {
            if (!list.contains(q))
            {
                try
                {
                    newVisibleArray[i] = q.fragmentClass.newInstance();
                    newVisibleArray[i].setQuestion(q);
                    newVisibleArray[i].setQuestionsNumber(sizeOfVisibles, i);
                    newVisibleArray[i].setQuestionListener(this);
                    // i grows only when a fragment was created, so a failed creation leaves no gap
                    // before the next one.
                    i++;
                } catch (InstantiationException e)
                {
                    e.printStackTrace();
                } catch (IllegalAccessException e)
                {
                    e.printStackTrace();
                }
            }
        }
        mTaskFragments = newVisibleArray;
        // Every question now counts as visible, which is also what
        // openOrRefreshMainActivityWithTaskInfo returns.
        mVisibleQuestionsStatusArray = Questions.values();
        setFragmentsAdapter();
        // Stays on the page the user was on after the adapter is replaced.
        mViewPager.setCurrentItem(mCurrentFragmentNumber, true);
        mTotalScore.setText(getString(R.string._questions_number, mTaskFragments.length));
    }

    @Override
    protected void resetFragment(QuestionnaireAbstractFragment fragment)
    {

    }

    @Override
    protected boolean showAgain()
    {
        // This task never re-offers its tutorial.
        return false;
    }
}
