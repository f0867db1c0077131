/*
 * Lets the user toggle news channels in a three-column grid and save the selection. The channel
 * list comes from ChannelManager when the activity is constructed, and AdapterChannel holds it and
 * reports item taps. Each tap flips the item's selected flag, refreshes that cell, rewrites the
 * save button's count label and pushes the selected ids as an array string to the online mapping
 * request. Tapping save stores the selection, marks it for posting and sends it, then leaves the
 * screen. Like the about screen, it closes when the display turns off.
 */
package com.transsion.magazineservice.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.log.DebugLog;

import app.magazine.OsVersionUtil;

import app.utils.LockScreenSettings;

import com.transsion.brandstyle.BaseThemeActivity;
import com.transsion.magazineservice.R;
import com.transsion.magazineservice.config.ChannelManager;
import com.transsion.magazineservice.config.bean.ChannelBean;
import com.transsion.magazineservice.creative.OnlineSyncUtil;
import com.transsion.magazineservice.settings.adapter.AdapterChannel;
import com.transsion.magazineservice.settings.view.ItemDecorationChannel;
import com.transsion.magazineservice.wallpaper.view.ScreenStateLayoutView;

import device.DeviceUtils;

import java.util.List;

public class ChannelActivity extends BaseThemeActivity {
    private static final String TAG = "ChannelActivity";
    private AdapterChannel mAdapterChannel;
    /**
     * Filled once at construction, before onCreate, so the list reflects the saved selection at
     * the time the screen opens.
     */
    private final List<ChannelBean> mListChannel = ChannelManager.getInstance().getSelectedChannels();
    private TextView mTvSelectNum;
    private String mBodyString;
    private ScreenStateLayoutView mScreenStateLayoutView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceUtils.setSystemBarsColor(getWindow(), getColor(R.color.mgz_channel_save_text_night));
        setContentView(R.layout.activity_channel);
        // setScreenState runs after setContentView because it looks up the channel layout view.
        setScreenState();
        initView();
    }

    private void initView() {
        mTvSelectNum = findViewById(R.id.tv_select_num);
        ImageView mImgBack = findViewById(R.id.img_back);
        RecyclerView mRvChannel = findViewById(R.id.rv_channel);
        mRvChannel.setLayoutManager(new GridLayoutManager(this, 3));
        mAdapterChannel = new AdapterChannel(this);
        mAdapterChannel.setList(mListChannel);
        mRvChannel.setAdapter(mAdapterChannel);
        mRvChannel.addItemDecoration(new ItemDecorationChannel(this));

        // getChannelSelectNum reads from mAdapterChannel, so it is only valid after the adapter
        // and its list are set above.
        int channelSelectNum = getChannelSelectNum();
        // With no selection the label has no format specifier and String.format ignores the count
        // argument; with, say, 3 selected it becomes the save text plus " (3)".
        mBodyString = getResources().getString(R.string.mgz_save) + (channelSelectNum == 0 ? "" : " (%d)");
        // Any exception from formatting is logged and the label keeps its previous text.
        try {
            mTvSelectNum.setText(String.format(mBodyString, getChannelSelectNum()));
        } catch (Exception e) {
            DebugLog.debug(TAG, "initChannel: " + e.getMessage());
        }

        mAdapterChannel.setOnItemClickListener(position -> {
            ChannelBean channelBean = mAdapterChannel.getListChannel().get(position);
            // The same ChannelBean instance is toggled, so channelBean.isSelect() now returns the
            // new state.
            mAdapterChannel.getListChannel().get(position).setSelect(!channelBean.isSelect());
            // Passing the id as a payload requests a partial rebind of that one cell.
            mAdapterChannel.notifyItemChanged(position, channelBean.getId());
            int channelSelectNum1 = getChannelSelectNum();
            mBodyString = getResources().getString(R.string.mgz_save) + (channelSelectNum1 == 0 ? "" : " (%d)");
            try {
                mTvSelectNum.setText(String.format(mBodyString, channelSelectNum1));
            } catch (Exception e) {
                DebugLog.debug(TAG, "initChannel: " + e.getMessage());
            }
            // The id array is rebuilt on every toggle, so the mapping request always holds the
            // current selection even before save is tapped.
            setPostIdArray();
        });

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTvSelectNum.getLayoutParams();
        // The save label's top margin uses one dimension on Android 14 and above and another below
        // it.
        if (OsVersionUtil.isAboveAndroid14) {
            layoutParams.topMargin = (int) getResources().getDimension(R.dimen.mgz_channel_save_margin_top_15);
        } else {
            layoutParams.topMargin = (int) getResources().getDimension(R.dimen.mgz_channel_save_margin_top_under15);
        }
        mTvSelectNum.setLayoutParams(layoutParams);

        mTvSelectNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is saved and the "MGZ_NEED_POST_CHANNEL" flag set to true before
                // postSelectedChannel is called, then the screen closes.
                ChannelManager.getInstance().saveSelectedChannels(mAdapterChannel);
                LockScreenSettings.getDataBox().putBoolean("MGZ_NEED_POST_CHANNEL", true);
                ChannelManager.getInstance().postSelectedChannel("channelFragmentSdkTag");
                onBackPressed();
            }
        });

        mImgBack.setOnClickListener(v -> onBackPressed());
    }

    private int getChannelSelectNum() {
        int channelSelectNum = 0;
        List<ChannelBean> listChannel = mAdapterChannel.getListChannel();
        // Counts selected items in a single pass; an empty list yields 0.
        for (ChannelBean channelBean : listChannel) {
            if (channelBean.isSelect()) channelSelectNum++;
        }
        return channelSelectNum;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
    }

    // Builds a JSON-like id array of the selected channels, e.g. "[1,2,3]".
    private void setPostIdArray() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        for (ChannelBean channelBean : mAdapterChannel.getListChannel()) {
            if (channelBean.isSelect()) {
                // Example: ids 1 and 3 selected build "[1,3," and removing the trailing comma
                // below gives "[1,3]".
                builder.append(channelBean.getId());
                builder.append(",");
            }
        }
        // With no channel selected the builder holds just "[", and "[]" is set and logged.
        if (builder.length() > 1) {
            builder.deleteCharAt(builder.length() - 1);
        }
        builder.append("]");
        OnlineSyncUtil.getMappingCenter().getRequestMappingCenterInner().setCustomParameterArray(builder.toString());
        DebugLog.debug(TAG, "setPostIdArray: " + builder.toString());
    }

    // Close this screen when the display turns off.
    private void setScreenState() {
        mScreenStateLayoutView = findViewById(R.id.channel_layout);
        mScreenStateLayoutView.setScreenStateCallback(screenState -> {
            // The screen is closed only when it is reported off and the activity is not already
            // finishing or destroyed.
            boolean isFinishing = isFinishing() || isDestroyed();
            boolean screenOn = isScreenOn();
            DebugLog.info(TAG, "setScreenState screenState = " + screenState + " isScreenOff = " + !screenOn + " isFinished = " + isFinishing);
            if (!screenOn && !isFinishing) finish();
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mScreenStateLayoutView != null) {
            // Null-checked because onDestroy can run without the view having been found;
            // unregistering stops further screen-state callbacks.
            mScreenStateLayoutView.unregisterScreenState();
        }
    }
}
