/*
 * Holds the locale language as a plain string. The no-arg constructor leaves it null until
 * setLocaleLanguage is called.
 */
package com.transsion.jsonMapping.bean;

import androidx.annotation.NonNull;

public class SysConfigBean {
    private String localeLanguage;

    /**
     * Used when the language is filled in later by a setter or a parser.
     */
    public SysConfigBean() {

    }

    public SysConfigBean(String localeLanguage) {
        this.localeLanguage = localeLanguage;
    }

    public String getLocaleLanguage() {
        return localeLanguage;
    }

    public void setLocaleLanguage(String localeLanguage) {
        this.localeLanguage = localeLanguage;
    }

    @NonNull
    @Override
    public String toString() {
        return "SysConfigBean{" +
                "localeLanguage='" + localeLanguage + '\'' +
                '}';
    }
}
