/*
 * Base Volley request that hands results and errors to typed listeners together with the request
 * info it was built from, and keeps a session cookie. When preferences are set,
 * parseNetworkResponse saves the JSESSIONID value from a Set-Cookie header and then returns null,
 * so subclasses call it first and build the real Response themselves. With a LoginOnAuthFailure
 * set, an authentication failure on a non-login URL starts a login instead of reaching the error
 * listener. addSessionCookieTo puts a stored session id into outgoing Cookie headers.
 */
package lorvelio.co.il.httpclient.helper_class;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import healthcare.jaldazo.com.models.api.URLs;
import healthcare.jaldazo.com.models.httpClient.IRequestInfo;

import java.util.Map;

import lorvelio.co.il.httpclient.utils.LoginOnAuthFailure;

public abstract class HTTPRequest<Type, Info extends IRequestInfo> extends Request<Type> implements HTTPConstants {

    private final Info mRequestInfo;

    public final Info getRequestInfo() {
        return mRequestInfo;
    }

    public final IResponseErrorListener<Info> getResponseErrorListener() {
        return mResponseErrorListener;
    }

    private IResponseSuccessListener<Type, Info> mResponseSuccessListener;
    private IResponseErrorListener<Info> mResponseErrorListener;
    private SharedPreferences mPreferences;
    private LoginOnAuthFailure mLoginOnAuthFailure;

    protected Map<String, String> mHeaders;

    protected HTTPRequest(int method, Info requestInformation, IResponseSuccessListener<Type, Info> responseSuccessListener, IResponseErrorListener<Info> responseErrorListener) {
        // Volley's own error listener is null because deliverError is overridden and routes errors
        // to mResponseErrorListener.
        super(method, requestInformation.getUrl(), null);
        mResponseSuccessListener = responseSuccessListener;
        mResponseErrorListener = responseErrorListener;
        mRequestInfo = requestInformation;
    }

    public void setPreferences(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    /**
     * Also takes the login handler's preferences, so session cookies from responses are saved
     * there; a later setPreferences call replaces them.
     */
    public final void allowAuthenticationByCookie(LoginOnAuthFailure loginOnAuthFailure) {
        mLoginOnAuthFailure = loginOnAuthFailure;
        setPreferences(mLoginOnAuthFailure.getPreferences());
    }

    public void setHeaders(Map<String, String> headers) {
        mHeaders = headers;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        if (mHeaders == null)
            return super.getHeaders();

        return mHeaders;
    }

    @Override
    protected Response<Type> parseNetworkResponse(NetworkResponse response) {
        /* Code executed before Response delivered to the caller */
        if (mPreferences != null && response.headers.containsKey(SET_COOKIE_KEY)) {
            String sessionId;
            String cookieString;

            cookieString = response.headers.get(SET_COOKIE_KEY);

            if (!cookieString.isEmpty()) {
                // Keeps the value of the session cookie only. For example, "JSESSIONID=abc;
                // Path=/" stores "abc", and "JSESSIONID=; Path=/" stores "".
                String cookie = cookieString.split(";")[0].trim();
                // Only the first name=value pair is checked: "lang=en; JSESSIONID=abc" stores
                // nothing, and the "=" in the prefix keeps a cookie such as JSESSIONIDX from
                // matching.
                if (cookie.startsWith(SESSION_COOKIE + "=")) {
                    sessionId = cookie.substring(SESSION_COOKIE.length() + 1);
                    // apply() writes to disk asynchronously while updating the in-memory value at
                    // once.
                    mPreferences.edit().putString(SESSION_COOKIE, sessionId).apply();
                }
            }
        }
        // Always null here; subclasses call this for the cookie side effect and return their own
        // parsed Response.
        return null;
    }

    @Override
    protected void deliverResponse(Type response) {
        // Without a success listener the parsed result is dropped.
        if (mResponseSuccessListener != null)
            mResponseSuccessListener.onResponse(mRequestInfo, response);
    }

    @Override
    public void deliverError(VolleyError volleyError) {
        String url = getUrl();
        // Login URLs are excluded so a failed login reaches the error listener rather than
        // starting another login; when login() runs, the error listener is not called for this
        // request.
        if (volleyError instanceof AuthFailureError && mLoginOnAuthFailure != null && !url.startsWith(URLs.Login.BASE_LOGIN)) {
            /* Code executed before Response error delivered to the caller */
            mLoginOnAuthFailure.login();
        } else if(mResponseErrorListener != null) {
            mResponseErrorListener.onErrorResponse(mRequestInfo, volleyError);
        }
    }

    /**
     * Adds the stored session id to headers in place, ahead of any existing Cookie value; with
     * nothing stored the map is left untouched. Example: stored "abc" and Cookie "lang=en" give
     * "JSESSIONID=abc; lang=en".
     */
    public static void addSessionCookieTo(Context context, Map<String, String> headers) {
        SharedPreferences preferences = context.getSharedPreferences(HTTP_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        String sessionCookie = preferences.getString(SESSION_COOKIE, null);

        if (sessionCookie != null) {
            StringBuilder builder = new StringBuilder();
            builder.append(SESSION_COOKIE)
                    .append("=")
                    .append(sessionCookie);

            if (headers.containsKey(HEADERS_COOKIE_KEY)) {
                builder.append("; ")
                        .append(headers.get(HEADERS_COOKIE_KEY));
            }

            headers.put(HEADERS_COOKIE_KEY, builder.toString());
        }
    }
}
