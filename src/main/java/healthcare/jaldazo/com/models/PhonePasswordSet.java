/*
 * Request body for setting a new password with the SMS code. The caller fills it through the four
 * setters, and Gson then writes each exposed field under its serialized name. The JSON keys are
 * therefore phone, password, rePassword and token, and renaming a Java field leaves the wire
 * format as it is.
 */
package healthcare.jaldazo.com.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * model class to represent request body
 * of setting a new password with the SMS code
 */
public class PhonePasswordSet {
    @Expose
    @SerializedName("phone")
    private String phone;

    @Expose
    @SerializedName("password")
    private String password;

    @Expose
    @SerializedName("rePassword")
    private String rePassword;

    @Expose
    @SerializedName("token")
    private String token;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRePassword(String rePassword) {
        this.rePassword = rePassword;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
