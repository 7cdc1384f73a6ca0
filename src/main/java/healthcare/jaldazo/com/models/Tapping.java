/*
 * Sums up one tapping exercise as a name, a count and a list of TappingItem timings, sent as
 * tappingName, tappingCount and tappingDurations.
 */
package healthcare.jaldazo.com.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Tapping {

    @Expose
    @SerializedName("tappingName")
    private String tappingName;

    /**
     * times is not derived from tappingList. It is set on its own, so the two can disagree.
     */
    @Expose
    @SerializedName("tappingCount")
    private int times;

    /**
     * Starts as an empty list so callers can append to it directly. getTappingList returns this
     * same list object, so changes made through it show up here.
     */
    @Expose
    @SerializedName("tappingDurations")
    private ArrayList<TappingItem> tappingList = new ArrayList<>();

    public String getTappingName() {
        return tappingName;
    }

    public void setTappingName(String tappingName) {
        this.tappingName = tappingName;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public ArrayList<TappingItem> getTappingList() {
        return tappingList;
    }

    public void setTappingList(ArrayList<TappingItem> tappingList) {
        this.tappingList = tappingList;
    }
}
