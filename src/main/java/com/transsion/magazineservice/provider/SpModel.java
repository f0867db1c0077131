/*
 * Plain holder for four values: a preference file name, a key, a default value of any type and an
 * action string. @Keep stops code shrinking from removing or renaming it.
 */
package com.transsion.magazineservice.provider;

import androidx.annotation.Keep;

@Keep
class SpModel {
    private String spName;
    private String key;
    /**
     * Typed as Object so one model can carry a default of any preference type; callers must cast
     * it back themselves.
     */
    private Object defValue;
    private String action;

    String getAction() {
        return action;
    }

    Object getDefValue() {
        return defValue;
    }

    String getKey() {
        return key;
    }

    String getSpName() {
        return spName;
    }

    void setAction(String action) {
        this.action = action;
    }

    void setDefValue(Object defValue) {
        this.defValue = defValue;
    }

    void setKey(String key) {
        this.key = key;
    }

    void setSpName(String spName) {
        this.spName = spName;
    }
}
