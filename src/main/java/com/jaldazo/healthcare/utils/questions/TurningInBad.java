/*
 * Five answer levels for TURNING_IN_BED, each storing a title and a description string resource id
 * returned through the IAnswer getters.
 */
package com.jaldazo.healthcare.utils.questions;

import com.google.gson.annotations.SerializedName;
import com.jaldazo.healthcare.R;

public enum TurningInBad implements IAnswer {

    /**
     * LOSS takes its title from R.string.helpless and NORMAL from R.string.normal; ordinals 0 to 4
     * follow this order.
     */
    NORMAL(R.string.normal, R.string.turning_normal_desc),
    SUB_NORMAL(R.string.turning_sub_normal, R.string.turning_sub_normal_desc),
    MIDDLE(R.string.turning_middle, R.string.turning_middle_desc),
    BAD(R.string.turning_bad, R.string.turning_bad_desc),
    LOSS(R.string.helpless, R.string.turning_loss_desc);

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

    TurningInBad(int title, int description) {
        this.title = title;
        this.description = description;
    }
}
