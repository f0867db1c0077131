/*
 * Keeps the wallpapers, the ad entries and a display list built by merging a wallpaper list with
 * the stored ads. initList fills both source lists and rebuilds the display list. onListChanged
 * and replaceLists change only the source lists, so the display list stays as it is until
 * buildDisplayList or initList runs again. deleteWallpaper removes an id from all three lists. The
 * methods returning lists hand back new ArrayList copies, not the internal lists.
 */
package app.wallpaper;

import android.text.TextUtils;

import com.transsion.lockscreen.common.bean.MgzWallpaper;
import com.transsion.lockscreen.wps.online.bean.OnlineWp;

import app.log.DebugLog;

import java.util.ArrayList;
import java.util.List;

import magazine.WallpaperUiFilter;

/**
 * 壁纸列表管理器（单例）
 */
public class WallpaperListManager {

    private static final String TAG = "WallpaperListManager";
    /**
     * Declared volatile so that the double-checked locking in getInstance reads a fully built
     * instance.
     */
    private static volatile WallpaperListManager sInstance;

    /**
     * 壁纸列表
     */
    private final List<MgzWallpaper> wallpaperList = new ArrayList<>();

    /**
     * 广告壁纸列表
     */
    private final List<OnlineWp> adList = new ArrayList<>();

    /**
     * Reassigned by buildDisplayList each time it runs, and trimmed in place by deleteWallpaper.
     */
    private List<MgzWallpaper> displayList = new ArrayList<>();


    private WallpaperListManager() {
    }

    public static WallpaperListManager getInstance() {
        if (sInstance == null) {
            synchronized (WallpaperListManager.class) {
                // The second null check inside the lock stops two threads that both passed the
                // first check from each creating an instance.
                if (sInstance == null) {
                    sInstance = new WallpaperListManager();
                }
            }
        }
        return sInstance;
    }

    private static boolean isSameWallpaper(MgzWallpaper newWp, MgzWallpaper oldWp) {
        // All four comparison helpers match on getId through TextUtils.equals, so two wallpapers
        // whose ids are both null also count as the same.
        return TextUtils.equals(oldWp.getId(), newWp.getId());
    }

    private static boolean isSameAdWallpaper(MgzWallpaper wallpaper, OnlineWp wp2) {
        return TextUtils.equals(wp2.getId(), wallpaper.getId());
    }

    private static boolean isSameWallpaperForDelete(MgzWallpaper ownid, MgzWallpaper onlineid) {
        return TextUtils.equals(onlineid.getId(), ownid.getId());
    }

    private static boolean isSameWallpaperForRemoval(MgzWallpaper wallpaper, MgzWallpaper newWp) {
        return TextUtils.equals(newWp.getId(), wallpaper.getId());
    }

    /**
     * 获取混合后的壁纸列表
     *
     * @param orgList
     */

    public List buildDisplayList(List orgList) {
        // The wallpapers come from orgList, not from the stored list, while the ads come from the
        // stored adList; both are copied before they are passed in.
        displayList = new ArrayList<>(WallpaperUiFilter.combine("MAGAZINE UI# ", 2,
                new ArrayList<>(), new ArrayList<>(), new ArrayList<>(orgList),
                new ArrayList<>(adList)));
        return new ArrayList<>(displayList);
    }


    /**
     * 处理实时更新逻辑
     *
     * @param wallpaper
     * @param ad
     */
    public void onListChanged(List<MgzWallpaper> wallpaper, List<OnlineWp> ad) {
        DebugLog.debug(TAG, "changedList normal:" + wallpaper.size() + " direct:" + ad.size());
        applyUpdate(wallpaper, ad);
    }

    /**
     * 删除单个壁纸
     */
    public List deleteWallpaper(MgzWallpaper wallpaper) {
        // Every entry with a matching id is removed, not only the first one.
        wallpaperList.removeIf(wp -> isSameWallpaperForDelete(wallpaper, wp));
        adList.removeIf(wp -> isSameAdWallpaper(wallpaper, wp));
        displayList.removeIf(wp -> isSameWallpaperForRemoval(wallpaper, wp));

        DebugLog.debug(TAG, "delete id:" + wallpaper.getId() + " wallpaper:" + wallpaperList.size() + " ad:" + adList.size());

        return new ArrayList<>(displayList);
    }

    /**
     * 返回壁纸列表（浅拷贝）
     *
     * @return
     */
    public List getWallpaperList() {
        DebugLog.debug(TAG, "getWallpaperList prepare rotate list");
        return new ArrayList<>(wallpaperList);
    }

    /**
     * 根据壁纸数据生成混合列表
     *
     * @param wallpaperList 壁纸数据
     * @param list 广告数据
     */
    public List initList(List wallpaperList, List list) {
        // 清空现有数据
        this.wallpaperList.clear();
        // Copies the elements over, so later changes to the caller's list do not reach the stored
        // list.
        this.wallpaperList.addAll(wallpaperList);

        this.adList.clear();
        this.adList.addAll(list);


        DebugLog.debug(TAG, "initList wallpaper:" + this.wallpaperList.size() + " ad:" + adList.size());
        // The return value is ignored, because the call has already set displayList.
        buildDisplayList(this.wallpaperList); // 重建展示列表
        return new ArrayList<>(displayList);
    }

    /**
     * 将壁纸列表清除，并存入新的
     *
     * @param wallpaperList
     * @param adList
     */
    public void replaceLists(List<MgzWallpaper> wallpaperList, List<OnlineWp> adList) {
        // 先清空再替换
        this.wallpaperList.clear();
        // Does not rebuild displayList.
        this.wallpaperList.addAll(wallpaperList);

        this.adList.clear();
        this.adList.addAll(adList);
    }


    /**
     * 应用生成的增量进行更新
     */
    private void applyUpdate(List<MgzWallpaper> changed, List<OnlineWp> ad) {
        List<MgzWallpaper> toAdd = new ArrayList<>();

        for (MgzWallpaper newWp : changed) {
            // New ids are checked only against the stored list, not against toAdd, so two entries
            // with the same id in changed are both added.
            if (wallpaperList.stream().noneMatch(m -> isSameWallpaper(newWp, m))) {
                toAdd.add(newWp);
            }
        }

        // Inserting at index 0 puts the new wallpapers in front in their original order; for
        // example, stored [A,B] and changed [C,A,D] give [C,D,A,B].
        wallpaperList.addAll(0, toAdd);
        // The ad list is replaced as a whole rather than merged.
        adList.clear();
        adList.addAll(ad);
        DebugLog.debug(TAG, "applyUpdate add:" + toAdd.size() + " wallpaper:" + wallpaperList.size() + " ad:" + adList.size());
    }
}
