/*
 * Adds a get/set value of InfoHolder type T to a BaseFragment whose video view is a
 * CustomVideoView.
 */
package com.jaldazo.healthcare.ui.fragment;

import com.jaldazo.healthcare.interfaces.InfoHolder;
import com.jaldazo.healthcare.utils.view.CustomVideoView;

abstract class MotionTaskFragment<T extends InfoHolder> extends BaseFragment<CustomVideoView> {
    protected T mType;

    public T getType() {
        return mType;
    }

    public final void setType(T type) {
        this.mType = type;
    }
}
