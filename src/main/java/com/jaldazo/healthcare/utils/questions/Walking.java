/*
 * Five answer levels for the WALKING question, each keeping a title and a description string
 * resource id that the IAnswer getters return.
 */
package com.jaldazo.healthcare.utils.questions;

import com.google.gson.annotations.SerializedName;
import com.jaldazo.healthcare.R;

public enum Walking implements IAnswer {

    /**
     * Ordinals 0 to 4 follow declaration order from NORMAL to LOSS; the NORMAL title is the shared
     * R.string.normal id.
     */
    NORMAL(R.string.normal, R.string.walking_normal_desc),
    SUB_NORMAL(R.string.walking_sub_normal, R.string.walking_sub_normal_desc),
    MIDDLE(R.string.walking_middle, R.string.walking_middle_desc),
    BAD(R.string.walking_bad, R.string.walking_bad_desc),
    LOSS(R.string.walking_loss, R.string.walking_loss_desc);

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

    Walking(int title, int description) {
        this.title = title;
        this.description = description;
    }
}
