/*
 * Shows a question's first answer list as checkbox rows in a RecyclerView through
 * GenericRecyclerAdapter, with one comments row after the answers. The fragment acts as the
 * adapter's handler: it supplies the items, picks a view type by position, creates holders and
 * binds rows. Checking a box stores the answer, enables the next button, and tells the adapter
 * which ordinal is selected before redrawing all rows. The view, adapter and comments layout are
 * built once, on the first onCreateView.
 */
package com.jaldazo.healthcare.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.jaldazo.healthcare.R;
import com.jaldazo.healthcare.ui.adapter.GenericRecyclerAdapter;
import com.jaldazo.healthcare.utils.questions.IAnswer;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * This fragment contains one Question and related answers placed in {@link RecyclerView}.
 * Layout file: {@link R.layout#fragment_questionnaire}
 */
public class QuestionRecyclerViewFragment extends QuestionnaireAbstractFragment implements GenericRecyclerAdapter.IRecyclerPickerHandler<IAnswer, QuestionRecyclerViewFragment.AnswerHolder>, CompoundButton.OnCheckedChangeListener {
    private static final int ANSWER_ITEM_TYPE = 0;
    private static final int COMMENTS_ITEM_TYPE = 1;
    private RecyclerView mAnswersRecyclerView;

    protected GenericRecyclerAdapter<IAnswer, AnswerHolder> mAdapter;

    /**
     * Sentinel item for the comments row; its ordinal equals the answer count, so with 4 answers
     * it is ordinal 4, the position just after the last answer.
     */
    protected final IAnswer COMMENTS_ITEM = new IAnswer() {
        @Override
        public int ordinal() {
            return mQuestion.getAnswersList(0).length;
        }

        @Override
        public int getDescription() {
            return R.string.empty;
        }

        @Override
        public int getTitle() {
            return R.string.empty;
        }
    };

    /**
     * Null until the user checks a box.
     */
    private IAnswer mAnswer;

    public IAnswer getAnswer() {
        return mAnswer;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Built only on the first call; later calls return the cached view along with its adapter
        // and comments text.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_questionnaire, null);
            recyclerFragmentInit(inflater);
            commonQuestionnaireFragmentInit(inflater);
        }
        return mRootView;
    }

    protected final void recyclerFragmentInit(@NonNull LayoutInflater inflater) {
        // Must run first: the adapter is attached to the RecyclerView found there.
        initRecyclerFragment(inflater);
        setRecyclerFragmentInitialState();
    }

    private void initRecyclerFragment(LayoutInflater inflater) {
        mAnswersRecyclerView = (RecyclerView) mRootView.findViewById(R.id.LQL_list);

        // Inflated without a parent, so it gets no layout params from its XML root; full-width,
        // wrap-content RecyclerView params are set here.
        mCommentsLayout = inflater.inflate(R.layout.layout_comments, null);
        mCommentsLayout.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

        mCommentsView = (EditText) mCommentsLayout.findViewById(R.id.FQ_comments);
    }

    private void setRecyclerFragmentInitialState() {
        mAnswersRecyclerView.setAdapter(mAdapter = new GenericRecyclerAdapter<>(this, ANSWER_ITEM_TYPE));
        mAnswersRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    public List<IAnswer> getAllMatching(int adapterPosition, @NonNull String filter) {
        List<IAnswer> answerList = new LinkedList<>(Arrays.asList(mQuestion.getAnswersList(0)));
        answerList.add(COMMENTS_ITEM);
        return answerList;
    }

    @Override
    public int getItemViewType(int position) {
        // With 4 answers, positions 0 to 3 are answer rows and position 4 is the comments row.
        return position < mQuestion.getAnswersList(0).length ?
                ANSWER_ITEM_TYPE : COMMENTS_ITEM_TYPE;
    }

    @Override
    public AnswerHolder getNewItemView(int position, int itemType, ViewGroup parent) {
        switch (itemType) {
            case ANSWER_ITEM_TYPE:
                View view = mInflater.inflate(R.layout.item_questionnaire, null);
                view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                return new AnswerHolder(view);
            case COMMENTS_ITEM_TYPE:
                // The same comments layout instance is used as the holder, so typed comments
                // survive rebinding and only one comments row can exist.
                return new AnswerHolder(mCommentsLayout);
            default:
                return null;
        }
    }

    @Override
    public void onItemChosen(int position, IAnswer element) {

    }

    @Override
    public void fillItem(int adapterPosition, int listPosition, int viewType, @NonNull AnswerHolder holder, @NonNull IAnswer element, boolean currentlyChosen) {
        if (viewType == ANSWER_ITEM_TYPE) {
            CheckBox check = (CheckBox) holder.itemView.findViewById(R.id.IQ_check);
            check.setTag(R.integer.task_id_tag, element);
            // The listener is removed while setChecked restores the bound state, so rebinding a
            // recycled row does not fire onCheckedChanged.
            check.setOnCheckedChangeListener(null);
            check.setChecked(currentlyChosen);
            check.setOnCheckedChangeListener(this);
            check.setText(element.getTitle());

            ImageView help = (ImageView) holder.itemView.findViewById(R.id.IQ_help);
            // INVISIBLE rather than GONE keeps the help icon's space, so rows stay aligned whether
            // or not an answer has a description.
            if (element.getDescription() == R.string.empty) {
                help.setVisibility(View.INVISIBLE);
            } else {
                help.setTag(R.integer.task_id_tag, element);
                help.setOnClickListener(this);
                help.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDonePressed(int adapterPosition, IAnswer currentValue) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The row's answer comes from the tag set in fillItem, since one listener serves every
        // checkbox.
        mAnswer = (IAnswer) buttonView.getTag(R.integer.task_id_tag);
        mNext.setEnabled(true);
        mAdapter.setSelected(mAnswer.ordinal());
        mAdapter.notifyDataSetChanged();
    }

    static class AnswerHolder extends RecyclerView.ViewHolder {
        private AnswerHolder(View itemView) {
            super(itemView);
        }
    }
}
