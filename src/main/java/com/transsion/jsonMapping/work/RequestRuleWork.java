/*
 * Runs a rule request for one tag as a background WorkManager job and turns its asynchronous
 * callback into a job result that knows about retries. enqueueRequestRule serializes the tag,
 * attach key, config bean and parameter map into the job's input Data. doWork reads them back,
 * calls the shared static MappingCenter, and blocks on a latch until a success callback, a failure
 * callback or a 60-second timeout. Callbacks are relayed to the center's result callback; the
 * pre-request report is relayed only on the first attempt and the failure report only on the last.
 * sMappingCenter and both of its callbacks must be set before the job runs.
 */
package com.transsion.jsonMapping.work;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.utils2.AppUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.transsion.jsonMapping.MappingCenter;
import com.transsion.jsonMapping.bean.MappingConfigBean;
import com.transsion.jsonMapping.bean.ResponseBean;
import com.transsion.jsonMapping.bean.SysConfigBean;
import com.transsion.jsonMapping.utils.MappingLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class RequestRuleWork extends Worker {

    /**
     * Set by the code that schedules the work. doWork reads it on each run and ends with failure,
     * not retry, while it or either of its callbacks is null.
     */
    public static MappingCenter sMappingCenter;

    /**
     * Compared with getRunAttemptCount, which is 0 on the first run: runs 0 and 1 may retry and
     * run 2 ends the job, so one request gets at most three runs.
     */
    private static final Integer maxRetryCount = 2; //http请求应用最大重试次数
    private static final Gson gson = new Gson();

    public RequestRuleWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Returns success only when onSuccess fires within 60 seconds; a failure callback, a timeout
     * or any exception goes to handleRetry.
     */
    @NonNull
    @Override
    public Result doWork() {
        try {
            MappingLog.d("RequestRuleWork --> start rule work... " + Thread.currentThread().getName());
            if (sMappingCenter == null){
                MappingLog.d("RequestRuleWork -->  sMappingCenter is null, ignoring this work.");
                return Result.failure();
            }
            if (sMappingCenter.mMappingCallback == null) {
                MappingLog.d("RequestRuleWork -->  sMappingCenter.mMappingCallback is null, ignoring this work.");
                return Result.failure();
            }
            if (sMappingCenter.mSResultMappingCallback == null) {
                MappingLog.d("RequestRuleWork -->  sMappingCenter.mSResultMappingCallback is null, ignoring this work.");
                return Result.failure();
            }
            // Captured once so the callbacks below, which may run on another thread, judge by the
            // attempt number this run started with.
            final int runAttemptCount = getRunAttemptCount();
            Data data = getInputData();
            String dataTag    = data.getString("data_tag");
            // -999 is used when the key is absent from the input.
            int  dataAttachKey = data.getInt("data_attach_key",-999);
            String dataConfig = data.getString("data_config_bean");
            String paramMapStr= data.getString("data_param_map");

            // Gson returns null for a null JSON string, so a missing config key gives a null bean
            // here.
            MappingConfigBean mappingConfigBean = gson.fromJson(dataConfig, MappingConfigBean.class);
            // Read back as a map of strings; a null JSON string gives a null map.
            Map<String, String> paramMap
                    = gson.fromJson(paramMapStr, new TypeToken<HashMap<String, String>>() {}.getType());
            // Written by onSuccess and read after the latch opens; onFail leaves it false, so an
            // opened latch alone does not mean success.
            AtomicBoolean success = new AtomicBoolean(false);
            //同步计数器，硬编码 60 秒，60 秒内没完成等同于超时失败
            CountDownLatch countDownLatch = new CountDownLatch(1);
            sMappingCenter.requestRules(dataTag, new MappingCenter.MappingCallback() {
                @Override
                public void onPreRequest(String tag, int attachKey, String requestSource) {
                    // Only the first run reports the pre-request, so retries do not announce the
                    // same request again.
                    if (runAttemptCount == 0) {
                        sMappingCenter.mSResultMappingCallback.onPreRequest(tag, attachKey, requestSource);
                    }
                }

                @Override
                public void onSuccess(SysConfigBean sysConfigBean, MappingConfigBean mappingConfigBean,
                                      ResponseBean responseBean, String requestSource, Map<String, String> params) {
                    MappingLog.d("RequestRuleWork -->  onSuccess");
                    // Set before countDown so the waiting thread already sees true once await
                    // returns.
                    success.set(true);
                    //结束同步计数器阻塞，业务返回成功或失败
                    countDownLatch.countDown();
                    // Forwarded after the latch is released, so this relay can still be running
                    // when doWork returns success.
                    sMappingCenter.mSResultMappingCallback.onSuccess(sysConfigBean, mappingConfigBean,
                            responseBean, requestSource, params);
                }

                @Override
                public void onFail(String code, String requestSource, int attachKey, String msg,
                                   String errMsgKey, Map<String, String> params) {
                    MappingLog.d("RequestRuleWork -->  onFail code: "+code +" msg: "+msg);
                    //结束同步计数器阻塞，业务返回成功或失败
                    countDownLatch.countDown();
                    //超过最大应用重试次数后，把最终失败结果返回给上层业务
                    if (runAttemptCount >= maxRetryCount) {
                        sMappingCenter.mSResultMappingCallback.onFail(code, requestSource, attachKey, msg, errMsgKey, params);
                    }
                }

                // Attached-request results are relayed on every run and touch neither the latch
                // nor the success flag.
                @Override
                public void onAttachedRequestFail(int indexExtra, SysConfigBean sysConfigBean, MappingConfigBean mappingConfigBean,
                                      ResponseBean responseBean, String errRahsCode, Map<String, String> params) {
                    sMappingCenter.mSResultMappingCallback.onAttachedRequestFail(indexExtra, sysConfigBean, mappingConfigBean,
                            responseBean, errRahsCode, params);
                }

                @Override
                public void onAttachedRequestSuccess(int indexExtra, SysConfigBean sysConfigBean, MappingConfigBean mappingConfigBean,
                                      ResponseBean responseBean, String source, Map<String, String> params) {
                    sMappingCenter.mSResultMappingCallback.onAttachedRequestSuccess(indexExtra, sysConfigBean, mappingConfigBean,
                            responseBean, source, params);
                }
            }, dataAttachKey, mappingConfigBean, paramMap);
            //同步计数器阻塞，等业务请求完成
            if (countDownLatch.await(60, TimeUnit.SECONDS) && success.get()) {
                MappingLog.d("RequestRuleWork --> rule work success.");
                return Result.success();
            } else {
                return handleRetry();
            }
        } catch (Exception e){
            MappingLog.d("RequestRuleWork -->  Exception e: "+e.getMessage());
            //重试，超过最大重试次数后直接失败
            return handleRetry();
        }
    }

    /**
     * Example: after the first run fails, the count is 0 and 0 >= 2 is false, giving retry; after
     * the third run the count is 2, giving failure.
     */
    private Result handleRetry() {
        if (getRunAttemptCount() >= maxRetryCount) {
            MappingLog.d("RequestRuleWork --> rule work failure.");
            return Result.failure();
        } else {
            MappingLog.d("RequestRuleWork --> rule work retry.");
            return Result.retry();
        }
    }

    /**
     * 异步提交规则请求业务
     * @param tag 指定tag
     * @param attachKey 业务请求完成后，全局回调回传
     * @param mappingConfigBean build配置
     * @param attrs 业务相关参数
     */
    public static boolean enqueueRequestRule(String tag, int attachKey, MappingConfigBean mappingConfigBean, Map<String, String> attrs){
        // The request source names the unique work; an empty or null source queues nothing and
        // returns false. A null bean throws here, before the try.
        String uniqueName = mappingConfigBean.getRequestSource();
        if (TextUtils.isEmpty(uniqueName)) return false;
        try {
            // Keys must match those read in doWork; a null attrs map becomes the JSON text null.
            // WorkManager rejects Data over its size limit, and the catch turns that into false.
            Data data = new Data.Builder()
                    .putString("data_source", mappingConfigBean.getRequestSource())
                    .putString("data_tag", tag)
                    .putInt("data_attach_key", attachKey)
                    .putString("data_config_bean", gson.toJson(mappingConfigBean))
                    .putString("data_param_map", gson.toJson(attrs))
                    .build();
            Constraints constraints = new Constraints.Builder()
                    .setRequiresStorageNotLow(false)
                    .setRequiredNetworkType(NetworkType.CONNECTED) //网络状态
                    .build();
            // Linear backoff adds 10 seconds per attempt: the first retry waits 10 seconds, the
            // second 20.
            OneTimeWorkRequest request
                    = new OneTimeWorkRequest.Builder(RequestRuleWork.class)
                    .setBackoffCriteria(BackoffPolicy.LINEAR,10, TimeUnit.SECONDS)
                    .setConstraints(constraints)
                    .setInputData(data) //传入业务请求参数
                    .build();
            MappingLog.d("RequestRuleWork --> submit rule work: "+mappingConfigBean.getRequestSource());
            // REPLACE cancels any pending or running work under the same source name, so only the
            // latest request for a source is kept.
            WorkManager.getInstance(AppUtils.getAppContext())
                    .enqueueUniqueWork("mgz_req_rule_work_" + uniqueName,
                            ExistingWorkPolicy.REPLACE,
                            request);
            return true;
        } catch (Exception e){
            return false;
        }
    }

}
