package com.transsion.magazineservice.service;

import static com.transsion.magazineservice.service.ServiceTests.await;
import static com.transsion.magazineservice.service.ServiceTests.boundMagazineManager;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.graphics.Bitmap;

import com.transsion.lockscreen.wps.online.bean.OnlineWp;
import com.transsion.lockscreen.wps.online.bean.OnlineWpsPath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import app.magazine.MgzFileUtil;
import app.utils.LockScreenSettings;
import example.SystemUiHost;
import launcher.DeviceHost;

/**
 * The app's real PreviewService and the system UI's PreviewManager/PreviewClient: the app's
 * shown cover waits until the lock screen, woken by PREVIEW_ACTION_ACTIVE, binds and says hello
 * (what 100), then goes to it (what 200) and onto the lock-screen view.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewServiceTest {

    @Test
    public void theShownCoverReachesTheLockScreenOnceItConnects() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceHost.start(app);
        SystemUiHost host = new SystemUiHost();
        boundMagazineManager(app, host);
        OnlineWp cover = new OnlineWp();
        cover.magazine_id = "c1";
        cover.source = "a";
        cover.type = 1;
        File image = new File(OnlineWpsPath.getOnlineImgFilePath("c1", "a"));
        MgzFileUtil.checkBuildDirPath(image.getParent());
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        cover.wallpaperPath = image.getPath();
        // the magazine previews over the locked keyguard
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);

        PreviewService.onPreviewWpChanged(app, cover, true);

        // the lock screen records the cover it shows, by the app's own path
        await(() -> image.getPath().equals(LockScreenSettings.getDataBox().getString("LOCKSCREEN_SCENE_SHOWN_WP_PATH")));
        assertEquals("magazine_wp", host.wpSwitchesOS145.get(0).getString("to_lock_wp_type"));
    }
}
