package app.course;

import android.content.Context;

import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import app.request.HttpRequest;

/**
 * The one queue every request goes through: Volley's, over HttpURLConnection and without a cache
 * (no request asks for one), created on first use. Replies are delivered on the main thread.
 */
public final class RequestQueue {

    private static RequestQueue sInstance;
    private final com.android.volley.RequestQueue queue;

    private RequestQueue() {
        queue = new com.android.volley.RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        queue.start();
    }

    public static synchronized RequestQueue getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RequestQueue();
        }
        return sInstance;
    }

    public void add(HttpRequest request, String tag) {
        request.setTag(tag);
        queue.add(request);
    }
}
