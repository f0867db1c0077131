/*
 * Holds the names a dump request may carry and acts on a known name: some switch debug settings in
 * place, and the rest are passed on as Dumper events for registered listeners.
 */
package com.transsion.magazineservice.dumper;

import com.transsion.magazineservice.dumper.Dumper.DumperLog;

import lockscreen.api.ApiUrls;
import app.log.DebugLog;

import java.util.ArrayList;

/**
 * Fixed list of accepted dump events; handleMatch must be kept in step with it.
 */
public abstract class DumperEvents {

    private static String TAG = "DumperEvent";

    private static final ArrayList events = new ArrayList();
    static {
        events.add("helper");
        events.add("print_log#123456");
        events.add("server_debug");
        events.add("pull_media_config");
        events.add("print_media_config");
        events.add("print_creative_mgr_wps");
        events.add("pull_magazine_wps");
        events.add("pull_lock_screen_dsp");
        events.add("pull_enjoy_screen_dsp");
    }

    /**
     * helper logs the whole list, print_log enables debug logging, server_debug turns on test mode
     * for API URLs, and the six pull and print names go through Dumper.sendEvent; names not listed
     * fall to default and do nothing.
     */
    static void handleMatch(String arg) {
        DumperLog.logDebug(TAG, "handleMatch():" + arg);
        switch (arg) {
            case "helper":
                DumperLog.logDebug(TAG, "dumper helper:" + events.toString());
                break;
            case "print_log#123456":
                DebugLog.setEnabled(true);
                break;
            case "pull_media_config":
            case "print_media_config":
            case "print_creative_mgr_wps":
            case "pull_magazine_wps":
            case "pull_enjoy_screen_dsp":
            case "pull_lock_screen_dsp":
                Dumper.sendEvent(arg);
                break;
            case "server_debug":
                ApiUrls.setTestMode(true);
                break;
            default:
                break;
        }
    }

    /**
     * Exact, case-sensitive match against the list; DumperService checks it before calling
     * handleMatch.
     */
    static boolean isKnownEvent(String event) {
        return events.contains(event);
    }

}
