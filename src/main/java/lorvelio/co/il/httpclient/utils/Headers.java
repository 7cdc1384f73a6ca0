/*
 * Builds mutable header maps for requests, with the session cookie entry supplied by
 * HTTPRequest.addSessionCookieTo.
 */
package lorvelio.co.il.httpclient.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import lorvelio.co.il.httpclient.helper_class.HTTPConstants;
import lorvelio.co.il.httpclient.helper_class.HTTPRequest;

public class Headers implements HTTPConstants {
    public static Map<String, String> getDefault() {
        return new HashMap<>();
    }

    public static Map<String, String> getWithCookie(Context context) {
        final Map<String, String> headers = Headers.getDefault();
        HTTPRequest.addSessionCookieTo(context, headers);
        return headers;
    }

    public static Map<String, String> updateCookie(Context context, Map<String, String> headers) {
        // Any cookie already in the map is dropped before the fresh one is added. The caller's map
        // is changed in place and the same instance is returned.
        if (headers.containsKey(HEADERS_COOKIE_KEY)) {
            headers.remove(HEADERS_COOKIE_KEY);
        }

        HTTPRequest.addSessionCookieTo(context, headers);
        return headers;
    }
}
