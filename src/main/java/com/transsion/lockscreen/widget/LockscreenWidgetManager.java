package com.transsion.lockscreen.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.util.Collections;
import java.util.List;

import app.data.DataClient;
import app.log.DebugLog;
import app.magazine.BitmapUtil;
import magazine.compat.ReceiverCompat;

/**
 * The lock-screen widgets that the app shares with the system UI. They are asked of
 * MagazineService (what 10011) on register and each time the app broadcasts that they changed;
 * the answer is a JSON array of WidgetBean whose local paths are content URIs, and the interval
 * at which an animated widget plays.
 */
public class LockscreenWidgetManager {
    private static final String TAG = "LsWidgetMgr";
    private static final String ACTION_WIDGET_CHANGED = "com.transsion.magazineservice.lockscreen.widget.changed";

    private final DataClient client;
    private volatile List<WidgetBean> widgets = Collections.emptyList();
    private volatile int showInterval;
    private Context context;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLog.debug(TAG, "onReceive:" + intent.getAction());
            loadWidgets();
        }
    };

    public LockscreenWidgetManager(DataClient client) {
        this.client = client;
    }

    public void register(Context context) {
        this.context = context;
        ReceiverCompat.registerReceiver(context, receiver, new IntentFilter(ACTION_WIDGET_CHANGED));
        loadWidgets();
    }

    public void release() {
        if (context != null) {
            context.unregisterReceiver(receiver);
        }
        context = null;
    }

    private void loadWidgets() {
        client.connect();
        client.addCallback(new DataClient.DataCallback() {
            @Override
            public void onReady() {
                client.beginQuery();
                client.queryLockscreenWidgets((json, interval) -> onWidgetsLoaded(json, interval));
            }

            @Override
            public void onFailed() {
                DebugLog.debug(TAG, "loadWidgets: no service");
            }
        });
    }

    private void onWidgetsLoaded(String json, int interval) {
        client.endQuery();
        List<WidgetBean> list = null;
        try {
            list = TextUtils.isEmpty(json) ? null : JSON.parseArray(json, WidgetBean.class);
        } catch (Exception e) {
            DebugLog.error(TAG, "parse widgets error:" + e);
        }
        // An unreadable answer keeps the widgets there were.
        if (json != null && (list != null || TextUtils.isEmpty(json))) {
            widgets = list == null ? Collections.emptyList() : list;
            showInterval = interval;
        }
        DebugLog.debug(TAG, "widgets:" + widgets.size() + " interval:" + showInterval);
    }

    /**
     * The first widget whose icon the app has downloaded, or null.
     */
    public WidgetBean getCurrentWidget() {
        for (WidgetBean widget : widgets) {
            if (!TextUtils.isEmpty(widget.getLocalPath())) {
                return widget;
            }
        }
        return null;
    }

    /**
     * Every how many widget shows an animated widget plays; 0 or less means never.
     */
    public int getNextShowInterval() {
        return showInterval;
    }

    /**
     * The still icon of the current widget: the last frame of an animated one, else its icon.
     * Decodes on the calling thread.
     */
    public Drawable getCurrentDrawable() {
        WidgetBean widget = getCurrentWidget();
        Context ctx = context;
        if (widget == null || ctx == null) {
            return null;
        }
        String path = widget.isAnimated() && !TextUtils.isEmpty(widget.getLastFrameLocalPath())
                ? widget.getLastFrameLocalPath() : widget.getLocalPath();
        Bitmap bitmap = BitmapUtil.decodeBitmap(ctx, path, new BitmapFactory.Options());
        return bitmap == null ? null : new BitmapDrawable(ctx.getResources(), bitmap);
    }

    /**
     * The current widget's animation (an AnimatedImageDrawable for an animated image), or null.
     * Decodes on the calling thread.
     */
    public Drawable getCurrentAnimatedDrawable() {
        WidgetBean widget = getCurrentWidget();
        Context ctx = context;
        if (widget == null || ctx == null || !widget.isAnimated()) {
            return null;
        }
        String path = widget.getLocalPath();
        try {
            ImageDecoder.Source source = BitmapUtil.isContentPath(path)
                    ? ImageDecoder.createSource(ctx.getContentResolver(), Uri.parse(path))
                    : ImageDecoder.createSource(new File(path));
            return ImageDecoder.decodeDrawable(source);
        } catch (Exception e) {
            DebugLog.error(TAG, "decode animated widget error:" + e);
            return null;
        }
    }
}
