/*
 * A lazily made singleton holding one RequestManager, built from the application context. Each
 * getter returns that same object as a RequestSender.
 */
package data;

import android.content.Context;

import app.api.RequestSender;
import app.request.RequestManager;

/**
 * Hands out the app's one RequestManager; the getters are the names the screens use for it.
 */
public final class ApiManager {

    private static ApiManager sInstance;
    private final RequestManager requestManager;

    /**
     * Only the application context is kept, so the singleton does not hold on to the calling
     * screen.
     */
    private ApiManager(Context context) {
        requestManager = new RequestManager(context.getApplicationContext());
    }

    /**
     * Synchronized, so concurrent first calls create one instance; the context matters only on
     * that first call.
     */
    public static synchronized ApiManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ApiManager(context);
        }
        return sInstance;
    }

    public RequestSender getRequestSender() {
        return requestManager;
    }

    public RequestSender getService() {
        return requestManager;
    }

    public RequestSender getApi() {
        return requestManager;
    }

    public RequestSender getClient() {
        return requestManager;
    }

    public RequestSender getHelper() {
        return requestManager;
    }

    public RequestSender service() {
        return requestManager;
    }
}
