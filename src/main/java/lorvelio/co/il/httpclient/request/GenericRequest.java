/*
 * Volley request whose body is a JSON or raw string payload and whose response is parsed with Gson
 * into either a Class or a reflective Type, the latter for generic results such as lists. The
 * public constructors differ only in which of method, payload, headers and mute flag they default;
 * all but the copy constructor end in one of two private constructors that set exactly one of
 * clazz and type. Parsing first lets HTTPRequest store any session cookie, then either skips the
 * body in mute mode or decodes it as JSON. HTTPRequest then delivers the result or error to the
 * listeners with the request info.
 */
package lorvelio.co.il.httpclient.request;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import healthcare.jaldazo.com.models.httpClient.IRequestInfo;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import lorvelio.co.il.httpclient.helper_class.IResponseErrorListener;
import lorvelio.co.il.httpclient.helper_class.IResponseSuccessListener;
import lorvelio.co.il.httpclient.helper_class.JsonRequest;

public class GenericRequest<Type, Info extends IRequestInfo> extends JsonRequest<Type, Info> {

    private static final String TAG = GenericRequest.class.getSimpleName();
    private final Gson gson = new Gson();
    /**
     * Exactly one of clazz and type is non-null; parseNetworkResponse uses clazz when set,
     * otherwise type.
     */
    private final Class<Type> clazz;
    private final java.lang.reflect.Type type;

    /**
     * When true, the response body is not parsed and a 2xx response succeeds with a null result;
     * only the constructors taking a mute flag set it.
     */
    private boolean muteRequest = false;

    /**
     * The headers map is kept as the same object, not copied, so later changes to it are seen by
     * the request.
     */
    private GenericRequest(int method, Class<Type> clazz, Info requestInfo, String payload, IResponseSuccessListener<Type, Info> responseSuccessListener, IResponseErrorListener<Info> responseErrorListener, Map<String, String> headers) {
        super(method, requestInfo, payload, responseSuccessListener, responseErrorListener);
        this.clazz = clazz;
        this.type = null;
        mHeaders = headers;
        configureRequest();
    }

    private GenericRequest(int method, java.lang.reflect.Type type, Info requestInfo, String payload, IResponseSuccessListener<Type, Info> responseSuccessListener, IResponseErrorListener<Info> responseErrorListener, Map<String, String> headers) {
        super(method, requestInfo, payload, responseSuccessListener, responseErrorListener);
        this.type = type;
        this.clazz = null;
        mHeaders = headers;
        configureRequest();
    }

    /**
     * Rebuilds a request with a new success listener, keeping method, request info, body, error
     * listener and result type. Headers, the mute flag, preferences and the login handler are not
     * carried over: mHeaders is null, mute is false and the other two are unset. The body bytes
     * are turned back into a String with the platform default charset.
     */
    public GenericRequest(GenericRequest<Type, Info> oldRequest, IResponseSuccessListener<Type, Info> responseListener) {
        super(oldRequest.getMethod(), oldRequest.getRequestInfo(), new String(oldRequest.getBody()), responseListener, oldRequest.getResponseErrorListener());
        mHeaders = null;
        this.clazz = oldRequest.getClazz();
        this.type = oldRequest.type;
    }

    /**
     * Sends an empty string body.
     */
    public GenericRequest(int method, Info requestInfo, java.lang.reflect.Type type, IResponseSuccessListener<Type, Info> responseSuccessListener,
                          IResponseErrorListener<Info> responseErrorListener, Map<String, String> headers) {

        this(method, type, requestInfo, "", responseSuccessListener, responseErrorListener, headers);
    }

    public Class<Type> getClazz() {
        return clazz;
    }

    public GenericRequest(int method, Info requestInfo, Class<Type> clazz, Object payload, IResponseSuccessListener<Type, Info> responseSuccessListener,
                          IResponseErrorListener<Info> responseErrorListener, Map<String, String> headers) {
        // Object payloads are serialized with Gson, Strings included: a String abc is sent as the
        // JSON string "abc" with its quotes, and a null payload as the text null.
        this(method, clazz, requestInfo, new Gson().toJson(payload), responseSuccessListener, responseErrorListener, headers);
    }

    public GenericRequest(int method, Info requestInfo, java.lang.reflect.Type type, Object payload, IResponseSuccessListener<Type, Info> responseSuccessListener,
                          IResponseErrorListener<Info> responseErrorListener, Map<String, String> headers) {
        // A String payload is the body itself, such as the login form of URLs.Login.
        this(method, type, requestInfo, payload instanceof String ? (String) payload : new Gson().toJson(payload), responseSuccessListener, responseErrorListener, headers);
    }

    public GenericRequest(int method, Info requestInfo, Class<Type> clazz, Object payload, IResponseSuccessListener<Type, Info> responseSuccessListener, IResponseErrorListener<Info> responseErrorListener) {
        this(method, clazz, requestInfo, new Gson().toJson(payload), responseSuccessListener, responseErrorListener, new HashMap<String, String>());
    }

