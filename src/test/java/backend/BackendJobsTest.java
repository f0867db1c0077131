package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import analytics.util.AppRun;
import app.data.DataBox;
import app.databox.SharedPreferencesUtil;
import app.network.NetworkCenter;
import app.network2.OkGo;
import app.utils.LockScreenSettings;
import app.utils2.AppUtils;

import com.alibaba.fastjson.JSON;
import com.transsion.magazineservice.creative.OnlineSyncUtil;
import com.transsion.magazineservice.wallpaper.bean.UpdateBean;

import lockscreen.api.ApiUrls;
import netcallback.HttpCallback;
import okhttp3.Call;
import okhttp3.Response;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app's backend jobs against the backend stand-in, started on a copy of its sample
 * data with the app pointed at it through the mgz.backend setting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackendJobsTest {

    private static final String INTERVAL = "/adAggreg/lockscreen/api/interval";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context context;
    private DataBox box;
    private Path data;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        AppUtils.init(context);
        box = LockScreenSettings.getDataBox();
        data = AppRun.startBackend(folder.getRoot().toPath());
        newOkGo();
        // as the app's start does (CreativeMgrImpl)
        OnlineSyncUtil.getInstance().init(context);
    }

    @After
    public void tearDown() throws Exception {
        // lets calls still under way finish inside this test
        await(() -> OkGo.getInstance().getClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        AppRun.stopBackend();
        newOkGo();
    }

    @Test
    public void intervalRequestStoresSettingsOnceAnHour() throws Exception {
        box.putLong("mgz_config_request_time", 0L);
        box.putBoolean("mgz_temp_block_display_source", true);

        OnlineSyncUtil.getInstance().requestInterval(false);
        await(() -> box.getLong("mgz_config_request_time", 0L) > 0);

        Map<String, Object> sent = requests("GET", INTERVAL).get(0);
        assertTrue(sent.get("host").toString().endsWith(".example"));
        assertTrue(sent.get("query").toString().contains("channelId=com.example.magazineservice.gp"));
        assertEquals(2 * 3600000L, box.getLong("config_interval", -1L));
        assertEquals(24 * 3600000L, box.getLong("guide_interval", -1L));
        assertTrue(box.getBoolean("key_need_check_update"));
        assertEquals(List.of("https://feeds\\.example/.*", "https://wall\\.example/.*"), SharedPreferencesUtil.getObjectList(context, "key_check_white_list", String.class));
        assertEquals(List.of("https://blocked\\.example/.*"), SharedPreferencesUtil.getObjectList(context, "key_check_black_list", String.class));
        assertEquals("{\"daily\":[\"d0\",\"d9\"]}", box.getString("config_remove_id"));
        assertEquals(3, box.getInt("MGZ_CONFIG_VERSION"));
        assertFalse(box.getBoolean("mgz_temp_block_display_source", true));

        // within the hour only a manual request goes out; it brings the changed settings
        Path interval = data.resolve("interval.json");
        Files.writeString(interval, Files.readString(interval).replace("\"interval\": 2", "\"interval\": 5"));
        OnlineSyncUtil.getInstance().requestInterval(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, requests("GET", INTERVAL).size());
        OnlineSyncUtil.getInstance().requestInterval(true);
        await(() -> box.getLong("config_interval", -1L) == 5 * 3600000L);
        assertEquals(2, requests("GET", INTERVAL).size());
    }

    @Test
    public void controlHeadersStartIntervalRefreshAndRibbonSwitch() throws Exception {
        // the HTTP stack with network enhance on; Cronet's engine can't load here, its bridge falls back to OkHttp
        NetworkCenter.getInstance().initialize(context);
        box.putString("lockscreen_ribbon_switch_md5", "");
        box.putBoolean("lockscreen_ribbon_function_switch", false);
        box.putBoolean("function_switch_enable_twa_land_page", true);
        String ribbonMd5 = String.format("%032x", new BigInteger(1,
                MessageDigest.getInstance("MD5").digest(Files.readAllBytes(data.resolve("ribbon.json")))));

        OnlineSyncUtil.getInstance().requestInterval(true);
        // X-Config-Md5 of the answer starts a second interval request, x-ribbonSwitch the ribbon post
        await(() -> requests("GET", INTERVAL).size() == 2 && ribbonMd5.equals(box.getString("lockscreen_ribbon_switch_md5")));

        List<Map<String, Object>> posts = requests("POST", "/adAggreg/api/lockscreenScale");
        assertEquals(1, posts.size());
        JSONObject posted = new JSONObject(posts.get(0).get("body").toString());
        assertEquals("1513015", posted.getString("versionCode"));
        assertEquals("com.transsion.magazineservice.gp", posted.getString("channelId"));
        // ribbon.json: matched for version >= 1513000 and lang en; cctMatched only for three brands
        assertTrue(box.getBoolean("lockscreen_ribbon_function_switch"));
        assertFalse(box.getBoolean("function_switch_enable_twa_land_page", true));
    }

    @Test
    public void upgradePromptIsFetched() throws Exception {
        // app.dialog.UpdateDialog is not in the build yet: its request and answer bean are sent and read here as it does
        List<String> answers = new ArrayList<>();
        JSONObject params = new JSONObject().put("gaid", "g1").put("lang", "en").put("versionCode", 1513015).put("versionName", "15.1.2.26111");
        OkGo.post(ApiUrls.getUpgradeUrl()).setJsonBody(params)
                .addHeader("Content-Type", "application/json; charset=utf-8")
                .enqueue(new HttpCallback<String>() {
                    @Override
                    public void onSuccess(String body, Call call, Response response) {
                        answers.add(body);
                    }
                });
        await(() -> !answers.isEmpty());

        UpdateBean.Update prompt = JSON.parseObject(answers.get(0), UpdateBean.class).getData();
        assertNotNull(prompt);
        assertEquals("2", prompt.getDataVersion());
        assertEquals("1600000", prompt.getVersionCode());
        assertEquals("https://cdn.example/images/upgrade.png", prompt.getPictureUrl());
        Map<String, Object> sent = requests("POST", "/adAggreg/lockscreen/api/upgrade").get(0);
        assertEquals(1513015, new JSONObject(sent.get("body").toString()).getInt("versionCode"));
    }

    @Test
    public void failedIntervalAnswerChangesNoSettings() throws Exception {
        // no interval settings: the backend answers 503
        Files.delete(data.resolve("interval.json"));
        long fourHoursAgo = System.currentTimeMillis() - 4 * 3600000L;
        box.putLong("mgz_config_request_time", fourHoursAgo);
        box.putLong("config_interval", 7200000L);
        box.putBoolean("mgz_temp_block_display_source", false);

        OnlineSyncUtil.getInstance().requestInterval(true);
        // three hours without an answer lift the temporary block again (onIntervalRequestFailed)
        await(() -> box.getBoolean("mgz_temp_block_display_source", false));

        assertEquals(503, ((Number) requests("GET", INTERVAL).get(0).get("status")).intValue());
        assertEquals(fourHoursAgo, box.getLong("mgz_config_request_time", 0L));
        assertEquals(7200000L, box.getLong("config_interval", -1L));
    }

    private static List<Map<String, Object>> requests(String method, String path) {
        return BackendServer.recorded().stream()
                .filter(r -> method.equals(r.get("method")) && path.equals(r.get("path")))
                .collect(Collectors.toList());
    }

    /** Answers come on the main looper, which runs here until the condition holds. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * OkGo is one client for the process and builds it once, with the interceptors added by then;
     * tests in this sandbox share it, so each test here starts and ends with a new one.
     */
    private static void newOkGo() throws Exception {
        Constructor<OkGo> constructor = OkGo.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        Field instance = Class.forName("app.network2.OkGo$InstanceHolder").getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, constructor.newInstance());
    }
}
