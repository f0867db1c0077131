/*
 * Holds one online magazine wallpaper item for the lockscreen: image location and hash, text,
 * colors, deep links, beacon lists, grouping and ordering data, date and daily time windows, and
 * per-item display counters. Instances cross process or component boundaries as a Parcelable, and
 * the Parcel constructor reads fields in exactly the order writeToParcel writes them, after the
 * superclass part. isExpiryDate and isShowTime compare the string window fields with the device
 * clock, and show() updates the counters each time the item is displayed. Equality depends on
 * magazine_id, and restricted items must also match on the inherited itemId. Static print helpers
 * turn wallpaper lists into short strings for debug logs.
 */
package com.transsion.lockscreen.wps.online.bean;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.transsion.lockscreen.common.bean.BeaconBean;
import com.transsion.lockscreen.common.bean.MgzWallpaper;

import app.log.DebugLog;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.magazine.MgzFileUtil;
import app.magazine.TextDateUtil;

import app.util3.BundleField;

/**
 * Adds online item data on top of MgzWallpaper; the superclass state is written to and read from
 * the parcel before any field declared here.
 */
public class OnlineWp extends MgzWallpaper implements Parcelable {
    @BundleField
    public String magazine_id;
    @BundleField
    public String magazine_url;
    @BundleField
    public String magazine_url_original;
    @BundleField
    public String img_url;
    /**
     * Filled automatically by setImg_url, so a later setImg_md5 call overrides the derived value.
     */
    public String img_md5; // 图片 md5
    public String img_md5_complete;
    public long img_size;
    @BundleField
    public String title; // 标题

    public String localeLanguage; // 当前的语言环境

    public static final String key_magazine_id = "magazine_id";
    public static final String key_magazine_url = "magazine_url";
    public static final String key_magazine_url_original = "magazine_url_original";
    public static final String key_img_url = "img_url";
    public static final String key_title = "title";
    public static final String key_author = "author";
    public static final String key_caption = "caption";
    public static final String key_content = "content";
    public static final String key_deepLink = "deepLink";
    public static final String key_deepLinks = "deepLinks";
    public static final String key_bgRgb = "bgRgb";
    public static final String key_ctaRgb = "ctaRgb";
    public static final String key_ctaText = "ctaText";
    public static final String key_algoType = "algoType";
    public static final String key_destroyTime = "destroyTime";
    public static final String key_clickStartBeacons = "clickStartBeacons";
    public static final String key_clickEndBeacons = "clickEndBeacons";
    public static final String key_groupId = "groupId";

    @BundleField
    public String author; // 作者

    @BundleField
    public String caption; // 副标题

    @BundleField
    public String content; // 详情内容

    @BundleField
    public String deepLink; // deeplink

    @BundleField
    public String bgRgb; // 背景色

    @BundleField
    public String ctaRgb; // CTA颜色

    @BundleField
    public String ctaText; // CTA文案

    public static final String key_relativeIds = "relativeIds";
    public static final String key_relativeType = "relativeType";
    public static final int RELATIVE_TYPE_COMMON = 0;
    public static final int RELATIVE_TYPE_GROUP = 1;

    @BundleField
    public List<String> relativeIds; // 相关ID

    @BundleField
    public int relativeType;

    @BundleField
    public String algoType;

    /**
     * Carried through the parcel as a single byte, 1 for true and 0 for false.
     */
    public boolean moveStatus = false;
    @BundleField
    public long destroyTime; // 失效时间

    @BundleField
    public List<BeaconBean> showStartBeacons; // 开始show的beacon-box
    @BundleField
    public List<BeaconBean> showEndBeacons; // SHOW结束的beacon的box
    @BundleField
    public List<BeaconBean> clickStartBeacons; // 点击开始的beacon-box
    @BundleField
    public List<BeaconBean> clickEndBeacons; // 点击结束的beacon的box
    @BundleField
    public String groupId; // 分组ID
    @BundleField
    public String firebaseId;
    public static String key_firebaseId = "firebaseId";

