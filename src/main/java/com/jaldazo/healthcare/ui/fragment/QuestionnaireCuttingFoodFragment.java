/*
 * Questionnaire page whose answer list depends on a gastrostomy toggle. Clicking the switcher
 * flips its selected state, swaps the two status labels and rebuilds the adapter from one of two
 * answer sets of mQuestion, with the comments item appended. The comment text sent on is prefixed
 * with a marker for the current toggle state.
 */
package com.jaldazo.healthcare.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldazo.healthcare.R;
import com.jaldazo.healthcare.utils.ALSUtilities;
import com.jaldazo.healthcare.utils.questions.Gastrostomy;
import com.jaldazo.healthcare.utils.questions.IAnswer;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class QuestionnaireCuttingFoodFragment extends QuestionRecyclerViewFragment {

	private ImageView mGastroSwitcher;
	private TextView mGastro;
	private TextView mNoGastro;
	private boolean isGastrostomy;

	@Nullable
	@Override
	public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
		// The view is built once and reused. Within that, the switcher views are bound first and
		// recyclerFragmentInit runs before setCuttingFoodInitialState, which refreshes mAdapter.
		// The shared questionnaire setup runs last.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_questionnaire_gastro, null);
			init();
			ALSUtilities.setOnClickListener(this, mGastroSwitcher);
			recyclerFragmentInit(inflater);
			setCuttingFoodInitialState();
			commonQuestionnaireFragmentInit(inflater);
		}
		return mRootView;
	}

	private void init() {
		mGastroSwitcher = (ImageView) mRootView.findViewById(R.id.FQ_gastrostomy_switcher);
		mGastro = (TextView) mRootView.findViewById(R.id.FQ_gastro);
		mNoGastro = (TextView) mRootView.findViewById(R.id.FQ_no_gastro);
	}

	private void setCuttingFoodInitialState() {
		setGastrostomy(false);
	}

	/**
	 * Both labels keep their layout space because the hidden one is INVISIBLE rather than GONE.
	 * The list is rebuilt with position 0 and an empty filter, which getAllMatching ignores
	 * anyway.
	 */
	private void setGastrostomy(boolean gastrostomy) {
		isGastrostomy = gastrostomy;
		mGastroSwitcher.setSelected(gastrostomy);
		mGastro.setVisibility(gastrostomy ? View.VISIBLE : View.INVISIBLE);
		mNoGastro.setVisibility(gastrostomy ? View.INVISIBLE : View.VISIBLE);
		mAdapter.setItemsList(getAllMatching(0, ""));
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public List<IAnswer> getAllMatching(int adapterPosition, @NonNull String filter) {
		// Index 1 selects the gastrostomy answer set and 0 the other; the position and filter are
		// ignored. The list is copied into a LinkedList because the fixed-size Arrays.asList view
		// cannot take the added comments item.
		List<IAnswer> allAnswers = new LinkedList<>(Arrays.asList(mQuestion.getAnswersList(isGastrostomy ? 1 : 0)));
		allAnswers.add(COMMENTS_ITEM);
		return allAnswers;
	}

	/**
	 * Prepends WITH_GASTROSTOMY or WITHOUT_GASTROSTOMY to the typed comment, according to the
	 * toggle state at the time of the call.
	 */
	@Override
	public String getComment() {
		return (isGastrostomy ? Gastrostomy.WITH_GASTROSTOMY : Gastrostomy.WITHOUT_GASTROSTOMY) +
				super.getComment();
	}

	/**
	 * The base class handles Next and help clicks first. For the switcher, its current selected
	 * state is inverted: an unselected switcher becomes true and loads answer set 1.
	 */
	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (view.getId() == R.id.FQ_gastrostomy_switcher) {
			boolean isSelected = !view.isSelected();
			setGastrostomy(isSelected);
		}
	}

}
