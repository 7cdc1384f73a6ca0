/*
 * Groups the arm lift items recorded for one hand under a count that is set separately. Nothing
 * here ties count to the size of results, so callers must keep the two consistent.
 */
package healthcare.jaldazo.com.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ArmLiftResult {
    @Expose
    @SerializedName("ArmLiftsCount")
    private int count;
    @Expose
    @SerializedName("hand")
    private String hand;
    @Expose
    @SerializedName("results")
    private List<ArmLiftItem> results;

    public void setCount(int count) {
        this.count = count;
    }

    public void setHand(String hand) {
        this.hand = hand;
    }

    public void setResults(List<ArmLiftItem> results) {
        this.results = results;
    }
}
