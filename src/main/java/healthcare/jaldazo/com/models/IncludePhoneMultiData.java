/*
 * Generic request body that adds a phone number and arm and foot labels to the DeviceData fields,
 * and carries a payload of any type T under the key data.
 */
package healthcare.jaldazo.com.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * model that represents request body
 * For bulk responses.
 */
public class IncludePhoneMultiData<T> extends DeviceData {

    @Expose
    @SerializedName("phone")
    private String phoneNumber;

    @Expose
    @SerializedName("arm")
    private String arm;

    @Expose
    @SerializedName("foot")
    private String foot;

    /**
     * Holds whatever object was passed to setData, and is sent as null until that call is made.
     */
    @Expose
    @SerializedName("data")
    private T data;

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setArm(String arm) {
        this.arm = arm;
    }

    public void setFoot(String foot) {
        this.foot = foot;
    }

    public void setData(T data) {
        this.data = data;
    }
}
