/*
 * Five answer levels for the DYSPNEA question; each constant keeps a title and a description
 * string resource id, which the IAnswer getters return unchanged.
 */
package com.jaldazo.healthcare.utils.questions;

import com.google.gson.annotations.SerializedName;
import com.jaldazo.healthcare.R;

public enum Dispnea implements IAnswer {

    /**
     * The NORMAL title is R.string.none, shared with Orthopnea and Respiratory; ordinals 0 to 4
     * follow this order.
     */
    NORMAL(R.string.none, R.string.dispnea_normal_desc),
    SUB_NORMAL(R.string.dispnea_sub_normal, R.string.dispnea_sub_normal_desc),
    MIDDLE(R.string.dispnea_middle, R.string.dispnea_middle_desc),
    BAD(R.string.dispnea_bad, R.string.dispnea_bad_desc),
    LOSS(R.string.dispnea_loss, R.string.dispnea_loss_desc);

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

    Dispnea(int title, int description) {
        this.title = title;
        this.description = description;
    }
}
