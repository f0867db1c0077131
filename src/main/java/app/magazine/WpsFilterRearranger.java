/*
 * Filters and orders lists of OnlineWp wallpapers by their showPv counts. filterWps resets counts
 * that are not from today, then applies a total cap, an optional lock-screen time window and
 * per-group caps. mergeSource inserts items from a directPutSource list into a normal list at
 * per-scene intervals, and mergeNormalSource interleaves normal groups round-robin and appends the
 * rest. filterWpsAndLog and insertDirectSource add debug logging around the first two. filterWps
 * changes showPv and lastShowTime on the caller's items, whereas mergeSource inserts clones.
 */
package app.magazine;

import android.text.TextUtils;
import android.util.Log;

import com.transsion.lockscreen.wps.online.bean.OnlineWp;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import app.log.DebugLog;

public abstract class WpsFilterRearranger {
    /**
     * Logs the input and the result only when DebugLog logging is on; the filtering itself is done
     * by filterWps.
     */
    public static List<OnlineWp> filterWpsAndLog(List<OnlineWp> dataSource, int totalPv, boolean checkTimeInLockedScreen) {
        if (DebugLog.isLoggingEnabled() && dataSource != null) {
            DebugLog.error(TAG, " wpFilter----------  start  dataSize:" + dataSource.size() + "   totalPv:" + totalPv);
            DebugLog.error(TAG, OnlineWp.printDes(dataSource));
            DebugLog.error(TAG, OnlineWp.printIdPv(dataSource));
        }
        List<OnlineWp> wpResultList = WpsFilterRearranger.filterWps(dataSource, totalPv, checkTimeInLockedScreen);
        if (DebugLog.isLoggingEnabled()) {
            DebugLog.error(TAG, OnlineWp.printDes(wpResultList));
            DebugLog.error(TAG, " wpFilter----------  end  --------------------");
        }
        return wpResultList;
    }


    private static  final String TAG = "WpsFilterRearranger->";

    /**
     * A lastShowTime outside today resets that item's showPv to 0 and stamps the current time on
     * the caller's object. All showPv values are summed, including items the time window drops,
     * and they are also summed per non-null groupId. Reaching totalPv gives an empty list, for
     * example totalPv 10 against counts 3, 2 and 6. With no group the time-filtered list is
     * returned; otherwise only items of groups under their cap remain, so items with a null
     * groupId are dropped.
     */
    public static List<OnlineWp> filterWps(
            List<OnlineWp> dataSource,
            int totalPv,
            boolean checkTimeInLockedScreen
    ) {
        try {
            if (dataSource == null || dataSource.isEmpty()) {
                Log.e(TAG, "filter data is empty return empty list");
                return new ArrayList<>();
            }

            // Zero or a negative value means no total cap.
            if (totalPv <= 0) {
                totalPv = Integer.MAX_VALUE;
            }

            ArrayList<OnlineWp> filteredList = new ArrayList<>();
            Map<String, Integer> groupId2ShowPV = new HashMap<>();
            int currentPv = 0;

            // ========== 核心过滤逻辑开始 ==========
            for (int i = 0, length = dataSource.size(); i < length; i++) {
                OnlineWp onlineWp = dataSource.get(i);
                // 非当天展示过的数据重置展示次数
                if (!TextDateUtil.isSameDayAsNow(onlineWp.lastShowTime)){
                    onlineWp.showPv = 0;
                    onlineWp.lastShowTime = System.currentTimeMillis();
                }
                currentPv += onlineWp.showPv;

                // 如果要筛选锁屏
                if (!checkTimeInLockedScreen || isInTimeWindow(onlineWp.lockscreenStartShow, onlineWp.lockscreenEndShow)) {
                    filteredList.add(onlineWp);
                }
                String groupId = onlineWp.groupId;
                if (groupId != null) {
                    groupId2ShowPV.merge(groupId, onlineWp.showPv, Integer::sum);
                }
            }

            // 2. 总PV限制
            if (currentPv >= totalPv) {
                Log.e(TAG, "currentPv:"+currentPv+"  have reached the maximum :"+totalPv);
                return new ArrayList<>();
            }

            //如果没有组不会走下面的PV判断
            if (groupId2ShowPV.isEmpty()) {
                return filteredList;
            }

            // 3. 检查各组PV是否未超过组上限
            Set<String> validGroupIds = new HashSet<>();

            // A group is valid when its first time-filtered item has groupMaxPv -1, or when the
            // group's summed showPv is below that cap, so cap 5 with 3 + 2 shown fails. A group
            // with no item left after the time filter is never valid.
            groupId2ShowPV.forEach((groupId, groupShowPV) ->
                    addIfUnderGroupLimit(filteredList, validGroupIds, groupId, groupShowPV));

            // 7. 最终过滤：仅保留合规组的数据
            List<OnlineWp> finalList = filteredList.stream()
                    .filter(wallpaper -> isInGroupSet(validGroupIds, wallpaper))
                    .collect(Collectors.toList());

            return finalList;
        } catch (Exception e) {
            // Any exception, such as a time string that LocalTime.parse rejects, returns a copy of
            // the whole input with the day resets already applied.
            Log.e(TAG, "wpFilter error:" + e.getMessage() + "  联系开发", e);
            return new ArrayList<>(dataSource);
        }
    }

