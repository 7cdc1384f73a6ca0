/*
 * Five answer levels that CUTTING_FOOD_WITH_GASTROSTOMY passes as its second answer set, so
 * getAnswersList(1) returns them; each constant holds a title and a description string id returned
 * through IAnswer.
 */
package com.jaldazo.healthcare.utils.questions;

import com.google.gson.annotations.SerializedName;
import com.jaldazo.healthcare.R;

public enum CuttingFoodWithGastrostomy implements IAnswer {

    /**
     * The descriptions and the NORMAL title match CuttingFoodWithoutGastrostomy; only the other
     * four titles differ.
     */
    NORMAL(R.string.normal, R.string.cutting_normal_desc),
    SUB_NORMAL(R.string.cutting_sub_normal_gastrostomy, R.string.cutting_sub_normal_desc),
    MIDDLE(R.string.cutting_middle_gastrostomy, R.string.cutting_middle_desc),
    BAD(R.string.cutting_bad_gastrostomy, R.string.cutting_bad_desc),
    LOSS(R.string.cutting_loss_gastrostomy, R.string.cutting_loss_desc);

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

    CuttingFoodWithGastrostomy(int title, int description) {
        this.title = title;
        this.description = description;
    }
}
