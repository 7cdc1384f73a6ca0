package healthcare.jaldazo.com.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * model class to represent the reply of the
 * patient existence check, with the activation code
 */
public class Activation<T> extends Status<T> {
    @Expose
    @SerializedName("activationCode")
    private String activationCode;

    public String getActivationCode() {
        return activationCode;
    }
}
