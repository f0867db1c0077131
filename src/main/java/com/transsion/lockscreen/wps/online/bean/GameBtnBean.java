/*
 * A plain holder for an image link, its text and its URL. The fields start as null, and the
 * setters store whatever they are given, null included.
 */
package com.transsion.lockscreen.wps.online.bean;

public class GameBtnBean {

    private String imgLink;

    private String imgText;

    private String imgUrl;

    public String getImgLink() {
        return imgLink;
    }

    public String getImgText() {
        return imgText;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgLink(String imgLink) {
        this.imgLink = imgLink;
    }

    public void setImgText(String imgText) {
        this.imgText = imgText;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
