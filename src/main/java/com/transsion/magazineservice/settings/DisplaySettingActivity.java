/*
 * Runs a settings screen with three toggles: the lockscreen carousel display, the swipe-left
 * entry, and the ribbon. Every row click goes through onClick. Switching a row off asks for
 * confirmation in a dialog that is built on first use and then reused. Switching a row on writes
 * the DataBox flags at once, except that the lockscreen row first needs the privacy agreement.
 * initView reads the starting state. A ContentObserver on the third-party wallpaper global setting
 * re-evaluates whether the ribbon row is shown, and a screen-state callback closes the page when
 * the screen turns off.
 */
package com.transsion.magazineservice.settings;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.cardview.widget.CardView;

import com.transsion.brandstyle.BaseThemeActivity;
import com.transsion.magazineservice.R;
import com.transsion.magazineservice.creative.CreativeStore;
import com.transsion.magazineservice.settings.sysuicompat.SwipeLeftSwitchMgr;
import com.transsion.magazineservice.settings.utils.PrivacyDialogUtil;
import com.transsion.magazineservice.wallpaper.WallpaperExecutors;
import com.transsion.magazineservice.wallpaper.view.ScreenStateLayoutView;

import app.activity.ActivityUtil;
import analytics.util.AthenaUtil;
import analytics.util.CarouselSwitchTracker;
import carousel.CarouselChecker;
import app.databox.DataBoxFactory;
import device.DeviceUtils;
import app.dialog2.CompatibleDialogUtil;
import app.dialog2.DialogBuilder;
import app.dialog2.FullScreenLinkDialog;
import app.utils.LockScreenSettings;
import app.log.DebugLog;
import app.magazine.SettingsProviderUtil;
import app.magazine.UserUtil;
import app.util2.SwitchUtil;
import app.util.ClickUtil;
import app.utils2.AppUtils;

import java.lang.ref.WeakReference;

/**
 * One listener serves the back icon and all three switch rows, so onClick branches on the view id.
 * The Switch widgets change only through code in this class.
 */
public class DisplaySettingActivity extends BaseThemeActivity implements View.OnClickListener {

    private static final String TAG = "DisplaySettingActivity";
    private ScreenStateLayoutView mRootLayout;
    private Switch mLockShowSwitch;
    private RelativeLayout mRlLockShowSwitch;
    private Dialog mLockScreenSceneCloseDialog;
    private ContentObserver mObserver;
    private ContentResolver mResolver;

    /**
     * Created during field initialisation with this activity, so it exists before onCreate and
     * holds the activity only weakly.
     */
    private final MagazineCloser mMagazineCloser = new MagazineCloser(this);
    /**
     * Evaluated once when the activity is constructed. A non-owner user gets the lockscreen
     * display card hidden in initView.
     */
    protected final boolean mIsOwnerUser = UserUtil.isOwnerUser();
    private SwipeLeftSwitchMgr mSwipeLeftSwitchMgr;
    private Dialog mSwipeLeftDialog;
    private Switch mSwipeLeftSwitch;
    private Switch mRibbonSwitch;
    private Dialog mRibbonDialog;
    private CardView mCvRibbonSwitch;

    /**
     * Lets SwipeLeftSwitchMgr push the state it observes into the swipe-left switch through
     * setMagazineSwitchChecked.
     */
    private final SwipeLeftSwitchMgr.Callback mSwpieLeftSwitchCallback = this::setMagazineSwitchChecked;
    private Dialog mPrivacyOpenDialog;

    /**
     * Called from initView, from the settings observer and from the close-lockscreen dialog, each
     * time with the lockscreen-opened state that caller computed. The row is hidden when the scene
     * is opened or the ribbon function is disabled. Otherwise it is shown, and the switch is
     * re-synced from storage so a stale check state is not displayed.
     */
    private void changeRibbonToggleState(boolean isLockscreenSceneOpened) {
        boolean isRibbonFunctionSwitch = SwitchUtil.isRibbonFunctionEnabled(this);
        DebugLog.debug(TAG, "changeRibbonToggleState isLockscreenSceneOpened:" + isLockscreenSceneOpened + " isRibbonFunctionSwitch:" + isRibbonFunctionSwitch);
        // The ribbon toggle is only offered while the lockscreen scene is closed
        if (isLockscreenSceneOpened ||!isRibbonFunctionSwitch) {
            mCvRibbonSwitch.setVisibility(View.GONE);
        } else {
            mCvRibbonSwitch.setVisibility(View.VISIBLE);
            // Only a stored value of exactly 1 checks the switch. A value of 0, or any other
            // number, leaves it unchecked.
            int ribbonStatus = DataBoxFactory.getDataBox(AppUtils.getAppContext()).getInt("lockscreen_ribbon_status");
            mRibbonSwitch.setChecked(ribbonStatus == 1);
        }
    }

