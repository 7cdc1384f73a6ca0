package healthcare.jaldazo.com.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * model represents body of request
 * of sending sensors data
 */
public class TappingData extends DeviceData {

    /**
     * Null until setTappingResults is called. Until then, default Gson output omits the key.
     */
    @Expose
    @SerializedName("tappingResults")
    private List<Tapping> tappingResults;

    public void setTappingResults(List<Tapping> tappingResults) {
        this.tappingResults = tappingResults;
    }

}
