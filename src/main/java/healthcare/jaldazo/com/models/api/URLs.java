/*
 * Collects, as constants, the server endpoints the app calls, most built by appending a path to
 * BASE_URL, plus fixed web pages and a local asset path. Two nested builders produce values that
 * carry user input. CheckIfPatient puts an encoded phone number into a query string. Login builds
 * a form body from an encoded username and password. Both go through the same encoder.
 */
package healthcare.jaldazo.com.models.api;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public interface URLs {

    String BASE_URL = "https://backend.example/server/";
    String CHECK_QUESTION_VISIBILITY_STATUS = BASE_URL + "api/tasks/questionnaires/visibility";
    String RESET_QUESTION_VISIBILITY_STATUS = BASE_URL + "api/tasks/questionnaires/visibility/reset";

    // PRIVACY POLICY
    String PRIVACY_POLICY_URL = "http://app-site.example/privacy-policy/";

    // TERMS AND CONDITIONS
    String TERMS_AND_CONDITIONS_URL = "http://app-site.example/terms-and-conditions/";

    // REGISTER
    String REGISTER = BASE_URL + "api/patients";

    // RESET PASSWORD
    String RESET_PASSWORD = BASE_URL + "api/forgotPassword/updatePassword";

    // FORGET PASSWORD
    String FORGOT_PASS_SEND_MAIL = BASE_URL + "api/forgotPassword/sendMail";
    String FORGOT_PASS_SEND_SMS = BASE_URL + "api/forgotPassword/sendSms";
    String FORGOT_PASS_UPDATE_NEW_PASS = BASE_URL + "api/forgotPassword/updatePassword";

    String SMS = BASE_URL + "api/tasks/smsTests";
    String TEST_SPEECH = BASE_URL + "api/tasks/speechTests";
    String TAPPING_TEST = BASE_URL + "api/tasks/tappingTests";
    String TEST_BREATH = BASE_URL + "api/tasks/breathTests";
    String CALL_LOG = BASE_URL + "api/tasks/callTests";
    String WALKING_TEST_OLD = BASE_URL + "api/tasks/stepTests";
    String ARM_LIFT_TEST_OLD = BASE_URL + "api/tasks/armLiftTests";
    String TEST_DRAWING = BASE_URL + "api/tasks/writingTests";
    String TASK_VISIBILITY = BASE_URL + "api/tasks/visibility";

    // CHECK IF PATIENT ALREADY EXIST
    class CheckIfPatient{
        private String url;

        private CheckIfPatient(String url) {
            this.url = url;
        }

        public static CheckIfPatient withPhone(String phone){
            // The phone is form-encoded, so the '+' in "+15550100" becomes "%2B" and stays part of
            // the query value instead of being read as a space.
            return new CheckIfPatient(BASE_URL + "api/utils/checkpatientexist?phonenumber=" + Login.encode(phone));
        }

        /**
         * Returns the URL built in withPhone; the instance holds nothing else.
         */
        public String exists(){
            return url;
        }
    }

    String RADICAVA_URL = "https://www.radicava.com/patient/";

    // USER LOGIN: POST to BASE_LOGIN with the form that byUser(..).withPassword(..) builds as its
    // body, so the credentials stay out of the URL
    class Login{
        public static final String BASE_LOGIN = BASE_URL + "j_spring_security_check";
        private String form;

        private Login(String form) {
            this.form = form;
        }

        public static Login byUser(String user){
            return new Login("j_username=" + encode(user));
        }

        public String withPassword(String password){
            // This leaves form unchanged, so one Login can build several bodies. For example,
            // byUser("ann").withPassword("p w&x") gives "j_username=ann&j_password=p+w%26x", and
            // the encoding stops the '&' in the value from starting a new field.
            return form + "&j_password=" + encode(password);
        }

        private static String encode(String value){
            try {
                // String.valueOf turns null into the text "null" instead of throwing.
                return URLEncoder.encode(String.valueOf(value), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so this branch is not reached in
                // practice; wrapping in AssertionError keeps the checked exception away from
                // callers.
                throw new AssertionError(e);
            }
        }
    }

    String LAST_SUBMITTED = BASE_URL + "api/tasks/lastSubmitted";
    String TEST_QUESTIONS = BASE_URL + "api/tasks/questionnaires";

    // BANNER URLS
    String BANNER_FOLDER_PATH = "file:android_asset/";
    String BANNER_FILE_NAME = "index.html";
    /**
     * Resolves to "file:android_asset/index.html".
     */
    String BANNER_URI = BANNER_FOLDER_PATH + BANNER_FILE_NAME;

    // LORVELIO URL
    String LORVELIO_URL = "https://203.0.113.10:8080/";

    // WALKING TEST URL
    String WALKING_TEST = LORVELIO_URL + "tasks/walking/";

    // ARM LIFT TEST URL
    String ARM_LIFT_TEST = LORVELIO_URL + "tasks/arms_lift/";
}
