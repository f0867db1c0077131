package magazine;

import static com.transsion.magazineservice.service.ServiceTests.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.widget.FrameLayout;

import java.time.Duration;
import java.util.List;

import example.SystemUiHost;
import launcher.DeviceHost;

/**
 * What the lock-screen tests share: the example host started in a screen, over the app as a
 * device runs it (launcher.DeviceHost), with the app's real MagazineService behind it.
 */
final class LockScreenTests {

    private LockScreenTests() {
    }

    /** The host shows the lock screen; it is up once the app's list has come and its first wallpaper is decoded. */
    static SystemUiHost startHost(Activity activity) throws InterruptedException {
        DeviceHost.start(activity.getApplication());
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        SystemUiHost host = new SystemUiHost();
        host.start(activity, container);
        await(() -> !queue(host).isEmpty());
        return host;
    }

    /** The screen goes off a moment; returns the file name of the wallpaper then shown. */
    static String screenOff(SystemUiHost host) throws InterruptedException {
        await(() -> !queue(host).isEmpty());
        host.goToSleep();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String shown = host.shownWallpaper();
        return shown == null ? null : Uri.parse(shown).getLastPathSegment();
    }

    private static List<?> queue(SystemUiHost host) {
        return host.getMagazineManager().getTracker().getPreloader().getLockscreenQueue();
    }
}
