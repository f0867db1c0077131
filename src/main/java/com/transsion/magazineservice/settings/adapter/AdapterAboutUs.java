/*
 * Supplies a RecyclerView with a fixed list of five image resources, inflating item_about_us for
 * each holder and loading the matching resource into its image view with Glide.
 */
package com.transsion.magazineservice.settings.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.transsion.magazineservice.R;

import java.util.Arrays;
import java.util.List;

public class AdapterAboutUs extends RecyclerView.Adapter<AdapterAboutUs.ImgHolder> {

    private final Context mContext;

    /**
     * The order of this list is the display order, and getItemCount follows its size.
     */
    private final List<Integer> mIvList = Arrays.asList(
            R.mipmap.about_us_one,
            R.mipmap.about_us_two,
            R.mipmap.about_us_three,
            R.mipmap.about_us_four,
            R.mipmap.about_us_five
    );

    public AdapterAboutUs(Context context) {
        mContext = context;
    }

    @Override
    public int getItemCount() {
        return mIvList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ImgHolder holder, int position) {
        // Clears the recycled view first, so it does not show an earlier item's image while Glide
        // loads the new one.
        holder.ivScreenShot.setImageDrawable(null);
        Glide.with(mContext).load(mIvList.get(position)).into(holder.ivScreenShot);
    }

    @NonNull
    @Override
    public ImgHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_about_us, parent, false);
        return new ImgHolder(view);
    }

    public static class ImgHolder extends RecyclerView.ViewHolder{

        /**
         * Looked up once when the holder is created, so binding does no view search.
         */
        private ImageView ivScreenShot;

        public ImgHolder(@NonNull View itemView) {
            super(itemView);
            ivScreenShot = itemView.findViewById(R.id.iv_screenshot);
        }
    }
}
