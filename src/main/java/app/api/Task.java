package app.api;

import app.ui.ApiEndpoint;

/**
 * Work carried by a {@link Job}.
 */
public interface Task {

    /**
     * Receives the listener that should be told when the job starts and finishes.
     */
    void run(boolean notifyType, JobListener listener);

    void onResult(ApiEndpoint notifyType);
}
