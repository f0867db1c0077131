/*
 * Holds the upgrade reply as one Update object under data. Each field is a String kept exactly as
 * given, with no parsing, so the reader must convert values such as versionCode or size itself.
 */
package com.transsion.magazineservice.wallpaper.bean;

/**
 * Answer of the upgrade request: the prompt to show, once per dataVersion.
 */
public class UpdateBean {

    public static class Update {

        /**
         * Nothing here checks this value, so it may be null or empty when read.
         */
        private String dataVersion;
        private String title;
        private String versionCode;
        private String size;
        private String pictureUrl;
        private String details;

        public String getDataVersion() {
            return dataVersion;
        }

        public void setDataVersion(String dataVersion) {
            this.dataVersion = dataVersion;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getVersionCode() {
            return versionCode;
        }

        public void setVersionCode(String versionCode) {
            this.versionCode = versionCode;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public String getPictureUrl() {
            return pictureUrl;
        }

        public void setPictureUrl(String pictureUrl) {
            this.pictureUrl = pictureUrl;
        }

        public String getDetails() {
            return details;
        }

        public void setDetails(String details) {
            this.details = details;
        }
    }

    /**
     * Null until set, so getData returns null for a reply without it.
     */
    private Update data;

    public Update getData() {
        return data;
    }

    public void setData(Update data) {
        this.data = data;
    }
}
