/*
 * Shows an in-app update prompt as a card inside a host ViewGroup rather than in a separate
 * window. checkForUpdate asks the Play Core update manager for update info. Only when an immediate
 * update is available does it post device details to the upgrade endpoint. The parsed response is
 * shown as a card unless its data version matches the one last stored in LockScreenSettings, which
 * is then overwritten so the same data version is not prompted twice in a row. The update button
 * opens the Play Store listing, unlocking the keyguard first if needed, and both buttons end in
 * dismiss, which cancels the tagged request and detaches the card.
 */
package app.dialog;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.DeviceUtil;

import http.BodyRequest;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.transsion.magazineservice.R;
import com.transsion.magazineservice.wallpaper.bean.UpdateBean;

import app.utils.LockScreenSettings;

import lockscreen.api.ApiUrls;

import app.network2.OkGo;

import app.log.DebugLog;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

import netcallback.HttpCallback;

/**
 * Holds the host container and the inflated card. After a shown card is dismissed both are null,
 * so checkForUpdate returns early and the instance cannot be reused.
 */
public class UpdateDialog {
    private ViewGroup container;
    private View dialogView;

    private UpdateDialog(ViewGroup container) {
        this.container = container;
    }

    /**
     * Posts the JSON from buildRequestParams to the upgrade URL. The request is tagged with this
     * instance so dismiss can cancel it with cancelByTag. The casts keep the builder typed as
     * BodyRequest across the chained calls.
     */
    private void requestUpdateInfo() {
        ((BodyRequest) ((BodyRequest) OkGo.post(ApiUrls.getUpgradeUrl())
                .setTag(this))
                .setJsonBody(buildRequestParams())
                .addHeader("Content-Type", "application/json; charset=utf-8"))
                .enqueue(new HttpCallback() {
                    @Override
                    public void onAfter(Object repsonse, Exception e) {
                        // onAfter is forwarded to handleError, which only calls the base onAfter.
                        handleError(((String) repsonse), e);
                    }

                    @Override
                    public void onSuccess(Object repsonse, Call call, Response res) {
                        handleResponse(((String) repsonse), call, res);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                    }

                    public void handleResponse(String responseBody, Call call, Response response) {
                        // A null container means dismiss ran after the request was sent, so a late
                        // response must not inflate a card.
                        if (container == null) {
                            return;
                        }
                        try {
                            // A body that fails to parse throws into the catch below and is only
                            // logged.
                            UpdateBean res = JSON.parseObject(responseBody, UpdateBean.class);
                            if (res.getData() == null) {
                                return;
                            }
                            // TextUtils.equals also treats two nulls as equal. Example: stored
                            // "v3" and received "v4" shows the card and stores "v4"; a later
                            // response carrying "v4" is ignored.
                            if (!TextUtils.equals(res.getData().getDataVersion(), LockScreenSettings.getDataBox().getString("key_check_last_version"))) {
                                showUpdateDialog(res);
                                // The version is stored only after showing, so a response that
                                // throws before this line is offered again next time.
                                LockScreenSettings.getDataBox().putString("key_check_last_version", res.getData().getDataVersion());
                            }
                        } catch (Exception e) {
                            DebugLog.error("CheckUpdateDialog->", "requestInterval() error : " + e.getMessage());
                        }
                    }

                    public void handleError(String responseBody, Exception e) {
                        super.onAfter(responseBody, e);
                    }
                });
    }

    public static UpdateDialog create(ViewGroup container) {
        return new UpdateDialog(container);
    }

