/*
 * Shared names: the private preferences file and the key holding the session cookie, the cookie
 * header names, and two media MIME types.
 */
package lorvelio.co.il.httpclient.helper_class;

public interface HTTPConstants {

    String HTTP_SHARED_PREFERENCES = "HttpSharedPreferences";
    String SESSION_COOKIE = "JSESSIONID";

    String SET_COOKIE_KEY = "Set-Cookie";
    String HEADERS_COOKIE_KEY = "Cookie";
    String IMAGE_TYPE = "image/jpeg";
    String AUDIO_TYPE = "audio/mp3";
}
