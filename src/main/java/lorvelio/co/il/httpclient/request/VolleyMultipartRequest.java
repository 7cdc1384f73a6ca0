/*
 * Sends a POST whose multipart/form-data body holds text fields from getParams first and then file
 * parts from the subclass's getByteData, closed by the boundary terminator. The reply is decoded
 * as JSON with Gson into either a stored Class or a reflective Type, and the constructors set
 * exactly one of them. Text fields are written by reusing a single StringDataPart, and each
 * FileDataPart writes itself under its map key. mMimeType is read only by buildPart, which streams
 * a file from a path as a part named uploaded_file.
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
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import lorvelio.co.il.httpclient.data_parts.FileDataPart;
import lorvelio.co.il.httpclient.data_parts.IParsableIntoStream;
import lorvelio.co.il.httpclient.data_parts.StringDataPart;
import lorvelio.co.il.httpclient.helper_class.HTTPRequest;
import lorvelio.co.il.httpclient.helper_class.IResponseErrorListener;
import lorvelio.co.il.httpclient.helper_class.IResponseSuccessListener;
import lorvelio.co.il.httpclient.utils.ErrorResponse;

public abstract class VolleyMultipartRequest<Type, Info extends IRequestInfo> extends HTTPRequest<Type, Info> {

    /**
     * The MIME type for this entity.
     */
    private final String mMimeType;
    /**
     * Set by the Class constructors; otherwise null, and type is used for parsing instead.
     */
    private Class<? extends Type> clazz;
    private final java.lang.reflect.Type type;

    /* To hold the error listener */
    private final IResponseErrorListener<Info> mErrorListener;

    public VolleyMultipartRequest(Info info, Class<Type> clazz, Map<String, String> mHeaders, String mMimeType, String  paramsEncoding, IResponseSuccessListener<Type, Info> listener, IResponseErrorListener<Info> errorListener) {
        super(Method.POST, info, listener, errorListener);
        this.mErrorListener = errorListener;
        this.mHeaders = mHeaders;
        // Becomes the Content-Type line of the part that buildPart writes.
        this.mMimeType = mMimeType;
        this.clazz = clazz;
        this.type = null;
    }

    public VolleyMultipartRequest(Info info, java.lang.reflect.Type type, Map<String, String> mHeaders, String mMimeType, String paramsEncoding, IResponseSuccessListener<Type, Info> listener, IResponseErrorListener<Info> errorListener) {
        super(Method.POST, info, listener, errorListener);
        this.mErrorListener = errorListener;
        this.mHeaders = mHeaders;
        this.mMimeType = mMimeType;
        this.type = type;
        this.clazz = null;
    }

    public VolleyMultipartRequest(Info info, Class<Type> clazz, String  paramsEncoding, IResponseSuccessListener<Type, Info> listener, IResponseErrorListener<Info> errorListener) {
        this(info, clazz, null, "image/*", paramsEncoding, listener, errorListener);
    }

    public VolleyMultipartRequest(Info info, java.lang.reflect.Type type, String  paramsEncoding, IResponseSuccessListener<Type, Info> listener, IResponseErrorListener<Info> errorListener) {
        this(info, type, null, "image/*", paramsEncoding, listener, errorListener);
    }

    /**
     * Leaves mMimeType null; the headers come last in this parameter list.
     */
    protected VolleyMultipartRequest(Info info, java.lang.reflect.Type type, IResponseSuccessListener<Type, Info> listener, ErrorResponse errorListener, Map<String, String> mHeaders) {
        super(Method.POST, info, listener, errorListener);
        this.mErrorListener = errorListener;
        this.mHeaders = mHeaders;
        this.mMimeType = null;
        this.type = type;
        this.clazz = null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;BOUNDARY=" + IParsableIntoStream.BOUNDARY;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {

            // getParams is Volley's hook and returns null unless it is overridden; text fields are
            // written before any file part.
            Map<String, String> data = getParams();
            if (data != null && data.size() > 0) {
                // textParse uses this encoding only in the message of the exception it throws.
                textParse(dos, data, getParamsEncoding());
            }
            // populate data byte payload
            Map<String, FileDataPart> bData = getByteData();
            // The map's iteration order decides the order of the file parts.
            if (bData != null && bData.size() > 0) {
                dataParse(dos, bData);
            }

            // close multipart form data after text and file data
            dos.writeBytes("--" + IParsableIntoStream.BOUNDARY + "--\r\n");
            return bos.toByteArray();

        } catch (IOException e) {
            // IOException from any part is printed and getBody returns null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * parse string elements
     */
    private void textParse(DataOutputStream dataOutputStream, Map<String, String> params, String encoding) throws IOException {
        // One part object is reused; setValue returns the part, so each write uses the current
        // entry's value.
        StringDataPart part = new StringDataPart();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                part.setValue(entry.getValue()).parseIntoStream(dataOutputStream, entry.getKey());
            }
        } catch (UnsupportedEncodingException uee) {
            // This is caught before getBody's IOException handler and rethrown unchecked, so it
            // escapes getBody instead of yielding null.
            throw new RuntimeException("Encoding not supported: " + encoding, uee);
        }
    }


    private void dataParse(DataOutputStream dataOutputStream, Map<String, FileDataPart> data) throws IOException {
        for (Map.Entry<String, FileDataPart> entry : data.entrySet()) {
            // The key becomes the form field name of each file part.
            entry.getValue().parseIntoStream(dataOutputStream, entry.getKey());
        }
    }

    @Override
    protected Response<Type> parseNetworkResponse(NetworkResponse response) {
        // The base result is discarded; the response comes from the Gson parse below.
        super.parseNetworkResponse(response);
        try {
            // The charset comes from the response headers, defaulting to ISO-8859-1 in Volley.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // A Class is preferred when set; otherwise the stored Type drives Gson.
            return Response.success(clazz == null ? new Gson().fromJson(json, type) : new Gson().fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Decoding and JSON errors both become ParseError for the error listener.
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException je) {
            return Response.error(new ParseError(je));
        }
    }

    /**
     * Custom method handle data payload.
     *
     * @return Map data part label with data byte
     * @throws AuthFailureError
     */
    protected abstract Map<String, FileDataPart> getByteData() throws AuthFailureError;

    /**
     * Writes a file as a multipart part into the stream.
     *
     * @param dataOutputStream
     * @param filePath
     */
    private void buildPart(DataOutputStream dataOutputStream, String filePath) throws IOException {
        // The part header is a boundary line, a disposition with the fixed field name
        // uploaded_file and the given path as filename, a Content-Type, then a blank line.
        dataOutputStream.writeBytes("--" + IParsableIntoStream.BOUNDARY + "\r\n");
        dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"uploaded_file\"; filename=\"" + filePath + "\"" + "\r\n");
        dataOutputStream.writeBytes("Content-Type: " + mMimeType + "\r\n");
        dataOutputStream.writeBytes(("\r\n"));

        FileInputStream fileInputStream = new FileInputStream(filePath);

        // The buffer is capped at 1 MiB: for example, available() = 300000 gives 300000 bytes, and
        // 5000000 gives 1048576.
        int bufferSize = Math.min(fileInputStream.available(), (1024 * 1024));
        byte[] buffer = new byte[bufferSize];

        // read file and write it into form...
        int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

        // read with length 0 returns 0, so the loop ends once available() reports 0 or the stream
        // returns -1.
        while (bytesRead > 0) {
            dataOutputStream.write(buffer, 0, bufferSize);
            bufferSize = Math.min(fileInputStream.available(), (1024 * 1024));
            bytesRead = fileInputStream.read(buffer, 0, bufferSize);
        }
        // The CRLF ends the part's content before the next boundary.
        dataOutputStream.writeBytes("\r\n");
    }
}
