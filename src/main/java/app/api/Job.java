package app.api;

import app.ui.ApiEndpoint;

/**
 * A request job run against an {@link ApiEndpoint}.
 */
public interface Job {

    /**
     * getRequest returns the Task this job carries.
     */
    Task getRequest();

    String getMessage();

    ApiEndpoint getSource();

    int getCode();

    String getRequestId();
}
