package app.api;

import g2.u_2;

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
    void onError(u_2 error);

}
