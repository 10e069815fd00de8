package app.api;

/**
 * Notified about the progress of a request {@link Job}.
 */
public interface JobListener {

    /**
     * Receives the Job itself, so its title, path and count are readable here.
     */
    void onJobStarted(Job job);

    void onJobFinished(Job job);
}
