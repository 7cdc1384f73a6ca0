/*
 * Pairs a step count with a list of WalkingItem samples. The count is set separately and is never
 * computed from the list.
 */
package healthcare.jaldazo.com.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WalkingResult {
    @Expose
    @SerializedName("stepCount")
    private int stepCount;
    @Expose
    @SerializedName("axes")
    private List<WalkingItem> axes;

    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
    }

    public void setAxes(List<WalkingItem> axes) {
        this.axes = axes;
    }
}
