package lorvelio.co.il.httpclient.helper_class;

import healthcare.jaldazo.com.models.api.URLs;
import healthcare.jaldazo.com.models.httpClient.IRequestInfo;

import java.nio.charset.StandardCharsets;

/**
 * Request that sends a ready-made JSON string (for the login, a form) as its body. Parsing the
 * response is left to the subclass.
 */
public abstract class JsonRequest<Type, Info extends IRequestInfo> extends HTTPRequest<Type, Info> {

    private static final String PROTOCOL_CONTENT_TYPE = "application/json; charset=utf-8";
    private static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded; charset=utf-8";

    private final String mRequestBody;

    protected JsonRequest(int method, Info requestInfo, String requestBody, IResponseSuccessListener<Type, Info> responseSuccessListener, IResponseErrorListener<Info> responseErrorListener) {
        super(method, requestInfo, responseSuccessListener, responseErrorListener);
        mRequestBody = requestBody;
    }

    @Override
    public String getBodyContentType() {
        // The login sends its credentials as a form (see URLs.Login), every other request JSON.
        return getUrl().equals(URLs.Login.BASE_LOGIN) ? FORM_CONTENT_TYPE : PROTOCOL_CONTENT_TYPE;
    }

    /**
     * Declares no AuthFailureError, so callers need not catch it.
     */
    @Override
    public byte[] getBody() {
        return mRequestBody == null ? null : mRequestBody.getBytes(StandardCharsets.UTF_8);
    }
}
