package com.transsion.widgetslib.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A list adapter over a list of values. Subclasses bind a value to its row; a row whose holder
 * asks for it reports taps to the item click listener.
 */
public abstract class RecyclerAdapter<T, H extends RecyclerAdapter.Holder> extends RecyclerView.Adapter<H> {

    protected final List<T> mDataList;
    protected AdapterView.OnItemClickListener mOnItemClickListener;

    protected RecyclerAdapter(List<T> data) {
        mDataList = data;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    public abstract void onBindViewHolder(@NonNull H holder, int position, T value);

    @Override
    public void onBindViewHolder(@NonNull H holder, int position) {
        if (holder.mSetOnClickListener && mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(v -> {
                int pos = holder.getBindingAdapterPosition();
                if (pos != RecyclerView.NO_POSITION && mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(null, v, pos, getItemId(pos));
                }
            });
        }
        onBindViewHolder(holder, position, mDataList.get(position));
    }

    public static class Holder extends RecyclerView.ViewHolder {
        boolean mSetOnClickListener;

        public Holder(@NonNull View itemView) {
            super(itemView);
        }

        public Holder(ViewGroup parent, int layoutRes) {
            this(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
        }

        /** Whether taps on this row go to the adapter's item click listener. */
        public void setSetOnClickListener(boolean setOnClickListener) {
            mSetOnClickListener = setOnClickListener;
        }
    }
}
