/*
 * Five choices for who answered the questionnaire, listed by FILLED_BY; each has its own title
 * string id, while every description is the same R.string.empty id.
 */
package com.jaldazo.healthcare.utils.questions;

import com.google.gson.annotations.SerializedName;
import com.jaldazo.healthcare.R;

public enum FilledBy implements IAnswer {
    /**
     * Ordinals 0 to 4 follow this order and are what IAnswer.ordinal reports.
     */
    HIMSELF(R.string.the_patient, R.string.empty),
    MEMBER(R.string.member, R.string.empty),
    CARER(R.string.carer, R.string.empty),
    NURSE(R.string.nurse, R.string.empty),
    PHYSICIAN(R.string.physician, R.string.empty);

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

    FilledBy(int title, int description) {
        this.title = title;
        this.description = description;
    }
}
