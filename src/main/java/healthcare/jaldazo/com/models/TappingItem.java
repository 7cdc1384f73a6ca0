/*
 * Records one tap as three long values: an index and two durations. Field names differ from their
 * JSON keys: tappingTimesInterval is sent as tapOffDuration, tappingTimeFingerDown as
 * tapOnDuration, and tappingTimesid as ind.
 */
package healthcare.jaldazo.com.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TappingItem {

    /**
     * The units are whatever the caller supplies, and nothing here converts them.
     */
    @Expose
    @SerializedName("tapOffDuration")
    private long tappingTimesInterval;

    @Expose
    @SerializedName("tapOnDuration")
    private long tappingTimeFingerDown;

    @Expose
    @SerializedName("ind")
    private long tappingTimesid;

    public long getTappingTimesInterval() {
        return tappingTimesInterval;
    }

    public void setTappingTimesInterval(long tappingTimesInterval) {
        this.tappingTimesInterval = tappingTimesInterval;
    }

    public long getTappingTimeFingerDown() {
        return tappingTimeFingerDown;
    }

    public void setTappingTimeFingerDown(long tappingTimeFingerDown) {
        this.tappingTimeFingerDown = tappingTimeFingerDown;
    }

    public long getTappingTimesid() {
        return tappingTimesid;
    }

    public void setTappingTimesid(long tappingTimesid) {
        this.tappingTimesid = tappingTimesid;
    }
}
