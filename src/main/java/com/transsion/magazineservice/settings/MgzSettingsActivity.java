/*
 * Runs the magazine settings screen: a master switch, the lock-screen carousel, swipe-left and
 * ribbon rows, channel preferences, an about entry and a version check. onCreate reads the launch
 * source first, then binds views, loads the stored switch states and starts a silent update check.
 * onResume, and a ContentObserver on two global settings, recompute the master switch from the
 * stored carousel flag, the swipe setting and the ribbon switch. Taps write shared flags to the
 * data box, put first use behind a privacy dialog, confirm turning features off with dialogs and
 * broadcast swipe changes. Result dialogs go through a weakly referenced UiHandler and appear only
 * while the screen is visible.
 */
package com.transsion.magazineservice.settings;

import static com.google.android.play.core.install.model.UpdateAvailability.UPDATE_AVAILABLE;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import analytics.util.AthenaUtil;
import analytics.util.CarouselSwitchTracker;

import app.utils2.AppUtils;

import carousel.CarouselChecker;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.transsion.brandstyle.BaseThemeActivity;
import com.transsion.magazineservice.R;
import com.transsion.magazineservice.config.ChannelManager;
import com.transsion.magazineservice.config.bean.ChannelBean;
import com.transsion.magazineservice.creative.CleanManager;
import com.transsion.magazineservice.creative.CreativeStore;
import com.transsion.magazineservice.settings.sysuicompat.SwipeLeftSwitchMgr;
import com.transsion.magazineservice.settings.utils.PrivacyDialogUtil;
import com.transsion.magazineservice.settings.widget.SettingsItem;
import com.transsion.magazineservice.wallpaper.WallpaperExecutors;
import com.transsion.magazineservice.wallpaper.view.ScreenStateLayoutView;

import app.utils.LockScreenSettings;
import app.utils.NetworkUtil;

import app.databox.DataBoxFactory;

import device.DeviceUtils;

import app.dialog2.CommonDialog;
import app.dialog2.CompatibleDialogUtil;
import app.dialog2.DialogBuilder;
import app.dialog2.FullScreenDialog;
import app.dialog2.FullScreenLinkDialog;

import config.DebugFlags;

import app.log.DebugLog;

import app.magazine.SettingsProviderUtil;
import app.magazine.UserUtil;

import app.activity.ActivityKiller;

import app.network2.OkGo;

import app.util3.OobeUtil;

import app.util2.SwitchUtil;

import app.util.ClickUtil;
import app.util.DeviceUtil;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Handles every clickable row itself through onClick, which branches on the view id. The master
 * switch, carousel switch and swipe-left switch are never toggled directly by a tap; each click
 * handler sets the checked state itself after checking privacy consent or asking for confirmation.
 */
public class MgzSettingsActivity extends BaseThemeActivity implements View.OnClickListener {

    public static final String TAG = "MgzSettingsActivity";
    public static final String INTENT_IS_START_SETTING = "mIsStartSetting";

    /**
     * Value of the "from" extra when the screen is opened from the wallpaper side. This source
     * hides the swipe-left row, hides the master switch row and lets the screen finish when the
     * display turns off.
     */
    public static final String TYPE_FROM_MGZ = "MgzWallpaperActivity";

    /**
     * The what code for a message whose arg1 carries a string resource id. UiHandler shows that
     * string in the shared result dialog.
     */
    private static final int MSG_WHAT_DIALOG_TOAST = 30;
    private static final int MSG_WHAT_CHECK_VERSION_TIMEOUT = 31;
    private static final int CHECK_VERSION_TIMEOUT_MS = 30 * 1000;
    public static final String INTENT_FROM = "from";

    /**
     * Action and boolean extra of the implicit broadcast that sendSwipeSwitchBroadcastToSysUi
     * sends when the master switch changes the swipe feature.
     */
    public static final String BROADCAST_MAGAZINE_SWIPE_ENABLE = "com.transsion.magazineservice.magazine.swipe.enable";
    public static final String BROADCAST_MAGAZINE_SWIPE_ENABLE_VAL = "swipe_enable";

    /**
     * Read once when the activity object is constructed. Every later visibility decision reuses
     * this value, so a user switch needs a new activity instance to take effect.
     */
    protected final boolean mIsOwnerUser = UserUtil.isOwnerUser();

    private ContentResolver mResolver;
    private Switch mCarouselSwitch;
    private Switch mSwipeLeftSwitch;
    private RelativeLayout mRibbonSetting;
    private TextView mRibbonSettingDesc;
    private RelativeLayout mCarouselLayout;
    private RelativeLayout mSwipeLeftLayout;
    private SettingsItem mChannelSubscribe;
    private ContentObserver mObserver;
    private RelativeLayout mRlMainSwitch;
    private Switch mMainSwitch;
    private LinearLayout mLlAboutApp;
    private View mVerRedPoint;
    private ScreenStateLayoutView mMainLayoutView;
    /**
     * Becomes true after the first successful update-info callback, whether or not an update was
     * found. From then on a tap on the version row without a red dot only shows the no-new-version
     * message.
     */
    private boolean hasUpdateCheck;
    /**
     * True between onResume and onStop. handleShowUpdatableDialog drops messages while this is
     * false, so no result dialog appears over another screen.
     */
    private boolean mUserVisible = false;
    /**
     * Created during construction, so it binds to the looper of the thread that builds the
     * activity. onDestroy nulls it, and showDialogToast checks for null so that late callbacks
     * post nothing.
     */
    private UiHandler mUiHandler = new UiHandler(this);
    /**
     * The dialog fields below are each built lazily on first use and then reused for the life of
     * the activity.
     */
    private Dialog mUpdatableDialog;
    private Dialog mNetTipDialog;
    private Dialog mPrivacyOpenDialog;
    private Dialog mLockScreenSceneCloseDialog;
    private Dialog mSwipeLeftDialog;
    /**
     * The raw "from" extra. It may be null, and isFromLauncherSet treats null as a launcher-side
     * start.
     */
    private String from;

