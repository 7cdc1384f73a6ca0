/*
 * Logs in again with stored credentials, then retries a request that failed. login() queues a POST
 * login request, and this object listens for both its success and its error. On success, the
 * failed request's cookie header is refreshed and the same request is queued again. On error
 * nothing is sent, so the failed request is not retried.
 */
package lorvelio.co.il.httpclient.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;

import healthcare.jaldazo.com.models.RequestInfo;
import healthcare.jaldazo.com.models.api.URLs;
import healthcare.jaldazo.com.utils.ALSPreferencesManager;

import lorvelio.co.il.httpclient.helper_class.HTTPConstants;
import lorvelio.co.il.httpclient.helper_class.HTTPRequest;
import lorvelio.co.il.httpclient.helper_class.IResponseErrorListener;
import lorvelio.co.il.httpclient.helper_class.IResponseSuccessListener;
import lorvelio.co.il.httpclient.request.GenericRequest;

public class LoginOnAuthFailure
        implements IResponseSuccessListener<Object, RequestInfo>,
        IResponseErrorListener<RequestInfo> {
    private Context mContext;
    private SharedPreferences mPreferences;
    private HTTPRequest mFailedRequest;

    public LoginOnAuthFailure(Context context, HTTPRequest failedRequest) {
        mFailedRequest = failedRequest;
        // The application context is kept because the login reply arrives asynchronously, after
        // the caller may be gone.
        mContext = context.getApplicationContext();
        mPreferences = mContext.getSharedPreferences(HTTPConstants.HTTP_SHARED_PREFERENCES, Context.MODE_PRIVATE);
    }

    public SharedPreferences getPreferences() {
        return mPreferences;
    }

    public void login() {
        AppQueue.getInstance(mContext).addToRequestQueue(getLoginRequest());
    }

    private HTTPRequest<Object, RequestInfo> getLoginRequest() {

       ALSPreferencesManager pm = ALSPreferencesManager.getInstance(mContext);

        // Null is passed as the fallback when no phone or password is stored.
        String phone = pm.getStringSharedPreference("als_phone", null);
        String password = pm.getStringSharedPreference("als_password", null);
        RequestInfo requestInfo = RequestInfo.url(URLs.Login.BASE_LOGIN);
        requestInfo.setPassword(password);
        // The password goes both into the RequestInfo and into the login URL built from the phone.
        GenericRequest request = new GenericRequest<>( Request.Method.POST, requestInfo,
                Object.class, URLs.Login.byUser(phone).withPassword(password), this, this);
        request.setPreferences(mPreferences);


        return request;
    }

    @Override
    public void onResponse(RequestInfo requestInfo, Object response) {
        try {
            // If reading the headers throws, the error is only printed and the request is
            // re-queued with its old headers.
            mFailedRequest.setHeaders(Headers.updateCookie(mContext, mFailedRequest.getHeaders()));
        } catch (AuthFailureError authFailureError) {
            authFailureError.printStackTrace();
        }
        // The same request object that failed is queued again.
        AppQueue.getInstance(mContext).addToRequestQueue(mFailedRequest);
    }

    /**
     * Ignoring login failure stops an endless login and retry cycle.
     */
    @Override
    public void onErrorResponse(RequestInfo requestInfo, VolleyError error) {
        // We do not resend login.
    }
}
