/*
 * Base for event handlers that keep a Context and receive tracked events and messages, each with a
 * refresh time; onStart and onStop default to doing nothing.
 */
package app.event;

import android.content.Context;
import android.os.Message;

import com.transsion.athena.data.TrackData;

/**
 * 事件处理器
 */
public abstract class TrackHandler {

    Context context;

    public TrackHandler(Context context) {
        this.context = context;
    }

    public abstract void onTrack(String eventId, TrackData data, long refreshTime);
    public abstract void onMessage(Message message, long refreshTime);

    public void onStart(){}
    public void onStop(){}
}
