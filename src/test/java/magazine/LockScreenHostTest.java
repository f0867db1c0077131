package magazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.resids.LsResIds;
import example.SystemUiHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LockScreenHostTest {

    @Test
    public void lockScreenClickOpensTheMagazine() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The click needs none of the app's data, so its service stays unbound here (the service
        // tests bind the real one).
        shadowOf(activity.getApplication()).declareComponentUnbindable(new ComponentName(
                "com.transsion.magazineservice", "com.transsion.magazineservice.service.MagazineService"));
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        SystemUiHost host = new SystemUiHost();

        host.start(activity, container);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(container.findViewById(LsResIds.lsHost));
        assertNotNull(container.findViewById(LsResIds.wallpaper_view));

        host.clickLockscreen();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("com.transsion.magazineservice.wallpaper.MgzWallpaperActivity",
                started.getComponent().getClassName());
        host.stop();
    }
}
