/*
 * Holds one question's visibility entry read from JSON, keyed by id, patient and question, and can
 * be passed between Android components as a Parcelable. A Parcel is read back by position, so
 * writeToParcel and the Parcel constructor must handle the fields in the same order.
 */
package healthcare.jaldazo.com.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * representation of questions that
 * have visibility set for it in backend
 */
public class QuestionStatus implements Parcelable {
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("patientId")
    private String patientId;
    @Expose
    @SerializedName("questionId")
    private String questionId;
    /**
     * The JSON key is spelled visibile, so this field is only filled from JSON that uses that
     * exact spelling. The value is kept as a string, not a boolean.
     */
    @Expose
    @SerializedName("visibile")
    private String visible;
    @Expose
    @SerializedName("questionName")
    private String questionName;

    public void setId(String id) {
        this.id = id;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public void setVisible(String visible) {
        this.visible = visible;
    }

    public void setQuestionName(String questionName) {
        this.questionName = questionName;
    }

    public String getVisible() {
        return visible;
    }

    public String getQuestionName() {
        return questionName;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is id, questionId, visible, patientId, questionName, which differs from
        // the order of the field declarations. The Parcel constructor reads in this write order.
        dest.writeString(this.id);
        dest.writeString(this.questionId);
        dest.writeString(this.visible);
        dest.writeString(this.patientId);
        dest.writeString(this.questionName);
    }

    public QuestionStatus() {
    }

    /**
     * Reads the strings in exactly the order writeToParcel wrote them. Swapping two reads would
     * throw no error and would put values in the wrong fields.
     */
    protected QuestionStatus(Parcel in) {
        this.id = in.readString();
        this.questionId = in.readString();
        this.visible = in.readString();
        this.patientId = in.readString();
        this.questionName = in.readString();
    }

    /**
     * Android uses this to rebuild instances from a Parcel and to create arrays of them.
     */
    public static final Parcelable.Creator<QuestionStatus> CREATOR = new Parcelable.Creator<QuestionStatus>() {
        @Override
        public QuestionStatus createFromParcel(Parcel source) {
            return new QuestionStatus(source);
        }

        @Override
        public QuestionStatus[] newArray(int size) {
            return new QuestionStatus[size];
        }
    };
}
