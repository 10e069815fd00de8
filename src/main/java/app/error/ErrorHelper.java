package app.error;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.TimeoutError;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import app.network.RequestError;

/**
 * Turns a failed request into the message and code a Job carries. The code is the server's HTTP
 * status (600: token expired, 601: device already registered), or 0 when no answer came;
 * getErrorCode returns the code of the error last passed to getErrorMessage.
 */
public final class ErrorHelper {

    private static int sCode;

    private ErrorHelper() {
    }

    /**
     * The server's message: the "Message" field of a JSON body, else the body text.
     */
    public static String getErrorMessage(RequestError error, Context context) {
        NetworkResponse response = error.networkResponse;
        if (response == null) {
            sCode = 0;
            return error.getCause() instanceof TimeoutError ? "The server did not answer in time"
                    : "The server could not be reached";
        }
        sCode = response.statusCode;
        String body = response.data == null ? "" : new String(response.data, StandardCharsets.UTF_8).trim();
        try {
            return new JSONObject(body).getString("Message");
        } catch (Exception notJson) {
            return body;
        }
    }

    public static int getErrorCode() {
        return sCode;
    }
}
