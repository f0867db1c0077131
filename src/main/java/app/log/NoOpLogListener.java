/*
 * A listener whose event and reset callbacks do nothing, shared through one static instance.
 */
package app.log;

public class NoOpLogListener {

    public static NoOpLogListener instance = new NoOpLogListener();

    public void onEvent(String uniqueEventName) {
    }

    public void onReset() {
    }
}
