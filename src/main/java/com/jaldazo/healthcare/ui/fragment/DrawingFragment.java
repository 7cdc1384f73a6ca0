/*
 * Hosts a form-drawing view in a fragment and answers IDrawableForm queries by delegating to it.
 * The root view is inflated once and reused on later onCreateView calls. The segments provider and
 * drawing listener are held in fields, so they can be set before or after the view exists.
 */
package com.jaldazo.healthcare.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaldazo.healthcare.R;
import com.jaldazo.healthcare.utils.auto_creating.AutoFormsCreatingView;
import com.jaldazo.healthcare.utils.auto_creating.IDrawableForm;
import com.jaldazo.healthcare.utils.auto_creating.IDrawingListener;
import com.jaldazo.healthcare.utils.auto_creating.ISegmentsProvider;

public class DrawingFragment extends BaseFragment implements IDrawableForm {

    private AutoFormsCreatingView mFormCreator;

    private View mRootView;

    private boolean isAlreadyUsed;

    private IDrawingListener mDrawingFragmentListener;

    private ISegmentsProvider mFormProvider;

    public void setDrawingFragmentListener(IDrawingListener drawingFragmentListener) {
        mDrawingFragmentListener = drawingFragmentListener;
    }

    /**
     * Before the view exists, the provider is only stored and is applied later in setInitialState;
     * afterwards it is pushed to the view at once.
     */
    public void setFormProvider(ISegmentsProvider formProvider) {
        this.mFormProvider = formProvider;
        if (mFormCreator != null) {
            mFormCreator.setSegmentsProvider(mFormProvider);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // True on every onCreateView after the first; the cached view keeps its provider, so the
        // provider is not set again.
        isAlreadyUsed = mRootView != null;

        if (!isAlreadyUsed) {
            mRootView = inflater.inflate(R.layout.fragment_drawing, null);
        }

        init();
        setInitialState();
        setListeners();
        return mRootView;
    }

    private void init() {
        mFormCreator = (AutoFormsCreatingView) mRootView.findViewById(R.id.DF_form_creator);
    }

    private void setInitialState() {
        if (!isAlreadyUsed) {
            mFormCreator.setSegmentsProvider(mFormProvider);
        }
    }

    /**
     * Runs on every onCreateView, so a listener set after the first creation reaches the view on
     * the next one.
     */
    private void setListeners() {
        mFormCreator.setDrawingListener(mDrawingFragmentListener);
    }

    /**
     * Assumes onCreateView has run: mFormCreator is used without a null check here and in
     * getTotalDuration.
     */
    @Override
    public String getFormName() {
        return mFormCreator.getFormName().toLowerCase();
    }

    @Override
    public Bitmap getBitmap() {
        if (mFormCreator == null) {
            return null;
        }
        return mFormCreator.getBitmap();
    }

    @Override
    public long getTotalDuration() {
        return mFormCreator.getTotalDuration();
    }

    @Override
    public int getCurrentPercent() {
        return mFormCreator != null ? mFormCreator.getCurrentPercent() : 0;
    }
}
