/*
 * Runs a first-use flow shown over the lock screen: a privacy page, then a start page, then a
 * channel selection grid, or only the grid when opened from settings. Progress is kept in the
 * shared data box under app_step (step 0 shows privacy, the agree tap sets 1, the start tap sets
 * 2), and the flags mgz_show_privacy and mgz_channel_show record which pages were already shown.
 * initView reads these values to pick the first visible panel. Channel choices live in the
 * adapter's list, and hasChange compares them with the ids saved by the channel manager to switch
 * between the skip and save buttons. onCreate sets the content view before initView, because every
 * panel and the adapter are looked up there.
 */
package com.transsion.magazineservice.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.transsion.brandstyle.BaseActivity;
import com.transsion.brandstyle.BrandStyleUtils;
import com.transsion.magazineservice.R;
import com.transsion.magazineservice.config.ChannelManager;
import com.transsion.magazineservice.config.bean.ChannelBean;
import com.transsion.magazineservice.creative.TaskScheduler;
import com.transsion.magazineservice.settings.adapter.AdapterChannel;
import com.transsion.magazineservice.wallpaper.ExploreActivity;
import com.transsion.magazineservice.settings.view.SettingStateLayoutView;
import com.transsion.magazineservice.wallpaper.view.ScreenStateLayoutView;
import com.transsion.widgetslib.view.OSLoadingView;

import analytics.util.AthenaUtil;

import app.activity.ActivityKiller;
import app.data.DataBox;
import app.utils.LockScreenSettings;
import app.utils.NetworkUtil;
import app.utils2.AppUtils;

import java.util.List;

import lockscreen.api.ApiUrls;

import app.log.DebugLog;

