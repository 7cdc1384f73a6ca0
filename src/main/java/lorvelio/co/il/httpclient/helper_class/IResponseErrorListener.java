/*
 * Callback for a failed request, given the request info it was built with and the Volley error.
 */
package lorvelio.co.il.httpclient.helper_class;

import com.android.volley.VolleyError;

import healthcare.jaldazo.com.models.httpClient.IRequestInfo;

public interface IResponseErrorListener<RequestSuppliedParams extends IRequestInfo> {
    void onErrorResponse(RequestSuppliedParams requestInfo, VolleyError error);
}
