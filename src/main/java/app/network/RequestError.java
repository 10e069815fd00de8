package app.network;

import com.android.volley.VolleyError;

/**
 * A failed request: the Volley error as the tasks' ResultCallback receives it. networkResponse
 * holds the server's status code and body when the server answered.
 */
public class RequestError extends VolleyError {

    public RequestError(VolleyError cause) {
        super(cause.networkResponse);
        initCause(cause);
    }
}
