/*
 * Callback for a successful request, given its request info and the parsed response object.
 */
package lorvelio.co.il.httpclient.helper_class;

import healthcare.jaldazo.com.models.httpClient.IRequestInfo;

public interface IResponseSuccessListener<RequestedType, RequestSuppliedParams extends IRequestInfo> {

    void onResponse(RequestSuppliedParams requestInfo, RequestedType response);
}
