/*
 * Five answer levels for RESPIRATORY_INSUFFICIENCY, each holding a title and a description string
 * resource id that getTitle and getDescription return through IAnswer.
 */
package com.jaldazo.healthcare.utils.questions;

import com.google.gson.annotations.SerializedName;
import com.jaldazo.healthcare.R;

public enum Respiratory implements IAnswer {

    /**
     * values() yields these in this order, so NORMAL has ordinal 0 and LOSS has ordinal 4; the
     * NORMAL title is R.string.none.
     */
    NORMAL(R.string.none, R.string.respiratory_normal_desc),
    SUB_NORMAL(R.string.respiratory_sub_normal, R.string.respiratory_sub_normal_desc),
    MIDDLE(R.string.respiratory_middle, R.string.respiratory_middle_desc),
    BAD(R.string.respiratory_bad, R.string.respiratory_bad_desc),
    LOSS(R.string.respiratory_loss, R.string.respiratory_loss_desc);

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

    Respiratory(int title, int description) {
        this.title = title;
        this.description = description;
    }
}
