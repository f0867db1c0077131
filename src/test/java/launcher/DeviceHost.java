package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import androidx.startup.InitializationProvider;
import androidx.work.WorkManager;

import com.transsion.magazineservice.service.MagazineService;
import com.transsion.magazineservice.service.PreviewService;
import com.transsion.webviewlibrary.service.WebService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.List;

/**
 * What a device does for the app's process and Robolectric doesn't: it creates the manifest's
 * startup provider, which initialises WorkManager; its network is connected and validated; and
 * it hands the app's bound services to whoever binds them (WebService to the app, MagazineService
 * and PreviewService to the system UI).
 */
public final class DeviceHost {

    /** The app this was done for: once a start. */
    private static Application started;

    private DeviceHost() {
    }

    public static void start(Application app) {
        if (started == app) {
            return;
        }
        started = app;
        if (!WorkManager.isInitialized()) {
            Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        }
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        for (Class<? extends Service> service : List.of(WebService.class, MagazineService.class, PreviewService.class)) {
            serve(app, service);
        }
    }

    /** Hands the app's service to whoever binds it, as the system does. */
    public static void serve(Application app, Class<? extends Service> service) {
        Intent intent = new Intent(app, service);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, service),
                Robolectric.buildService(service, intent).create().get().onBind(intent));
    }
}