    /**
     * Only created when the swipe-left feature flag is set. Otherwise it stays null and onDestroy
     * skips releasing it.
     */
    private SwipeLeftSwitchMgr mSwipeLeftSwitchMgr;

    @Override
    public void onClick(View view) {
        // Drops taps that come too fast after the previous one, so a double tap cannot open two
        // screens or two dialogs.
        if (ClickUtil.isFastClick()) {
            return;
        }

        int id = view.getId();
        if (id == R.id.img_back) {
            onBackPressed();
        } else if (id == R.id.channel_subscribe) {
            // With no network the channel screen is not opened. Instead the cached network tip
            // dialog is shown, guarded against a finishing activity or missing window, because
            // show() can throw on a dead window.
            if (TextUtils.equals(DeviceUtil.getNetworkType(getApplicationContext()), DeviceUtil.NETWORK_OFFLINE)) {
                if (null == mNetTipDialog) {
                    createNetTipDialog();
                }

                if (!mNetTipDialog.isShowing() && !isFinishing() && getWindow()!=null) {
                    try{
                        mNetTipDialog.show();
                    }catch (Exception e){
                        DebugLog.debug(TAG,"onClick Ex:" + e.getMessage());
                    }
                }
            } else {
                startActivity(new Intent(this, ChannelActivity.class));
                WallpaperExecutors.executor.execute(() -> AthenaUtil.trackDataLine(2490,"settingpage_cl", "icon", "2"));
            }
        } else if (id == R.id.current_version) {
            // A visible red dot means a previous check found an update, so the tap goes straight
            // to the store through unlock. Otherwise a completed check means there is nothing new,
            // and a tap before any check has finished starts a manual one.
            if (mVerRedPoint.getVisibility() == View.VISIBLE) {
                unlock();
            } else {
                if (hasUpdateCheck) {
                    showDialogToast(R.string.no_new_version_tip);
                } else {
                    checkVersionUpdate(true);
                }
            }
        } else if (id == R.id.about_us) {
            goAboutUs();
        } else if (id == R.id.rl_wallpaper_swipe_left) {
            // A checked switch means the user wants to turn swipe-left off, which needs
            // confirmation in the dialog. An unchecked switch is turned on at once: the app-open
            // flag is set to 1 and, when the feature is supported, the swipe-enable broadcast is
            // posted.
            if (mSwipeLeftSwitch.isChecked()) {
                if (mSwipeLeftDialog == null) {
                    createSwipeLeftDialog(this);
                }
                if (!mSwipeLeftDialog.isShowing()) {
                    mSwipeLeftDialog.show();
                }
            } else {
                mSwipeLeftSwitch.setChecked(true);
                LockScreenSettings.getDataBox().putInt("mgz_is_open_app", 1);
                if (SwipeLeftSwitchMgr.FEATURE_SWIPE_LEFT_SUPPORT) {
                    // getHandler returns null while the switch is detached from a window. In that
                    // case the broadcast is skipped instead of posted.
                    Handler handler = mSwipeLeftSwitch.getHandler();
                    if (null != handler) {
                        handler.post(() -> mSwipeLeftSwitchMgr.sendSwipeSwitchBroadcastToSysUi(true));
                    }
                }
            }
        } else if (id == R.id.rl_lock_screen_ribbon) {
            startActivity(new Intent(this, RibbonSettingActivity.class));
        } else if (id == R.id.rl_wallpaper_carousel) {
            if (ClickUtil.isFastClick()) {
                return;
            }

            // Turning the carousel off always asks for confirmation first. Turning it on needs
            // earlier privacy consent; without it the privacy dialog opens, and agreeing there
            // runs openMainSwitch, not just this one row.
            boolean isChecked = mCarouselSwitch.isChecked();
            if (isChecked) {
                if (null == mLockScreenSceneCloseDialog) {
                    createLockScreenSceneCloseDialog(this);
                }

                if (!isFinishing() && getWindow() != null) {
                    try {
                        mLockScreenSceneCloseDialog.show();
                    } catch (Exception e) {
                        DebugLog.debug(TAG, "initLockscreenSceneSwitch Ex:" + e.getMessage());
                    }
                }
            } else {
                if (LockScreenSettings.isPrivacyAgreed()) {
                    // Opening the carousel writes the enabled flag, sets ribbon status to 1 and
                    // marks the ribbon first content as shown. It then refreshes the ribbon row
                    // and its text, and loads the creative cache so content is ready.
                    setLockScreenSwitchChecked(true);
                    DataBoxFactory.getDataBox(AppUtils.getAppContext()).putBoolean("mgz_lockscreen_carousel_enabled", true);
                    DataBoxFactory.getDataBox(AppUtils.getAppContext()).putInt("lockscreen_ribbon_status", 1);
                    SwitchUtil.setRibbonFirstContentShown(AppUtils.getAppContext(), true);
                    showOrHideRibbonSetting(true);
                    setRibbonSettingDesc();
                    CreativeStore.getInstance().loadCache();
                    DebugLog.debug(TAG, " mLockScreenScene onCheckedChanged isChecked:" + isChecked);
                    // 跟踪数据
                    CarouselSwitchTracker.trackSwitchAsync("open", "user_display_setting_open");
                } else {
                    if (null == mPrivacyOpenDialog) {
                        createPrivacyDialog(this);
                    }

                    if (!mPrivacyOpenDialog.isShowing()) {
                        mPrivacyOpenDialog.show();
                        WallpaperExecutors.executor.execute(() -> AthenaUtil.trackDataLine(2490,"policypage_ex", "source", "3"));
                    }
                }
            }
        } else if (id == R.id.rl_main_switch) {
            // A checked master switch turns everything off straight away with no confirmation. An
            // unchecked one turns everything on only after privacy consent, otherwise through the
            // shared privacy dialog.
            if (mMainSwitch.isChecked()) {
                setMainSwitchChecked(false);
                changeAllSwitch(false);
                showOrHideView(false);
            } else {
                if (LockScreenSettings.isPrivacyAgreed()) {
                    openMainSwitch();
                } else {
                    if (null == mPrivacyOpenDialog) {
                        createPrivacyDialog(this);
                    }

                    if (!mPrivacyOpenDialog.isShowing()) {
                        mPrivacyOpenDialog.show();

                        AthenaUtil.trackDataLine(2490,"policypage_ex", "source", "3");
                    }
                }
            }
        }
    }

