/*
 * Five answer levels for SPEECH, the question whose getId is 0; each constant keeps a title and a
 * description string resource id returned through IAnswer.
 */
package com.jaldazo.healthcare.utils.questions;

import com.google.gson.annotations.SerializedName;
import com.jaldazo.healthcare.R;

public enum Speech implements IAnswer {

    /**
     * Ordinals run from 0 (NORMAL) to 4 (LOSS) in this order, and values() returns them the same
     * way.
     */
    NORMAL(R.string.speech_normal, R.string.speech_the_same_as_before),
    SUB_NORMAL(R.string.speech_detectable_disturbance, R.string.speech_some_alteration),
    MIDDLE(R.string.speech_intelligible, R.string.speech_have_to_repeat),
    BAD(R.string.speech_combined, R.string.speech_need_gestures),
    LOSS(R.string.speech_loss, R.string.speech_impossible);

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


    Speech(int title, int description) {
        this.title = title;
        this.description = description;
    }
}