public class DetailStartPageActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "DetailStartPageActivity";
    /**
     * The current flow step: read from the data box or the intent in initView and updated by the
     * agree and start taps.
     */
    private int appStep;
    private LinearLayout mFlChannel;
    private LinearLayout mLlPrivacy;
    private ConstraintLayout mRlElement;
    private RecyclerView rvChannel;
    private AdapterChannel adapterChannel;
    private TextView mTvSelectNum;
    private TextView tvGoWebPrivacy, tvSkip;
    private OSLoadingView mOsLoadingView;
    /**
     * True when the activity is launched with the isFromSet extra; it then opens straight on the
     * channel grid, and a back press finishes only this activity.
     */
    private boolean isFromSet;
    /**
     * The save label followed by " (%d)"; with 3 channels selected the button reads as the label
     * plus " (3)".
     */
    private String bodyString;

    /**
     * Finishes this activity and the ones below it in the task that share its affinity; any
     * throwable is only printed.
     */
    private void finishStack() {
        try {
            ActivityCompat.finishAffinity(this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores step 2 before closing, so later back presses, which read the stored step, no longer
     * close the task.
     */
    private void finishThisToMain() {
        DebugLog.info(TAG, "finishThisToMain");
        getSp().putInt("app_step", 2);
        finish();
        overridePendingTransition(R.anim.detail_in, R.anim.detail_out);
    }

    /**
     * Counts the selected entries in the adapter list; an empty list gives 0.
     */
    private int getChannelSelectNum() {
        int count = 0;
        for (ChannelBean bean : adapterChannel.getListChannel()) {
            if (bean.isSelect()) {
                count++;
            }
        }
        return count;
    }

    private DataBox getSp() {
        return LockScreenSettings.getDataBox();
    }

    /**
     * True when the selection differs from the saved ids: a selected id that is not saved returns
     * true at once, otherwise the counts are compared. Example: saved {a, b} with {a} selected
     * passes the loop, then 1 != 2 gives true; with {a, b} selected, 2 == 2 gives false.
     */
    private boolean hasChange() {
        //判断选择了几个频道
        int selectNum = 0;
        for (ChannelBean bean : adapterChannel.getListChannel()) {
            if (bean.isSelect()) {
                selectNum += 1;
                if (!ChannelManager.getInstance().getSelectedIds().contains(bean.getId())) {
                    return true;
                }
            }
        }

        return selectNum != ChannelManager.getInstance().getSelectedIds().size();
    }

    private void initChannel() {
        rvChannel.setLayoutManager(new GridLayoutManager(DetailStartPageActivity.this, 3));
        adapterChannel = new AdapterChannel(DetailStartPageActivity.this);
        rvChannel.setAdapter(adapterChannel);
        bodyString = getResources().getString(R.string.mgz_save) + " (%d)";
        try {
            // A formatting exception is caught and logged, so the button keeps its previous text.
            mTvSelectNum.setText(String.format(bodyString, getChannelSelectNum()));
        } catch (Exception e) {
            DebugLog.info(TAG, "initChannel: " + e.getMessage());
        }
        // Each tap toggles one item, redraws only that cell with the channel id as payload,
        // updates the count on the save button, and then uses hasChange to choose between save and
        // skip.
        adapterChannel.setOnItemClickListener(position -> {
            ChannelBean channelBean = adapterChannel.getListChannel().get(position);
            adapterChannel.getListChannel().get(position).setSelect(!channelBean.isSelect());
            adapterChannel.notifyItemChanged(position, channelBean.getId());
            int selectNum = getChannelSelectNum();
            try {
                mTvSelectNum.setText(String.format(bodyString, selectNum));
            } catch (Exception e) {
                DebugLog.info(TAG, "initChannel: " + e.getMessage());
            }
            if (hasChange()) {
                tvSkip.setVisibility(View.GONE);
                mTvSelectNum.setVisibility(View.VISIBLE);
                // When the selection changed down to nothing, the count suffix is dropped and the
                // button shows only the save label.
                if (selectNum == 0) {
                    mTvSelectNum.setText(getResources().getString(R.string.mgz_save));
                }
            } else {
                // The selection matches the saved one again, so skip replaces save.
                tvSkip.setVisibility(View.VISIBLE);
                mTvSelectNum.setVisibility(View.GONE);
            }

        });
    }

    private void initView() {
        ImageView actionBack = (ImageView) findViewById(R.id.action_back);
        actionBack.setOnClickListener(this);
        RelativeLayout rlStart = (RelativeLayout) findViewById(R.id.rl_start);
        mRlElement = (ConstraintLayout) findViewById(R.id.rl_element);
        mLlPrivacy = (LinearLayout) findViewById(R.id.ll_privacy);
        TextView tvAgree = (TextView) findViewById(R.id.tv_agree);
        TextView tvRefuse = (TextView) findViewById(R.id.tv_refuse);
        rvChannel = (RecyclerView) findViewById(R.id.rv_channel);
        tvGoWebPrivacy = (TextView) findViewById(R.id.tv_go_web_privacy);
        mFlChannel = (LinearLayout) findViewById(R.id.fl_channel);
        mTvSelectNum = (TextView) findViewById(R.id.tv_select_num);
        mOsLoadingView = (OSLoadingView) findViewById(R.id.os_loading);
        tvSkip = (TextView) findViewById(R.id.tv_skip);
        tvAgree.setOnClickListener(this);
        tvRefuse.setOnClickListener(this);
        rlStart.setOnClickListener(this);
        tvGoWebPrivacy.setOnClickListener(this);
        mTvSelectNum.setOnClickListener(this);
        tvSkip.setOnClickListener(this);
        initChannel();
        isFromSet = getIntent().getBooleanExtra("isFromSet", false);
        int num = getChannelSelectNum();
        // From settings the privacy and start panels are hidden and the grid is shown. num counts
        // the adapter's list before the stored list is loaded below, so skip shows when that count
        // is 0 and save shows otherwise.
        if (isFromSet) {
            appStep = getSp().getInt("app_step");
            mRlElement.setVisibility(View.GONE);
            mLlPrivacy.setVisibility(View.GONE);
            mFlChannel.setVisibility(View.VISIBLE);
            rvChannel.setVisibility(View.VISIBLE);
            if (num == 0) {
                tvSkip.setVisibility(View.VISIBLE);
            } else {
                mTvSelectNum.setVisibility(View.VISIBLE);
            }
            // Restores the stored channel list and marks each entry whose id the channel manager
            // has saved; an empty stored string or an empty list leaves the adapter unchanged.
            String listChannel = getSp().getString("mgz_channel_list", "");
            if (!TextUtils.isEmpty(listChannel)) {
                List<ChannelBean> mListChannel = new Gson().fromJson(listChannel, new TypeToken<List<ChannelBean>>() {
                }.getType());
                List<String> selectIds = ChannelManager.getInstance().getSelectedIds();
                for (ChannelBean bean : mListChannel) {
                    if (selectIds.contains(bean.getId())) {
                        bean.setSelect(true);
                    }
                }
                if (mListChannel.size() > 0) {
                    adapterChannel.setList(mListChannel);
                }
            }
        } else {
            // Otherwise the step comes from the intent and defaults to 0.
            appStep = getIntent().getIntExtra("app_step", 0);
            DebugLog.info(TAG, "appStep: " + appStep);
            if (appStep == 0) {
                mRlElement.setVisibility(View.GONE);
                mLlPrivacy.setVisibility(View.VISIBLE);
                DebugLog.info(TAG, "requestConfig()");
            } else if (appStep == 1) {
                // Step 1 shows the start page only if privacy was recorded as agreed; otherwise it
                // shows the privacy page again.
                boolean privacy = getSp().getBoolean("mgz_show_privacy", false);
                mRlElement.setVisibility(privacy ? View.VISIBLE : View.GONE);
                mLlPrivacy.setVisibility(privacy ? View.GONE : View.VISIBLE);
            } else if (appStep == 2) {
                boolean privacy = getSp().getBoolean("mgz_show_privacy", false);
                boolean channel = getSp().getBoolean("mgz_channel_show", false);
                // At step 2, the privacy page returns if privacy was not agreed. If privacy was
                // agreed but the grid was never shown, showChannelOrFinish decides. With both
                // flags set, neither branch runs and the layout's default visibility stays.
                if (!privacy) {
                    mRlElement.setVisibility(View.GONE);
                    mLlPrivacy.setVisibility(View.VISIBLE);
                } else if (!channel) {
                    mRlElement.setVisibility(View.GONE);
                    mLlPrivacy.setVisibility(View.GONE);
                    showChannelOrFinish();
                }
            }
        }
    }

    private void setScreenState() {
        ScreenStateLayoutView screenStateLayoutView = (ScreenStateLayoutView) findViewById(R.id.detail_layout);
        screenStateLayoutView.setScreenStateCallback(new SettingStateLayoutView.ScreenViewCallback() {
            @Override
            public void onScreenState(int screenState) {
                DebugLog.debug(TAG, "setScreenState " + screenState);
                // A reported state of 0 closes the whole task.
                if (screenState == 0) {
                    finishStack();
                }
            }
        });
    }

    /**
     * Draws the window edge to edge into the display cutout, with transparent bars and no action
     * bar. The second decor-view call replaces the flags of the first, which leaves
     * layout-fullscreen, hidden navigation and sticky immersive.
     */
    private void setSystemUiFlags(Activity activity) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE;
        window.getDecorView().setSystemUiVisibility((View.SYSTEM_UI_FLAG_VISIBLE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN));
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(params);
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        activity.getWindow().setNavigationBarColor(0);
        activity.getWindow().setStatusBarColor(0);
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    /**
     * Loads the stored channel list into the adapter, then either finishes to the main screen or
     * shows the grid for its only time.
     */
    private void showChannelOrFinish() {
        String listChannel = getSp().getString("mgz_channel_list", "");
        if (!TextUtils.isEmpty(listChannel)) {
            List<ChannelBean> mListChannel = new Gson().fromJson(listChannel, new TypeToken<List<ChannelBean>>() {
            }.getType());
            if (mListChannel != null && mListChannel.size() > 0) {
                adapterChannel.setList(mListChannel);
            }
        }
        boolean channel = getSp().getBoolean("mgz_channel_show", false);
        // Parses the stored mgz_channel string as a list of ChannelBean; the default "[]" gives an
        // empty list.
        List<ChannelBean> mHavaChannel = JSON.parseArray(JSON.toJSON(getSp().getString("mgz_channel", "[]")).toString(), ChannelBean.class);
        // Finishes if the grid was already shown, if there are no channels to pick, or if saved
        // channels already exist. Example: a first run with 6 loaded channels and none saved falls
        // to the else branch and shows the grid.
        if (channel || adapterChannel.getListChannel().isEmpty() || !mHavaChannel.isEmpty()) {
            finishThisToMain();
        } else {
            // From settings skip is hidden. Otherwise skip gets the skip label, and tv_skip later
            // checks that label to pick its exit animation.
            if (isFromSet) {
                tvSkip.setVisibility(View.GONE);
            } else {
                tvSkip.setVisibility(View.VISIBLE);
                tvSkip.setText(getResources().getString(R.string.mgz_skip));
            }
            mRlElement.setVisibility(View.GONE);
            mLlPrivacy.setVisibility(View.GONE);
            mFlChannel.setVisibility(View.VISIBLE);
            rvChannel.setVisibility(View.VISIBLE);
            // After this is set, the grid is offered only once; the next call finishes instead.
            getSp().putBoolean("mgz_channel_show", true);
        }
    }

    @Override
    public void onBackPressed() {
        DebugLog.info(TAG, "onBackPressed");
        super.onBackPressed();
        // Reads the stored step, not the field. Until the flow is complete, back also closes the
        // task, or only this activity when opened from settings.
        int appStep = getSp().getInt("app_step");
        if (appStep != 2) {
            try {
                if (isFromSet) {
                    finish();
                } else {
                    finishStack();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_select_num:   //done
                // finish only schedules teardown, so the flag and the channel post below still run after
                // either branch.
                String channelText = ChannelManager.getInstance().saveSelectedChannels(adapterChannel);
                if (isFromSet) {
                    Intent intent = new Intent();
                    intent.putExtra("channelText", channelText);
                    finish();
                } else {
                    finish();
                    overridePendingTransition(R.anim.detail_in, R.anim.detail_out);
                }
                getSp().putBoolean("MGZ_NEED_POST_CHANNEL", true);
                ChannelManager.getInstance().postSelectedChannel("detailStartPageActivitySdkTag");
                break;
            case R.id.tv_skip:
                finish();
                // The skip label is set only in showChannelOrFinish outside settings; any other
                // text gets the settings exit animation.
                if (TextUtils.equals(tvSkip.getText(), getResources().getString(R.string.mgz_skip))) {
                    overridePendingTransition(R.anim.detail_in, R.anim.detail_out);
                } else {
                    overridePendingTransition(R.anim.detail_in, R.anim.setting_out);
                }
                break;

            case R.id.rl_start:
                // The start tap stores step 2 at once, before the grid is shown or the activity
                // finishes.
                appStep = 2;
                getSp().putInt("app_step", appStep);
                Log.d(TAG, "mListChannel.size(): " + adapterChannel.getListChannel().size());
                // While the channel manager is still loading, a spinner shows for 2000 ms, and
                // then showChannelOrFinish runs with whatever list is stored by that time. The
                // Handler is created in a click on the main thread, so the runnable also runs
                // there.
                if (ChannelManager.getInstance().isLoading()) {
                    mOsLoadingView.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mOsLoadingView.setVisibility(View.GONE);
                            showChannelOrFinish();
                        }
                    }, 2000);
                } else {
                    // The content requests start here only when the network is connected and the
                    // privacy terms were not yet agreed when the app started them. showChannelOrFinish
                    // follows either way.
                    boolean needReload = NetworkUtil.isNetworkConnected(AppUtils.getAppContext()) && !LockScreenSettings.isPrivacyAgreed();
                    if (needReload) {
                        TaskScheduler.getInstance().requestTask(TaskScheduler.RequestTag.TAG_REQUEST_CONFIG_BEAN);
                    }
                    showChannelOrFinish();
                }
                break;
            // The back arrow and the refuse button both close the whole task.
            case R.id.action_back:
            case R.id.tv_refuse:
                finishStack();
                break;
            case R.id.tv_go_web_privacy:
                // Opens the privacy agreement URL in the in-app web activity.
                String privacyUrl = ApiUrls.getPrivacyAgreementUrl();
                Intent intent = new Intent(this, ExploreActivity.class);
                intent.putExtra("webUrl", privacyUrl);
                startActivity(intent);
                break;

            case R.id.tv_agree:
                // Stores step 1 and the privacy flag, then swaps the privacy panel for the start
                // page with skip visible.
                appStep = 1;
                getSp().putInt("app_step", appStep);
                mLlPrivacy.setVisibility(View.GONE);
                tvSkip.setVisibility(View.VISIBLE);
                mRlElement.setVisibility(View.VISIBLE);
                getSp().putBoolean("mgz_show_privacy", true);
                // Fades the start page in over 300 ms. The agree events (sources 4 and 5) are tracked
                // on every agree tap.
                AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
                aa.setDuration(300);
                mRlElement.startAnimation(aa);
                AthenaUtil.trackDataLine(2490, "policypage_cl", "source", "4");
                AthenaUtil.trackDataLine(2490, "policypage_cl", "source", "5");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that the views created afterwards use it.
        BrandStyleUtils.applyAppTheme(this, R.style.AppThemeHIOS_EnjoyWp, R.style.AppThemeXOS_EnjoyWp, R.style.AppThemeITEL_EnjoyWp, false);
        super.onCreate(savedInstanceState);
        DebugLog.info(TAG, "onCreate()");
        setSystemUiFlags(this);
        // The layout must be set before setScreenState and initView, which look up views in it.
        setContentView(R.layout.activity_detail_start_page);
        setScreenState();
        // Lets this activity show above the lock screen.
        setShowWhenLocked(true);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DebugLog.info(TAG, "onDestroy()");
        ActivityKiller.freeMemory();
    }

    @Override
    protected void onStop() {
        super.onStop();
        DebugLog.info(TAG, "onStop isFromSet:" + isFromSet + " appStep:" + appStep);
    }
}
