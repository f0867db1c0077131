package callback;

/**
 * Told when the user accepts the welcome page's privacy terms.
 */
public interface WelcomeCallback {
    void onAccepted();
}
