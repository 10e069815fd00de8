package app.request;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import app.api.ResultCallback;
import app.network.RequestError;
import app.ui.AppUtils;
import app.ui.PrefsUtils;

/**
 * One request to the API server. A JSON-object reply reaches the callback as a JSONObject, any
 * other reply as its text. Every answered request stores the time of access, and a reply that
 * carries a Token header stores the login token that later requests send.
 */
public class HttpRequest extends Request<Object> {

    private final Context context;
    private final Map<String, String> headers;
    private final String body;
    private final ResultCallback callback;

    public HttpRequest(Context context, int method, String url, Map<String, String> headers, String body,
                       ResultCallback callback, int timeoutMs) {
        super(method, url, null);
        this.context = context.getApplicationContext();
        this.headers = headers;
        this.body = body;
        this.callback = callback;
        // No retry: a repeated POST would submit twice.
        setRetryPolicy(new DefaultRetryPolicy(timeoutMs, 0, 1f));
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        return body == null || body.isEmpty() ? null : body.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Response<Object> parseNetworkResponse(NetworkResponse response) {
        String token = response.headers == null ? null : response.headers.get("Token");
        if (token != null) {
            PrefsUtils.putString2("pref_key_user_token", token, context);
        }
        PrefsUtils.putString2("key_last_time_service_accessed", AppUtils.getUtcTimestamp(), context);
        String text = new String(response.data, StandardCharsets.UTF_8);
        Object result = text;
        if (text.trim().startsWith("{")) {
            try {
                result = new JSONObject(text);
            } catch (Exception notJson) {
                // the text itself is handed on
            }
        }
        return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(Object response) {
        callback.onSuccess(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        callback.onError(error instanceof RequestError ? (RequestError) error : new RequestError(error));
    }
}
