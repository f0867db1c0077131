/*
 * Watches package-changed broadcasts and reacts when this app's own package is disabled by the
 * user: it asks MagazineManager to send a wallpaper-switched notice and writes two global settings
 * flags. init registers the receiver on the given context and release unregisters it using the
 * same stored context, so release only unregisters when init ran with a non-null context. The
 * context field is the only state the two methods share.
 */
package magazine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.provider.Settings;

import app.log.DebugLog;
import magazine.compat.ReceiverCompat;

public class AppDisabledMonitor {
    private final BroadcastReceiver receiver;
    /**
     * Null until init and again after release; release checks it to decide whether there is a
     * receiver to unregister.
     */
    private Context context;
    private final MagazineManager magazineMgr;


    public AppDisabledMonitor(MagazineManager magazineMgr) {
        this.receiver = new AppDisabledReceiver();
        this.context = null;
        this.magazineMgr = magazineMgr;
    }

    /**
     * Always returns true; with a null context nothing is registered.
     */
    public boolean init(Context context) {
        DebugLog.debug("SettingsMgr", "init");
        this.context = context;
        if (context != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
            // Package-changed broadcasts carry a package: data URI, and a filter without a
            // matching data scheme would not receive them.
            filter.addDataScheme("package");
            ReceiverCompat.registerReceiver(context, this.receiver, filter);
        }
        return true;
    }

    public boolean release() {
        DebugLog.debug("SettingsMgr", "release");
        if (null != context) {
            context.unregisterReceiver(receiver);
        }
        context = null;
        return true;
    }

    private class AppDisabledReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {
            DebugLog.debug("SettingsMgr", "AppDisabledBroadcastReceiver on Receive");
            try {
                if (Intent.ACTION_PACKAGE_CHANGED.equals(intent.getAction())) {
                    String[] names = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_COMPONENT_NAME_LIST);
                    if (names != null) {
                        StringBuilder pkgs = new StringBuilder();
                        for (String pkg : names) {
                            pkgs.append(pkg);
                            // Only an entry equal to this app's package name is acted on, and the
                            // loop stops there, so names after it are not added to the logged
                            // string.
                            if (context.getPackageName().equals(pkg)) {
                                PackageManager pm = context.getPackageManager();
                                int status = pm.getApplicationEnabledSetting(pkg);
                                DebugLog.debug("SettingsMgr", "AppDisabledBroadcastReceiver on Receive:" + status);
                                // Only the user-disabled state triggers the notice and settings
                                // writes; any other state just ends the loop.
                                if (status == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
                                    AppDisabledMonitor.this.magazineMgr.notifyWpSwitched();
                                    // The manager is notified before the settings are written, so
                                    // its notice goes out even if a settings write throws.
                                    Settings.Global.putInt(context.getContentResolver(), "mgz_user_disable", 1);
                                    Settings.Global.putInt(context.getContentResolver(), "third_wallpaper_show_enable", 0);
                                }
                                break;
                            }
                        }
                        DebugLog.debug("SettingsMgr", "AppDisabledBroadcastReceiver on Receive:" + pkgs.toString());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
