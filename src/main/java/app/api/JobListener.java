package app.api;

/**
 * Notified when a request {@link Job} fails (onJobFailed) or succeeds (onJobFinished).
 */
public interface JobListener {

    /**
     * Receives the Job itself, so its title, path and count are readable here.
     */
    void onJobFailed(Job job);

    void onJobFinished(Job job);
}
