/*
 * Five answer levels passed first to CUTTING_FOOD_WITH_GASTROSTOMY, so getAnswersList(0) returns
 * them; each stores a title and a description string id for the IAnswer getters.
 */
package com.jaldazo.healthcare.utils.questions;

import com.google.gson.annotations.SerializedName;
import com.jaldazo.healthcare.R;

public enum CuttingFoodWithoutGastrostomy implements IAnswer {

    /**
     * Ordinals run 0 to 4 in this order and line up with the same levels in
     * CuttingFoodWithGastrostomy.
     */
    NORMAL(R.string.normal, R.string.cutting_normal_desc),
    SUB_NORMAL(R.string.cutting_sub_normal, R.string.cutting_sub_normal_desc),
    MIDDLE(R.string.cutting_middle, R.string.cutting_middle_desc),
    BAD(R.string.cutting_bad, R.string.cutting_bad_desc),
    LOSS(R.string.cutting_loss, R.string.cutting_loss_desc);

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

    CuttingFoodWithoutGastrostomy(int title, int description) {
        this.title = title;
        this.description = description;
    }
}
