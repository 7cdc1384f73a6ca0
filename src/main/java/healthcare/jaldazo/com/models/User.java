/*
 * Patient model shared by registration and login. The app fills it through setters before Gson
 * serializes it as the registration body, and Gson fills it from the login reply. Gson reads and
 * writes the fields themselves, not the accessors, so a field with only a setter, such as country
 * or location, is still filled from a reply. A field with only a getter, such as id, is still sent
 * when set. The @SerializedName values, not the Java names, fix the JSON keys.
 */
package healthcare.jaldazo.com.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * model class to represent the user (patient)
 * as sent on registration and returned on login
 */
public class User {
    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("email")
    private String email;

    @Expose
    @SerializedName("displayName")
    private String displayName;

    @Expose
    @SerializedName("phoneNumber")
    private String phoneNumber;

    @Expose
    @SerializedName("password")
    private String password;

    @Expose
    @SerializedName("repeatPassword")
    private String repeatPassword;

    /**
     * An int, not a String: a reply without gender leaves 0 here rather than null.
     */
    @Expose
    @SerializedName("gender")
    private int gender;

    @Expose
    @SerializedName("country")
    private String country;

    @Expose
    @SerializedName("motherTongue")
    private String motherTongue;

    /**
     * Kept as text, so the value the form produced is sent unchanged, with no number conversion.
     */
    @Expose
    @SerializedName("height")
    private String height;

    /**
     * Dates are text: the login reply has them as "MMM dd, yyyy HH:mm:ss aa", and registration
     * sends them back as epoch milliseconds.
     */
    @Expose
    @SerializedName("birthday")
    private String birthday;

    /**
     * A plain String like birthday, so Gson does no date parsing or formatting on it in either
     * direction.
     */
    @Expose
    @SerializedName("diagnoseDate")
    private String diagnoseDate;

    @Expose
    @SerializedName("userType")
    private String userType;

    @Expose
    @SerializedName("comments")
    private String comments;

    @Expose
    @SerializedName("location")
    private String location;

    /**
     * Also plain text: whatever format the server uses comes through as is.
     */
    @Expose
    @SerializedName("created")
    private String created;

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPassword() {
        return password;
    }

    /**
     * The model does not compare password with repeatPassword; both are sent as separate keys.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public void setRepeatPassword(String repeatPassword) {
        this.repeatPassword = repeatPassword;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    /**
     * country has a setter but no getter, so the app's own code only writes it. A reply's value
     * still lands in the field.
     */
    public void setCountry(String country) {
        this.country = country;
    }

    public String getMotherTongue() {
        return motherTongue;
    }

    public void setMotherTongue(String motherTongue) {
        this.motherTongue = motherTongue;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getDiagnoseDate() {
        return diagnoseDate;
    }

    public void setDiagnoseDate(String diagnoseDate) {
        this.diagnoseDate = diagnoseDate;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setCreated(String created) {
        this.created = created;
    }
}
