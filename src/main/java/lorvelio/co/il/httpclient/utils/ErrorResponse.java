/*
 * Converts a failed Volley call into a Result<ErrorData> and passes it to the listener given at
 * construction. When the server answered, the body is decoded as UTF-8 and parsed with Gson. If
 * that fails, the status code and raw body text fill the result instead. With no server response,
 * only the Volley error message is used. The listener is called at the end of either path.
 */
package lorvelio.co.il.httpclient.utils;

import android.util.Log;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import healthcare.jaldazo.com.models.httpClient.IRequestInfo;

import java.nio.charset.StandardCharsets;

import lorvelio.co.il.httpclient.helper_class.IResponseErrorListener;
import lorvelio.co.il.httpclient.model.ErrorData;
import lorvelio.co.il.httpclient.model.Result;

/**
 * Turns a {@link VolleyError} into a {@link Result} and hands it to the {@link ErrorListener}.
 * The response body is parsed as JSON when possible, otherwise it is used as the raw error message.
 */
@SuppressWarnings("unchecked")
public class ErrorResponse <Info extends IRequestInfo> implements IResponseErrorListener<Info> {
    public interface ErrorListener {
        void onErrorResponse(Result<ErrorData> errorResult);
    }

    private static final String TAG = "ErrorResponse";

    private ErrorListener mListener;

    public ErrorResponse(ErrorListener listener) {
        mListener = listener;
    }

    @Override
    public void onErrorResponse(Info info, VolleyError error) {
        Result<ErrorData> result = new Result<>();

        // A null networkResponse means no HTTP reply arrived, so there is no status code or body
        // to read.
        if (error.networkResponse != null) {
            try {
                Log.d(TAG, new String(error.networkResponse.data, StandardCharsets.UTF_8));
                        // The anonymous TypeToken keeps the generic argument, so Gson builds the
                        // data field as ErrorData rather than as a plain map.
                        Result<ErrorData> parsed = new Gson().fromJson(new String(error.networkResponse.data, StandardCharsets.UTF_8),
                                new TypeToken<Result<ErrorData>>(){}.getType());
                // An empty body parses to null: it is reported like any body that is not JSON.
                if (parsed == null) throw new JsonParseException("empty error body");
                // The fresh result is replaced only after a successful parse; on any failure it
                // stays empty and the catch block fills it.
                result = parsed;
            } catch (Exception e) {
                // Builds the fallback result: the status code becomes both the Result and
                // ErrorData code, and the body text becomes the message. For example, a 502 reply
                // with an HTML page gives code 502 with that HTML as errors and message.
                try {
                    result.setErrorCode(error.networkResponse.statusCode);
                    result.setSuccess(false);
                    result.setErrors(new String(error.networkResponse.data, StandardCharsets.UTF_8));
                    ErrorData errorData = new ErrorData();
                    errorData.setCode(error.networkResponse.statusCode);
                    errorData.setMessage(new String(error.networkResponse.data, StandardCharsets.UTF_8));
                    result.setData(errorData);
                } catch (Exception ex) {
                    // A failure here is only printed, and the partly filled result still reaches
                    // the listener.
                    ex.printStackTrace();
                }
                e.printStackTrace();
            }
        } else {
            // No error code is set on this path, and both fields stay null if the error has no
            // message.
            result.setErrors(error.getMessage());
            ErrorData errorData = new ErrorData();
            errorData.setMessage(error.getMessage());
            result.setData(errorData);
        }

        mListener.onErrorResponse(result);
    }
}
