package app.api;

import app.network.RequestError;

/**
 * Callback for the outcome of a request.
 */
public interface ResultCallback {

    /**
     * @param out the response data
     */
    void onSuccess( Object out);

    /**
     * @param error the request error
     */
    void onError(RequestError error);

}
