/*
 * Five answer levels for SWALLOWING; the constructor records a title and a description string
 * resource id per constant, and the IAnswer getters return them as stored.
 */
package com.jaldazo.healthcare.utils.questions;

import com.google.gson.annotations.SerializedName;
import com.jaldazo.healthcare.R;

public enum Swallowing implements IAnswer {

    /**
     * This order gives NORMAL ordinal 0 through LOSS ordinal 4, the value that IAnswer.ordinal
     * exposes.
     */
    NORMAL(R.string.swallowing_normal, R.string.swallowing_as_before),
    SUB_NORMAL(R.string.swallowing_early_problems, R.string.swallowing_occasional),
    MIDDLE(R.string.swallowing_changes, R.string.swallowing_avoid),
    BAD(R.string.swallowing_tube_feeding, R.string.swallowing_bad),
    LOSS(R.string.swallowing_loss, R.string.swallowing_loss_desc);

    @SerializedName("title")
    private int title;

    @SerializedName("description")
    private int description;


    @Override
    public int getTitle() {
        return title;
    }

    @Override
    public int getDescription() {
        return description;
    }

    Swallowing(int title, int description) {
        this.title = title;
        this.description = description;
    }
}
