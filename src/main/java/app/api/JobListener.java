package app.api;

/**
 * Notified when a request {@link Job} fails (onJobFailed) or succeeds (onJobFinished).
 */
public interface JobListener {

    /**
     * Receives the Job itself, so its message, request id and code are readable here.
     */
    void onJobFailed(Job job);

    void onJobFinished(Job job);
}
