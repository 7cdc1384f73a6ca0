/*
 * Sends a POST whose multipart/form-data body is built from a list of FormData entries that a
 * subclass supplies, and turns the JSON reply into an object with Gson. getBody asks getByteData
 * for the entries and lets each entry's value write its own part under its key. It then appends
 * the closing boundary. Each constructor stores either a Class or a reflective Type and sets the
 * other to null, and parseNetworkResponse picks whichever one is set.
 */
package lorvelio.co.il.httpclient.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import healthcare.jaldazo.com.models.httpClient.IRequestInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import lorvelio.co.il.httpclient.data_parts.IParsableIntoStream;
import lorvelio.co.il.httpclient.helper_class.HTTPRequest;
import lorvelio.co.il.httpclient.helper_class.IResponseErrorListener;
import lorvelio.co.il.httpclient.helper_class.IResponseSuccessListener;
import lorvelio.co.il.httpclient.model.FormData;
import lorvelio.co.il.httpclient.utils.ErrorResponse;

public abstract class UnOrderedVolleyMultipartRequest<Type, Info extends IRequestInfo> extends HTTPRequest<Type, Info> {

    /**
     * Null when the Class constructors are used; parseNetworkResponse falls back to this only when
     * clazz is null.
     */
    private final java.lang.reflect.Type type;
    private Class<? extends Type> clazz;

    public UnOrderedVolleyMultipartRequest(Info info, Class<Type> clazz, Map<String, String> mHeaders, IResponseSuccessListener<Type, Info> listener, IResponseErrorListener<Info> errorListener) {
        super(Method.POST, info, listener, errorListener);
        // mHeaders is inherited from HTTPRequest; the shorter constructors pass null here.
        this.mHeaders = mHeaders;
        this.clazz = clazz;
        this.type = null;
    }

    public UnOrderedVolleyMultipartRequest(Info info, java.lang.reflect.Type type, Map<String, String> mHeaders, IResponseSuccessListener<Type, Info> listener, IResponseErrorListener<Info> errorListener) {
        super(Method.POST, info, listener, errorListener);
        this.mHeaders = mHeaders;
        this.type = type;
        this.clazz = null;
    }

    private UnOrderedVolleyMultipartRequest(Info info, java.lang.reflect.Type type, IResponseSuccessListener<Type, Info> listener, ErrorResponse<Info> errorListener, Map<String, String> mHeaders) {
        super(Method.POST, info, listener, errorListener);
        this.mHeaders = mHeaders;
        this.type = type;
        this.clazz = null;
    }

    public UnOrderedVolleyMultipartRequest(Info info, Class<Type> clazz, IResponseSuccessListener<Type, Info> listener, IResponseErrorListener<Info> errorListener) {
        // Delegates with null headers; the null argument goes to the Map parameter of the first
        // constructor.
        this(info, clazz, null, listener, errorListener);
    }

    public UnOrderedVolleyMultipartRequest(Info info, java.lang.reflect.Type type, IResponseSuccessListener<Type, Info> listener, IResponseErrorListener<Info> errorListener) {
        this(info, type, null, listener, errorListener);
    }

    @Override
    public String getBodyContentType() {
        // Shares the boundary with IParsableIntoStream, so the header matches the separators that
        // each part and the closing line write.
        return "multipart/form-data;BOUNDARY=" + IParsableIntoStream.BOUNDARY;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            // A subclass's AuthFailureError is not caught here and propagates out of getBody.
            List<FormData> bData = getByteData();
            // With a null or empty list, the body is only the closing delimiter.
            if (bData != null && !bData.isEmpty()) {
                dataParse(dos, bData);
            }
            // The trailing "--" after the boundary marks the end of the multipart body.
            dos.writeBytes("--" + IParsableIntoStream.BOUNDARY + "--\r\n");
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only when writing a part throws IOException; the trace is printed and a null
        // body is returned.
        return null;
    }

    private void dataParse(DataOutputStream dataOutputStream, List<FormData> data) throws IOException {
        // Parts are written in list order, with the key as the form field name.
        for (FormData formData : data) {
            formData.getValue().parseIntoStream(dataOutputStream, formData.getKey());
        }
    }

    @Override
    protected Response<Type> parseNetworkResponse(NetworkResponse response) {
        // The base result is discarded; the returned response comes only from the parse below.
        super.parseNetworkResponse(response);
        try {
            // The charset comes from the Content-Type header; Volley's parseCharset defaults to
            // ISO-8859-1 when none is given.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // A Class takes precedence whenever it is set; the cache entry is derived from the
            // response headers.
            return Response.success(clazz == null ? new Gson().fromJson(json, type) : new Gson().fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Both failure kinds are wrapped in ParseError so they reach the error listener
            // through Volley's error path.
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException je) {
            return Response.error(new ParseError(je));
        }
    }

    protected abstract List<FormData> getByteData() throws AuthFailureError;
}
