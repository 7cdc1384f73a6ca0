/*
 * Five answer levels for the SALIVATION question; each constant stores a title and a description
 * string resource id, which the IAnswer getters return without change.
 */
package com.jaldazo.healthcare.utils.questions;

import com.google.gson.annotations.SerializedName;
import com.jaldazo.healthcare.R;

public enum Salivation implements IAnswer {

    /**
     * Every title and description id here belongs to this enum alone; ordinals 0 to 4 follow this
     * order.
     */
    NORMAL(R.string.saliva_normal, R.string.saliva_the_same_as_before),
    SUB_NORMAL(R.string.saliva_definite, R.string.saliva_increase),
    MIDDLE(R.string.saliva_moderately, R.string.saliva_slightly),
    BAD(R.string.saliva_excess, R.string.saliva_significant),
    LOSS(R.string.saliva_drooling, R.string.saliva_a_lot);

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

    Salivation(int title, int description) {
        this.title = title;
        this.description = description;
    }
}