    /**
     * Times must be in a form LocalTime.parse accepts, such as "08:30". When end is after start,
     * the window includes both ends. Otherwise it wraps midnight and rejects only times both
     * before start and after end, so 22:00 to 06:00 accepts 23:00 and rejects 12:00, and equal
     * start and end rejects nothing.
     */
    public static boolean isInTimeWindow(String startStr, String endStr) {
        if (TextUtils.isEmpty(startStr) || TextUtils.isEmpty(endStr)) {
            // 配置缺失时默认放行
            return true;
        }

        LocalTime now = LocalTime.now();
        LocalTime start = LocalTime.parse(startStr);
        LocalTime end = LocalTime.parse(endStr);

        if (end.isAfter(start)) {
            if (now.isBefore(start) || now.isAfter(end)) {
                return false;
            }
        } else {
            // 跨天：允许 [start, 24:00) 和 [00:00, end]
            if (now.isBefore(start) && now.isAfter(end)) {
                return false;
            }
        }

        return true;
    }

    public static List<OnlineWp> insertDirectSource(List<OnlineWp> normalSource, List<OnlineWp> directPutSource, int insertType, int scene) {
        if (DebugLog.isLoggingEnabled()) {
            DebugLog.error(TAG, " insertDirectSource -----------------start -------------------------insertType :" + insertType);
            DebugLog.error(TAG, "普通源：   " + OnlineWp.printDes(normalSource));
            DebugLog.error(TAG, "直投源：   " + OnlineWp.printDesSort(directPutSource));
            DebugLog.error(TAG, "直投源：   " + OnlineWp.printIdPv(directPutSource));
        }

        List<OnlineWp> onlinewps = mergeSource(normalSource, directPutSource, insertType, scene);

        if (DebugLog.isLoggingEnabled()) {
            DebugLog.error(TAG, "合并源：   " + OnlineWp.printDes(onlinewps));
            DebugLog.error(TAG, " insertDirectSource -----------------end ------------------------------------");
        }

        return onlinewps;
    }

