/*
 * A code and message pair, only written here through its two setters.
 */
package lorvelio.co.il.httpclient.model;

public class ErrorData {

    private int code;
    private String message;

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
