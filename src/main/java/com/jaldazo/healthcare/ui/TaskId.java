/*
 * Lists the app's tasks, each optionally tied to an active view id, an archived view id and a name
 * string resource.
 */
package com.jaldazo.healthcare.ui;

import com.jaldazo.healthcare.R;

public enum TaskId {
    SMS_TEST,
    QUESTIONNAIRE(R.id.AM_questionnaire, null, R.string.questionnaire_completed),
    CALL_TEST,
    WRITING_TEST(R.id.AM_drawings, R.id.AM_arch_drawings, R.string.drawings),
    TAPPING_TEST(R.id.AM_tapping, R.id.AM_arch_tapping, R.string.tapping_tests),
    SPEECH_TEST(R.id.AM_speech, R.id.AM_arch_speech,R.string.speech_tests),
    BREATH_TEST(R.id.AM_breathing, R.id.AM_arch_breathing,R.string.breathing_tests),
    ARMLIFT_TEST(R.id.AM_arm_lift, R.id.AM_arch_arm_lift,R.string.arm_lift_tests),
    STEP_TEST(R.id.AM_mobility, R.id.AM_arch_mobility,R.string.step_tests);

    private final Integer friendlyNameRes;
    public final Integer mActiveId;
    public final Integer mArchivedId;

    /**
     * Tasks without views get null ids and name resource 0, so callers must null-check mActiveId
     * and mArchivedId before unboxing them; QUESTIONNAIRE also has a null archived id.
     */
    TaskId() {
        this(null,null,0);
    }

    TaskId(Integer activeId, Integer archivedId, Integer nameResource) {
        this.mActiveId = activeId;
        this.mArchivedId = archivedId;
        this.friendlyNameRes = nameResource;
    }

    public int getNameResource() {
        return friendlyNameRes;
    }


}
