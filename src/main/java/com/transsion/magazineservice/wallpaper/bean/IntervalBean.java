/*
 * Holds the reply of the interval request as plain fields: an outer status plus one DataDTO, which
 * in turn holds a list of DeleteIdListDTO entries. Every type only stores and returns what is set
 * on it, with no checks, defaults or copying, so any field stays null until it is set.
 */
package com.transsion.magazineservice.wallpaper.bean;

import java.util.List;

/**
 * Answer of the interval request: refresh intervals in hours, the upgrade switch, domain lists and
 * the ids to remove per source.
 */
public class IntervalBean {

    /**
     * The payload part of the reply. Every field is an object type, so a missing value reads as
     * null rather than 0 or false.
     */
    public static class DataDTO {

        /**
         * A source name and the comma-separated ids of that source to remove.
         */
        public static class DeleteIdListDTO {

            /**
             * Both strings are kept as given and are not split or checked here, so a reader must
             * split the value itself and must handle null or empty.
             */
            private String key;
            private String value;

            public String getKey() {
                return key;
            }

            public void setKey(String key) {
                this.key = key;
            }

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }
        }

        private String upgradeSwitch;
        /**
         * Boxed, so unboxing it into an int without a null check throws NullPointerException when
         * the reply left it out.
         */
        private Integer interval;
        private Integer guideInterval;
        /**
         * The getters return these list objects themselves, not copies, so changes made through a
         * returned list change this bean.
         */
        private List<String> domainWhiteList;
        private List<String> domainBlackList;
        private List<DeleteIdListDTO> deleteIdList;
        private String version;

        public String getUpgradeSwitch() {
            return upgradeSwitch;
        }

        public void setUpgradeSwitch(String upgradeSwitch) {
            this.upgradeSwitch = upgradeSwitch;
        }

        public Integer getInterval() {
            return interval;
        }

        public void setInterval(Integer interval) {
            this.interval = interval;
        }

        public Integer getGuideInterval() {
            return guideInterval;
        }

        public void setGuideInterval(Integer guideInterval) {
            this.guideInterval = guideInterval;
        }

        public List<String> getDomainWhiteList() {
            return domainWhiteList;
        }

        public void setDomainWhiteList(List<String> domainWhiteList) {
            this.domainWhiteList = domainWhiteList;
        }

        public List<String> getDomainBlackList() {
            return domainBlackList;
        }

        public void setDomainBlackList(List<String> domainBlackList) {
            this.domainBlackList = domainBlackList;
        }

        public List<DeleteIdListDTO> getDeleteIdList() {
            return deleteIdList;
        }

        public void setDeleteIdList(List<DeleteIdListDTO> deleteIdList) {
            this.deleteIdList = deleteIdList;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }

    /**
     * Boxed like the data fields and null until set.
     */
    private Integer status;
    private DataDTO data;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public DataDTO getData() {
        return data;
    }

    public void setData(DataDTO data) {
        this.data = data;
    }
}
