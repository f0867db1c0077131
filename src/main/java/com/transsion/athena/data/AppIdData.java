/*
 * Builds a parcelable record holding an integer and a JSON string that describes the running app,
 * and moves it through an Android Parcel. create fills the JSON from the context's package name, a
 * fixed SDK version literal, the channel, the installer package and the package's version name and
 * code. Only index and json cross the Parcel, so after unparceling the other public fields keep
 * their declared defaults, with items as an empty list. writeToParcel and the Parcel constructor
 * must keep the same field order.
 */
package com.transsion.athena.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import app.event.AppHost;

import app.config.ChannelUtils;

import app.monitor.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AppIdData implements Parcelable {
    public int index;
    public String name;
    public List<Object> items = new ArrayList<>();
    public String json;
    public int count;
    public String label;

    public AppIdData() {}

    /**
     * Never throws: index is set first, and any failure while building the JSON is logged, leaving
     * json null in the returned object.
     */
    public static AppIdData create(Context context, int version) {
        AppIdData data = new AppIdData();
        data.index = version;
        try {
            JSONObject object = new JSONObject();
            object.put("pkgName", context.getPackageName());
            object.put("versionSDK", "2.3.6.5");
            object.put("channel", ChannelUtils.getChannel());
            object.put("installer", DeviceInfo.getInstallerPackage());
            // A missing package entry only drops versionName and versionCode; the keys already
            // added are still serialized.
            try {
                PackageInfo info = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0);
                object.put("versionName", info.versionName);
                // versionCode is stored as a string by concatenation, so 42 becomes "42".
                object.put("versionCode", "" + info.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                AppHost.logger.error(Log.getStackTraceString(e));
            }
            data.json = object.toString();
        } catch (Exception e2) {
            AppHost.logger.error(Log.getStackTraceString(e2));
        }
        return data;
    }

    /**
     * Reads must mirror writeToParcel exactly, int then string, or the values come back
     * misaligned.
     */
    public AppIdData(Parcel in) {
        this.index = in.readInt();
        this.json = in.readString();
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.index);
        dest.writeString(this.json);
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    /**
     * Required by the Parcelable contract; createFromParcel delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<AppIdData> CREATOR = new Parcelable.Creator<AppIdData>() {
        @Override // android.os.Parcelable.Creator
        public AppIdData createFromParcel(Parcel in) {
            return new AppIdData(in);
        }

        @Override // android.os.Parcelable.Creator
        public AppIdData[] newArray(int size) {
            return new AppIdData[size];
        }
    };
}
