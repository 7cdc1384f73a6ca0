/*
 * Shows a searchable single-choice list whose items, row views and callbacks all come from an
 * IPickerHandler given at construction. The constructor fetches the unfiltered items, and
 * setTitleActionAndSelectedValue supplies the title and button text and pre-selects an item; it
 * must run before onCreate. Clicking a row selects it, shows it in a preview view above the list,
 * tells the handler, and refetches the items with the current search text. Typing in the search
 * field refetches through getAllMatching, and Done (or the keyboard's done action) passes the
 * selection to onDonePressed before dismissing.
 */
package com.jaldazo.healthcare.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldazo.healthcare.R;
import com.jaldazo.healthcare.ui.adapter.GenericItemsAdapter;
import com.jaldazo.healthcare.utils.ALSUtilities;

import java.util.List;

public class GenericPickerDialog<T> extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener, TextWatcher {

    private TextView mTitleView;
    private EditText mSearch;
    private ListView mListView;
    private Button mOk, mCancel;

    private View mSelectedItemView;

    private GenericItemsAdapter.IPickerHandler<T, View> mChosenListener;
    private List<T> mItemsToChoose;
    private int mTopicId;
    private int mTitleId;
    private int mActionId;
    private T mSelectedItem;
    private GenericItemsAdapter<T> mAdapter;

    // When set, changes of the search text are ignored
    private boolean isSystemChange = false;

    /**
     * Items are matched on toString. If several match, the last one wins, and if none match the
     * earlier selection stays in place. Returns this so it can be chained after the constructor.
     */
    public GenericPickerDialog<T> setTitleActionAndSelectedValue(int titleId, int actionId, String selected) {
        mTitleId = titleId;
        mActionId = actionId;

        for (int i = 0; i < mItemsToChoose.size(); i++) {
            if (mItemsToChoose.get(i).toString().equals(selected))
                mSelectedItem = mItemsToChoose.get(i);
        }

        return this;
    }

    public GenericPickerDialog(@NonNull Activity context, int topicId, GenericItemsAdapter.IPickerHandler<T, View> pickerHandler) {
        super(context);

        mChosenListener = pickerHandler;
        mTopicId = topicId;
        mItemsToChoose = pickerHandler.getAllMatching(topicId, "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_picker);
        init();
        setInitialState();
        setListeners();
    }

    private void init() {
        mTitleView = (TextView) findViewById(R.id.DP_title);
        mListView = (ListView) findViewById(R.id.DP_list);
        mSelectedItemView = findViewById(R.id.DP_selected_item);
        mOk = (Button) findViewById(R.id.DP_done);
        mCancel = (Button) findViewById(R.id.DP_cancel);
        mSearch = (EditText) findViewById(R.id.DP_search);

        // The adapter fetches its own unfiltered list from the handler; it only shares
        // mItemsToChoose after a later setItemsList call.
        mAdapter = new GenericItemsAdapter<>(mChosenListener, mTopicId);
        mAdapter.setSelected(mSelectedItem);
    }

    private void setInitialState() {
        setSelectedItemAhead();

        mTitleView.setText(mTitleId);
        mOk.setText(mActionId);

        mListView.setAdapter(mAdapter);
    }

    /**
     * Fills a view, displaying what is currently selected from the list below.
     * And, by the way, checks it's visibility, if no value is selected, the view is invisible.
     */
    private void setSelectedItemAhead() {
        // The preview reuses the adapter's fillItem. Because the item passed is the selected
        // object itself, the handler receives isSelected as true.
        mSelectedItemView.setVisibility(mSelectedItem != null ? View.VISIBLE : View.GONE);
        if (mSelectedItem != null)
            mAdapter.fillItem(0, mSelectedItemView, mSelectedItem);
    }

    private void setListeners() {
        mListView.setOnItemClickListener(this);
        ALSUtilities.setOnClickListener(this, mOk, mCancel);
        mSearch.addTextChangedListener(this);
        ALSUtilities.setOnEditorActionListener(mOnEditorActionListener, mSearch);
        mSearch.setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    /**
     * Dismisses the dialog only if it is currently showing.
     */
    @Override
    public void dismiss() {
        if (isShowing())
            super.dismiss();
    }

    /**
     * When one of the list items is clicked, it becomes the selected item and the list is refreshed.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The click position indexes the same list the adapter was last given, so the size check
        // guards against a click on a row the list no longer holds.
        if (mItemsToChoose.size() > position) {
            mSelectedItem = mItemsToChoose.get(position);
            mAdapter.setSelected(mSelectedItem);
            setSelectedItemAhead();
            mChosenListener.onItemChosen(mTopicId, mSelectedItem);

            // After pressing an item, we might have changed contents of the items. Updating information.
            mItemsToChoose = mChosenListener.getAllMatching(mTopicId, mSearch.getText().toString().trim());
            mAdapter.setItemsList(mItemsToChoose);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * "Done" passes the selected item to the handler; both buttons dismiss the dialog.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.DP_done:
                // Without a selection, Done does not notify the handler but still falls through
                // into the cancel case and dismisses.
                if (mSelectedItem != null)
                    mChosenListener.onDonePressed(mTopicId, mSelectedItem);
            case R.id.DP_cancel:
                dismiss();
        }
    }

    /**
     * Search content changed - filter otherwise, and display it.
     * isSystemChange is used exactly in here, to avoid triggering on system change.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (isSystemChange) return;// Avoid recursive change

        String text = s.toString().trim();

        // Each change replaces the whole list with the handler's matches for the trimmed text, so
        // an empty field restores the full list.
        mItemsToChoose = mChosenListener.getAllMatching(mTopicId, text);
        mAdapter.setItemsList(mItemsToChoose);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * The keyboard's done action closes the keyboard and clicks OK only if the button is enabled.
     * Returning true consumes the action, and any other action returns false so the default
     * handling applies.
     */
    private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            switch (actionId) {
                case EditorInfo.IME_ACTION_DONE:
                    ALSUtilities.closeKeyboard(getContext());
                    if (mOk.isEnabled())
                        mOk.performClick();
                    return true;
            }

            return false;
        }
    };
}