    /**
     * Both groupPriority and order default to -1, so an item whose values were never set can be
     * told apart from one explicitly given 0; printDesSort shows them as priority/order.
     */
    public int groupPriority = -1; // 分组优先级
    public int order = -1; // 默认排序分数
    public int groupMaxPv; // 分组最多显示次数

    /**
     * Expected to hold one of the DISPLAY_SCENE_ constants declared below.
     */
    public int displayScene; // 展示位置，0:全部， 1：锁屏，2：宫格
    /**
     * Parsed by isExpiryDate with the pattern yyyy-MM-dd HH:mm:ss; it takes effect only when
     * endTime is also non-empty.
     */
    public String startTime; // 有效开始
    public String endTime; // 有效结束
    /**
     * Parsed by isShowTime as a time of day in HH:mm:ss; the window applies only when
     * lockscreenEndShow is also non-empty.
     */
    @BundleField
    public String lockscreenStartShow; // 锁屏显示开始
    @BundleField
    public String lockscreenEndShow; // 锁屏显示结束

    public static final int DISPLAY_SCENE_ALL = 0;
    public static final int DISPLAY_SCENE_LOCKSCREEN = 1;
    public static final int DISPLAY_SCENE_HOMEPAGE = 2;

    /**
     * Value 1 makes the item restricted (isRestrictedType), and value 2 makes it a default item
     * (isDefaultType); every value except 1, including 0 and 2, counts as normal for isNormalType
     * and equals.
     */
    @BundleField
    public int sourceType; // 0 正常 1 额外需要判断配置 2 本地默认的
    @BundleField
    public int sourceInterval = 1; // 间隔时长 默认1
    @BundleField
    public int sourceIntervalSwipe = 0; // 滑动出现间隔时长 默认0

    public int sourceOverride;

    public long lastShowTime = 0; // 上一次显示时间
    /**
     * Counts shows on the calendar day of lastShowTime; show() resets it to 1 on the first show of
     * a new day, while historyPv keeps growing.
     */
    public int showPv = 0; // 显示次数，每天置空
    public int historyPv = 0; // 显示次数，历史所有
    @BundleField
    public ArrayList<String> deepLinks;

    /**
     * Required by Parcelable so the framework can rebuild instances and arrays; it delegates to
     * the protected Parcel constructor.
     */
    public static final Creator<OnlineWp> CREATOR = new Creator<>() {
        @Override
        public OnlineWp createFromParcel(Parcel in) {
            return new OnlineWp(in);
        }

        @Override
        public OnlineWp[] newArray(int size) {
            return new OnlineWp[size];
        }
    };

    private static final String TAG = "OnlineWp";

    public OnlineWp() {
    }

    /**
     * Reads in the same sequence writeToParcel writes, starting with super(in). Adding, removing
     * or reordering a field on only one side shifts every later read and corrupts the object.
     * Typed lists and the string list come back as null when null was written.
     */
    protected OnlineWp(Parcel in) {
        super(in);
        magazine_id = in.readString();
        magazine_url = in.readString();
        magazine_url_original = in.readString();
        img_url = in.readString();
        img_md5 = in.readString();
        img_md5_complete = in.readString();
        img_size = in.readLong();
        title = in.readString();
        author = in.readString();
        caption = in.readString();
        content = in.readString();
        deepLink = in.readString();
        bgRgb = in.readString();
        ctaRgb = in.readString();
        ctaText = in.readString();
        algoType = in.readString();
        moveStatus = in.readByte() != 0;
        destroyTime = in.readLong();
        showStartBeacons = in.createTypedArrayList(BeaconBean.CREATOR);
        showEndBeacons = in.createTypedArrayList(BeaconBean.CREATOR);
        clickStartBeacons = in.createTypedArrayList(BeaconBean.CREATOR);
        clickEndBeacons = in.createTypedArrayList(BeaconBean.CREATOR);
        groupId = in.readString();
        firebaseId = in.readString();
        groupPriority = in.readInt();
        order = in.readInt();
        groupMaxPv = in.readInt();
        displayScene = in.readInt();
        startTime = in.readString();
        endTime = in.readString();
        lockscreenStartShow = in.readString();
        lockscreenEndShow = in.readString();
        sourceType = in.readInt();
        sourceInterval = in.readInt();
        sourceIntervalSwipe = in.readInt();
        sourceOverride = in.readInt();
        lastShowTime = in.readLong();
        showPv = in.readInt();
        historyPv = in.readInt();
        deepLinks = in.createStringArrayList();
    }

