/*
 * Defines the questionnaire as an ordered set of questions, each with title and description string
 * ids, a fragment class and one or more arrays of IAnswer constants. Callers pick an answer array
 * with getAnswersList, take a numeric id from declaration order with getId, and a name from the
 * constant with getQuestionName.
 */
package com.jaldazo.healthcare.utils.questions;

import com.google.gson.annotations.SerializedName;
import com.jaldazo.healthcare.R;
import com.jaldazo.healthcare.ui.fragment.QuestionRecyclerViewFragment;
import com.jaldazo.healthcare.ui.fragment.QuestionnaireAbstractFragment;
import com.jaldazo.healthcare.ui.fragment.QuestionnaireCuttingFoodFragment;
import com.jaldazo.healthcare.ui.fragment.WeightFragment;

public enum Questions {

    /**
     * Declaration order matters: getId counts from SPEECH, so inserting or moving a constant
     * shifts every later id.
     */
    FILLED_BY(R.string.who_answers, R.string.himself, FilledBy.values()),
    /**
     * Varargs wraps the lone empty array, giving one answer set with no answers.
     */
    WEIGHT(R.string.weight, R.string.what_weight, WeightFragment.class, new IAnswer[0]),
    SPEECH(R.string.speech, R.string.about_voice, Speech.values()),
    SALIVATION(R.string.salivation, R.string.about_saliva, Salivation.values()),
    SWALLOWING(R.string.swallowing, R.string.about_eat, Swallowing.values()),
    HANDWRITING(R.string.handwriting, R.string.about_writing, Handwriting.values()),
    /**
     * Index 0 holds the answers without gastrostomy and index 1 those with it.
     */
    CUTTING_FOOD_WITH_GASTROSTOMY(R.string.cutting_food, R.string.about_cutting, QuestionnaireCuttingFoodFragment.class, CuttingFoodWithoutGastrostomy.values(), CuttingFoodWithGastrostomy.values()),
    DRESSING_AND_HYGIENE(R.string.dressing, R.string.about_dressing, Dressing.values()),
    TURNING_IN_BED(R.string.turning_in_bad, R.string.about_turning_in_bad, TurningInBad.values()),
    WALKING(R.string.walking, R.string.about_walking, Walking.values()),
    CLIMBING_STAIRS(R.string.climbing, R.string.about_climbing, Climbing.values()),
    DYSPNEA(R.string.dyspnea, R.string.how_well_breathe, Dispnea.values()),
    ORTHOPNEA(R.string.orthopnea, R.string.about_shortness, Orthopnea.values()),
    RESPIRATORY_INSUFFICIENCY(R.string.respiratory, R.string.about_respiratory, Respiratory.values());


    @SerializedName("title")
    public final int title;

    @SerializedName("description")
    public final int description;

    @SerializedName("answers")
    private IAnswer[][] answersList;

    /**
     * Index 0 works for every question, and index 1 only for CUTTING_FOOD_WITH_GASTROSTOMY; any
     * other index throws ArrayIndexOutOfBoundsException.
     */
    public IAnswer[] getAnswersList(int gastrostomy) {
        return answersList[gastrostomy];
    }

    public final Class<? extends QuestionnaireAbstractFragment> fragmentClass;

    /**
     * Questions built with this constructor get QuestionRecyclerViewFragment as their fragment
     * class.
     */
    Questions(int title, int description, IAnswer[]... answersList) {
        this.title = title;
        this.description = description;
        this.answersList = answersList;
        fragmentClass = QuestionRecyclerViewFragment.class;
    }

    Questions(int title, int description, Class<? extends QuestionnaireAbstractFragment> fragmentClass, IAnswer[]... answersList) {
        this.title = title;
        this.description = description;
        this.answersList = answersList;
        this.fragmentClass = fragmentClass;
    }

    /**
     * Example: SPEECH gives 0, RESPIRATORY_INSUFFICIENCY gives 13 - 2 = 11, FILLED_BY gives -2 and
     * WEIGHT gives -1.
     */
    public int getId() {
        return ordinal() - SPEECH.ordinal();
    }

    public String getQuestionName() {
        String name = toString();

        // Example: CLIMBING_STAIRS becomes "Climbing_stairs"; only the first letter keeps its
        // case.
        return name.charAt(0) + name.substring(1).replace(' ', '_').toLowerCase();
    }

}
