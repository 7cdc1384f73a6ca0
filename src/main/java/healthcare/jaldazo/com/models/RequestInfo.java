/*
 * Carries the URL for one HTTP request and an optional password. The constructor is private, so
 * instances come only from the static url factory. The password is added afterwards through
 * setPassword and stays null otherwise.
 */
package healthcare.jaldazo.com.models;

import healthcare.jaldazo.com.models.httpClient.IRequestInfo;

/**
 * represent all data needed to
 * make http request
 * (such as Url and password)
 */
public class RequestInfo implements IRequestInfo {

    private String mUrl;
    private String mPassword;

    private RequestInfo(){
    }

    @Override
    public String getUrl() {
        return mUrl;
    }

    public String getPassword() {
        return mPassword;
    }


    public void setPassword(String password) {
        mPassword = password;
    }

    public static RequestInfo url(String url){
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.mUrl = url;

        return requestInfo;
    }
}
