/*
 * Holds one answered question as a request body object that Gson writes under the JSON keys given
 * in the annotations. It has only setters, so callers fill it field by field and never read it
 * back.
 */
package healthcare.jaldazo.com.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * model class to represent request body
 * of sending answers
 */
public class Answer {

    @Expose
    @SerializedName("questionId")
    private String questionId;
    @Expose
    @SerializedName("questionName")
    private String questionName;
    @Expose
    @SerializedName("answer")
    private String answer;
    @Expose
    @SerializedName("remark")
    private String remark;

    /**
     * A remark left unset stays null, and Gson's default settings leave null fields out of the
     * JSON.
     */
    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public void setQuestionName(String questionName) {
        this.questionName = questionName;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
