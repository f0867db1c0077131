/*
 * Holds a parsed carousel response: status, message and an Info payload of texts, picture, locale
 * and a day interval.
 */
package com.transsion.magazineservice.work.carouselinfo;

import android.text.TextUtils;

import androidx.annotation.Keep;

@Keep
public class CarouselResInfo {

    public String message;

    public int status;

    public Info data;

    /**
     * True only when the payload exists, intervalDay is 0 or more, and picture and buttonText are
     * non-empty; intervalDay 0 passes, -1 fails.
     */
    public boolean isValid() {
        return data != null && data.intervalDay >= 0 && !TextUtils.isEmpty(data.picture) && !TextUtils.isEmpty(data.buttonText);
    }

    @Keep
    public static class Info{

        public String content1;

        public String content2;

        public String content3;

        public String picture;

        public String buttonText;

        public String country;

        public String lang;

        public String title;

        public int intervalDay;


    }
}
