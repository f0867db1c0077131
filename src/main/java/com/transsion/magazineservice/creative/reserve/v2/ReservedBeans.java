/*
 * Gson-serialized container for the reserved wallpaper list. Each Bean is identified by source and
 * id only. @Keep stops shrinking from removing or renaming these classes, which the stored JSON
 * field names depend on.
 */
package com.transsion.magazineservice.creative.reserve.v2;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

@Keep
public class ReservedBeans {

    private LinkedList<Bean> beans;

    public ReservedBeans() {

    }

    public ReservedBeans(LinkedList<Bean> beans) {
        this.beans = beans;
    }

    /**
     * The list is created lazily, because a Gson-parsed instance or one from the no-argument
     * constructor may have a null field. Callers always get a list they can change.
     */
    @NonNull
    public List<Bean> getBeans() {
        if (beans == null) {
            beans = new LinkedList<>();
        }
        return beans;
    }

    @Keep
    public static class Bean {

        public String source;
        public String id;
        public String localeLanguage;

        public Bean() {

        }

        public Bean(String source, String id, String localeLanguage) {
            this.source = source;
            this.id = id;
            this.localeLanguage = localeLanguage;
        }

        /**
         * localeLanguage is ignored, so two beans for the same wallpaper in different locales
         * count as equal. ReserveWpManager.add relies on this to replace them.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Bean)) return false;
            Bean bean = (Bean) o;
            return TextUtils.equals(source, bean.source)
                && TextUtils.equals(id, bean.id);
        }

        @Override
        public int hashCode() {
            // The hash uses the same two fields as equals, so equal beans land in the same hash
            // bucket, including when a field is null.
            return Objects.hash(source, id);
        }

        @NonNull
        @Override
        public String toString() {
            return "Bean{" +
                "source='" + source + '\'' +
                ", id='" + id + '\'' +
                ", localeLanguage='" + localeLanguage + '\'' +
                '}';
        }
    }


}
