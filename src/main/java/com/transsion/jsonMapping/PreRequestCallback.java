/*
 * Callback for init pre-requests. Most events go to the center's current mMappingCallback, and
 * failures carrying a String code are relabelled "isInitRequest fail". A success reported through
 * onAttachedRequestSuccess is also handed to ParseRunnable on the worker executor, so its token is
 * stored and the main request is sent again. The center, request key and pre config are kept so
 * that runnable can call parse later.
 */
package com.transsion.jsonMapping;

import androidx.annotation.NonNull;

import com.transsion.magazineservice.wallpaper.WallpaperExecutors;

import com.transsion.jsonMapping.MappingCenter.MappingCallback;
import com.transsion.jsonMapping.bean.MappingConfigBean;
import com.transsion.jsonMapping.bean.MappingOtherConfigBean;
import com.transsion.jsonMapping.bean.ResponseBean;
import com.transsion.jsonMapping.bean.SysConfigBean;

import java.util.Map;

/**
 * description 预请求
 */
class PreRequestCallback extends MappingCallback {

    final MappingCenter mCenter;
    final String mRequestKey;
    /**
     * The pre_request config that was sent; ParseRunnable uses it as the mapping config for the
     * response.
     */
    final MappingOtherConfigBean mPreConfig;

    public PreRequestCallback(MappingCenter center, String requestKey, MappingOtherConfigBean bean) {
        this.mCenter = center;
        this.mRequestKey = requestKey;
        this.mPreConfig = bean;
    }

    @Override
    public void onFail(String code, String requestSource, int failType, String msg, String detail, Map params) {
        // The original message is dropped and replaced, so the caller sees only that the init
        // request failed.
        mCenter.onFailCallback(code, requestSource, failType, "isInitRequest fail", detail, params);
    }

    @Override
    public void onFail(SysConfigBean sysConfig, MappingConfigBean mappingConfig, @NonNull ResponseBean bean, Map params) {
        if (mCenter.mMappingCallback != null) {
            mCenter.mMappingCallback.onFail(sysConfig, mappingConfig, bean, params);
        }
    }

    @Override
    public void onAttachedRequestFail(int requestFlag, SysConfigBean sysConfig, MappingConfigBean mappingConfig, @NonNull ResponseBean response, String tag, Map params) {
        if (mCenter.mMappingCallback != null) {
            mCenter.mMappingCallback.onAttachedRequestFail(requestFlag, sysConfig, mappingConfig, response, tag, params);
        }
    }

    @Override
    public void onAttachedRequestSuccess(int requestFlag, SysConfigBean sysConfig, MappingConfigBean mappingConfig, @NonNull ResponseBean response, String tag,Map params) {
        // Parsing is queued on the executor before the caller is notified, so the two run in no
        // fixed order.
        WallpaperExecutors.executor.execute(new ParseRunnable(this, sysConfig, response, tag, params));
        if (mCenter.mMappingCallback != null) {
            mCenter.mMappingCallback.onAttachedRequestSuccess(requestFlag, sysConfig, mappingConfig, response, tag, params);
        }
    }

    @Override
    public void onPreRequest(String requestJson, int requestFlag, String requestSource) {
        if (mCenter.mMappingCallback != null) {
            mCenter.mMappingCallback.onPreRequest(requestJson, requestFlag, requestSource);
        }
    }

    @Override
    public void onSuccess(SysConfigBean sysConfig, MappingConfigBean mappingConfig, @NonNull ResponseBean bean, String extra, Map params) {
        if (mCenter.mMappingCallback != null) {
            mCenter.mMappingCallback.onSuccess(sysConfig, mappingConfig, bean, extra, params);
        }
    }
}
