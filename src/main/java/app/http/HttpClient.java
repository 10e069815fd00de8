package app.http;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import app.api.ResultCallback;
import app.request.HttpRequest;
import app.ui.ApiEndpoint;
import app.ui.PrefsUtils;

/**
 * Builds the requests the tasks queue, and the URL pieces they need.
 */
public final class HttpClient {

    private static Context sContext;

    private HttpClient() {
    }

    /**
     * @param method  0 GET, 1 POST (Volley's Request.Method)
     * @param tag     the endpoint the request serves
     * @param body    JSON text, or "" for none
     */
    public static HttpRequest createRequest(boolean shouldCache, boolean sslEnabled, Context context, int method,
                                            String url, Map<String, String> headers, ApiEndpoint tag, String body,
                                            ResultCallback callback, int timeoutMs) {
        sContext = context.getApplicationContext();
        HttpRequest request = new HttpRequest(context, method, url, headers, body, callback, timeoutMs);
        request.setShouldCache(shouldCache);
        request.setTag(tag);
        return request;
    }

    /**
     * URL-encodes one path or query value (UTF-8, a space as %20).
     */
    public static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * A server URL as given by a reply: one relative to the server gets the stored API root in front;
     * spaces are encoded.
     */
    public static String buildUrl(String url) {
        if (!url.startsWith("http") && sContext != null) {
            url = PrefsUtils.getString2("pref_api_root_url", "", sContext) + url;
        }
        return url.replace(" ", "%20");
    }
}