    /**
     * Looks up and wires the master switch row only once, then re-evaluates its visibility on
     * every call. Example: magazine supported, debug off, owner user, carousel enabled and "from"
     * equal to TYPE_FROM_MGZ gives GONE. The same case with "from" null gives VISIBLE. When the
     * magazine is unsupported or debug flags are on, the row is always visible.
     */
    public void initRlMainSwitch() {
        if (null == mRlMainSwitch) {
            mRlMainSwitch = findViewById(R.id.rl_main_switch);
            mRlMainSwitch.setOnClickListener(this);
        }

        boolean isMagazineSupported = OobeUtil.isMagazineSupported();
        if (isMagazineSupported && !DebugFlags.enabled) {
            boolean cpEnable = CarouselChecker.getInstance().isCarouselEnabled();
            if (mIsOwnerUser && cpEnable && isFromLauncherSet()) {
                mRlMainSwitch.setVisibility(View.VISIBLE);
            } else {
                mRlMainSwitch.setVisibility(View.GONE);
            }
        } else {
            mRlMainSwitch.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before any view setup because showOrHideSwipeLeft and initRlMainSwitch both read
        // "from".
        fetchIntentExtra();

        DebugLog.debug(TAG, "onCreate isOwnerUser:" + mIsOwnerUser);

        //Set the cannotClean flag, and close the cleaning only during this period.
        CleanManager.canClean = false;

        DeviceUtils.setStatusBarColor(this.getWindow(), getColor(R.color.mgz_setting_bg));
        // The layout must be set before setScreenState, initItems and initUpdate, since all three
        // look up views from it.
        setContentView(R.layout.activity_settings);

        setScreenState();
        initItems();
        initUpdate();

        initRlMainSwitch();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DebugLog.debug(TAG, "onDestroy()");
        //After the activity is destroyed,need to re-launch cleaning task.
        CleanManager.canClean = true;
        // Cancels network requests tagged with this activity. Pending handler messages are then
        // removed and the handler nulled, so no dialog is built for a destroyed window.
        OkGo.getInstance().cancelByTag(this);
        mUiHandler.removeCallbacksAndMessages(null);
        mUiHandler = null;
        closeAllDialogIfNeed();
        ActivityKiller.freeMemory();
        if (mMainLayoutView != null) {
            mMainLayoutView.unregisterScreenState();
        }

        if (null != mSwipeLeftSwitchMgr) {
            mSwipeLeftSwitchMgr.releaseSwitch();
        }

        // Unregistering last stops global-setting changes from calling setMainSwitch on views that
        // are being torn down.
        unregisterObserver();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A back key press that arrives inside the fast-click window returns false without
            // passing the event to super.onKeyDown.
            if (ClickUtil.isFastClick()) {
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Calls fetchIntentExtra, which reads getIntent(), and then re-evaluates the master switch
        // row for the current "from" value.
        fetchIntentExtra();
        initRlMainSwitch();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any options item, including the home arrow, closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DebugLog.debug(TAG, "onResume()");
        mUserVisible = true;
        // Channel text is refreshed before setMainSwitch. setMainSwitch goes through
        // showOrHideView, which hides the channel item again.
        refreshChannelText();
        setMainSwitch();
    }

    @Override
    protected void onStop() {
        super.onStop();
        DebugLog.debug(TAG, "onStop()");
        mUserVisible = false;
    }

    /**
     * Stores the launch source and logs the page view off the main thread. The type is "1" when
     * opened from the wallpaper side and "2" for any other value, including null.
     */
    private void fetchIntentExtra() {
        Intent intent = getIntent();
        this.from = intent.getStringExtra(INTENT_FROM);

        WallpaperExecutors.executor.execute(() -> {
            String type = TextUtils.equals(this.from, TYPE_FROM_MGZ) ? "1" : "2";
            AthenaUtil.trackDataLine(2490,"settingpage_ex", "source", type);
        });
    }

    private void goAboutUs() {
        Intent intent = new Intent(this, AboutUsActivity.class);
        startActivity(intent);
    }

    private void goDisplaySetting() {
        Intent intent = new Intent(this, DisplaySettingActivity.class);
        intent.putExtra(INTENT_FROM, from);
        startActivity(intent);
        WallpaperExecutors.executor.execute(() -> AthenaUtil.trackDataLine(2490,"settingpage_cl", "icon", "1"));
    }

    /**
     * Initialize the settings item.
     */
    private void initItems() {
        // Binds every settings view and applies the first visibility pass. The carousel,
        // swipe-left and ribbon rows show only for the owner user when the carousel is enabled.
        mCarouselSwitch = (Switch) findViewById(R.id.carousel_switch);
        mSwipeLeftSwitch = (Switch) findViewById(R.id.swipe_left_switch);
        mRibbonSetting = (RelativeLayout) findViewById(R.id.rl_lock_screen_ribbon);
        mRibbonSettingDesc = (TextView) findViewById(R.id.main_ribbon_desc);
        mCarouselLayout = (RelativeLayout) findViewById(R.id.rl_wallpaper_carousel);
        mSwipeLeftLayout = (RelativeLayout) findViewById(R.id.rl_wallpaper_swipe_left);
        mChannelSubscribe = (SettingsItem) findViewById(R.id.channel_subscribe);
        mMainSwitch = findViewById(R.id.main_switch);
        mLlAboutApp = findViewById(R.id.ll_about_app);
        ImageView imgBack = (ImageView) findViewById(R.id.img_back);
        imgBack.setOnClickListener(this);

        boolean cpEnable = CarouselChecker.getInstance().isCarouselEnabled();
        boolean visible = mIsOwnerUser && cpEnable;
        initLockscreenSceneSwitch(visible);

        mSwipeLeftLayout.setOnClickListener(this);
        mCarouselLayout.setOnClickListener(this);
        mRibbonSetting.setOnClickListener(this);

        // The swipe-left state is read before the carousel switch and ribbon text are set. The
        // observer is registered last, once every view it touches exists.
        initSwipeLeftSwitchState();
        updateCarouselSwitch();
        setRibbonSettingDesc();

        SettingsItem aboutUs = (SettingsItem) findViewById(R.id.about_us);
        aboutUs.setArrowLayoutVisibility(View.VISIBLE);
        aboutUs.setTitleText(getResources().getString(R.string.mgz_about_us));
        aboutUs.setOnClickListener(this);

        registerObserver();
    }

    /**
     * Maps the ribbon widget status to the row summary. Status 2 selects the articles-only text, 0
     * the ribbon-off text, and any other value, such as 1, the articles-and-widgets text.
     */
    private void setRibbonSettingDesc() {
        int ribbonShowWidgetStatus = SwitchUtil.getRibbonShowWidgetStatus(this);
        if (ribbonShowWidgetStatus == 2) {
            mRibbonSettingDesc.setText(getString(R.string.mgz_show_articles_only));
        } else if (ribbonShowWidgetStatus == 0) {
            mRibbonSettingDesc.setText(getString(R.string.mgz_turn_off_ribbon));
        } else {
            mRibbonSettingDesc.setText(getString(R.string.mgz_show_articles_and_widgets));
        }
    }

    /**
     * When the swipe-left feature is supported, SwipeLeftSwitchMgr watches the switch state and
     * reports changes through mSwpieLeftSwitchCallback. Otherwise the switch is set once from the
     * app-opened flag.
     */
    private void initSwipeLeftSwitchState() {
        if (SwipeLeftSwitchMgr.FEATURE_SWIPE_LEFT_SUPPORT) {
            mSwipeLeftSwitchMgr = new SwipeLeftSwitchMgr(mSwipeLeftSwitch, mSwpieLeftSwitchCallback);
            mSwipeLeftSwitchMgr.observeSwitch(true);
        } else {
            boolean receiverOpened = LockScreenSettings.isAppOpened();
            setMagazineSwitchChecked(receiverOpened);
        }
    }

    /**
     * Field initializers run at construction, before onCreate, so this callback exists when
     * initSwipeLeftSwitchState passes it on.
     */
    private final SwipeLeftSwitchMgr.Callback mSwpieLeftSwitchCallback = this::setMagazineSwitchChecked;

    private final MagazineCloser mMagazineCloser = new MagazineCloser(this);

    /**
     * Hands the string id to UiHandler in arg1 instead of showing a dialog directly. After
     * onDestroy nulls the handler this does nothing.
     */
    private void showDialogToast(int strRes) {
        if (mUiHandler != null) {
            Message.obtain(mUiHandler, MSG_WHAT_DIALOG_TOAST, strRes, 0).sendToTarget();
        }
    }

    /**
     * One visibility flag drives the carousel, swipe-left and ribbon rows. The swipe-left and
     * ribbon rows still apply their own extra conditions.
     */
    private void initLockscreenSceneSwitch(boolean visible) {
        if (visible) {
            mCarouselLayout.setVisibility(View.VISIBLE);
        } else {
            mCarouselLayout.setVisibility(View.GONE);
        }
        showOrHideSwipeLeft(visible);
        showOrHideRibbonSetting(visible);
    }

    /**
     * A simple cancelable notice whose only button dismisses it. It is built once and reused by
     * later offline taps on the channel row.
     */
    private void createNetTipDialog() {
        DialogBuilder builder = CompatibleDialogUtil.createBuilder(this);
        builder.setTitle(R.string.notify_title);
        builder.setMessage(getResources().getString(R.string.net_err));
        builder.setCancelable(true)
                .setCanceledOnTouchOutside(true);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        mNetTipDialog = builder.create();
    }

    /**
     * Both the carousel row and the master switch open this one dialog. It cannot be canceled by
     * back or an outside touch; it closes only by agree or cancel. Agreeing saves consent and runs
     * openMainSwitch, which turns on every feature.
     */
    private void createPrivacyDialog(Context context){
        DialogBuilder builder = new FullScreenLinkDialog.FullScreenLinkBuilder(context);

        builder.setTitle(R.string.mgz_welcome).setMessage(PrivacyDialogUtil.getPrivacyMessage(this))
                .setPositiveButton(R.string.mgz_dialog_agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        LockScreenSettings.setPrivacyAgreed(true);
                        openMainSwitch();

                        AthenaUtil.trackDataLine(2490,"policypage_cl", "source", "3");
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .setCanceledOnTouchOutside(false);
        mPrivacyOpenDialog = builder.create();
    }

    /**
     * Turns everything on: checks the master switch, writes all stored flags, shows the dependent
     * rows and checks swipe-left.
     */
    private void openMainSwitch() {
        setMainSwitchChecked(true);
        changeAllSwitch(true);
        showOrHideView(true);
        setMagazineSwitchChecked(true);
    }

    /**
     * The carousel flag, ribbon status (1 on, 0 off), cache load and tracking apply only when the
     * magazine is supported. The app-open flag is written in every case.
     */
    private void changeAllSwitch(boolean checked) {
        if (OobeUtil.isMagazineSupported()) {
            DataBoxFactory.getDataBox(AppUtils.getAppContext()).putBoolean("mgz_lockscreen_carousel_enabled", checked);
            DataBoxFactory.getDataBox(AppUtils.getAppContext()).putInt("lockscreen_ribbon_status", checked ? 1 : 0);
            if (checked) {
                CreativeStore.getInstance().loadCache();
            }

            CarouselSwitchTracker.trackSwitchAsync(checked ? "open" : "close", "user_main_setting");
        }

        LockScreenSettings.getDataBox().putInt("mgz_is_open_app", checked ? 1 : 0);

        if (SwipeLeftSwitchMgr.FEATURE_SWIPE_LEFT_SUPPORT) {
            // The broadcast is posted through the master switch's handler, so it is skipped while
            // that view is not attached.
            Handler handler = mMainSwitch.getHandler();
            if (null != handler) {
                handler.post(() -> sendSwipeSwitchBroadcastToSysUi(checked));
            }
        }
    }

    /**
     * Sends an implicit broadcast that carries only the enabled state in its boolean extra.
     */
    private void sendSwipeSwitchBroadcastToSysUi(boolean b) {
        DebugLog.debug(TAG,"sendSwipeSwitchBroadcastToSysUi open:" + b);
        Intent intent = new Intent();
        intent.setAction(BROADCAST_MAGAZINE_SWIPE_ENABLE);
        intent.putExtra(BROADCAST_MAGAZINE_SWIPE_ENABLE_VAL, b);
        sendBroadcast(intent);
    }

    /**
     * OK unchecks and disables the carousel row while MagazineCloser writes the off flag. It then
     * calls setMainSwitch, because the master switch may now need to turn off. Cancel puts the
     * switch back to checked.
     */
    private void createLockScreenSceneCloseDialog(Context context) {
        DialogBuilder builder = CompatibleDialogUtil.createBuilder(context);
        builder.setTitle(R.string.mgz_dialog_sure_title).setMessage(R.string.mgz_dialog_close_lockscreen_desc)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        setLockScreenSwitchChecked(false);
                        setLockScreenSwitchEnable(false);
                        mMagazineCloser.closeLockscreen();

                        setMainSwitch();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        setLockScreenSwitchChecked(true);
                    }
                })
                .setCancelable(true)
                .setCanceledOnTouchOutside(true);
        mLockScreenSceneCloseDialog = builder.create();
    }

