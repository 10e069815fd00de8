package app.api;

/**
 * Notified when a value is set at a position.
 */
public interface ValueListener {

    /**
     * The value arrives untyped, so receivers must cast it themselves.
     */
    void notifyValue(int id,Object value,int pos);
}
