/*
 * A Parcelable holder for eleven string fields describing one widget entry, with a single rule: no
 * field is ever null. The field defaults, the six-argument constructor, every setter and the
 * Parcel constructor all store "" in place of null, so callers can use the getters without null
 * checks. writeToParcel and the Parcel constructor use one fixed field order, and CREATOR uses
 * that constructor to rebuild an instance on the receiving side. isAnimated is derived from
 * dynamicIcon rather than stored.
 */
package com.transsion.lockscreen.widget;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

@Keep
public class WidgetBean implements Parcelable {
    /**
     * Each field starts as "" so that a bean built with the no-argument constructor already meets
     * the non-null rule before any setter runs.
     */
    private String traceId = "";
    private String icon = "";
    private String link = "";
    private String displayName = "";
    private String startTime = "";
    private String endTime = "";
    private String localPath = "";
    private String sourceName = "";
    private String dynamicIcon = "";
    private String dynamicIconLastFrame = "";
    private String lastFrameLocalPath = "";

    /**
     * Leaves all eleven fields at their "" defaults, for callers that fill the bean through the
     * setters.
     */
    public WidgetBean() {

    }

    /**
     * Sets six of the fields, mapping null to "". traceId, sourceName, dynamicIcon,
     * dynamicIconLastFrame and lastFrameLocalPath keep their "" defaults.
     */
    public WidgetBean(String icon, String link, String displayName, String startTime, String endTime, String localPath) {
        this.icon = icon != null ? icon : "";
        this.link = link != null ? link : "";
        this.displayName = displayName != null ? displayName : "";
        this.startTime = startTime != null ? startTime : "";
        this.endTime = endTime != null ? endTime : "";
        this.localPath = localPath != null ? localPath : "";
    }

    /**
     * Reads the strings in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field on only one side would shift every later value into the wrong field. A
     * null written with writeString reads back as null, so each value is normalised to "" again.
     */
    protected WidgetBean(Parcel in) {
        traceId = in.readString();
        if (traceId == null) {
            traceId = "";
        }
        icon = in.readString();
        if (icon == null) {
            icon = "";
        }
        link = in.readString();
        if (link == null) {
            link = "";
        }
        displayName = in.readString();
        if (displayName == null) {
            displayName = "";
        }
        startTime = in.readString();
        if (startTime == null) {
            startTime = "";
        }
        endTime = in.readString();
        if (endTime == null) {
            endTime = "";
        }
        localPath = in.readString();
        if (localPath == null) {
            localPath = "";
        }
        sourceName = in.readString();
        if (sourceName == null) {
            sourceName = "";
        }
        dynamicIcon = in.readString();
        if (dynamicIcon == null) {
            dynamicIcon = "";
        }
        dynamicIconLastFrame = in.readString();
        if (dynamicIconLastFrame == null) {
            dynamicIconLastFrame = "";
        }
        lastFrameLocalPath = in.readString();
        if (lastFrameLocalPath == null) {
            lastFrameLocalPath = "";
        }
    }

    /**
     * Android calls this to rebuild a bean from a Parcel, and to allocate typed arrays when a list
     * of beans is unparcelled.
     */
    public static final Creator<WidgetBean> CREATOR = new Creator<WidgetBean>() {
        @Override
        public WidgetBean createFromParcel(Parcel in) {
            return new WidgetBean(in);
        }

        @Override
        public WidgetBean[] newArray(int size) {
            return new WidgetBean[size];
        }
    };

    /**
     * Only strings are written and no file descriptors, so no special content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDynamicIcon() {
        return dynamicIcon;
    }

    public String getDynamicIconLastFrame() {
        return dynamicIconLastFrame;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getIcon() {
        return icon;
    }

    public String getLastFrameLocalPath() {
        return lastFrameLocalPath;
    }

    public String getLink() {
        return link;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getTraceId() {
        return traceId;
    }

    /**
     * dynamicIcon is never null, so isEmpty cannot throw here. For example, setDynamicIcon(null)
     * stores "" and this then returns false.
     */
    public boolean isAnimated() {
        return !dynamicIcon.isEmpty();
    }

    /**
     * This setter and the others below store "" instead of null, which keeps the non-null rule
     * that the getters and isAnimated depend on.
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName != null ? displayName : "";
    }

    public void setDynamicIcon(String dynamicIcon) {
        this.dynamicIcon = dynamicIcon != null ? dynamicIcon : "";
    }

    public void setDynamicIconLastFrame(String dynamicIconLastFrame) {
        this.dynamicIconLastFrame = dynamicIconLastFrame != null ? dynamicIconLastFrame : "";
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime != null ? endTime : "";
    }

    public void setIcon(String icon) {
        this.icon = icon != null ? icon : "";
    }

    public void setLastFrameLocalPath(String lastFrameLocalPath) {
        this.lastFrameLocalPath = lastFrameLocalPath != null ? lastFrameLocalPath : "";
    }

    public void setLink(String link) {
        this.link = link != null ? link : "";
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath != null ? localPath : "";
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName != null ? sourceName : "";
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime != null ? startTime : "";
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId != null ? traceId : "";
    }

    @NonNull
    @Override
    public String toString() {
        return "WidgetBean{" +
                "traceId=" + traceId +
                ", displayName=" + displayName +
                ", link=" + link +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", localPath=" + localPath +
                ", sourceName=" + sourceName +
                ", dynamicIcon=" + dynamicIcon +
                ", dynamicIconLastFrame=" + dynamicIconLastFrame +
                ", lastFrameLocalPath=" + lastFrameLocalPath +
                '}';
    }

    /**
     * This sequence of eleven strings is the wire format that the Parcel constructor reads back.
     * The flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(traceId);
        dest.writeString(icon);
        dest.writeString(link);
        dest.writeString(displayName);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeString(localPath);
        dest.writeString(sourceName);
        dest.writeString(dynamicIcon);
        dest.writeString(dynamicIconLastFrame);
        dest.writeString(lastFrameLocalPath);
    }
}
