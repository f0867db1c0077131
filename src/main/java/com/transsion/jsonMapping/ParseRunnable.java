/*
 * Runs a pre-request's response on a worker thread through MappingCenter.parse, using the
 * pre-request config as mapping config and a null callback so that both the code and token
 * branches run.
 */
package com.transsion.jsonMapping;

import com.transsion.jsonMapping.bean.ResponseBean;
import com.transsion.jsonMapping.bean.SysConfigBean;

import java.util.Map;

/**
 * description 获取Token Runnable
 */
class ParseRunnable implements Runnable {

    final PreRequestCallback mPreRequestCallback;
    final SysConfigBean mSysConfig;
    final ResponseBean mResponse;
    final String mExtra;
    final Map mParams;

    public ParseRunnable(PreRequestCallback mCallback, SysConfigBean sysConfig, ResponseBean response, String extra, Map params) {
        this.mPreRequestCallback = mCallback;
        this.mSysConfig = sysConfig;
        this.mResponse = response;
        this.mExtra = extra;
        this.mParams = params;
    }

    @Override
    public void run() {
        // The request key stored by PreRequestCallback becomes parse's request tag.
        mPreRequestCallback.mCenter.parse(mPreRequestCallback.mRequestKey, mSysConfig, mPreRequestCallback.mPreConfig, mResponse,
                null, mExtra, mParams);
    }
}
