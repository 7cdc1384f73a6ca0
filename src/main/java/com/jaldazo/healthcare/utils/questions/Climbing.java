/*
 * Five answer levels for the stair-climbing question, listed by Questions.CLIMBING_STAIRS through
 * values(); each constant pairs a title and a description string resource id that the IAnswer
 * getters return unchanged.
 */
package com.jaldazo.healthcare.utils.questions;

import com.google.gson.annotations.SerializedName;
import com.jaldazo.healthcare.R;

public enum Climbing implements IAnswer {

    /**
     * Ordinals 0 to 4 follow this order from NORMAL to LOSS and are exposed through IAnswer.
     */
    NORMAL(R.string.normal, R.string.climbing_normal_desc),
    SUB_NORMAL(R.string.climbing_sub_normal, R.string.climbing_sub_normal_desc),
    MIDDLE(R.string.climbing_middle, R.string.climbing_middle_desc),
    BAD(R.string.climbing_bad, R.string.climbing_bad_desc),
    LOSS(R.string.climbing_loss, R.string.climbing_loss_desc);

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

    Climbing(int title, int description) {
        this.title = title;
        this.description = description;
    }
}
