package app.course;

import android.content.Context;

import com.android.volley.toolbox.Volley;

import app.request.HttpRequest;

/**
 * The one queue every request goes through: Volley's, created on first use. Replies are delivered
 * on the main thread.
 */
public final class RequestQueue {

    private static RequestQueue sInstance;
    private final com.android.volley.RequestQueue queue;

    private RequestQueue(Context context) {
        queue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized RequestQueue getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RequestQueue(context);
        }
        return sInstance;
    }

    public void add(HttpRequest request, String tag) {
        request.setTag(tag);
        queue.add(request);
    }
}
