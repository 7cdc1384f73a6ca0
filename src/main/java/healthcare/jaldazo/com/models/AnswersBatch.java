/*
 * Gathers several Answer objects with the patient's weight and who filled them in, to send in one
 * request body along with the fields inherited from DeviceData. Answers are appended one at a time
 * through addAnswer.
 */
package healthcare.jaldazo.com.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * model class to represent request body
 * of sending batch of answers in one http request
 */
public class AnswersBatch extends DeviceData {

    @Expose
    @SerializedName("answers")
    private List<Answer> answers;

    /**
     * The field is named weight but goes out under the key patientWeight.
     */
    @Expose
    @SerializedName("patientWeight")
    private String weight;

    @Expose
    @SerializedName("filledBy")
    private String filledBy;

    /**
     * A CopyOnWriteArrayList lets addAnswer run while another thread iterates the list, with no
     * ConcurrentModificationException; each add copies the backing array.
     */
    public AnswersBatch() {
        answers = new CopyOnWriteArrayList<>();
    }

    public void setFilledBy(String filledBy) {
        this.filledBy = filledBy;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public void addAnswer(Answer answer) {
        answers.add(answer);
    }
}
