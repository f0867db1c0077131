/*
 * Shows a settings screen with one switch for left-swipe browsing, keeps it in step with a stored
 * setting, and asks for confirmation before turning it off. When
 * SwipeLeftSwitchMgr.FEATURE_SWIPE_LEFT_SUPPORT is set, a SwipeLeftSwitchMgr observes the switch
 * and reports its state through a callback, and each change the user makes is sent to it for
 * SystemUI. When the flag is not set, the switch only reflects the stored integer mgz_is_open_app.
 * Tapping the row turns the switch on directly. If the switch is already on, the tap opens a
 * lazily built dialog whose OK button turns it off. The page finishes itself when the screen-state
 * view reports that the display is off.
 */
package com.transsion.magazineservice.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.transsion.brandstyle.BaseThemeActivity;
import com.transsion.magazineservice.R;
import com.transsion.magazineservice.creative.CleanManager;
import com.transsion.magazineservice.settings.sysuicompat.SwipeLeftSwitchMgr;
import com.transsion.magazineservice.wallpaper.view.ScreenStateLayoutView;
import com.transsion.widgetslib.util.Utils;

import app.data.DataBox;
import app.databox.DataBoxFactory;
import app.dialog2.CompatibleDialogUtil;
import app.dialog2.DialogBuilder;
import app.util.ClickUtil;
import app.utils.LockScreenSettings;

import carousel.CarouselChecker;

/**
 * 左滑浏览页面
 */
public class SwipeLeftSwitchActivity extends BaseThemeActivity implements View.OnClickListener {

    private static final String TAG = "SwipeLeftSwitchActivity";
    //dialog
    private Dialog mSwipeLeftDialog;

    private ScreenStateLayoutView mMainLayoutView;

    private Switch mSwipeLeftSwitch;

    private SwipeLeftSwitchMgr mSwipeLeftSwitchMgr;

    /**
     * Holds the last state reported by the manager callback. It stays false until a report arrives
     * and is only read when the feature flag is on.
     */
    private boolean mSwipeLeftSwitchOpened = false;

    /**
     * Stores the reported state and mirrors it onto the switch, so changes made elsewhere show up
     * while this page is open.
     */
    private final SwipeLeftSwitchMgr.Callback mSwpieLeftSwitchCallback = opened -> {
        mSwipeLeftSwitchOpened = opened;
        setMagazineSwitchChecked(opened);
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app.log.DebugLog.info(TAG, "onCreate()");
        CleanManager.canClean = false;
        setContentView(R.layout.activity_swipe_left_switch);
        setScreenState();
        initView();
    }

    private void setScreenState() {
        mMainLayoutView = findViewById(R.id.setting_state_layout);
        // The callback ignores the reported screenState and asks isScreenOn() directly, so the
        // page closes as soon as the display is off; onDestroy undoes the registration.
        mMainLayoutView.setScreenStateCallback(screenState -> {
            app.log.DebugLog.debug(TAG, "setScreenState " + screenState);
            if (!isScreenOn()) {
                finish();
            }
        });
    }

    private void initView() {
        ImageView imgBack = findViewById(R.id.swipe_left_img_back);
        RelativeLayout rlSleftLayout = findViewById(R.id.rl_left_swipe);
        mSwipeLeftSwitch = findViewById(R.id.left_swipe_browse_switch);
        if (SwipeLeftSwitchMgr.FEATURE_SWIPE_LEFT_SUPPORT) {
            mSwipeLeftSwitchMgr = new SwipeLeftSwitchMgr(mSwipeLeftSwitch, mSwpieLeftSwitchCallback);
            mSwipeLeftSwitchMgr.observeSwitch(true);
            // Applies whatever the callback has stored by now, which is false if it has not
            // reported yet.
            mSwipeLeftSwitch.setChecked(mSwipeLeftSwitchOpened);
        } else {
            int mgzIsOpenApp = getSp().getInt("mgz_is_open_app");
            // Only the stored value 1 means on; a missing value or any other value leaves the
            // switch off.
            boolean isLockOpen = (1 == mgzIsOpenApp) ? true : false;
            mSwipeLeftSwitch.setChecked(isLockOpen);
        }
        imgBack.setOnClickListener(this);
        rlSleftLayout.setOnClickListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        closeAllDialogIfNeed();
        boolean isLockScreen = CarouselChecker.getInstance().isScreenLocked(this);
        boolean isOpenEnter = getSp().getBoolean("mgz_lockscreen_carousel_enabled", false);
        // Skips resetting the app-opened flag when the device is unlocked with the lock-screen
        // carousel enabled, or when LockScreenSettings already reports the app as opened.
        if ((!isLockScreen && isOpenEnter) || LockScreenSettings.isAppOpened()) {
            return;
        }
        LockScreenSettings.setAppOpened(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMainLayoutView != null) {
            mMainLayoutView.unregisterScreenState();
        }
        // This is null when the feature flag is off, because the manager is only created in that
        // branch of initView.
        if (mSwipeLeftSwitchMgr != null) {
            mSwipeLeftSwitchMgr.releaseSwitch();
        }
    }

