package task;

/**
 * Background work of the reader's pages.
 */
public final class TaskManager {

    /** A task the reader can cancel when its page goes away. */
    public interface TaskListener {
    }

    private TaskManager() {
    }
}
