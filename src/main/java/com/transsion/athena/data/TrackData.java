package com.transsion.athena.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.event.AppHost;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data of one tracked event, a JSON object; it crosses a Parcel as its JSON text.
 */
public class TrackData implements Parcelable {
    private final JSONObject data;

    public TrackData() {
        this.data = new JSONObject();
    }

    protected TrackData(Parcel in) {
        JSONObject json;
        try {
            json = new JSONObject(in.readString());
        } catch (JSONException | NullPointerException e) {
            json = new JSONObject();
        }
        this.data = json;
    }

    public JSONObject a() {
        return data;
    }

    /**
     * Puts the bundle under name as a JSON object; a bundle inside it becomes one too.
     */
    public void h(String name, Bundle bundle) {
        try {
            data.put(name, toJson(bundle));
        } catch (JSONException e) {
            AppHost.logger.error(e);
        }
    }

    private static JSONObject toJson(Bundle bundle) throws JSONException {
        JSONObject json = new JSONObject();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            json.put(key, value instanceof Bundle ? toJson((Bundle) value) : JSONObject.wrap(value));
        }
        return json;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(data.toString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TrackData> CREATOR = new Creator<TrackData>() {
        @Override
        public TrackData createFromParcel(Parcel in) {
            return new TrackData(in);
        }

        @Override
        public TrackData[] newArray(int size) {
            return new TrackData[size];
        }
    };
}
