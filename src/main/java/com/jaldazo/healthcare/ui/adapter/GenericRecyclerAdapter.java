package com.jaldazo.healthcare.ui.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView counterpart of GenericItemsAdapter. The view type comes from the handler, and the
 * selection is kept as a position, not an item.
 */
public class GenericRecyclerAdapter<T, H extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<H> {

    /**
     * Used to define a model for fetching data for an adapter, filling the items, and getting the
     * view type for a position.
     * @param <T>
     * @param <H>
     */
    public interface IRecyclerPickerHandler<T, H> extends GenericItemsAdapter.IPickerHandler<T, H> {
         int getItemViewType(int position);
    }

    private List<T> mItemsToChoose;
    private IRecyclerPickerHandler<T, H> mPickerHandler;
    private int mTopicId;
    /**
     * Index into the current list, or null for no selection. It stays the same when setItemsList
     * replaces the list.
     */
    private Integer mSelectedItem;

    /**
     * An adapter for generic recycler view.
     * @param pickerHandler should handle filling items, choosing, and so on.
     * @param topicId is what is used to differentiate lists between different items.
     */
    public GenericRecyclerAdapter(IRecyclerPickerHandler<T, H> pickerHandler, int topicId) {
        mPickerHandler = pickerHandler;
        mItemsToChoose = pickerHandler.getAllMatching(topicId, "");
        mTopicId = topicId;
    }

    public void setItemsList(List<T> items) {
        mItemsToChoose = items;
    }

    public void setSelected(Integer selected) {
        mSelectedItem = selected;
    }

    @Override
    public int getItemCount() {
        return mItemsToChoose.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mPickerHandler.getItemViewType(position);
    }

    @NonNull
    @Override
    public H onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type is handed to the handler in the horizontal-position argument.
        return mPickerHandler.getNewItemView(mTopicId, viewType, parent);
    }

    @Override
    public void onBindViewHolder(@NonNull H holder, int position) {
        int itemType = getItemViewType(position);

        // The same view type is passed to fillItem as the horizontal position. A row is selected
        // when its position equals the stored index.
        mPickerHandler.fillItem(mTopicId, position, itemType, holder, mItemsToChoose.get(position), mSelectedItem != null && position == mSelectedItem);
    }
}
