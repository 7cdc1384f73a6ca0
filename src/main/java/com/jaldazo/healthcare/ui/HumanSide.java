/*
 * Enumerates the two body sides for limb tasks. Each constant carries its task layout id plus
 * mutable per-side progress: a just-completed flag, a done count, a refusal count persisted under
 * keyPrefix plus ordinal, and the LimbSensorsData result. Because enum constants are singletons,
 * this state is shared by every user of RIGHT and LEFT until InfoHolder.Helper.reset clears it.
 */
package com.jaldazo.healthcare.ui;

import com.jaldazo.healthcare.R;
import com.jaldazo.healthcare.interfaces.InfoHolder;

import healthcare.jaldazo.com.models.LimbSensorsData;
import healthcare.jaldazo.com.utils.ALSPreferencesManager;

public enum HumanSide implements InfoHolder {
    RIGHT(R.id.ATL_right),
    LEFT(R.id.ATL_left);

    private int refusedTimes = 0;
    private int taskLayoutId;
    private boolean isJustCompleted;
    private int doneTimes;
    private LimbSensorsData mResult;
    /**
     * These string arrays are indexed by ordinal, index 0 for RIGHT and 1 for LEFT, so the
     * constant order must match their order.
     */
    public static final int[] ARM_LIFT_DESCRIPTION = {R.string.arm_lift_task_right, R.string.arm_lift_task_left};
    public static final int[] MOBILITY_DESCRIPTION = {R.string.mobility_task_right, R.string.mobility_task_left};

    public static final int[] HOLD_IN_HAND = {R.string.hold_in_hand_right, R.string.hold_in_hand_left};
    public static final int[] PLACE_IN_POCKET = {R.string.place_in_pocket_right, R.string.place_in_pocket_left};


    @Override
    public InfoHolder[] getAllMembers() {
        return values();
    }

    HumanSide(int taskLayoutId) {
        this.taskLayoutId = taskLayoutId;
    }

    public int getTaskLayoutId() {
        return taskLayoutId;
    }

    @Override
    public boolean isJustCompleted() {
        return isJustCompleted;
    }

    @Override
    public void setJustCompleted(boolean justCompleted) {
        isJustCompleted = justCompleted;
    }

    @Override
    public void incrementRefusedTimes(ALSPreferencesManager manager, String keyPrefix) {
        this.refusedTimes++;
        // Persists the new count at once, so with prefix "armLift_" the count for RIGHT is stored
        // under "armLift_0".
        manager.putIntSharedPreference(keyPrefix + ordinal(), refusedTimes);
    }

    @Override
    public void setRefusedTimes(int refusedTimes, ALSPreferencesManager manager, String keyPrefix) {
        this.refusedTimes = refusedTimes;
        manager.putIntSharedPreference(keyPrefix + ordinal(), this.refusedTimes);
    }

    @Override
    public boolean isNotRefusedTwice() {
        // True for zero or one refusals; the second refusal makes it false.
        return this.refusedTimes <= 1;
    }

    public int getDoneTimes() {
        return doneTimes;
    }

    @Override
    public boolean isStarted() {
        // A side counts as started once at least one attempt is recorded.
        return doneTimes> 0;
    }

    @Override
    public void setDoneTimes(int doneTimes) {
        this.doneTimes = doneTimes;
    }

    public void setResult(LimbSensorsData result) {
        mResult = result;
    }

    public LimbSensorsData getResult() {
        return mResult;
    }

    public String getSideName() {
        String name = this.toString();
        // Turns the constant name into title case, so RIGHT becomes "Right".
        return name.charAt(0) + name.substring(1).toLowerCase();
    }
}
