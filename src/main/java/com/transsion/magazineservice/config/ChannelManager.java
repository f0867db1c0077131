/*
 * Keeps two channel lists in the LockScreenSettings DataBox: the full list fetched from a source's
 * "channel_select" rule under "mgz_channel_list", and the user's selection under "mgz_channel".
 * requestAllChannels walks the sources until one starts a fetch, and a successful fetch replaces
 * the stored full list. postChannelSelection sends the selected ids using the first valid
 * "channel_select_post" rule. The shared instance holds an in-flight flag with a five-minute
 * expiry and a fifteen-second post throttle. With the DataBox flag "slim_network_enhance_enabled"
 * set, fetches and posts go to a worker first and run here only when submission returns false.
 */
package com.transsion.magazineservice.config;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.transsion.jsonMapping.MappingCenter;
import com.transsion.jsonMapping.bean.MappingConfigBean;
import com.transsion.jsonMapping.bean.ResponseBean;
import com.transsion.jsonMapping.bean.SourceKey;
import com.transsion.jsonMapping.bean.SysConfigBean;
import com.transsion.magazineservice.config.bean.ChannelBean;
import com.transsion.magazineservice.config.bean.RulesChannelRequestBean;
import com.transsion.magazineservice.creative.OnlineSyncUtil;
import com.transsion.magazineservice.settings.adapter.AdapterChannel;
import com.transsion.magazineservice.work.ChannelRequestWorker;
import com.transsion.magazineservice.work.ChannelSelectedWorker;

