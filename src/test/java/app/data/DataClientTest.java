package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.transsion.lockscreen.wps.online.bean.OnlineWp;
import com.transsion.lockscreen.wps.online.bean.OnlineWpsParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import app.magazine.MgzFileUtil;

/**
 * The app's MagazineService is not in the build yet, so a Messenger service that answers what
 * 10010 as it does (a URI of a file holding md5 + JSON) stands in for it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataClientTest {

    @Test
    public void queryOnlineWpsGetsTheListTheServiceShares() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String json = "[{\"magazine_id\":\"m1\",\"img_url\":\"https://img.example/1.jpg\"},"
                + "{\"magazine_id\":\"m2\",\"img_url\":\"https://img.example/2.jpg\"}]";
        File file = new File(app.getFilesDir(), "mgz_wps_list_to_lockscreen.txt");
        Files.write(file.toPath(), (MgzFileUtil.md5(json.getBytes()) + json).getBytes(StandardCharsets.UTF_8));

        HandlerThread serviceThread = new HandlerThread("service");
        serviceThread.start();
        Messenger service = new Messenger(new Handler(serviceThread.getLooper(), msg -> {
            if (msg.what == 10010) {
                Message reply = Message.obtain(null, 10010);
                reply.getData().putString("online_wp_json_path", Uri.fromFile(file).toString());
                try {
                    msg.replyTo.send(reply);
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                }
            }
            return true;
        }));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.transsion.magazineservice",
                "com.transsion.magazineservice.service.MagazineService"), service.getBinder());

        HandlerThread out = new HandlerThread("out");
        out.start();
        DataClient client = new DataClient(app, out);
        AtomicReference<String> answer = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        client.connect();
        client.addCallback(new DataClient.DataCallback() {
            @Override
            public void onReady() {
                client.beginQuery();
                client.queryOnlineWps(data -> {
                    client.endQuery();
                    answer.set(data);
                    done.countDown();
                });
            }

            @Override
            public void onFailed() {
            }
        });

        long end = System.currentTimeMillis() + 5000;
        while (done.getCount() > 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            done.await(10, TimeUnit.MILLISECONDS);
        }
        assertTrue(client.isConnected());
        List<OnlineWp> wps = OnlineWpsParser.parseOnlineWps(answer.get());
        assertEquals(2, wps.size());
        assertEquals("m2", wps.get(1).getMagazine_id());
    }
}
