/*
 * Turns a dump of this service into work on its own thread. dump packs the arguments into an
 * Intent and starts this service with it, DeferDeathService queues the Intent, and onHandleIntent
 * checks the property before dispatchArgs runs the single known event.
 */
package com.transsion.magazineservice.dumper;

import android.content.Intent;

import com.transsion.magazineservice.dumper.Dumper.DeferDeathService;
import com.transsion.magazineservice.dumper.Dumper.DumperLog;
import com.transsion.magazineservice.dumper.Dumper.SystemProperties;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/**
 * Receives dump arguments and handles a single known event on a worker thread,
 * only while the "debug.magazine.dump" property is "open".
 */
public class DumperService extends DeferDeathService {

    private final static String TAG = "DumperService";

    public DumperService() {
        super("DumperService");
    }

    private void dispatchArgs(String[] args) {
        if (args != null && args.length > 0) {
            StringBuilder sb = new StringBuilder();
            // The log text is the count followed by each argument after a bar, so ["helper"] gives
            // "1|helper".
            sb.append(args.length);
            for (String a : args) {
                sb.append("|").append(a);
            }
            DumperLog.logDebug(TAG, "Dumper dispatch args:" + sb.toString());
            // Only one argument is accepted: ["helper"] is handled, ["helper", "x"] is rejected.
            if (args.length >= 2) {
                DumperLog.logError(TAG, "Dumper can't support one more args.");
            } else {
                if (hasDefaultEvent(args[0])) {
                    DumperEvents.handleMatch(args[0]);
                } else {
                    DumperLog.logError(TAG, "no matched default event.");
                }
            }
        }
    }

    private boolean hasDefaultEvent(String arg) {
        return DumperEvents.isKnownEvent(arg);
    }

    @Override
    protected void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        super.dump(fd, writer, args);
        if (args != null && args.length > 0) {
            DumperLog.logDebug(TAG, "Dumper received " + args.length + " args.");
            // Starting itself moves the work off the dump call and also rearms the idle stop
            // timer.
            Intent intent = new Intent(this, getClass());
            intent.putExtra("Dumper.event", args);
            startService(intent);
        } else {
            DumperLog.logError(TAG, "Dumper received 0 args.");
        }
    }

    protected void onHandleIntent(Intent intent) {
        // Read for each intent, so changing the property takes effect without a restart; if it
        // cannot be read, "close" disables handling.
        String dpe = SystemProperties.get("debug.magazine.dump", "close");
        if (dpe.equals("open")) {
            DumperLog.logDebug(TAG, "Dumper is enabled.");
            dispatchArgs(intent.getStringArrayExtra("Dumper.event"));
        } else {
            DumperLog.logDebug(TAG, "Dumper is disabled.");
        }
    }


}