    /**
     * A failure while filling fields is only printed, and the partly filled object is still sent.
     * The version code and name are fixed literals, not read from the package.
     */
    private JSONObject buildRequestParams() {
        JSONObject data = new JSONObject();
        try {
            data.put("gaid", DeviceUtil.getGaid());
            data.put("lang", DeviceUtil.getLocaleLanguage());
            data.put("brand", DeviceUtil.getBrand());
            data.put("mcc", DeviceUtil.getMcc());
            data.put("model", DeviceUtil.getModel());
            data.put("country", DeviceUtil.getLocaleCountry());
            data.put("timeZone", DeviceUtil.getTimeZone());
            data.put("currentTime", System.currentTimeMillis());
            data.put("versionCode", 1513015);
            data.put("versionName", "15.1.2.26111");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    private void onUpdateInfo(AppUpdateInfo info) {
        DebugLog.debug("CheckUpdateDialog->", "checkVersionUpdate update callback");
        // No update, or an update that only allows the flexible type, ends the flow here without
        // any network call.
        if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            requestUpdateInfo();
        }
    }

    private void onCancelClicked(View v) {
        dismiss();
    }

    private void onUpdateClicked(View v) {
        // Opening the store needs an Activity context; with any other context, or once the card is
        // gone, the tap does nothing. The activity is taken before dismiss clears container.
        if (isShowing() && container.getContext() instanceof Activity) {
            openPlayStore(((Activity) container.getContext()));
            dismiss();
        }
    }

    private void showUpdateDialog(UpdateBean res) {
        if (res == null || res.getData() == null || container == null) {
            return;
        }
        // Inflated with the container's layout params but attached only by addView at the end,
        // after every field is filled.
        dialogView = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_dialog_update, container, false);
        FrameLayout bg = dialogView.findViewById(R.id.bg);
        TextView title = dialogView.findViewById(R.id.title);
        TextView versionName = dialogView.findViewById(R.id.version);
        TextView size = dialogView.findViewById(R.id.size);
        ImageView icon = dialogView.findViewById(R.id.icon);
        TextView detail = dialogView.findViewById(R.id.detail);
        TextView cancel = dialogView.findViewById(R.id.cancel);
        TextView update = dialogView.findViewById(R.id.update);
        UpdateBean.Update data = res.getData();
        title.setText(data.getTitle());
        // Produces the label, a colon and the version code, e.g. "<label>:42".
        versionName.setText(dialogView.getContext().getString(R.string.mgz_update_name) + ":" + data.getVersionCode());
        size.setText(dialogView.getContext().getString(R.string.mgz_update_size) + ":" + data.getSize());
        // Glide scopes this image request to the host view's lifecycle.
        Glide.with(container)
                .load(data.getPictureUrl())
                .centerCrop()
                .into(icon);
        detail.setText(data.getDetails());
        //设置接触性能滑动
        detail.setMovementMethod(ScrollingMovementMethod.getInstance());
        cancel.setOnClickListener(v -> onCancelClicked(v));
        update.setOnClickListener(v -> onUpdateClicked(v));
        container.addView(dialogView);
    }

    private void openPlayStore(Activity activity) {
        // A null KeyguardManager means the store is never opened.
        KeyguardManager keyguardManager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager == null) {
            return;
        }
        boolean isKeyguardShowing = keyguardManager.isKeyguardLocked();
        DebugLog.debug("CheckUpdateDialog->", "isKeyguardLocked:" + isKeyguardShowing);
        // When locked, the store is opened only in onDismissSucceeded. A cancelled or failed
        // unlock is just logged.
        if (isKeyguardShowing) {
            keyguardManager.requestDismissKeyguard(activity, new KeyguardManager.KeyguardDismissCallback() {
                @Override
                public void onDismissCancelled() {
                    super.onDismissCancelled();
                    DebugLog.debug("CheckUpdateDialog->", "onDismissCancelled");
                }

                @Override
                public void onDismissError() {
                    super.onDismissError();
                    DebugLog.debug("CheckUpdateDialog->", "onDismissError");
                }

                @Override
                public void onDismissSucceeded() {
                    super.onDismissSucceeded();
                    DebugLog.debug("CheckUpdateDialog->", "onDismissSucceeded");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.transsion.magazineservice"));
                    // startActivity throws when no app can handle the link; that is caught and
                    // logged.
                    try {
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        DebugLog.debug("CheckUpdateDialog->", "unlock:" + e.getMessage());
                    }
                }
            });
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.transsion.magazineservice"));
            try {
                activity.startActivity(intent);
            } catch (Exception e) {
                DebugLog.debug("CheckUpdateDialog->", "unlock:" + e.getMessage());
            }
        }
    }

    /**
     * Entry point. It returns early when the container or its context is gone, or when the stored
     * flag disables checks. Only the success listener is attached, so a failed lookup ends
     * silently.
     */
    public void checkForUpdate() {
        if (container == null || container.getContext() == null) {
            return;
        }
        if (!LockScreenSettings.getDataBox().getBoolean("key_need_check_update")) {
            return;
        }
        AppUpdateManagerFactory.create(container.getContext())
                .getAppUpdateInfo()
                .addOnSuccessListener(info -> onUpdateInfo(info));
    }

    public void dismiss() {
        // The in-flight request is cancelled even when no card is shown; the view and container
        // are cleared only if a card was showing.
        OkGo.getInstance().cancelByTag(this);
        if (isShowing()) {
            container.removeView(dialogView);
            dialogView = null;
            container = null;
        }
    }

    public boolean isShowing() {
        // True only between showUpdateDialog attaching the card and dismiss removing it.
        return dialogView != null && container != null;
    }
}
