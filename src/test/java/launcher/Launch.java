package launcher;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command: runs the app in its host, Robolectric. The argument names the screen to open
 * (an activity class); without one the launcher screen opens. What the screen shows is printed,
 * and a PNG of it is written to target/launch/. Not a test: surefire doesn't pick it up.
 */
public final class Launch {

    public static void main(String[] args) {
        System.setProperty("launch.screen", args.length > 0 ? args[0] : "");
        Result result = new JUnitCore().run(LaunchRun.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
