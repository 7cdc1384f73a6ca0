/*
 * Holds one task's status read from JSON: id, last submission date, submission count and a
 * visibility string. Two getters map that string to Android View constants. It is Parcelable, and
 * writeToParcel and the Parcel constructor use the same field order.
 */
package healthcare.jaldazo.com.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;

import healthcare.jaldazo.com.models.enums.Visibility;

/**
 * representation of tasks that
 * have visibility set for it in backend
 */
public class TaskStatus implements Parcelable {
    /**
     * Filled from either taskId or taskName in the JSON. If both appear, Gson keeps the one it
     * reads last. On output it is always written as taskId.
     */
    @Expose
    @SerializedName(value = "taskId", alternate = "taskName")
    private String taskId;
    @Expose
    @SerializedName("lastSubmittedDate")
    private String lastSubmittedDate;
    @Expose
    @SerializedName("visibility")
    private String visibility;

    /**
     * An Integer rather than an int, so a missing count stays null instead of 0. writeValue and
     * readValue carry that null through a Parcel.
     */
    @Expose
    @SerializedName("submittedCount")
    private Integer submittedCount;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getLastSubmittedDate() {
        return lastSubmittedDate;
    }

    public void setLastSubmittedDate(String lastSubmittedDate) {
        this.lastSubmittedDate = lastSubmittedDate;
    }

    public Integer getSubmittedCount() {
        return submittedCount;
    }

    public void setSubmittedCount(Integer submittedCount) {
        this.submittedCount = submittedCount;
    }

    /**
     * Uppercasing with Locale.ROOT turns a value such as show into SHOW whatever the device
     * locale. Only SHOW gives VISIBLE, and any other constant gives GONE. A null visibility throws
     * NullPointerException, and a string that matches no Visibility constant throws
     * IllegalArgumentException from valueOf.
     */
    public int getActiveVisibility() {
        return Visibility.valueOf(visibility.toUpperCase(Locale.ROOT)) == Visibility.SHOW
                ? View.VISIBLE : View.GONE;
    }

    public int getArchivedVisibility() {
        // Unlike getActiveVisibility, a null visibility yields VISIBLE here. Otherwise only HIDE
        // yields VISIBLE, so SHOW gives GONE here but VISIBLE in getActiveVisibility.
        if (visibility == null) return View.VISIBLE;
        return Visibility.valueOf(visibility.toUpperCase(Locale.ROOT)) == Visibility.HIDE
                ? View.VISIBLE : View.GONE;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.taskId);
        dest.writeString(this.lastSubmittedDate);
        // writeValue is used for the Integer so that a null count survives the Parcel.
        dest.writeValue(this.submittedCount);
        dest.writeString(this.visibility);
    }

    public TaskStatus() {
    }

    protected TaskStatus(Parcel in) {
        this.taskId = in.readString();
        this.lastSubmittedDate = in.readString();
        // The cast matches the Integer written by writeValue, and the class loader lets readValue
        // rebuild it.
        this.submittedCount = (Integer) in.readValue(Integer.class.getClassLoader());
        this.visibility = in.readString();
    }

    public static final Parcelable.Creator<TaskStatus> CREATOR = new Parcelable.Creator<TaskStatus>() {
        @Override
        public TaskStatus createFromParcel(Parcel source) {
            return new TaskStatus(source);
        }

        @Override
        public TaskStatus[] newArray(int size) {
            return new TaskStatus[size];
        }
    };
}
