/*
 * Collects MultiSensorsSample readings into one list, which is sent under the key samples.
 */
package healthcare.jaldazo.com.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * model class to represent request body
 * For bulk responses.
 */
public class LimbSensorsData {

    @SerializedName("samples")
    @Expose
    private List<MultiSensorsSample> samples;

    /**
     * Starting with a CopyOnWriteArrayList lets addSample run while another thread iterates the
     * list.
     */
    public LimbSensorsData() {
        samples = new CopyOnWriteArrayList<>();
    }

    public List<MultiSensorsSample> getSamples() {
        return samples;
    }

    /**
     * A list passed to setSamples replaces that one, so the copy-on-write behaviour holds only if
     * the new list has it, and a null list makes addSample throw.
     */
    public void setSamples(List<MultiSensorsSample> samples) {
        this.samples = samples;
    }

    public void addSample(MultiSensorsSample multiSensorsSample) {
        samples.add(multiSensorsSample);
    }

}