    /**
     * insertType 3 returns the normal list unchanged. Type 2 appends one clone, the first item of
     * the first group with quota left. Any other value inserts clones after every interval normal
     * items, and type 1 also keeps at least interval items after each insert. Groups are ordered
     * by their first item's getGroupPriority ascending, and items inside a group by getHistoryPv
     * then getOrder ascending.
     */
    public static List<OnlineWp> mergeSource(List<OnlineWp> normalSource, List<OnlineWp> directPutSource, int insertType, int scene) {
        try {
            List<OnlineWp> result = (normalSource == null) ? new ArrayList<>() : new ArrayList<>(normalSource);
            DebugLog.debugLazy(TAG, () -> buildDebugSummary(scene, insertType, normalSource, directPutSource));

            // 1. 判空
            if (3 == insertType) return result;
            if (directPutSource == null || directPutSource.isEmpty()) return result;

            // 2. 按组分类，组内按历史PV和顺序排序，组间按组优先级排序
            Comparator<OnlineWp> comparator = Comparator.comparingInt(OnlineWp::getHistoryPv)
                    .thenComparingInt(OnlineWp::getOrder);
            // Only items with a positive interval for the scene and a non-null groupId are kept,
            // which also keeps null keys out of groupingBy, where they would throw.
            List<List<OnlineWp>> sortedGroups = directPutSource.stream()
                    .filter(e -> hasDirectShowInterval(scene, e))
                    .collect(Collectors.groupingBy(OnlineWp::getGroupId))
                    .values().stream()
                    .peek(group -> sortGroup(comparator, group))
                    .sorted(Comparator.comparingInt(list -> firstGroupPriority(list)))
                    .collect(Collectors.toList());
            if (sortedGroups.isEmpty()) return result;

            // The quota counts every item's showPv, including items filtered out above or hidden
            // below. Hidden items, those with tmpShowState false, are removed after sorting, so
            // group order still uses each group's original first item.
            Map<String, Integer> groupPVMap = countPvByGroup(directPutSource);
            sortedGroups.forEach(group -> removeHidden(group));
            int insertDirectCount = 0;
            // The insert position carries across groups, so a later group continues after the last
            // position an earlier group used or skipped.
            int nextInsertOffset = 0;
            for (int i = 0; i < sortedGroups.size(); i++) {
                List<OnlineWp> group = sortedGroups.get(i);
                if (group.isEmpty()) continue;

                // A negative groupMaxPv gives Integer.MAX_VALUE. The inner loop then ends only
                // once the position passes the end of the list, which the positive interval
                // ensures.
                int remainingCount = calculateRemainingCount(groupPVMap, group.get(0));
                Log.e(TAG, "GroupId:"+group.get(0).groupId+"  can insertDirectCount:"+remainingCount+" max:"+group.get(0).getGroupMaxPv());
                if (remainingCount <= 0) continue;

                // 只追加一个到末尾
                if (2 == insertType) {
                    result.add((OnlineWp) group.get(0).clone());
                    insertDirectCount++;
                    break;
                }
                for (int j = 0, k = 0; j < remainingCount; j++, k++) {
                    // k % size reuses a group's items cyclically when the quota exceeds the group
                    // size, and cloning keeps repeated items as separate objects.
                    OnlineWp vo = (OnlineWp) group.get(k % group.size()).clone();
                    int interval = getIntervalForScene(vo, scene);

                    if (1 == insertType) {
                        // 末尾需保留 interval 个普通源
                        int lastN = result.size() - interval;
                        nextInsertOffset = nextInsertOffset + interval;

                        if (nextInsertOffset > lastN) {
                            break;
                        }else {
                            result.add(nextInsertOffset, vo);
                        }
                        nextInsertOffset = nextInsertOffset+1;
                        insertDirectCount++;
                    }else {
                        // With the same 10 items and interval 3, inserts land at 3, 7 and 11, and
                        // then position 15 exceeds size 13.
                        nextInsertOffset = nextInsertOffset + interval;

                        if (nextInsertOffset > result.size()) {
                            break;
                        } else {
                            result.add(nextInsertOffset, vo);
                        }
                        nextInsertOffset = nextInsertOffset + 1;
                        insertDirectCount++;
                    }
                }
            }

            Log.e(TAG, "mergeSource insertDirectCount:"+insertDirectCount);
            return result;
        } catch (Exception e) {
            // 捕获所有未预见异常，打印日志并返回原始链表，保证主流程不中断
            Log.e(TAG, "mergeSource error:" + e.getMessage() + "  联系开发", e);
            // Any exception returns a copy of the unmodified normal list.
            return new ArrayList<>(normalSource);
        }
    }

    /**
     * 计算推多个WP
     */
    public static int calculateRemainingCount(Map<String, Integer> groupPVMap, OnlineWp onlineWps){
        try {
            if (groupPVMap == null || groupPVMap.isEmpty()) return 0;
            if (onlineWps == null) return 0;
            if (onlineWps.groupId == null) return 0;

            // The quota is groupMaxPv minus the group's summed showPv, for example 5 − 3 = 2. It
            // may be negative, and mergeSource skips such groups. A missing map, item or groupId
            // gives 0.
            int shouldInsertDirectCount = onlineWps.getGroupMaxPv();
            if (shouldInsertDirectCount < 0) return Integer.MAX_VALUE;

            return shouldInsertDirectCount - groupPVMap.getOrDefault(onlineWps.groupId, 0);
        }catch (Exception e){
            Log.e(TAG, " calculateRemainingCount error:",e);
            return 0;
        }
    }

    /**
     * 获取 GroupId : showPv
     */
    public static Map<String,Integer> countPvByGroup(List<OnlineWp> datas) {
        Map<String, Integer> result = new HashMap<>();
        if (datas == null || datas.isEmpty()) return result;

        for (OnlineWp onlineWp : datas) {
            if (onlineWp == null) continue;
            // Null items are skipped, while a null groupId becomes a null key in the HashMap.
            result.merge(onlineWp.groupId, onlineWp.showPv, Integer::sum);
        }
        return result;
    }

    /**
     * Cursor over one normal group: offset is the next unread index, and step is how many items
     * each round takes.
     */
    static class IntervalSource {
        List<OnlineWp> items;
        int offset;
        int step;

        public IntervalSource(List<OnlineWp> items, int step) {
            this.items = items;
            this.offset = 0;
            this.step = step;
        }
    }

