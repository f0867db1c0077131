package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import backend.BackendServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * The host's part of a start: Robolectric builds the Application from the manifest, then this
 * opens the screen, lets it settle, prints its texts and saves a picture of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xhdpi")
public class LaunchRun {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("started " + app.getClass().getName());
        // the host's part: the stand-in backend for the .example hosts, a disk with room, and what a
        // device does for the app's process
        String backend = BackendServer.start("stubs/backend/data", 0);
        System.setProperty("mgz.backend", backend);
        System.out.println("backend " + backend);
        ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 2_000_000, 1_000_000, 1_000_000);
        // Robolectric's native graphics set up their JNI constants on first use, which two threads must
        // not do at once: the main thread does it before the app's workers decode images
        BitmapFactory.decodeFile("stubs/backend/data/images/d1.png");
        DeviceHost.start(app);

        String screen = System.getProperty("launch.screen", "");
        Intent intent;
        if (screen.isEmpty()) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(intent, 0);
            if (launchers.isEmpty()) {
                throw new IllegalStateException("the manifest names no launcher screen");
            }
            screen = launchers.get(0).activityInfo.name;
        } else {
            intent = new Intent();
        }
        intent.setClassName(app, screen);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(screen);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();

        // background work (store, network) reports back on the main looper
        for (int i = 0; i < 100; i++) {
            for (int j = 0; j < 20; j++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        View root = activity.getWindow().getDecorView();
        System.out.println("screen " + screen + " shows:");
        print(root, "  ");

        File dir = new File("target/launch");
        dir.mkdirs();
        File png = new File(dir, type.getSimpleName() + ".png");
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture " + png.getAbsolutePath());
        BackendServer.stop();
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
