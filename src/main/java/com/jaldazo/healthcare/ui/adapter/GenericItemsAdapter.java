package com.jaldazo.healthcare.ui.adapter;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter for a ListView whose rows are created and filled by an IPickerHandler. The topic id is
 * passed back on every callback, so one handler can serve several lists and tell them apart.
 */
public class GenericItemsAdapter<T> extends BaseAdapter {

    /**
     * A separate interface for handling only the selection of an item.
     *
     * @param <T>
     */
    public interface IItemsHandler<T> {
        /**
         * Perform an appropriate operation when an item is selected.
         * That can be selection, performing an operation etc.
         */
        void onItemChosen(int id, T itemChosen);
    }

    /**
     * Interface for generating new view, and filling it. Built on "BaseAdapter" model,
     * so it is necessary for user to handle view recycling and filling it for a specific position.
     *
     * @param <T>
     * @param <H>
     */
    public interface IItemsFiller<T, H> {
        /**
         * Create a new view of one specific item.
         */
        @NonNull
        H getNewItemView(int id, int horizontalPosition, ViewGroup parent);

        /**
         * Fill the provided view with item we need.
         *
         * @param verticalPosition The index of the view.
         * @param horizontalPosition If we have more than one item in view,
         *                           then this is an index in a row.
         */
        void fillItem(int id, int verticalPosition, int horizontalPosition, @NonNull H view, T item, boolean isSelected);

        /**
         * Get a list of items to be shown in the adapter.
         *
         * @param filter On what filter to fetch the items
         */
        List<T> getAllMatching(int id, @NonNull String filter);
    }

    public interface IPickerHandler<T, H> extends IItemsFiller<T, H>, IItemsHandler<T> {

        /**
         * Called when "Done" is pressed while an item is selected.
         */
        void onDonePressed(int id, @NonNull T selected);
    }

    /**
     * Passed as the horizontal position. This adapter shows one item per row, so it is always 0.
     */
    private static final int ITEM_TYPE = 0;

    private List<T> mItemsToChoose;
    private IPickerHandler<T, View> mChosenListener;
    private int mTopicId;
    private T mSelectedItem;

    /**
     * A constructor for generic adapter.
     *
     * @param fillerAndSelectionListener An interface for generating filling views, and choosing what
     *                                   is to be done when an item is pressed.
     * @param topicId                    A way of identifying which topic is being manipulated.
     */
    public GenericItemsAdapter(IPickerHandler<T, View> fillerAndSelectionListener, int topicId) {
        mChosenListener = fillerAndSelectionListener;
        // Starts with the handler's list for an empty filter. setItemsList later replaces it.
        mItemsToChoose = mChosenListener.getAllMatching(topicId, "");
        mTopicId = topicId;
    }

    /**
     * Replaces the list without refreshing the view, so the caller must call notifyDataSetChanged
     * afterwards. A null list makes getCount throw.
     */
    public void setItemsList(List<T> items) {
        mItemsToChoose = items;
    }

    public void setSelected(T selected) {
        mSelectedItem = selected;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        return mItemsToChoose.size();
    }

    /**
     * Gets a view, if available, otherwise gets a new view, and fills it.
     */
    @SuppressLint("ResourceType")
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A new row is inflated only when the ListView offers no recycled view. The row is
        // refilled in every case, so fillItem must reset every attribute it may set.
        if (view == null) {
            view = mChosenListener.getNewItemView(mTopicId, ITEM_TYPE, parent);
        }

        fillItem(position, view, mItemsToChoose.get(position));

        return view;
    }

    /**
     * Fill an item with content.
     */
    public void fillItem(int position, View view, T object) {
        // Selection is matched by identity, not equals. setSelected must get the same instance
        // that the current list holds, or no row is highlighted.
        mChosenListener.fillItem(mTopicId, position, ITEM_TYPE, view, object, mSelectedItem != null && object == mSelectedItem);
    }
}