    private void closeAllDialogIfNeed() {
        if (mSwipeLeftDialog != null && mSwipeLeftDialog.isShowing()) {
            mSwipeLeftDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so that the custom exit animation replaces the default one for this
        // finish.
        overridePendingTransition(R.anim.detail_in, R.anim.setting_out);
    }

    @Override
    public void onClick(View v) {
        // Drops taps that ClickUtil treats as too fast, so a double tap cannot toggle the switch
        // twice or open the dialog twice.
        if (ClickUtil.isFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.swipe_left_img_back) {
            onBackPressed();
        } else if (id == R.id.rl_left_swipe) {
            if (mSwipeLeftSwitch.isChecked()) {
                // The dialog is built once on first use and reused; onStop dismisses it but keeps
                // the instance.
                if (mSwipeLeftDialog == null) {
                    createSwipeLeftDialog(SwipeLeftSwitchActivity.this);
                }
                if (!mSwipeLeftDialog.isShowing()) {
                    mSwipeLeftDialog.show();
                }
            } else {
                // Turning the feature on needs no confirmation: the switch is checked, 1 is
                // stored, and on supported builds the manager is told.
                mSwipeLeftSwitch.setChecked(true);
                getSp().putInt("mgz_is_open_app", 1);
                if (SwipeLeftSwitchMgr.FEATURE_SWIPE_LEFT_SUPPORT) {
                    // getHandler() returns null while the view is detached; in that case the
                    // broadcast is skipped, but the stored value has still been written.
                    Handler handler = mSwipeLeftSwitch.getHandler();
                    if (handler != null) {
                        handler.post(() -> mSwipeLeftSwitchMgr.sendSwipeSwitchBroadcastToSysUi(true));
                    }
                }
            }
        }
    }

    private void createSwipeLeftDialog(Context context) {
        String settings = context.getString(R.string.mgz_path_settings);
        String des2Content;
        // Builds the menu path shown in the dialog text, such as "Settings -> Theme". The second
        // step depends on the OS type.
        if (Utils.IS_HIOS) {
            des2Content = settings + " -> " + context.getString(R.string.mgz_path_personalization);
        } else {
            des2Content = settings + " -> " + context.getString(R.string.mgz_path_theme);
        }
        // The final message is the first description followed by the second, with the menu path
        // filled into its format argument.
        String des1Content = context.getString(R.string.mgz_swipe_left_dialog_des1)
                + context.getString(R.string.mgz_swipe_left_dialog_des2, des2Content);
        DialogBuilder builder = CompatibleDialogUtil.createBuilder(context);
        builder.setTitle(R.string.notify_title).setMessage(des1Content).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Only OK turns the feature off; Cancel, Back or a touch outside the dialog leave
                // it on.
                mSwipeLeftSwitch.setChecked(false);
                getSp().putInt("mgz_is_open_app", 0);
                if (SwipeLeftSwitchMgr.FEATURE_SWIPE_LEFT_SUPPORT) {
                    Handler handler = mSwipeLeftSwitch.getHandler();
                    if (handler != null) {
                        handler.post(() -> mSwipeLeftSwitchMgr.sendSwipeSwitchBroadcastToSysUi(false));
                    }
                }
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setCancelable(true).setCanceledOnTouchOutside(true);
        mSwipeLeftDialog = builder.create();
    }

    /**
     * Uses the application context, so the store is not tied to this activity.
     */
    private DataBox getSp() {
        return DataBoxFactory.getDataBox(app.utils2.AppUtils.getAppContext());
    }

    public void setMagazineSwitchChecked(boolean checked){
        mSwipeLeftSwitch.setChecked(checked);
    }
}
