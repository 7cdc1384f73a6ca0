/*
 * Base class for a questionnaire page that shows one question, a Next/Done button and a comments
 * field. A subclass inflates mRootView and assigns mQuestion and mCommentsView, then calls
 * commonQuestionnaireFragmentInit to bind the views, set the initial state and attach listeners.
 * The init steps dereference all three fields, so they have to be set before that call. onClick
 * routes the Next button to IQuestionListener, either onNextPressed or sendResults on the last
 * question. It also opens and closes a help dialog built from an IAnswer stored in the clicked
 * view's tag.
 */
package com.jaldazo.healthcare.ui.fragment;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldazo.healthcare.R;
import com.jaldazo.healthcare.ui.dialog.UniversalFeedbackDialog;
import com.jaldazo.healthcare.utils.ALSUtilities;
import com.jaldazo.healthcare.utils.questions.IAnswer;
import com.jaldazo.healthcare.utils.questions.Questions;

public abstract class QuestionnaireAbstractFragment extends BaseFragment implements View.OnClickListener {

	protected Button mNext;
	protected TextView mQuestionTextView;
	protected View mCommentsLayout;
	protected EditText mCommentsView;
	protected LayoutInflater mInflater;
	protected View mRootView;
	protected Questions mQuestion;
	protected UniversalFeedbackDialog mFeedbackDialog;

	/**
	 * Question numbers are zero-based: a question is the last one when currentQuestionNumber
	 * equals totalQuestions - 1, so with 5 questions the one numbered 4 is last.
	 */
	public final void setQuestionsNumber(int totalQuestions, int currentQuestionNumber) {
		mTotalQuestionsNumber = totalQuestions;
		mOrdinalQuestionNumber = currentQuestionNumber;
	}

	public Questions getQuestion() {
		return mQuestion;
	}

	public void setQuestion(Questions questions) {
		this.mQuestion = questions;
	}

	private int mTotalQuestionsNumber;
	private int mOrdinalQuestionNumber;
	protected IQuestionListener mQuestionListener;
	/**
	 * Acts only on the keyboard's Done action. It hides the keyboard and clicks Next if that
	 * button is enabled, then returns true to consume the action. Other actions return false so
	 * the default editor handling still runs.
	 */
	protected final TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
			if (actionId != EditorInfo.IME_ACTION_DONE) {
				return false;
			}
			ALSUtilities.closeKeyboard(getContext());
			if (mNext.isEnabled()) {
				mNext.performClick();
			}
			return true;
		}

	};

	public void setQuestionListener(IQuestionListener questionListener) {
		this.mQuestionListener = questionListener;
	}

	/**
	 * Order matters: init binds mQuestionTextView and mNext, setInitialState writes to them, and
	 * setListeners attaches the click and editor listeners last.
	 */
	protected final void commonQuestionnaireFragmentInit(@NonNull final LayoutInflater inflater) {
		init(inflater);
		setInitialState();
		setListeners();
	}

	private void init(final LayoutInflater inflater) {
		mQuestionTextView = (TextView) mRootView.findViewById(R.id.FQ_question);
		mNext = (Button) mRootView.findViewById(R.id.FQ_next);
		mInflater = inflater;
	}

	/**
	 * Next starts disabled, so the Done key in the comments field will not advance until the
	 * button is enabled, because the editor listener checks isEnabled first.
	 */
	private void setInitialState() {
		mQuestionTextView.setText(mQuestion.description);
		mNext.setEnabled(false);
		setNextButtonState();
	}

	/**
	 * Marks the button selected and labels it "done" on the last question, otherwise "next". Any
	 * exception, for example from an unbound button, is printed and swallowed.
	 */
	public final void setNextButtonState() {
		boolean isLastQuestion = mOrdinalQuestionNumber == mTotalQuestionsNumber - 1;

		try {
			mNext.setSelected(isLastQuestion);
			mNext.setText(isLastQuestion ? R.string.done : R.string.next);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The comments field offers a single Done key, and its raw input type is plain text, so
	 * pressing Done goes through mOnEditorActionListener.
	 */
	private void setListeners() {
		ALSUtilities.setOnClickListener(this, mNext);
		mCommentsView.setImeOptions(EditorInfo.IME_ACTION_DONE);
		mCommentsView.setRawInputType(InputType.TYPE_CLASS_TEXT);
		ALSUtilities.setOnEditorActionListener(mOnEditorActionListener, mCommentsView);
	}

	/**
	 * This fragment is the click listener for the Next button, for help views whose id is IQ_help,
	 * and for the close button of the feedback dialog it builds.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {

			case R.id.FQ_next:
				if (mOrdinalQuestionNumber == mTotalQuestionsNumber - 1) {
					mQuestionListener.sendResults();

				} else {
					mQuestionListener.onNextPressed();
				}
				break;

			// The help view must carry an IAnswer under the task_id_tag key. Any dialog already
			// showing is dismissed first, so only one is open at a time. Nothing happens when the
			// fragment is detached.
			case R.id.IQ_help: {
				FragmentActivity activity = getActivity();
				if (activity != null) {
					IAnswer answer = (IAnswer) view.getTag(R.integer.task_id_tag);
					if (mFeedbackDialog != null && mFeedbackDialog.isShowing()) {
						mFeedbackDialog.dismiss();
					}
					mFeedbackDialog = new UniversalFeedbackDialog(activity)
							.setLayoutResource(R.layout.dialog_submitted)
							.setOnClickListener(this, R.id.DS_close)
							.changeSrc(R.id.DS_image, R.drawable.ic_detective)
							.changeText(R.id.DS_title, answer.getTitle())
							.changeText(R.id.DS_action, answer.getDescription())
							.changeText(R.id.DS_close, R.string.close);
					mFeedbackDialog.show();
				}
				break;
			}

			// Only reachable from the dialog built in the IQ_help case, so mFeedbackDialog is set
			// by then.
			case R.id.DS_close:
				mFeedbackDialog.dismiss();
				break;

		}
	}

	public String getComment() {
		return mCommentsView.getText().toString();
	}

	/**
	 * Empty hook that subclasses may override to receive touch events passed to them.
	 */
	public void onTouchDispatched(MotionEvent ev) {

	}

	/**
	 * Implemented by the host screen: onNextPressed advances to the next question, and sendResults
	 * is called instead on the last one.
	 */
	public interface IQuestionListener {

		void onNextPressed();

		void sendResults();

	}

}
