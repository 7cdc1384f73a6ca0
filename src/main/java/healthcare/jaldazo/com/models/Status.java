package healthcare.jaldazo.com.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * model class to represent the status
 * the server replies with, e.g. "OK" or "ERROR"
 */
public class Status<T> {
    @Expose
    @SerializedName("status")
    private T status;

    public T getStatus() {
        return status;
    }
}
