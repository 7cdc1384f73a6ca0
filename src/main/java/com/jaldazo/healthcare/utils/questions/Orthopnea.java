/*
 * Five answer levels for ORTHOPNEA, each pairing a title with a description string resource id
 * exposed through IAnswer; Questions takes them in declaration order via values().
 */
package com.jaldazo.healthcare.utils.questions;

import com.google.gson.annotations.SerializedName;
import com.jaldazo.healthcare.R;

public enum Orthopnea implements IAnswer {

    /**
     * NORMAL reuses the shared R.string.none title; ordinals run from 0 for NORMAL to 4 for LOSS.
     */
    NORMAL(R.string.none, R.string.orthopnea_normal_desc),
    SUB_NORMAL(R.string.orthopnea_sub_normal, R.string.orthopnea_sub_normal_desc),
    MIDDLE(R.string.orthopnea_middle, R.string.orthopnea_middle_desc),
    BAD(R.string.orthopnea_bad, R.string.orthopnea_bad_desc),
    LOSS(R.string.orthopnea_loss, R.string.orthopnea_loss_desc);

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


    Orthopnea(int title, int description) {
        this.title = title;
        this.description = description;
    }
}
