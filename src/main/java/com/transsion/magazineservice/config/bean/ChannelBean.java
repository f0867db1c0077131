/*
 * Holds one channel's id, title, image URL and selection flag, filled either through setters or by
 * the constructor that walks a set of key/value entries and copies the recognized string values.
 * Selection is never read from the entries; only setSelect changes it, and validity depends solely
 * on having a non-empty image URL.
 */
package com.transsion.magazineservice.config.bean;

import android.text.TextUtils;

import com.transsion.jsonMapping.utils.MappingLog;

import java.util.Map;
import java.util.Set;

/**
 * Channel information parsed from a set of mapped entries
 */
public class ChannelBean {

    /**
     * Channel id
     */
    private String id;

    /**
     * Channel title
     */
    private String title;

    /**
     * Whether this channel is selected
     */
    private boolean isSelect;

    /**
     * Image url of the channel
     */
    private String imgUrl;


    public ChannelBean() {

    }

    /**
     * Fields whose keys are absent from the entries stay null, and the selection flag stays false.
     */
    public ChannelBean(Set<Map.Entry<String, Object>> set) {
        parseChannelBean(set);
    }

    private static final String RULES_CHANNEL_TITLE = "title";
    private static final String RULES_CHANNEL_ID = "id";
    private static final String RULES_CHANNEL_IMGURL = "imgUrl";

    /**
     * Keys other than id, imgUrl and title are skipped, and if a key appears twice in the set, the
     * entry iterated last wins. A value that is not a String makes the cast throw; the failure is
     * logged, that field keeps its previous value and parsing continues with the next entry.
     */
    private void parseChannelBean(Set<Map.Entry<String, Object>> set) {

        for (Map.Entry<String, Object> itemMap : set) {
            String key = itemMap.getKey();

            switch (key) {
                case RULES_CHANNEL_ID:
                    try {
                        setId((String) itemMap.getValue());
                    } catch (Exception ignored) {
                        MappingLog.e(" TestModel appRecommendBean  CHANNEL_ID Exception is nothing: " + ignored);
                    }
                    break;

                case RULES_CHANNEL_IMGURL:
                    try {
                        setImgUrl((String) itemMap.getValue());

                    } catch (Exception ignored) {
                        MappingLog.e(" TestModel appRecommendBean  CHANNEL_IMGURL Exception is nothing: " + ignored);
                    }
                    break;

                case RULES_CHANNEL_TITLE:
                    try {
                        setTitle((String) itemMap.getValue());
                    } catch (Exception ignored) {
                        MappingLog.e(" TestModel appRecommendBean  CHANNEL_TITLE Exception is nothing: " + ignored);
                    }
                    break;


                default:
                    break;
            }
        }

    }


    public String getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelect() {
        return isSelect;
    }


    /**
     * Id and title may still be null; a channel counts as usable as long as imgUrl is neither null
     * nor empty.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(imgUrl);
    }


    public void setId(String id) {
        this.id = id;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setSelect(boolean select) {
        this.isSelect = select;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