    /**
     * Groups whose first item isNormalType are interleaved, each giving up to getSourceInterval
     * items per round until all are used. A group with an interval of 0 or less is dropped, and
     * every other group is appended whole at the end. For example, A with step 2 [a1, a2, a3] and
     * B with step 1 [b1, b2] give a1 a2 b1 a3 b2. Group order follows the map's iteration order.
     */
    public static List<OnlineWp> mergeNormalSource(Map<String,List<OnlineWp>> groupIdKeyList) {
        List<OnlineWp> mergeList = new ArrayList<>();
        List<OnlineWp> directPutSource = new ArrayList<>();
        try {
            if (groupIdKeyList == null || groupIdKeyList.isEmpty()) {
                return mergeList;
            }

            /* ---------- 1. 把数据分流 ---------- */
            List<List<OnlineWp>> groupList = new ArrayList<>();
            for (List<OnlineWp> group : groupIdKeyList.values()) {
                if (group == null || group.isEmpty()) continue;
                if (group.get(0).isNormalType()) {
                    groupList.add(group);
                } else {
                    directPutSource.addAll(group);
                }
            }

            /* ---------- 2. 把组级属性拆出真正要用的字段 ---------- */
            List<IntervalSource> sources = new ArrayList<>();
            for (List<OnlineWp> group : groupList) {
                if (group == null || group.isEmpty()) continue;
                group.get(0).getSource();
                int step = group.get(0).getSourceInterval();
                if (step <= 0) continue;          // 没 sourceInterval 的源直接丢弃
                sources.add(new IntervalSource(group, step));
            }

            /* ---------- 3. 按 step 轮转取数 ---------- */
            boolean hasMore;
            do {
                hasMore = false;
                for (IntervalSource src : sources) {
                    int remain = src.items.size() - src.offset;
                    if (remain <= 0) continue;

                    int take = Math.min(src.step, remain);
                    mergeList.addAll(src.items.subList(src.offset, src.offset + take));
                    src.offset += take;
                    // hasMore stays true only while some source has items left after this round,
                    // so the loop stops after the round that empties the last one.
                    if (src.offset < src.items.size()) hasMore = true;
                }
            } while (hasMore);

            mergeList.addAll(directPutSource);

            return mergeList;
        } catch (Exception e) {
            // 捕获所有未预见异常，打印日志并返回已合并的数据，保证主流程不中断
            Log.e(TAG, "mergeNormalSource error:" + e.getMessage() + "  联系开发", e);
            // On failure the rounds merged so far are kept, and the groups collected for the end
            // are appended.
            mergeList.addAll(directPutSource);
            return mergeList;
        }
    }

    /**
     * Scene 2 prefers the swipe interval when it is positive and otherwise uses getSourceInterval,
     * as every other scene does. Null gives 0, which mergeSource treats as not insertable.
     */
    public static int getIntervalForScene(OnlineWp onlineWp, int scene){
        if (onlineWp == null) {
            return 0;
        }
        int interval = 0;
        if (scene == 1) {
            interval = onlineWp.getSourceInterval();
        } else if (scene == 2) {
            interval = onlineWp.getSourceIntervalSwipe();
            interval = interval > 0 ? interval : onlineWp.getSourceInterval();
        } else {
            interval = onlineWp.getSourceInterval();
        }
        return interval;
    }

    private static String buildDebugSummary(int scene, int insertType, List<OnlineWp> normalSource, List<OnlineWp> directPutSource) {
        return "insertDirectSource scene:" + scene + (scene == 1 ? "(lockscreen)" : "(homepage)") +
                " insertType:" + insertType +
                " normals:" + (normalSource == null ? 0 : normalSource.size()) +
                " directs:" + (directPutSource == null ? 0 : directPutSource.size());
    }

    private static boolean hasDirectShowInterval(int scene, OnlineWp e) {
        int interval = getIntervalForScene(e, scene);
        return interval > 0 && e.groupId != null;
    }

    private static void sortGroup(Comparator<OnlineWp> comparator, List<OnlineWp> l) {
        l.sort(comparator);
    }

    private static int firstGroupPriority(List<OnlineWp> l) {
        return l.get(0).getGroupPriority();
    }

    private static boolean isHidden(OnlineWp vo) {
        return !vo.tmpShowState;
    }

    private static void removeHidden(List<OnlineWp> l) {
        l.removeIf(WpsFilterRearranger::isHidden);
    }

    private static boolean isSameGroup(String groupId, OnlineWp wp) {
        // groupId comes from the map keys and is non-null. An item with a null groupId never
        // matches.
        return groupId.equals(wp.groupId);
    }

    private static void addIfUnderGroupLimit(ArrayList<OnlineWp> filteredList, Set<String> validGroupIds, String groupId, Integer groupShowPV) {
        filteredList.stream()
                .filter(item -> isSameGroup(groupId, item))
                .findFirst()
                .ifPresent(firstItem -> {
                    int limit = firstItem.groupMaxPv;
                    if (limit == -1 || groupShowPV < limit) {
                        validGroupIds.add(groupId);
                    }
                });
    }

    private static boolean isInGroupSet(Set<String> validGroupIds, OnlineWp wallpaper) {
        return validGroupIds.contains(wallpaper.groupId);
    }
}