    /**
     * Holds the activity weakly, so closing the lock-screen scene never keeps a destroyed screen
     * alive.
     */
    private static class MagazineCloser {
        private final WeakReference<MgzSettingsActivity> contextWeakReference;

        public MagazineCloser(MgzSettingsActivity ctx) {
            contextWeakReference = new WeakReference<>(ctx);
        }

        /**
         * The stored flag is cleared and the close is tracked whether or not the activity is still
         * alive. The carousel row is re-enabled only while the activity is not finishing.
         */
        public void closeLockscreen() {
            DataBoxFactory.getDataBox(AppUtils.getAppContext()).putBoolean("mgz_lockscreen_carousel_enabled", false);
            CarouselSwitchTracker.trackSwitchAsync("close", "user_display_setting_close");

            MgzSettingsActivity mgzSettingsActivity = contextWeakReference.get();
            if (null != mgzSettingsActivity && !mgzSettingsActivity.isFinishing()) {
                mgzSettingsActivity.setLockScreenSwitchEnable(true);
            }
        }
    }

    /**
     * OK unchecks swipe-left, stores 0 for the app-open flag and broadcasts the off state through
     * SwipeLeftSwitchMgr when the feature is supported. It then recomputes the master switch.
     * Cancel leaves every setting unchanged.
     */
    private void createSwipeLeftDialog(Context context) {
        DialogBuilder builder = CompatibleDialogUtil.createBuilder(context);
        builder.setTitle(R.string.mgz_dialog_sure_title).setMessage(R.string.mgz_dialog_close_swipe_left_desc)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        setMagazineSwitchChecked(false);
                        LockScreenSettings.getDataBox().putInt("mgz_is_open_app", 0);
                        if (SwipeLeftSwitchMgr.FEATURE_SWIPE_LEFT_SUPPORT) {
                            Handler handler = mSwipeLeftSwitch.getHandler();
                            if (null != handler) {
                                handler.post(() -> mSwipeLeftSwitchMgr.sendSwipeSwitchBroadcastToSysUi(false));
                            }
                        }

                        setMainSwitch();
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
     * A hidden parent always hides the ribbon row. Otherwise the row shows if the ribbon feature
     * is enabled or the lock-screen scene is effectively on.
     */
    private void showOrHideRibbonSetting(boolean visible) {
        if (!visible) {
            mRibbonSetting.setVisibility(View.GONE);
            return;
        }

        boolean isRibbonFunctionEnabled = SwitchUtil.isRibbonFunctionEnabled(this);
        boolean thirdWpShown = CarouselChecker.getInstance().isThirdWpShown(this);
        // The stored flag defaults to the opposite of the third-wallpaper setting, and the scene
        // only counts as on when no third wallpaper is shown. Example: flag missing and third
        // wallpaper disabled gives true, which becomes false if a third wallpaper is shown.
        boolean isLockScreenSceneOpened = DataBoxFactory.getDataBox(AppUtils.getAppContext()).getBoolean("mgz_lockscreen_carousel_enabled", !SettingsProviderUtil.isThirdWallpaperEnabled(AppUtils.getAppContext()));
        boolean lockscreenOpened = isLockScreenSceneOpened && !thirdWpShown;
        if (isRibbonFunctionEnabled || lockscreenOpened) {
            mRibbonSetting.setVisibility(View.VISIBLE);
        } else {
            mRibbonSetting.setVisibility(View.GONE);
        }
    }

    private void showOrHideSwipeLeft(boolean visible) {
        // A launch from the wallpaper side always hides swipe-left, even when the parent section
        // is visible.
        boolean fromWallpaper = TextUtils.equals(from, TYPE_FROM_MGZ);
        if (!visible || fromWallpaper) {
            mSwipeLeftLayout.setVisibility(View.GONE);
        } else {
            mSwipeLeftLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Derives the carousel switch state with the same stored-flag and third-wallpaper rule used
     * elsewhere. It always re-enables the row, which undoes the disable set by the close dialog.
     */
    private void updateCarouselSwitch() {
        boolean thirdWpShown = CarouselChecker.getInstance().isThirdWpShown(this);
        boolean isLockScreenSceneOpened = DataBoxFactory.getDataBox(AppUtils.getAppContext()).getBoolean("mgz_lockscreen_carousel_enabled", !SettingsProviderUtil.isThirdWallpaperEnabled(AppUtils.getAppContext()));
        isLockScreenSceneOpened = isLockScreenSceneOpened && !thirdWpShown;
        DebugLog.debug(TAG, "thirdWpShown = " + thirdWpShown + " ,isLockscreenSceneOpened = " + isLockScreenSceneOpened);
        setLockScreenSwitchChecked(isLockScreenSceneOpened);
        setLockScreenSwitchEnable(true);
    }

    private void setLockScreenSwitchChecked(boolean isChecked) {
        mCarouselSwitch.setChecked(isChecked);
    }

    private void setMagazineSwitchChecked(boolean checked) {
        mSwipeLeftSwitch.setChecked(checked);
    }

    public void setMainSwitchChecked(boolean isChecked) {
        mMainSwitch.setChecked(isChecked);
    }

    private void setLockScreenSwitchEnable(boolean enable) {
        mCarouselLayout.setEnabled(enable);
        mCarouselSwitch.setEnabled(enable);
    }

    /**
     * Returns true for any source other than TYPE_FROM_MGZ, including null or empty.
     */
    private boolean isFromLauncherSet() {
        return !TextUtils.equals(this.from, TYPE_FROM_MGZ);
    }

    /**
     * Shows the channel item only when at least one channel is selected. The cache is trusted only
     * if every cached channel matches a selected one on id, title and image URL; otherwise the
     * cache is cleared and the summary emptied. Example: cached A and B, both selected, gives the
     * summary "A/B". An empty cache also counts as a mismatch, because isContained stays false.
     */
    private void refreshChannelText() {
        List<ChannelBean> selectedChannelList = ChannelManager.getInstance().getSelectedChannels();
        if (mChannelSubscribe != null && !selectedChannelList.isEmpty()) {
            mChannelSubscribe.setTitleText(getResources().getString(R.string.mgz_content_preference));
            mChannelSubscribe.setArrowLayoutVisibility(View.VISIBLE);
            mChannelSubscribe.setVisibility(View.VISIBLE);
            mChannelSubscribe.setOnClickListener(this);

            boolean isContained = false;
            List<ChannelBean> cachedChannels = ChannelManager.getInstance().getCachedChannels();
            for (ChannelBean channelBean : cachedChannels) {
                // Stops at the first cached channel with no exact match, so isContained reflects
                // whether all cached channels matched.
                isContained = selectedChannelList.stream()
                        .anyMatch(c -> TextUtils.equals(channelBean.getId(), c.getId()) &&
                                TextUtils.equals(channelBean.getTitle(), c.getTitle()) &&
                                TextUtils.equals(channelBean.getImgUrl(), c.getImgUrl()));

                if (!isContained) {
                    break;
                }
            }

            DebugLog.debug(TAG, "refreshChannel() isContained : " + isContained);
            if (isContained) {
                StringBuilder channelNameSb = new StringBuilder();
                for (ChannelBean channelBean : cachedChannels) {
                    channelNameSb.append(channelBean.getTitle()).append("/");
                }

                // Removes the trailing slash added after the last title.
                if (channelNameSb.length() > 0) {
                    channelNameSb.deleteCharAt(channelNameSb.length() - 1);
                }

                mChannelSubscribe.setSummaryText(channelNameSb.toString());
            } else {
                ChannelManager.getInstance().clearChannelCache();
                mChannelSubscribe.setSummaryText("");
            }
        } else {
            if (mChannelSubscribe != null) {
                mChannelSubscribe.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Ordinary back, with the custom animation, happens only when some source was given and
        // the app is opened. A null or empty source, or a closed app, finishes the whole task
        // instead.
        boolean bReceiverWorking = LockScreenSettings.isAppOpened();
        boolean isFromLauncherSettings = !TextUtils.isEmpty(this.from);
        DebugLog.debug(TAG, "onBackPressed isFromLauncherSet： " + !isFromLauncherSettings + "---isMgzSceneSwitch:" + bReceiverWorking);
        if (isFromLauncherSettings && bReceiverWorking) {
            super.onBackPressed();
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        } else {
            //退出应用
            ActivityCompat.finishAffinity(this);
        }
    }

    /**
     * Sets the main switch. Swipe left and Lockscreen.
     */
    private void setMainSwitch() {
        // The master switch is on if swipe-left is on. When the magazine is supported, the
        // effective lock-screen scene or the ribbon switch also turns it on.
        boolean open = getSwipeSwitch();
        boolean b = open;
        if (OobeUtil.isMagazineSupported()) {
            boolean thirdWpShown = CarouselChecker.getInstance().isThirdWpShown(this);
            boolean isLockscreenSceneOpened = DataBoxFactory.getDataBox(AppUtils.getAppContext()).getBoolean("mgz_lockscreen_carousel_enabled", !SettingsProviderUtil.isThirdWallpaperEnabled(AppUtils.getAppContext()));
            boolean isLockScreenOpened = isLockscreenSceneOpened && !thirdWpShown;
            boolean ribbonSwitchOn = SwitchUtil.isRibbonSwitchOn(AppUtils.getAppContext());
            b = isLockScreenOpened || open || ribbonSwitchOn;
        }

        setMainSwitchChecked(b);
        // For a wallpaper-side launch on a supported, non-debug build, the dependent rows always
        // show whatever the switch state is. Every other case shows them only when the master
        // switch is on.
        showOrHideView(DebugFlags.enabled || !OobeUtil.isMagazineSupported() || isFromLauncherSet() ? b : true);
        setMagazineSwitchChecked(open);
    }

    private boolean getSwipeSwitch() {
        boolean swipeToOpenCarousel;
        if (SwipeLeftSwitchMgr.FEATURE_SWIPE_LEFT_SUPPORT) {
            // Reads the global swipe setting, with the manager's default when it is unset. Only
            // the value 1 counts as enabled.
            int enable = Settings.Global.getInt(AppUtils.getAppContext().getContentResolver(), "magazine_service_swipe_enable", SwipeLeftSwitchMgr.MAGAZINE_SCENE_SWIPE_ENABLE_DEF);
            swipeToOpenCarousel = enable == 1;
        } else {
            swipeToOpenCarousel = LockScreenSettings.isAppOpened();
        }
        return swipeToOpenCarousel;
    }

    /**
     * Dependent rows also require the owner user and an enabled carousel, while the about section
     * follows only the given flag. The carousel switch and ribbon text are refreshed on every
     * call.
     */
    private void showOrHideView(boolean visible) {
        boolean cpEnable = CarouselChecker.getInstance().isCarouselEnabled();
        boolean new_visible = (visible && mIsOwnerUser && cpEnable);
        mCarouselLayout.setVisibility(new_visible ? View.VISIBLE : View.GONE);
        showOrHideSwipeLeft(new_visible);
        showOrHideRibbonSetting(new_visible);
        updateCarouselSwitch();
        setRibbonSettingDesc();

        mChannelSubscribe.setVisibility(View.GONE);
        mLlAboutApp.setVisibility(visible?View.VISIBLE:View.GONE);
    }

    public void registerObserver() {
        // Returns early if an observer already exists, so repeated calls never register twice.
        if (null != mObserver) return;

        mResolver = getContentResolver();
        Uri uri2 = Settings.Global.getUriFor(SettingsProviderUtil.thirdWallpaperShowKey);
        Uri uri3 = Settings.Global.getUriFor("magazine_service_swipe_enable");
        // Callbacks run on the main looper, so setMainSwitch can touch views directly. A change to
        // either key recomputes the whole master switch state.
        mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                DebugLog.debug(TAG, "onChange uri = " + uri);
                setMainSwitch();
            }
        };
        mResolver.registerContentObserver(uri2, false, mObserver);
        mResolver.registerContentObserver(uri3, false, mObserver);
    }

    public void unregisterObserver() {
        // Clears the field after unregistering, so a later registerObserver can register again.
        if (null != mObserver && null != mResolver) {
            mResolver.unregisterContentObserver(mObserver);
            mObserver = null;
        }
    }

    /**
     * Wires the version row, sets its title and starts a silent check. A silent check only shows
     * the red dot and never a dialog.
     */
    private void initUpdate() {
        View currentVersionView = findViewById(R.id.current_version);
        TextView currentVersionTitle = (TextView) currentVersionView.findViewById(R.id.mgz_version_title);
        mVerRedPoint = currentVersionView.findViewById(R.id.mgz_version_red_point);
        currentVersionView.setClickable(true);
        currentVersionView.setOnClickListener(this);
        currentVersionTitle.setText(getString(R.string.new_version_check));
        checkVersionUpdate(false);
    }

    private void setScreenState() {
        mMainLayoutView = findViewById(R.id.setting_layout);
        // Closes the screen when the display turns off, but only for wallpaper-side launches and
        // only if the activity is not already finishing or destroyed.
        mMainLayoutView.setScreenStateCallback(screenState -> {
            boolean isFinish = isFinishing() || isDestroyed();
            boolean isScreenOff = !isScreenOn();
            DebugLog.info(TAG, "setScreenState screenState = " + screenState
                    + " isScreenOff = " + isScreenOff
                    + " isFinished = " + isFinish);
            if (isScreenOff && !isFinish) {
                if (TextUtils.equals(from, TYPE_FROM_MGZ)) {
                    finish();
                }
            }
        });
    }

    /**
     * Offline, a manual check shows the network error and a silent one returns quietly. Online,
     * the Play update info is fetched and handled in the success listener.
     */
    private void checkVersionUpdate(boolean isManual) {
        boolean netWorkConnected = NetworkUtil.isNetworkConnected(getApplicationContext());
        if (!netWorkConnected) {
            if (isManual) {
                showDialogToast(R.string.net_err);
            }
            return;
        }

        // retrieve app update info
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            hasUpdateCheck = true;
            DebugLog.debug(TAG, "checkVersionUpdate update callback");
            // The red dot appears only when an update is available and immediate updates are
            // allowed. A manual check then goes straight to the store.
            if (appUpdateInfo.updateAvailability() == UPDATE_AVAILABLE &&
                    appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                mVerRedPoint.setVisibility(View.VISIBLE);
                if (isManual) {
                    unlock();
                }
            }
        });
    }

    /**
     * Opens the Play store listing. When the keyguard is locked it asks to dismiss it first and
     * opens the store only on success; cancel and error are just logged. startActivity is wrapped
     * because no app may handle the view intent.
     */
    private void unlock() {
        KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (mKeyguardManager != null) {
            boolean locked = mKeyguardManager.isKeyguardLocked();
            DebugLog.debug(TAG, "isKeyguardLocked:" + locked);
            if (locked) {
                mKeyguardManager.requestDismissKeyguard(this, new KeyguardManager.KeyguardDismissCallback() {
                    @Override
                    public void onDismissCancelled() {
                        super.onDismissCancelled();
                        DebugLog.debug(TAG, "onDismissCancelled");
                    }

                    @Override
                    public void onDismissError() {
                        super.onDismissError();
                        DebugLog.debug(TAG, "onDismissError");
                    }

                    @Override
                    public void onDismissSucceeded() {
                        super.onDismissSucceeded();
                        DebugLog.debug(TAG, "onDismissSucceeded");
                        //go to google play to update
                        Intent market = new Intent(Intent.ACTION_VIEW);
                        market.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.transsion.magazineservice"));
                        try {
                            startActivity(market);
                        } catch (Exception e) {
                            DebugLog.debug(TAG, "unlock:" + e.getMessage());
                        }
                    }
                });
            } else {
                //go to google play to update
                Intent market = new Intent(Intent.ACTION_VIEW);
                market.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.transsion.magazineservice"));
                try {
                    startActivity(market);
                } catch (Exception e) {
                    DebugLog.debug(TAG, "unlock:" + e.getMessage());
                }
            }
        }
    }

    /**
     * Dismisses the result, network-tip and privacy dialogs if they are showing.
     */
    private void closeAllDialogIfNeed() {
        if (null != mUpdatableDialog && mUpdatableDialog.isShowing()) {
            mUpdatableDialog.dismiss();
        }
        if (null != mNetTipDialog && mNetTipDialog.isShowing()) {
            mNetTipDialog.dismiss();
        }
        if (null != mPrivacyOpenDialog && mPrivacyOpenDialog.isShowing()) {
            mPrivacyOpenDialog.dismiss();
        }
    }

    /**
     * Static with a weak reference, so queued messages do not keep a finished activity alive. Each
     * message is dropped once the activity has been collected.
     */
    public static class UiHandler extends Handler {
        WeakReference<MgzSettingsActivity> activityWeakReference;

        public UiHandler(MgzSettingsActivity activity) {
            this.activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "Ui Handler.");
            MgzSettingsActivity instance = activityWeakReference.get();
            if (instance == null) {
                Log.e(TAG, "Ui Handler activity is null.");
                return;
            }
            switch (msg.what) {
                case MSG_WHAT_DIALOG_TOAST:
                    handleShowUpdatableDialog(instance, msg);
                    break;
                case MSG_WHAT_CHECK_VERSION_TIMEOUT:
                    // Cancels this activity's tagged requests and reports a network error through
                    // the normal dialog path.
                    OkGo.getInstance().cancelByTag(instance);
                    instance.showDialogToast(R.string.net_err);
                    break;
                default:
                    break;
            }
        }

        /**
         * Reuses one result dialog. An existing FullScreenDialog or CommonDialog gets its message
         * replaced from arg1; otherwise a cancelable dialog with a single OK button is built once.
         * It is shown only if not already showing and the window is alive; show() is wrapped
         * because it can throw.
         */
        static void handleShowUpdatableDialog(MgzSettingsActivity instance, Message msg) {
            if (!instance.mUserVisible) {
                DebugLog.debug(TAG, "handleShowUpdatableDialog() this activity is invisible to user,don't show dialog.");
                return;
            }
            if (null != instance.mUpdatableDialog) {
                if (instance.mUpdatableDialog instanceof FullScreenDialog) {
                    ((FullScreenDialog)instance.mUpdatableDialog).setMessage(instance.getResources().getString(msg.arg1));
                }else if (instance.mUpdatableDialog instanceof CommonDialog){
                    ((CommonDialog) instance.mUpdatableDialog).setMessage(instance.getResources().getString(msg.arg1));
                }
            } else {
                DialogBuilder builder = CompatibleDialogUtil.createBuilder(instance);
                builder.setTitle(R.string.notify_title);
                builder.setMessage(instance.getResources().getString(msg.arg1));
                builder.setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                builder.setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss());
                instance.mUpdatableDialog = builder.create();
            }
            if (!instance.mUpdatableDialog.isShowing() && !instance.isFinishing() && instance.getWindow() != null) {
                try {
                    instance.mUpdatableDialog.show();
                } catch (Exception e) {
                    DebugLog.debug(TAG, "MSG_WHAT_DIALOG_TOAST Ex:" + e.getMessage());
                }
            }
        }
    }
}
