/*
 * Sends a request with any HTTP method and parses the reply into a DOM Document. The body is
 * either a stored raw string encoded as UTF-8 or, when none is stored, Volley's default body built
 * from params, which may also be overridden. The response bytes go to a DocumentBuilder that does
 * not expand entity references and rejects DOCTYPE declarations when the parser supports that
 * feature. Any parse or I/O failure becomes a ParseError.
 */
package lorvelio.co.il.httpclient.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import healthcare.jaldazo.com.models.httpClient.IRequestInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import lorvelio.co.il.httpclient.helper_class.HTTPRequest;
import lorvelio.co.il.httpclient.helper_class.IResponseErrorListener;
import lorvelio.co.il.httpclient.helper_class.IResponseSuccessListener;

public class XMLDocumentRequest<Info extends IRequestInfo> extends HTTPRequest<Document, Info> {

    /**
     * Default charset for the request body.
     */
    private static final String CHARSET_ENCODING = "utf-8";

    // Raw request body.
    private String mRequestBody;

    /**
     * When null, getParams defers to the base implementation, which in Volley returns null.
     */
    private Map<String, String> mParams;


    public XMLDocumentRequest(int method, Info info, String mRequestBody, Map<String, String> mParams, IResponseSuccessListener<Document, Info> listener, IResponseErrorListener<Info> errorListener, Map<String, String> mHeaders) {
        super(method, info, listener, errorListener);
        this.mRequestBody = mRequestBody;
        this.mParams = mParams;
        this.mHeaders = mHeaders;
    }

    /**
     * Leaves the body, params and headers null, so all three fall back to the base behaviour.
     */
    public XMLDocumentRequest(int method, Info info, IResponseSuccessListener<Document, Info> listener, IResponseErrorListener<Info> errorListener) {
        super(method, info, listener, errorListener);
        this.mRequestBody = null;
        this.mParams = null;
        this.mHeaders = null;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return mParams == null ? super.getParams() : mParams;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        try {
            // A raw body wins over params; otherwise Volley's base getBody URL-encodes non-empty
            // params or returns null.
            return mRequestBody == null ? super.getBody() : mRequestBody.getBytes(CHARSET_ENCODING);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only if UTF-8 is unsupported, which Java requires every platform to support.
        return null;
    }

    @Override
    protected Response<Document> parseNetworkResponse(NetworkResponse response) {
        super.parseNetworkResponse(response);
        try {
            // A fresh factory is built for each response, so the settings below apply to every
            // parse.
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // keep entity declarations from pulling in external content
            dbf.setExpandEntityReferences(false);
            try {
                // With this feature on, any document that carries a DOCTYPE fails with
                // SAXException and becomes a ParseError.
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // feature not supported by this parser
            }
            DocumentBuilder db = dbf.newDocumentBuilder();
            // The raw bytes are parsed without the header charset, so the parser detects the
            // encoding from the XML declaration or byte order mark.
            return Response.success(db.parse(new ByteArrayInputStream(response.data)), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // This must stay ahead of the IOException catch.
            return Response.error(new ParseError(e));
        } catch (SAXException | ParserConfigurationException | IOException e) {
            // Parser setup, XML syntax and stream errors are all printed and reported as
            // ParseError.
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }
}
