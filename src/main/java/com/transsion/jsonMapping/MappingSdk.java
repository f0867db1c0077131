package com.transsion.jsonMapping;

import android.content.Context;

import app.utils2.AppUtils;

/**
 * Entry point of the mapping SDK: its classes reach the application context through AppUtils.
 */
public abstract class MappingSdk {

    public static void init(Context context) {
        AppUtils.init(context);
    }
}