    /**
     * Confirmation for turning the lockscreen carousel off. It is created lazily the first time
     * the user unchecks the row and then kept in mLockScreenSceneCloseDialog for reuse.
     */
    private void createLockScreenSceneCloseDialog(Context context) {
        DialogBuilder builder = CompatibleDialogUtil.createBuilder(context);
        builder.setTitle(R.string.mgz_dialog_sure_title)
                .setMessage(R.string.mgz_dialog_close_lockscreen_desc)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The switch is unchecked and disabled before closing. closeLockscreen
                        // re-enables it through its weak reference unless the activity is
                        // finishing.
                        setLockScreenSwitchChecked(false);
                        setLockScreenSwitchEnable(false);
                        mMagazineCloser.closeLockscreen();
                        // The scene is now closed, so the ribbon row becomes eligible to appear if
                        // the ribbon function is enabled.
                        changeRibbonToggleState(false);

                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Keeps the switch showing on, because cancelling leaves the carousel flag
                        // untouched.
                        setLockScreenSwitchChecked(true);
                    }
                })
                .setCancelable(true)
                .setCanceledOnTouchOutside(true);

        mLockScreenSceneCloseDialog = builder.create();
    }

    /**
     * Shown when the user turns the lockscreen row on before agreeing to privacy terms. It cannot
     * be cancelled, so one of its buttons must be pressed. Agree records the agreement and the
     * app-opened flag, then performs the same enable writes as the already-agreed branch of
     * onClick. Cancel only dismisses, so the switch stays off.
     */
    private void createPrivacyDialog(Context context) {
        DialogBuilder builder = new FullScreenLinkDialog.FullScreenLinkBuilder(context);
        builder.setTitle(R.string.mgz_welcome)
                .setMessage(PrivacyDialogUtil.getPrivacyMessage(DisplaySettingActivity.this))
                .setPositiveButton(R.string.mgz_dialog_agree,  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        LockScreenSettings.setPrivacyAgreed(true);
                        setLockScreenSwitchChecked(true);
                        DataBoxFactory.getDataBox(AppUtils.getAppContext()).putBoolean("mgz_lockscreen_carousel_enabled", true);
                        SwitchUtil.setRibbonFirstContentShown(AppUtils.getAppContext(),true);
                        DataBoxFactory.getDataBox(AppUtils.getAppContext()).putInt("lockscreen_ribbon_status", 1);
                        // The scene is opened now, which matches what
                        // changeRibbonToggleState(true) would do to the ribbon row.
                        mCvRibbonSwitch.setVisibility(View.GONE);
                        CreativeStore.getInstance().loadCache();
                        DebugLog.debug(TAG, " createPrivacyDialog agree");
                        LockScreenSettings.setAppOpened(true);
                        // The policy-page click event is tracked on WallpaperExecutors.executor
                        // instead of inside the click handler.
                        WallpaperExecutors.executor.execute(()->{
                            AthenaUtil.trackDataLine(2490, "policypage_cl", "source", "3");
                        });
                        CarouselSwitchTracker.trackSwitchAsync("open", "user_display_setting_open_privacy");
                    }
                }).setNegativeButton(R.string.cancel,  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(false).setCanceledOnTouchOutside(false);

        mPrivacyOpenDialog = builder.create();
    }

    /**
     * Confirmation for turning the ribbon off. OK unchecks the switch and stores status 0, which
     * changeRibbonToggleState later reads back as unchecked. Cancel changes nothing.
     */
    private void createRibbonDialog(Context context) {
        DialogBuilder builder = CompatibleDialogUtil.createBuilder(context);
        builder.setTitle(R.string.mgz_dialog_sure_title)
                .setMessage(R.string.mgz_ribbon_dialog_content)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mRibbonSwitch.setChecked(false);
                        DataBoxFactory.getDataBox(AppUtils.getAppContext()).putInt("lockscreen_ribbon_status",0);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(true)
                .setCanceledOnTouchOutside(true);

        mRibbonDialog = builder.create();
    }

    /**
     * Confirmation for turning the swipe-left entry off. OK unchecks the switch and stores
     * mgz_is_open_app as 0.
     */
    private void createSwipeLeftDialog(Context context) {
        DialogBuilder builder = CompatibleDialogUtil.createBuilder(context);
        builder.setTitle(R.string.mgz_dialog_sure_title)
                .setMessage(R.string.mgz_dialog_close_swipe_left_desc)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        setMagazineSwitchChecked(false);
                        LockScreenSettings.getDataBox().putInt("mgz_is_open_app", 0);
                        if (SwipeLeftSwitchMgr.FEATURE_SWIPE_LEFT_SUPPORT) {
                            // View.getHandler returns null while the switch is not attached to a
                            // window. In that case the system UI broadcast is skipped.
                            Handler handler = mSwipeLeftSwitch.getHandler();
                            if (handler != null) {
                                handler.post(()-> mSwipeLeftSwitchMgr.sendSwipeSwitchBroadcastToSysUi(false));
                            }
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(true)
                .setCanceledOnTouchOutside(true);

        mSwipeLeftDialog = builder.create();
    }

    /**
     * Binds the views, wires the row click listeners, and sets the initial switch states. It must
     * run after setContentView.
     */
    private void initView() {
        mRootLayout = (ScreenStateLayoutView) findViewById(R.id.display_setting_layout);
        CardView cardView = (CardView) findViewById(R.id.cv_lock_show);
        // The lockscreen display card is hidden for non-owner users and when the carousel is not
        // supported. A missing carousel never makes the card visible.
        if (!mIsOwnerUser || !CarouselChecker.getInstance().isSupported()) {
            cardView.setVisibility(View.GONE);
        }
        CardView cvSwipeLeft = (CardView) findViewById(R.id.cv_swipe_left);
        // TextUtils.equals accepts null, so a missing "from" extra leaves the swipe-left card
        // visible. It is hidden only when the page was opened with "from" equal to
        // "MgzWallpaperActivity".
        final boolean fromWallpaper = TextUtils.equals(getIntent().getStringExtra("from"), "MgzWallpaperActivity");
        cvSwipeLeft.setVisibility(fromWallpaper ? View.GONE : View.VISIBLE);
        ImageView imgBack = (ImageView) findViewById(R.id.img_back);
        mRlLockShowSwitch = (RelativeLayout) findViewById(R.id.rl_lock_show_switch);
        mCvRibbonSwitch = (CardView) findViewById(R.id.cv_ribbon_switch);
        mLockShowSwitch = (Switch) findViewById(R.id.lock_show_switch);
        RelativeLayout rlSwipeLeft = (RelativeLayout) findViewById(R.id.rl_swipe_left_switch);
        mSwipeLeftSwitch = (Switch) findViewById(R.id.swipe_left_switch);
        RelativeLayout rlRibbonSwitch = (RelativeLayout) findViewById(R.id.rl_ribbon_switch);
        mRibbonSwitch = (Switch) findViewById(R.id.ribbon_switch);

        imgBack.setOnClickListener(this);
        mRlLockShowSwitch.setOnClickListener(this);
        rlSwipeLeft.setOnClickListener(this);
        rlRibbonSwitch.setOnClickListener(this);

        boolean isThirdPartyWall = CarouselChecker.getInstance().isThirdWpShown(this);
        // When the carousel flag has never been stored, the default is the inverse of the
        // third-party wallpaper setting. For example, with that setting enabled and no stored
        // flag, the value is false.
        boolean isCarouselSwitch = DataBoxFactory.getDataBox(AppUtils.getAppContext()).getBoolean("mgz_lockscreen_carousel_enabled", !SettingsProviderUtil.isThirdWallpaperEnabled(AppUtils.getAppContext()));
        // The switch is on only when no third-party wallpaper is shown and the carousel flag is
        // true. A shown third-party wallpaper forces it off whatever the flag holds.
        if (!isThirdPartyWall && isCarouselSwitch) {
            setLockScreenSwitchChecked(true);
        } else {
            setLockScreenSwitchChecked(false);
        }
        setLockScreenSwitchEnable(true);

        // With the feature supported, the manager observes the state and drives the switch through
        // the callback. Without it, the state is read once from LockScreenSettings.isAppOpened.
        if (SwipeLeftSwitchMgr.FEATURE_SWIPE_LEFT_SUPPORT) {
            mSwipeLeftSwitchMgr = new SwipeLeftSwitchMgr(mSwipeLeftSwitch, mSwpieLeftSwitchCallback);
            mSwipeLeftSwitchMgr.observeSwitch(true);
        } else {
            setMagazineSwitchChecked(LockScreenSettings.isAppOpened());
        }

        // Passes the same condition that set the lockscreen switch, so the ribbon row starts
        // consistent with that switch.
        changeRibbonToggleState(!isThirdPartyWall && isCarouselSwitch);
        // Registered last because onChange calls changeRibbonToggleState, which needs
        // mCvRibbonSwitch and mRibbonSwitch already bound.
        registerObserver();
    }

    private void setLockScreenSwitchChecked(final boolean isChecked) {
        mLockShowSwitch.setChecked(isChecked);
    }

    private void setLockScreenSwitchEnable(final boolean isEnable) {
        mRlLockShowSwitch.setEnabled(isEnable);
        mLockShowSwitch.setEnabled(isEnable);
    }

    private void setScreenState() {
        // Leave the settings page once the screen turns off
        mRootLayout.setScreenStateCallback(screenState -> {
            // Skips the finish when the activity is already finishing or destroyed, so a late
            // screen-off event does not finish it twice.
            boolean isFinished = isFinishing() || isDestroyed();
            boolean isScreenOn = isScreenOn();
            DebugLog.info(TAG, "setScreenState screenState = " + screenState + " isScreenOff = " + !isScreenOn + " isFinished = " + isFinished);
            if (!isScreenOn && !isFinished) {
                ActivityUtil.goBackground(this);
                DisplaySettingActivity.this.finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            onBackPressed();
        } else if (v.getId() == R.id.rl_lock_show_switch){
            // Only the lockscreen row is debounced. The swipe-left and ribbon rows react to every
            // click.
            if (ClickUtil.isFastClick()) {
                return;
            }

            boolean isChecked = mLockShowSwitch.isChecked();
            if (isChecked) {
                if (mLockScreenSceneCloseDialog == null) {
                    createLockScreenSceneCloseDialog(this);
                }
                // Showing a dialog for an activity whose window is gone can throw a window-token
                // exception, so the show is guarded and any failure is only logged.
                if (!isFinishing() && getWindow() != null) {
                    try {
                        mLockScreenSceneCloseDialog.show();
                    } catch (Exception e) {
                        DebugLog.debug(TAG,"initLockscreenSceneSwitch Ex:" + e.getMessage());
                    }
                }
            } else if (LockScreenSettings.isPrivacyAgreed()){
                setLockScreenSwitchChecked(true);
                DataBoxFactory.getDataBox(AppUtils.getAppContext()).putBoolean("mgz_lockscreen_carousel_enabled",true);
                DataBoxFactory.getDataBox(AppUtils.getAppContext()).putInt("lockscreen_ribbon_status",1);
                SwitchUtil.setRibbonFirstContentShown(AppUtils.getAppContext(),true);
                mCvRibbonSwitch.setVisibility(View.GONE);
                CreativeStore.getInstance().loadCache();
                DebugLog.debug(TAG, " mLockScreenScene onCheckedChanged isChecked:" + isChecked);
                CarouselSwitchTracker.trackSwitchAsync("open", "user_display_setting_open");
            } else {
                if (mPrivacyOpenDialog == null) {
                    createPrivacyDialog(this);
                }
                // The isShowing check stops a second show and a duplicate policy-page exposure
                // event while the dialog is already open.
                if (!mPrivacyOpenDialog.isShowing()) {
                    mPrivacyOpenDialog.show();
                    WallpaperExecutors.executor.execute(()->{
                        AthenaUtil.trackDataLine(2490, "policypage_ex", "source", "3");
                    });
                }
            }

        } else if (v.getId() == R.id.rl_swipe_left_switch) {
            if (mSwipeLeftSwitch.isChecked()) {
                if (mSwipeLeftDialog == null) {
                    createSwipeLeftDialog(this);
                }
                if (!mSwipeLeftDialog.isShowing()) {
                    mSwipeLeftDialog.show();
                }
            } else {
                // Turning the entry on needs no confirmation. It stores 1 and, when the feature is
                // supported, posts the broadcast the same way the close dialog does.
                mSwipeLeftSwitch.setChecked(true);
                LockScreenSettings.getDataBox().putInt("mgz_is_open_app", 1);
                if (SwipeLeftSwitchMgr.FEATURE_SWIPE_LEFT_SUPPORT) {
                    Handler handler = mSwipeLeftSwitch.getHandler();
                    if (handler != null) {
                        handler.post(()-> mSwipeLeftSwitchMgr.sendSwipeSwitchBroadcastToSysUi(true));
                    }
                }
            }
        } else if (v.getId() == R.id.rl_ribbon_switch) {
            if (mRibbonSwitch.isChecked()) {
                if (mRibbonDialog == null) {
                    createRibbonDialog(this);
                }
                if (!mRibbonDialog.isShowing()) {
                    mRibbonDialog.show();
                }
            } else {
                // Enabling writes status 1 through LockScreenSettings.getDataBox() with no
                // confirmation.
                mRibbonSwitch.setChecked(true);
                LockScreenSettings.getDataBox().putInt("lockscreen_ribbon_status", 1);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceUtils.setStatusBarColor(getWindow(), getColor(R.color.mgz_setting_bg));
        setContentView(R.layout.activity_display_setting);
        initView();
        setScreenState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterObserver();
        if (mRootLayout != null) {
            mRootLayout.unregisterScreenState();
        }
        if (mSwipeLeftSwitchMgr != null) {
            mSwipeLeftSwitchMgr.releaseSwitch();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mLockScreenSceneCloseDialog != null && mLockScreenSceneCloseDialog.isShowing()) {
            mLockScreenSceneCloseDialog.dismiss();
        }

        if (mSwipeLeftDialog != null && mSwipeLeftDialog.isShowing()) {
            mSwipeLeftDialog.dismiss();
        }
        if (mRibbonDialog != null && mRibbonDialog.isShowing()) {
            mRibbonDialog.dismiss();
        }
        if (mPrivacyOpenDialog != null && mPrivacyOpenDialog.isShowing()) {
            mPrivacyOpenDialog.dismiss();
        }
    }

    // Holds the activity weakly so that closing the lockscreen scene does not keep it alive
    private static class MagazineCloser {
        /**
         * The only link from the closer back to the activity. get returns null once the activity
         * has been collected.
         */
        private final WeakReference<DisplaySettingActivity> contextWeakReference;

        public MagazineCloser(DisplaySettingActivity context) {
            contextWeakReference = new WeakReference<>(context);
        }

        /**
         * Stores the carousel as disabled and tracks the close event. It then re-enables the
         * lockscreen row, undoing the disable done just before the call, if the activity is still
         * alive and not finishing.
         */
        public void closeLockscreen() {
            DataBoxFactory.getDataBox(AppUtils.getAppContext()).putBoolean("mgz_lockscreen_carousel_enabled",false);
            CarouselSwitchTracker.trackSwitchAsync("close", "user_display_setting_close");
            DisplaySettingActivity displaySettingActivity = contextWeakReference.get();
            if (displaySettingActivity != null && !displaySettingActivity.isFinishing()) {
                displaySettingActivity.setLockScreenSwitchEnable(true);
            }
        }
    }

    /**
     * Idempotent: returns early while an observer is registered. The handler uses the main looper,
     * so onChange runs on the main thread and can touch views. The false argument means only the
     * exact settings URI is watched, not its descendants.
     */
    public void registerObserver() {
        if (this.mObserver != null) {
            return;
        }
        this.mResolver = getContentResolver();

        final Uri uri = Settings.Global.getUriFor(SettingsProviderUtil.thirdWallpaperShowKey);
        this.mObserver = new ContentObserver(new Handler(Looper.getMainLooper())){
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);

                boolean isThirdPartyWall = CarouselChecker.getInstance().isThirdWpShown(AppUtils.getAppContext());
                // Here the missing-flag default is the inverse of the current third-party state.
                // For example, with a third-party wallpaper shown, the scene counts as closed
                // whatever is stored, and the ribbon row may appear.
                boolean isCarouselSwitch = DataBoxFactory.getDataBox(AppUtils.getAppContext()).getBoolean("mgz_lockscreen_carousel_enabled", !isThirdPartyWall);
                boolean isLockscreenSceneOpened = !isThirdPartyWall && isCarouselSwitch;

                DebugLog.debug(TAG, "THIRD_WALLPAPER_SHOW_ENABLE thirdWpShown: " + isThirdPartyWall + " carouselEnabled: " + isCarouselSwitch);
                // Only the ribbon row reacts to the setting change. The lockscreen switch keeps
                // the state set in initView.
                changeRibbonToggleState(isLockscreenSceneOpened);
            }
        };
        this.mResolver.registerContentObserver(uri, false, this.mObserver);
    }

    /**
     * Target of the swipe-left manager callback and of the close dialog. It sets mSwipeLeftSwitch,
     * not the lockscreen switch.
     */
    public void setMagazineSwitchChecked(boolean checked) {
        mSwipeLeftSwitch.setChecked(checked);
    }

    public void setRibbonSwitchChecked(boolean checked) {
        mRibbonSwitch.setChecked(checked);
    }

    /**
     * Clears mObserver after unregistering so a later registerObserver call registers again
     * instead of returning early.
     */
    public void unregisterObserver() {
        if (this.mObserver != null && this.mResolver != null) {
            this.mResolver.unregisterContentObserver(this.mObserver);
            this.mObserver = null;
        }
    }
}
