package lorvelio.co.il.httpclient.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley queue of the app. When the system property "als.server" is set (e.g.
 * http://127.0.0.1:8080), every request goes to that scheme, host and port, keeping its path and
 * query.
 */
public class AppQueue {

    private static AppQueue sInstance;

    private final RequestQueue mRequestQueue;

    private AppQueue(Context context) {
        final String server = System.getProperty("als.server");
        mRequestQueue = Volley.newRequestQueue(context, new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                if (server == null)
                    return originalUrl;
                int pathStart = originalUrl.indexOf('/', originalUrl.indexOf("://") + 3);
                return server + originalUrl.substring(pathStart);
            }
        }));
    }

    public static synchronized AppQueue getInstance(Context context) {
        if (sInstance == null)
            sInstance = new AppQueue(context.getApplicationContext());
        return sInstance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }
}
