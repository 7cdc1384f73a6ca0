/*
 * Describes one arm lift within a set: its index, its duration and an accuracy value. Duration and
 * accuracy are kept as strings, exactly as the caller formatted them.
 */
package healthcare.jaldazo.com.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ArmLiftItem {
    @Expose
    @SerializedName("alindex")
    private int alindex;
    @Expose
    @SerializedName("duration")
    private String duration;
    @Expose
    @SerializedName("calculatedAccuracy")
    private String calculatedAccuracy;

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setAlindex(int alindex) {
        this.alindex = alindex;
    }

    public void setCalculatedAccuracy(String calculatedAccuracy) {
        this.calculatedAccuracy = calculatedAccuracy;
    }
}
