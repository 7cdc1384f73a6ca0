/*
 * Holds one walking sample: a count sent under the key time, plus three axis values stored as
 * longs. It has no setters, so its fields keep their defaults unless they are filled reflectively.
 */
package healthcare.jaldazo.com.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WalkingItem {

    @Expose
    @SerializedName("time")
    private int stepCount;
    @Expose
    @SerializedName("xAxis")
    private long xAxis;
    @Expose
    @SerializedName("yAxis")
    private long yAxis;
    @Expose
    @SerializedName("zAxis")
    private long zAxis;
}
