package healthcare.jaldazo.com.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * model class to represent request body
 * that carries the model of the sending device
 */
public class DeviceData {
    @Expose
    @SerializedName("deviceModel")
    private String deviceModel;

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }
}
