/*
 * Displays a list of channels as a RecyclerView, each row showing a title, an image loaded with
 * Glide and a select or unselect icon taken from the channel's select state. A full bind fills
 * every view, while a bind with a non-empty payload only redraws the select icon. Row clicks are
 * passed by position to the registered OnItemClickListener. setList replaces the data without
 * calling any notify method, so the caller must refresh the view after it, and a listener must be
 * set before any row is clicked.
 */
package com.transsion.magazineservice.settings.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.transsion.magazineservice.R;
import com.transsion.magazineservice.config.bean.ChannelBean;

import java.util.ArrayList;
import java.util.List;

public class AdapterChannel extends RecyclerView.Adapter<AdapterChannel.ChannelHolder> {

    /**
     * Owned by the adapter and never reassigned; getListChannel hands out this same instance, so
     * changes made through it are what the adapter binds.
     */
    private List<ChannelBean> mListChannel = new ArrayList<>();

    private Context mContext;

    @NonNull
    @Override
    public ChannelHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel, parent, false);
        return new ChannelHolder(inflate);
    }

    /**
     * With an empty payload the base implementation runs, and it calls the two-argument bind for a
     * full rebind. With a payload, only the icon is reset from the bean's current select flag,
     * which avoids reloading the title and image.
     */
    @Override
    public void onBindViewHolder(@NonNull ChannelHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            if (mListChannel.get(position).isSelect()) {
                holder.ivSelect.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_icon_select, null));
            } else {
                holder.ivSelect.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_icon_unselect, null));
            }
        }

    }

    @Override
    public void onBindViewHolder(@NonNull ChannelHolder holder, final int position) {
        final ChannelBean bean = mListChannel.get(position);
        holder.channelTitle.setText(bean.getTitle());

        // Using the application context ties the request to the application's lifetime rather than
        // the hosting screen's. The placeholder shows until the load finishes, and
        // DiskCacheStrategy.ALL caches both the fetched data and the decoded result.
        Glide.with(mContext.getApplicationContext())
                .load(bean.getImgUrl())
                .placeholder(ResourcesCompat.getDrawable(mContext.getResources(), R.mipmap.placehold_channel, null))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.channelImg);
        if (bean.isSelect()) {
            holder.ivSelect.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_icon_select, null));
        } else {
            holder.ivSelect.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_icon_unselect, null));
        }

        // The listener captures the position from this bind, so a click reports the index the row
        // had when it was last bound.
        holder.flChannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mListChannel.size();
    }

    public AdapterChannel(Context context) {
        mContext = context;
    }

    public List<ChannelBean> getListChannel() {
        return mListChannel;
    }

    /**
     * Clears and refills the same list instance instead of keeping the argument, so later changes
     * to the caller's list do not reach the adapter.
     */
    public void setList(List<ChannelBean> list) {
        mListChannel.clear();
        mListChannel.addAll(list);
    }

    /**
     * Item监听
     */
    OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }


    /**
     * Looks up the four child views once per inflated row, so binds reuse them instead of
     * searching the layout again.
     */
    public static class ChannelHolder extends RecyclerView.ViewHolder {
        private LinearLayout flChannel;
        private ImageFilterView channelImg;
        private TextView channelTitle;
        private ImageView ivSelect;

        public ChannelHolder(@NonNull View itemView) {
            super(itemView);

            flChannel = itemView.findViewById(R.id.fl_channel_item);
            channelImg = itemView.findViewById(R.id.iv_channel);
            channelTitle = itemView.findViewById(R.id.tv_title);
            ivSelect = itemView.findViewById(R.id.iv_select);
        }
    }
}
