/*
 * Five answer levels for the HANDWRITING question; the constructor stores a title and a
 * description string resource id per constant, and the IAnswer getters hand them back unchanged.
 */
package com.jaldazo.healthcare.utils.questions;

import com.google.gson.annotations.SerializedName;
import com.jaldazo.healthcare.R;

public enum Handwriting implements IAnswer {

    /**
     * Declared from NORMAL to LOSS, giving ordinals 0 to 4; reordering changes what ordinal()
     * reports.
     */
    NORMAL(R.string.normal, R.string.handwriting_as_before),
    SUB_NORMAL(R.string.handwriting_sub_normal, R.string.handwriting_subnormal_desc),
    MIDDLE(R.string.handwriting_middle, R.string.handwriting_middlw_desc),
    BAD(R.string.handwriting_bad, R.string.handwriting_bad_desc),
    LOSS(R.string.handwriting_loss, R.string.handwriting_loss_desc);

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

    Handwriting(int title, int description) {
        this.title = title;
        this.description = description;
    }
}
