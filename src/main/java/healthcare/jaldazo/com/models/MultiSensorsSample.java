/*
 * Captures one timestamped reading from an accelerometer, a gyroscope and a magnetometer, each
 * kept as a list of doubles. The setters take raw float arrays and convert them through asList, so
 * later changes to the caller's array do not reach the stored values.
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
public class MultiSensorsSample {

    /**
     * Boxed, so it stays null until setTimestamp is called.
     */
    @SerializedName("timestamp")
    @Expose
    private Long timestamp;
    /**
     * Stays null until its setter runs, and Gson's default settings then omit it.
     */
    @SerializedName("accelerometer")
    @Expose
    private List<Double> accelerometer = null;
    @SerializedName("gyroscope")
    @Expose
    private List<Double> gyroscope = null;
    @SerializedName("magnetometer")
    @Expose
    private List<Double> magnetometer = null;

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public List<Double> getAccelerometer() {
        return accelerometer;
    }

    public void setAccelerometer(float[] event) {
        accelerometer = asList(event);
    }

    public List<Double> getGyroscope() {
        return gyroscope;
    }

    public void setGyroscope(float[] event) {
        gyroscope = asList(event);
    }

    public List<Double> getMagnetometer() {
        return this.magnetometer;
    }

    public void setMagnetometer(float[] event) {
        magnetometer = asList(event);
    }

    /**
     * Widens each float to double and keeps the order, so {0.5f, 1.25f} becomes [0.5, 1.25]. An
     * empty array gives an empty list, and a null array throws NullPointerException.
     */
    private List<Double> asList(float[] event) {
        List<Double> list = new CopyOnWriteArrayList<>();
        for (float item : event) {
            list.add((double) item);
        }
        return list;
    }
}
