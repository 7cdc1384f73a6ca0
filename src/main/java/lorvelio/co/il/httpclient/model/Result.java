package lorvelio.co.il.httpclient.model;

/**
 * Outcome of a request as ErrorResponse reports it. Gson fills it from the error body when it can.
 */
public class Result<T> {

    private boolean success;
    private int errorCode;
    private String errors;
    private T data;

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrors(String errors) {
        this.errors = errors;
    }

    public void setData(T data) {
        this.data = data;
    }
}