import app.log.DebugLog;
import app.utils.LockScreenSettings;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChannelManager {

    /**
     * Created lazily in getInstance under the class lock.
     */
    private static ChannelManager instance;
    /**
     * Starts at 0, so the first postChannelSelection is never throttled.
     */
    private long lastPostTime = 0;
    /**
     * Time the last fetch started; it is 0 at first, so the first requestChannelRules clears
     * requesting before checking it.
     */
    private long lastRequestTime;
    /**
     * Set when a fetch starts and cleared by every result callback; requestChannelRules also
     * clears it once five minutes have passed since the last start, in case no callback arrives.
     */
    private boolean requesting = false;

    /**
     * Takes the first source whose "channel_select_post" rule parses to a valid bean, copies its
     * request fields, and fills its request template with the selected ids under the key
     * "mgzSelectChannelId". If no source has a valid rule, the bean comes back with no fields set.
     */
    private MappingConfigBean buildChannelPostBean() {
        MappingConfigBean bean = new MappingConfigBean();

        String source;
        String rulesJson;
        Map<SourceKey, MappingConfigBean> mappingConfigMap = OnlineSyncUtil.getMappingCenter().getMappingConfigMap();
        for (Map.Entry<SourceKey, MappingConfigBean> entry : mappingConfigMap.entrySet()) {
            source = entry.getKey().getSource();
            JSONObject mjo = MappingRulesUtil.getRulesJson(source);
            //拿到渠道请求的规则json
            rulesJson = mjo.optString("channel_select_post");

            RulesChannelRequestBean rulesChannelRequestBean = null;
            try {
                // Parse errors are swallowed, so a malformed rule just moves the loop on to the
                // next source.
                rulesChannelRequestBean = new Gson().fromJson(rulesJson, RulesChannelRequestBean.class);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            if (rulesChannelRequestBean != null && rulesChannelRequestBean.isValid()) {
                bean.setRequestUrl(rulesChannelRequestBean.getRequestUrl());
                bean.setRequestType(rulesChannelRequestBean.getRequestType());
                bean.setRequestSource(rulesChannelRequestBean.getRequestSource());
                bean.setRequestHeader(rulesChannelRequestBean.getRequestHeader());
                bean.setResponseStr(rulesChannelRequestBean.getResponseStr());
                String requestStr = rulesChannelRequestBean.getRequestStr();
                String channelIdArray = getChannelIdArray();
                Map map = CustomMapUtil.buildSelectChannelParams(channelIdArray);
                requestStr = OnlineSyncUtil.getMappingCenter().getRequestJsonStr(requestStr, bean.getRequestSource(), map);
                bean.setRequestStr(requestStr);
                break;
            }
        }
        return bean;
    }

    /**
     * Turns the stored selection into a bracketed, comma-separated list of unquoted ids. Example:
     * a stored selection with ids 3 and 7 gives "[3,7]"; an empty or missing setting, an
     * unparseable one, or an empty list all give "[]".
     */
    private String getChannelIdArray() {
        String selectChannels = LockScreenSettings.getDataBox().getString("mgz_channel", "");
        StringBuilder value = new StringBuilder();

        if (!TextUtils.isEmpty(selectChannels)) {
            Gson gson = new Gson();
            List<ChannelBean> channelBeanList = null;
            try {
                channelBeanList = gson.fromJson(selectChannels, new TypeToken<List<ChannelBean>>() {
                }.getType());
            } catch (Throwable e) {
                e.printStackTrace();
            }

            value.append("[");
            if (channelBeanList != null) {
                for (ChannelBean bean : channelBeanList) {
                    value.append(bean.getId()).append(",");
                }
                // Drops the comma after the last id; an empty list leaves no comma, so "[" stands
                // alone before "]" is added.
                if (value.toString().endsWith(",")) {
                    value.deleteCharAt(value.length() - 1);
                }
            }
            value.append("]");
            DebugLog.debug("ChannelUtil", "setPostIdArray: " + value.toString());
        }

        return TextUtils.isEmpty(value.toString()) ? "[]" : value.toString();
    }

    public static ChannelManager getInstance() {
        synchronized (ChannelManager.class) {
            if (instance == null) {
                instance = new ChannelManager();
            }
            return instance;
        }
    }

    /**
     * Maps the raw response through the mapping config for its scene and keeps only entries that
     * form a valid ChannelBean. A null mapping result leaves the stored full list untouched, while
     * a result with no valid entries removes it.
     */
    private void parseAndSaveChannels(MappingConfigBean mappingConfigBean, ResponseBean responseBean) {
        List<ChannelBean> mListChannel = new ArrayList<>();
        List<Map<String, Object>> mappingDataList = OnlineSyncUtil.getMappingCenter().getParseMapping(responseBean.getResponse(), mappingConfigBean, responseBean.getScene());

        if (mappingDataList == null) {
            return;
        }

        for (Map<String, Object> map : mappingDataList) {
            ChannelBean bean = new ChannelBean(map.entrySet());
            if (bean.isValid()) {
                mListChannel.add(bean);
            }
        }

        Log.d("ChannelUtil", "mListChannel.size(): " + mListChannel.size());
        if (mListChannel.size() > 0) {
            String json = new Gson().toJson(mListChannel);
            LockScreenSettings.getDataBox().putString("mgz_channel_list", json);
        } else {
            LockScreenSettings.getDataBox().removeValue("mgz_channel_list");
        }
    }

    /**
     * Returns true when a fetch is already running or has just started, which tells
     * requestAllChannels to stop. Returns false only when this source has no valid
     * "channel_select" rule, after removing the stored full list.
     */
    private boolean requestChannelRules(String source) {
        // Math.abs also expires the flag when the clock moves back. Example: a fetch started at
        // 10:00 with no callback yet is treated as finished by a call at 10:06.
        if (Math.abs(System.currentTimeMillis() - lastRequestTime) > 5 * 60 * 1000) {
            requesting = false;
        }
        if (requesting) {
            return true;
        }
        JSONObject mjo = MappingRulesUtil.getRulesJson(source);
        String rulesJson;
        //拿到渠道请求的规则json
        rulesJson = mjo.optString("channel_select");
        RulesChannelRequestBean rulesChannelRequestBean = null;
        try {
            rulesChannelRequestBean = new Gson().fromJson(rulesJson, RulesChannelRequestBean.class);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (rulesChannelRequestBean != null && rulesChannelRequestBean.isValid()) {
            // The flag and start time are set before the request is issued, so a callback that
            // runs at once still finds the flag and clears it.
            requesting = true;
            lastRequestTime = System.currentTimeMillis();
            MappingConfigBean mappingConfigBean = new MappingConfigBean();
            mappingConfigBean.setRequestUrl(rulesChannelRequestBean.getRequestUrl());
            mappingConfigBean.setRequestType(rulesChannelRequestBean.getRequestType());
            mappingConfigBean.setRequestSource(rulesChannelRequestBean.getRequestSource());
            mappingConfigBean.setRequestHeader(rulesChannelRequestBean.getRequestHeader());
            mappingConfigBean.setResponseStr(rulesChannelRequestBean.getResponseStr());
            mappingConfigBean.setRequestStr(rulesChannelRequestBean.getRequestStr());

            OnlineSyncUtil.getMappingCenter()
                    .requestRules("ChannelUtil", mappingConfigBean, new MappingCenter.MappingCallback() {
                        @Override
                        public void onPreRequest(String sdkTag, int type, String msg) {

                        }

                        @Override
                        public void onSuccess(SysConfigBean sysConfigBean, MappingConfigBean
                                mappingConfigBean, ResponseBean responseBean, String tag, Map mapCustom) {
                            // onSuccess and onAttachedRequestSuccess both save the list; the
                            // failure callbacks only clear the flag and keep the old list.
                            Log.d("ChannelUtil", "requestAndParseChannel onSuccess");
                            requesting = false;
                            parseAndSaveChannels(mappingConfigBean, responseBean);

                        }

                        @Override
                        public void onFail(String tag, String sdkTag, int code, String errorMsg, String extra, Map mapCustom) {
                            requesting = false;
                        }

                        @Override
                        public void onFail(SysConfigBean sysConfigBean, MappingConfigBean mappingConfigBean,
                                           ResponseBean responseBean, Map mapCustom) {
                            requesting = false;
                        }

                        @Override
                        public void onAttachedRequestSuccess(int type, SysConfigBean sysConfigBean,
                                                             MappingConfigBean mappingConfigBean, ResponseBean
                                                                     responseBean, String url, Map mapCustom) {
                            Log.d("ChannelUtil", "requestAndParseChannel onAttachedRequestSuccess");
                            requesting = false;
                            parseAndSaveChannels(mappingConfigBean, responseBean);
                        }

                        @Override
                        public void onAttachedRequestFail(int type, SysConfigBean sysConfigBean,
                                                          MappingConfigBean mappingConfigBean, ResponseBean
                                                                  responseBean, String url, Map mapCustom) {
                            requesting = false;
                        }
                    }, null);
            return true;
        }
        //无有效的配置，清除已缓存渠道列表
        LockScreenSettings.getDataBox().removeValue("mgz_channel_list");
        return false;
    }

    /**
     * Writes an empty JSON array rather than removing the key, so getCachedChannels and
     * getChannelIdArray both read it as no selection.
     */
    public void clearChannelCache() {
        LockScreenSettings.getDataBox().putString("mgz_channel", "[]");
    }

    /**
     * The worker path is tried only when the DataBox flag is set; a false return from
     * submitRequest means the worker didn't take it, so the fetch runs directly.
     */
    public void requestChannelsIfNeeded() {
        if (LockScreenSettings.getDataBox().getBoolean("slim_network_enhance_enabled", false)) {
            if (!ChannelRequestWorker.submitRequest()) {
                requestAllChannels();
            }
            return;
        }
        requestAllChannels();
    }

    /**
     * Stops at the first source where requestChannelRules returns true; each earlier source
     * without a valid rule removes the stored full list along the way.
     */
    public void requestAllChannels() {
        Map<SourceKey, MappingConfigBean> mappingConfigMap = OnlineSyncUtil.getMappingCenter().getMappingConfigMap();
        for (Map.Entry<SourceKey, MappingConfigBean> entry : mappingConfigMap.entrySet()) {
            SourceKey sourceKey = entry.getKey();
            String source = sourceKey.getSource();
            boolean success = requestChannelRules(source);
            if (success) {
                break;
            }
        }
    }

    /**
     * Reads the full fetched list and marks each entry whose id appears in the stored selection;
     * entries outside the selection keep their parsed select value. Missing or unparseable data
     * gives an empty list rather than null. Example: a full list of A, B and C with selection B
     * returns all three, with B selected.
     */
    public List getSelectedChannels() {
        String selectChannels = LockScreenSettings.getDataBox().getString("mgz_channel_list", "");
        List<ChannelBean> channelBeanList = null;
        if (!TextUtils.isEmpty(selectChannels)) {
            Gson gson = new Gson();
            try {
                channelBeanList = gson.fromJson(selectChannels, new TypeToken<List<ChannelBean>>() {}.getType());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (channelBeanList == null) {
            channelBeanList = new ArrayList<>();
        }
        List<ChannelBean> cachedList = getCachedChannels();
        for (ChannelBean cachedBean : cachedList) {
            for (ChannelBean selectedBean : channelBeanList) {
                // Matching is by id only; the inner loop stops at the first full-list entry with
                // that id.
                if (TextUtils.equals(cachedBean.getId(), selectedBean.getId())) {
                    selectedBean.setSelect(true);
                    break;
                }
            }
        }
        return channelBeanList;
    }

    /**
     * Reads the stored selection, defaulting to "[]" so an unset key gives an empty list, and
     * copies the result into a new ArrayList.
     */
    public List getCachedChannels() {
        String cachedStr = LockScreenSettings.getDataBox().getString("mgz_channel", "[]");
        return new ArrayList(JSON.parseArray(JSON.toJSON(cachedStr).toString(), ChannelBean.class));
    }

    /**
     * Same worker-first pattern as requestChannelsIfNeeded, falling back to a direct post when
     * submitSelection returns false.
     */
    public void postSelectedChannel(String source) {
        DebugLog.debug("ChannelUtil", "channel postSelectChannel");
        if (LockScreenSettings.getDataBox().getBoolean("slim_network_enhance_enabled", false)) {
            if (!ChannelSelectedWorker.submitSelection(source)) {
                postChannelSelection(source);
            }
            return;
        }
        postChannelSelection(source);
    }

    public void postChannelSelection(String source) {
        // Drops, without queuing, any post within 15 seconds of the last attempt. Example: posts
        // at 0 s and 10 s send only the first; one at 16 s is sent.
        if (Math.abs(System.currentTimeMillis() - lastPostTime) < 15000) {
            return;
        }
        // Stamped before the request, so a failed post still blocks retries for 15 seconds.
        lastPostTime = System.currentTimeMillis();
        // source is used only as the request tag; the request itself comes from
        // buildChannelPostBean, which picks its own source.
        OnlineSyncUtil.getMappingCenter()
                .requestRules(source, buildChannelPostBean(), new MappingCenter.MappingCallback() {
                    @Override
                    public void onPreRequest(String sdkTag, int type, String msg) {

                    }

                    @Override
                    public void onSuccess(SysConfigBean sysConfigBean, MappingConfigBean
                            mappingConfigBean, ResponseBean responseBean, String tag, Map mapCustom) {

                    }

                    @Override
                    public void onFail(String tag, String sdkTag, int code, String errorMsg, String extra, Map mapCustom) {

                    }

                    @Override
                    public void onAttachedRequestSuccess(int type, SysConfigBean sysConfigBean,
                                                         MappingConfigBean mappingConfigBean, ResponseBean
                                                                 responseBean, String url, Map mapCustom) {

                        DebugLog.debug("ChannelUtil", "channel onAttachedRequestSuccess");
                        // Only an attached-request success clears this flag; every other outcome
                        // leaves it as it was.
                        LockScreenSettings.getDataBox().putBoolean("MGZ_NEED_POST_CHANNEL", false);
                    }

                    @Override
                    public void onAttachedRequestFail(int type, SysConfigBean sysConfigBean,
                                                      MappingConfigBean mappingConfigBean, ResponseBean
                                                              responseBean, String url, Map mapCustom) {
                        DebugLog.debug("ChannelUtil", "onAttachedRequestFail");
                    }
                }, null);
    }

    /**
     * Stores only the channels the adapter marks selected, and replaces the previous selection in
     * full. Returns their titles joined by "/".
     */
    public String saveSelectedChannels(AdapterChannel adapterChannel) {
        List<ChannelBean> listChannel = new ArrayList<>();
        StringBuilder titles = new StringBuilder();
        for (ChannelBean bean : adapterChannel.getListChannel()) {
            if (bean.isSelect()) {
                listChannel.add(bean);
                // Titles are joined without a leading separator. Example: selected "News" and
                // "Sports" give "News/Sports"; with nothing selected, "[]" is stored and an empty
                // string is returned.
                titles.append(titles.length() > 0 ? "/" : "").append(bean.getTitle());
            }
        }
        LockScreenSettings.getDataBox().putString("mgz_channel", JSON.toJSONString(listChannel));
        return titles.toString();
    }

    /**
     * The ids of the stored selection.
     */
    public List<String> getSelectedIds() {
        List<String> ids = new ArrayList<>();
        for (Object bean : getCachedChannels()) {
            ids.add(((ChannelBean) bean).getId());
        }
        return ids;
    }

    /**
     * True while a channel-list request runs.
     */
    public boolean isLoading() {
        // Can stay true after a lost callback until requestChannelRules runs again more than five
        // minutes after the last start.
        return requesting;
    }
}