    /**
     * Returns as many spaces as str has characters, for example three spaces for "abc";
     * printTempPvSpace uses it to line values up under ids.
     */
    private static String generateSpace(String str) {
        StringBuilder tempBuilder = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            tempBuilder.append(" ");
        }
        return tempBuilder.toString();
    }

    /**
     * For online items it appends the first word of the content, falling back to the id when
     * content is null; other wallpapers contribute their id. Each entry is followed by " , ", so
     * two items give "[ x , y , ]", and a null list gives "[ ]".
     */
    public static String printDes(List<? extends MgzWallpaper> wallpapers) {
        StringBuilder builder = new StringBuilder();
        builder.append("[ ");
        if (wallpapers != null) {
            wallpapers.forEach(wp -> {
                if (wp instanceof OnlineWp) {
                    String text = ((OnlineWp) wp).getContent();
                    builder.append(TextDateUtil.firstWord(text == null ? wp.getId() : text));
                    builder.append(" , ");
                } else {
                    builder.append(wp.getId());
                    builder.append(" , ");
                }
            });
        }
        builder.append("]");
        return builder.toString();
    }

    /**
     * Same layout as printDes, but each online entry also shows groupPriority/order. For example,
     * content "Blue sky", priority -1 and order 5 yield "Blue:-1/5 , " when firstWord returns the
     * first word.
     */
    public static String printDesSort(List<? extends MgzWallpaper> wallpapers) {
        StringBuilder builder = new StringBuilder();
        builder.append("[ ");
        if (wallpapers != null) {
            wallpapers.forEach(wp -> {
                if (wp instanceof OnlineWp) {
                    OnlineWp mgzWp = ((OnlineWp) wp);
                    String text = mgzWp.getContent();
                    builder.append(TextDateUtil.firstWord(text == null ? wp.getId() : text));
                    builder.append(":");
                    builder.append(mgzWp.getGroupPriority());
                    builder.append("/");
                    builder.append(mgzWp.getOrder());
                    builder.append(" , ");
                } else {
                    builder.append(wp.getId());
                    builder.append(" , ");
                }
            });
        }
        builder.append("]");
        return builder.toString();
    }

    /**
     * Emits historyPv and groupMaxPv as a space-separated pair per item, so [3 views of max 10]
     * reads "[ 3 10 ]"; the list type restricts input to OnlineWp.
     */
    public static String printDirectPv(List<? extends OnlineWp> wallpapers) {
        StringBuilder builder = new StringBuilder();
        builder.append("[ ");
        if (wallpapers != null) {
            wallpapers.forEach(wp -> {
                builder.append(wp.getHistoryPv());
                builder.append(" ");
                builder.append(wp.getGroupMaxPv());
                builder.append(" ");
            });
        }
        builder.append("]");
        return builder.toString();
    }

    /**
     * Online items print as id:historyPv, and any other wallpaper prints its id alone, each
     * followed by " , ".
     */
    public static String printIdPv(List<? extends MgzWallpaper> wallpapers) {
        StringBuilder builder = new StringBuilder();
        builder.append("[ ");
        if (wallpapers != null) {
            wallpapers.forEach(wp -> {
                if (wp instanceof OnlineWp) {
                    builder.append(wp.getId());
                    builder.append(":");
                    builder.append(((OnlineWp) wp).getHistoryPv());
                    builder.append(" , ");
                } else {
                    builder.append(wp.getId());
                    builder.append(" , ");
                }
            });
        }
        builder.append("]");
        return builder.toString();
    }

    /**
     * Lists only ids separated by single spaces; with printTempPvSpace below it forms two rows
     * that can be compared column by column.
     */
    public static String printIds(List<? extends MgzWallpaper> wallpapers) {
        StringBuilder builder = new StringBuilder();
        builder.append("[ ");
        if (wallpapers != null) {
            wallpapers.forEach(wp -> {
                builder.append(wp.getId());
                builder.append(" ");
            });
        }
        builder.append("]");
        return builder.toString();
    }


    /**
     * Prints the superclass temporary pv counter of each item, space-separated.
     */
    public static String printTempPv(List<? extends MgzWallpaper> wallpapers) {
        StringBuilder builder = new StringBuilder();
        builder.append("[ ");
        if (wallpapers != null) {
            wallpapers.forEach(wp -> {
                builder.append(wp.getTempPv());
                builder.append(" ");
            });
        }
        builder.append("]");
        return builder.toString();
    }

    /**
     * Each tempPv is followed by as many spaces as the item's id is long, with no separator of its
     * own. For id "abc" with tempPv 2 this gives "2   ", four characters like "abc " in printIds,
     * so single-digit values align under their ids.
     */
    public static String printTempPvSpace(List<? extends MgzWallpaper> wallpapers) {
        StringBuilder builder = new StringBuilder();
        builder.append("[ ");
        if (wallpapers != null) {
            wallpapers.forEach(wp -> {
                builder.append(wp.getTempPv());
                builder.append(generateSpace(wp.getId()));
            });
        }
        builder.append("]");
        return builder.toString();
    }


    /**
     * Renders the superclass temporary remove flag as 1 or 0 per item.
     */
    public static String printTempRemove(List<? extends MgzWallpaper> wallpapers) {
        StringBuilder builder = new StringBuilder();
        builder.append("[ ");
        if (wallpapers != null) {
            wallpapers.forEach(wp -> {
                builder.append(wp.getTempRemove() ? 1 : 0);
                builder.append(" ");
            });
        }
        builder.append("]");
        return builder.toString();
    }

    public String getAlgoType() {
        return algoType;
    }

    public String getAuthor() {
        return author;
    }

    public String getBgRgb() {
        return bgRgb;
    }

    public String getCaption() {
        return caption;
    }

    /**
     * Returns a new empty list when the field is null, so callers can iterate without a null
     * check. Items added to that returned list are not stored, so the setter must be used to
     * attach beacons.
     */
    public List<BeaconBean> getClickEndBeacons() {
        if (clickEndBeacons == null) {
            return new ArrayList<>();
        }
        return clickEndBeacons;
    }

    public List<BeaconBean> getClickStartBeacons() {
        if (clickStartBeacons == null) {
            return new ArrayList<>();
        }
        return clickStartBeacons;
    }

    public String getContent() {
        return content;
    }

    public String getCtaRgb() {
        return ctaRgb;
    }

    public String getCtaText() {
        return ctaText;
    }

    public String getDeepLink() {
        return deepLink;
    }

    /**
     * Same null-to-empty rule as the beacon getters; the empty list returned for null is not kept
     * in the field.
     */
    public ArrayList<String> getDeepLinks() {
        return deepLinks == null ? new ArrayList<>() : deepLinks;
    }

    public long getDestroyTime() {
        return destroyTime;
    }

    public int getDisplayScene() {
        return displayScene;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getFirebaseId() {
        return firebaseId;
    }

    public String getGroupId() {
        return groupId;
    }

    public int getGroupMaxPv() {
        return groupMaxPv;
    }

    public int getGroupPriority() {
        return groupPriority;
    }

    public int getHistoryPv() {
        return historyPv;
    }

    /**
     * Overrides the superclass id with magazine_id, which the print helpers and printIds read
     * through getId().
     */
    @Override
    public String getId() {
        return magazine_id;
    }

    public String getImg_md5() {
        return img_md5;
    }

    public String getImg_md5_complete() {
        return img_md5_complete;
    }

    public long getImg_size() {
        return img_size;
    }

    public String getImg_url() {
        return img_url;
    }

    public long getLastShowTime() {
        return lastShowTime;
    }

    public String getLocaleLanguage() {
        return localeLanguage;
    }

    public String getLockscreenEndShow() {
        return lockscreenEndShow;
    }

    public String getLockscreenStartShow() {
        return lockscreenStartShow;
    }

    public String getMagazine_id() {
        return magazine_id;
    }

    public String getMagazine_url() {
        return magazine_url;
    }

    public String getMagazine_url_original() {
        return magazine_url_original;
    }

    public int getOrder() {
        return order;
    }

    public List<String> getRelativeIds() {
        return relativeIds;
    }

    public List<BeaconBean> getShowEndBeacons() {
        if (showEndBeacons == null) {
            return new ArrayList<>();
        }
        return showEndBeacons;
    }

    public int getShowPv() {
        return showPv;
    }

    public List<BeaconBean> getShowStartBeacons() {
        if (showStartBeacons == null) {
            return new ArrayList<>();
        }
        return showStartBeacons;
    }

    public int getSourceInterval() {
        return sourceInterval;
    }

    public int getSourceIntervalSwipe() {
        return sourceIntervalSwipe;
    }

    public int getSourceOverride() {
        return sourceOverride;
    }

    public int getSourceType() {
        return sourceType;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Uses only magazine_id. This stays consistent with equals, because every true result of
     * equals requires equal magazine_id values.
     */
    @Override
    public int hashCode() {
        return Objects.hash(magazine_id);
    }

    /**
     * Default items are the sourceType 2 case, which isNormalType still treats as normal.
     */
    public boolean isDefaultType() {
        return sourceType == 2;
    }

    /**
     * true 当前时间不在有效期内（未配置有效期时为 false）
     */
    public boolean isExpiryDate() {
        // Both bounds must be present, otherwise the item never counts as expired. Example: start
        // 2020-01-01 00:00:00 and end 2020-01-31 23:59:59 with now in February gives
        // now.isAfter(end), so the method returns true. Exactly at start or end it returns false,
        // because neither isBefore nor isAfter holds. A parse error from a wrong format is caught
        // and treated as not expired.
        try {
            DebugLog.debug(TAG, "isExpiryDate start:" + getStartTime() + " end:" + getEndTime());
            if (!TextUtils.isEmpty(getStartTime()) && !TextUtils.isEmpty(getEndTime())) {
                // 定义日期时间格式
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
                // 将字符串转换为日期对象
                LocalDateTime start = LocalDateTime.parse(getStartTime(), formatter);
                LocalDateTime end = LocalDateTime.parse(getEndTime(), formatter);
                LocalDateTime now = LocalDateTime.now();
                return now.isBefore(start) || now.isAfter(end);
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Group membership comes only from relativeType matching RELATIVE_TYPE_GROUP; any other value,
     * including the default 0, is the common type.
     */
    public boolean isGroupWp() {
        return relativeType == RELATIVE_TYPE_GROUP;
    }

    public boolean isMoveStatus() {
        return moveStatus;
    }

    /**
     * Negation of isRestrictedType, so exactly one of the two holds for any sourceType.
     */
    public boolean isNormalType() {
        return sourceType != 1;
    }

    public boolean isRestrictedType() {
        return sourceType == 1;
    }

    /**
     * true 当前时间在锁屏显示时段内（未配置时段时为 true）
     */
    public boolean isShowTime() {
        // Both ends are inclusive. With start 09:00:00 and end 18:00:00, 12:00 is inside and 20:00
        // is outside.
        try {
            if (!TextUtils.isEmpty(getLockscreenStartShow()) && !TextUtils.isEmpty(getLockscreenEndShow())) {
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("HH:mm:ss");
                LocalTime start = LocalTime.parse(getLockscreenStartShow(), formatter);
                LocalTime end = LocalTime.parse(getLockscreenEndShow(), formatter);
                LocalTime now = LocalTime.now();
                if (start.isBefore(end)) {
                    return !now.isBefore(start) && !now.isAfter(end);
                } else {
                    // 跨越午夜的时段
                    return !now.isBefore(start) || !now.isAfter(end);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // A time string that does not parse as HH:mm:ss is treated the same as no window at
            // all, so the item stays showable.
            return true;
        }
    }

    /**
     * An item is usable only when both its id and its image URL are non-empty; the scene argument
     * does not change the result.
     */
    public boolean isValidBean(int scene) {
        if (TextUtils.isEmpty(magazine_id)) {
            return false;
        }
        return !TextUtils.isEmpty(img_url);
    }

    public boolean isValidBgColor() {
        // Color.parseColor throws for strings it cannot read, for example a name it does not know
        // or a hex string of the wrong length. The catch turns that into false, so callers can
        // check here before applying bgRgb.
        try {
            if (!TextUtils.isEmpty(bgRgb)) {
                Color.parseColor(bgRgb);
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    public void setAlgoType(String algoType) {
        this.algoType = algoType;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setBgRgb(String bgRgb) {
        this.bgRgb = bgRgb;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setClickEndBeacons(List<BeaconBean> clickEndBeacons) {
        this.clickEndBeacons = clickEndBeacons;
    }

    public void setClickStartBeacons(List<BeaconBean> clickStartBeacons) {
        this.clickStartBeacons = clickStartBeacons;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCtaRgb(String ctaRgb) {
        this.ctaRgb = ctaRgb;
    }

    public void setCtaText(String ctaText) {
        this.ctaText = ctaText;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public void setDeepLinks(ArrayList<String> deepLinks) {
        this.deepLinks = deepLinks;
    }

    public void setDestroyTime(long destroyTime) {
        this.destroyTime = destroyTime;
    }

    public void setDisplayScene(int displayScene) {
        this.displayScene = displayScene;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setFirebaseId(String firebaseId) {
        this.firebaseId = firebaseId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupMaxPv(int groupMaxPv) {
        this.groupMaxPv = groupMaxPv;
    }

    public void setGroupPriority(int groupPriority) {
        this.groupPriority = groupPriority;
    }

    public void setHistoryPv(int historyPv) {
        this.historyPv = historyPv;
    }

    public void setImg_md5(String img_md5) {
        this.img_md5 = img_md5;
    }

    public void setImg_md5_complete(String img_md5_complete) {
        this.img_md5_complete = img_md5_complete;
    }

    public void setImg_size(long img_size) {
        this.img_size = img_size;
    }

    /**
     * Besides storing the URL, this replaces img_md5 with the hash of the URL bytes from
     * MgzFileUtil.md5. If that hash comes back empty, the current time in milliseconds is used
     * instead, so img_md5 is never left empty after this call.
     */
    public void setImg_url(String img_url) {
        this.img_url = img_url;
        this.img_md5 = MgzFileUtil.md5(img_url.getBytes());
        if (TextUtils.isEmpty(img_md5)) {
            this.img_md5 = String.valueOf(System.currentTimeMillis());
        }
    }

    public void setLastShowTime(long lastShowTime) {
        this.lastShowTime = lastShowTime;
    }

    public void setLocaleLanguage(String localeLanguage) {
        this.localeLanguage = localeLanguage;
    }

    public void setLockscreenEndShow(String lockscreenEndShow) {
        this.lockscreenEndShow = lockscreenEndShow;
    }

    public void setLockscreenStartShow(String lockscreenStartShow) {
        this.lockscreenStartShow = lockscreenStartShow;
    }

    public void setMagazine_id(String magazine_id) {
        this.magazine_id = magazine_id;
    }

    public void setMagazine_url(String magazine_url) {
        this.magazine_url = magazine_url;
    }

    public void setMagazine_url_original(String magazine_url_original) {
        this.magazine_url_original = magazine_url_original;
    }

    public void setMoveStatus(boolean moveStatus) {
        this.moveStatus = moveStatus;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setShowEndBeacons(List<BeaconBean> showEndBeacons) {
        this.showEndBeacons = showEndBeacons;
    }

    public void setShowPv(int showPv) {
        this.showPv = showPv;
    }

    public void setShowStartBeacons(List<BeaconBean> showStartBeacons) {
        this.showStartBeacons = showStartBeacons;
    }

    public void setSourceInterval(int sourceInterval) {
        this.sourceInterval = sourceInterval;
    }

    public void setSourceIntervalSwipe(int sourceIntervalSwipe) {
        this.sourceIntervalSwipe = sourceIntervalSwipe;
    }

    public void setSourceOverride(int sourceOverride) {
        this.sourceOverride = sourceOverride;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Call once per actual display. historyPv always increments. showPv continues counting when
     * the previous show was today according to TextDateUtil.isSameDayAsNow, and otherwise restarts
     * at 1. lastShowTime is updated last, so the same-day check above compares against the
     * previous show and not this one.
     */
    public void show() {
        historyPv += 1;
        if (TextDateUtil.isSameDayAsNow(getLastShowTime())) {
            showPv += 1;
        } else {
            showPv = 1;
        }
        setLastShowTime(System.currentTimeMillis());
    }

    @NonNull
    @Override
    public String toString() {
        // Covers only part of the fields, then appends the superclass string on a new line.
        return "OnlineWp{" + "magazine_id=" + magazine_id + "localeLanguage=" + localeLanguage + ", magazine_url='" + magazine_url + '\'' + ", img_url='" + img_url + '\'' + ", img_md5='" + img_md5 + '\'' + ", img_md5_complete='" + img_md5_complete + '\'' + ", img_size=" + img_size + ", title='" + title + '\'' + ", author='" + author + '\'' + ", caption='" + caption + '\'' + ", content='" + content + '\'' + ", deepLink='" + deepLink + '\'' + ", deepLinks='" + deepLinks + '\'' + ", bgRgb='" + bgRgb + '\'' + '}' + "\n" + super.toString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof OnlineWp)) return false;
        OnlineWp o = ((OnlineWp) obj);
        // Two normal items are equal when their ids match, whatever their itemId values.
        if (o.isNormalType() && isNormalType()) {
            return TextUtils.equals(magazine_id, o.magazine_id);
        }
        // A normal item never equals a restricted one. Two restricted items must match on both
        // magazine_id and the inherited itemId, so one restricted id can appear as several
        // distinct entries, for example in a list check or a set.
        if (o.isNormalType() || isNormalType()) {
            return false;
        } else {
            return TextUtils.equals(magazine_id, o.magazine_id) && TextUtils.equals(itemId, o.itemId);
        }
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // Order must mirror the Parcel constructor field by field, with the superclass data first;
        // keep the two methods in step whenever a field is added.
        super.writeToParcel(dest, flags);
        dest.writeString(magazine_id);
        dest.writeString(magazine_url);
        dest.writeString(magazine_url_original);
        dest.writeString(img_url);
        dest.writeString(img_md5);
        dest.writeString(img_md5_complete);
        dest.writeLong(img_size);
        dest.writeString(title);
        dest.writeString(author);
        dest.writeString(caption);
        dest.writeString(content);
        dest.writeString(deepLink);
        dest.writeString(bgRgb);
        dest.writeString(ctaRgb);
        dest.writeString(ctaText);
        dest.writeString(algoType);
        // Booleans are written as a byte because the constructor reads them back with readByte()
        // != 0.
        dest.writeByte((byte) (moveStatus ? 1 : 0));
        dest.writeLong(destroyTime);
        // writeTypedList writes null lists in a form that createTypedArrayList returns as null, so
        // a null beacon list stays null after the round trip.
        dest.writeTypedList(showStartBeacons);
        dest.writeTypedList(showEndBeacons);
        dest.writeTypedList(clickStartBeacons);
        dest.writeTypedList(clickEndBeacons);
        dest.writeString(groupId);
        dest.writeString(firebaseId);
        dest.writeInt(groupPriority);
        dest.writeInt(order);
        dest.writeInt(groupMaxPv);
        dest.writeInt(displayScene);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeString(lockscreenStartShow);
        dest.writeString(lockscreenEndShow);
        dest.writeInt(sourceType);
        dest.writeInt(sourceInterval);
        dest.writeInt(sourceIntervalSwipe);
        dest.writeInt(sourceOverride);
        dest.writeLong(lastShowTime);
        dest.writeInt(showPv);
        dest.writeInt(historyPv);
        dest.writeStringList(deepLinks);
    }
}
