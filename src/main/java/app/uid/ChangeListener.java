package app.uid;

/**
 * Told what an event-store call found or changed: a record, a list, or the ids it dropped.
 */
public interface ChangeListener {
    void onTidChange(Object obj);
}
