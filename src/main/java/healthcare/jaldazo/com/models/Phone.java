package healthcare.jaldazo.com.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * model class to represent request body
 * or the simplest example of sensors responses
 */
public class Phone {
    @Expose
    @SerializedName("phone")
    private String phone;

    /**
     * The number is stored as given. By default Gson leaves out a null.
     */
    public Phone(String phoneNumber) {
        this.phone = phoneNumber;
    }
}
