package app.api;

import app.ui.ApiEndpoint;

/**
 * A request job run against an {@link ApiEndpoint}.
 */
public interface Job {

    /**
     * getCallback returns the Task this job carries.
     */
    Task getCallback();

    String getTitle();

    ApiEndpoint getSource();

    int getCount();

    String getPath();
}