    /**
     * This overload sends String payloads unchanged; a String passed with a Class lands here
     * rather than in the Object overload because Java picks the more specific parameter type.
     */
    public GenericRequest(int method, Info requestInfo, Class<Type> clazz, String payload, IResponseSuccessListener<Type, Info> responseSuccessListener, IResponseErrorListener<Info> responseErrorListener) {
        this(method, clazz, requestInfo, payload, responseSuccessListener, responseErrorListener, new HashMap<String, String>());
    }

    public GenericRequest(int method, Info requestInfo, java.lang.reflect.Type type, String payload,
                          IResponseSuccessListener<Type, Info> responseSuccessListener, IResponseErrorListener<Info> responseErrorListener) {
        this(method, type, requestInfo, payload, responseSuccessListener, responseErrorListener, new HashMap<String, String>());
    }

    public GenericRequest(Info requestInfo, Class<Type> clazz, IResponseSuccessListener<Type, Info> responseSuccessListener, IResponseErrorListener<Info> responseErrorListener) {
        // GET with an empty body; "" is a String, so this resolves to the Class and String
        // constructor.
        this(Method.GET, requestInfo, clazz, "", responseSuccessListener, responseErrorListener);
    }

    public GenericRequest(Info requestInfo, java.lang.reflect.Type type, IResponseSuccessListener<Type, Info> responseSuccessListener,
                          IResponseErrorListener<Info> responseErrorListener) {

        // Same as above for a Type, resolving to the Type and String constructor.
        this(Method.GET, requestInfo, type, "", responseSuccessListener, responseErrorListener);
    }

    public GenericRequest(Info requestInfo, Class<Type> clazz, IResponseSuccessListener<Type, Info> responseSuccessListener,
                          IResponseErrorListener<Info> responseErrorListener, Map<String, String> headers) {
        this(Method.GET, clazz, requestInfo, "", responseSuccessListener, responseErrorListener, headers);
    }

    public GenericRequest(Info requestInfo, java.lang.reflect.Type type, IResponseSuccessListener<Type, Info> responseSuccessListener,
                          IResponseErrorListener<Info> responseErrorListener, Map<String, String> headers) {
        this(Method.GET, type, requestInfo, "", responseSuccessListener, responseErrorListener, headers);
    }

    public GenericRequest(int method, Info requestInfo, Class<Type> clazz, Object payload,
                          IResponseSuccessListener<Type, Info> responseSuccessListener, IResponseErrorListener<Info> responseErrorListener,
                          Map<String, String> headers, boolean muteRequest) {
        // The mute flag is set after the chained constructor returns; it is read only when a
        // response is parsed, so this order is enough.
        this(method, clazz, requestInfo, new Gson().toJson(payload), responseSuccessListener, responseErrorListener, headers);
        this.muteRequest = muteRequest;
    }

    public GenericRequest(int method, Info requestInfo, Class<Type> clazz, Object payload,
                          IResponseSuccessListener<Type, Info> responseSuccessListener, IResponseErrorListener<Info> responseErrorListener, boolean muteRequest) {
        this(method, clazz, requestInfo, new Gson().toJson(payload), responseSuccessListener, responseErrorListener, new HashMap<String, String>());
        this.muteRequest = muteRequest;
    }

    public GenericRequest(int method, Info requestInfo, Class<Type> clazz, String payload,
                          IResponseSuccessListener<Type, Info> responseSuccessListener, IResponseErrorListener<Info> responseErrorListener, boolean muteRequest) {
        this(method, clazz, requestInfo, payload, responseSuccessListener, responseErrorListener, new HashMap<String, String>());
        this.muteRequest = muteRequest;
    }

    private void configureRequest() {
    }

    @Override
    public void deliverError(VolleyError volleyError) {
        super.deliverError(volleyError);
    }

    @Override
    protected Response<Type> parseNetworkResponse(NetworkResponse volleyResponse) {
        // Called first so the session cookie is saved for muted and failing parses alike; its null
        // return is ignored.
        super.parseNetworkResponse(volleyResponse);

        if (muteRequest) {
            // Muted requests succeed for any 2xx status without reading the body; for example a
            // 204 gives a success with a null result, while any other status returns null.
            if (volleyResponse.statusCode >= 200 && volleyResponse.statusCode <= 299) {
                return Response.success(null, HttpHeaderParser.parseCacheHeaders(volleyResponse));
            }
            return null;
        }

        try {
            // Decodes with the charset from the Content-Type header, or Volley's default when the
            // header names none.
            String json = new String(volleyResponse.data, HttpHeaderParser.parseCharset(volleyResponse.headers));
            // Logs the full response body at debug level.
            Log.d(TAG, json);
            // clazz is null exactly when the request was built with a Type; Gson yields null for
            // an empty body.
            return Response.success(clazz == null ? gson.fromJson(json, type) : gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(volleyResponse));
        } catch (UnsupportedEncodingException e) {
            // Both failures become a ParseError, which Volley passes to deliverError; since it is
            // not an AuthFailureError it reaches the error listener.
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }
}
