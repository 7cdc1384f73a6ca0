/*
 * Five answer levels for DRESSING_AND_HYGIENE, each storing a title and a description string
 * resource id that the IAnswer getters return as the constructor set them.
 */
package com.jaldazo.healthcare.utils.questions;

import com.google.gson.annotations.SerializedName;
import com.jaldazo.healthcare.R;

public enum Dressing implements IAnswer {

    /**
     * NORMAL has its own title id rather than the shared R.string.normal; ordinals 0 to 4 follow
     * this order.
     */
    NORMAL(R.string.dressing_normal, R.string.dressing_normal_desc),
    SUB_NORMAL(R.string.dressing_sub_normal, R.string.dressing_sub_normal_desc),
    MIDDLE(R.string.dressing_middle, R.string.dressing_middle_desc),
    BAD(R.string.dressing_bad, R.string.dressing_bad_desc),
    LOSS(R.string.dressing_loss, R.string.dressing_loss_desc);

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

    Dressing(int title, int description) {
        this.title = title;
        this.description = description;
    }
}
