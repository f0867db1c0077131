/*
 * Adds a bottom offset to the items in the last row of a channel list, treating the adapter's
 * items as rows of three. The offset is read once from a dimension resource in the constructor,
 * and getItemOffsets applies it whenever isNeedPaddingBottom places the item in that final row.
 */
package com.transsion.magazineservice.settings.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.transsion.magazineservice.R;
import com.transsion.magazineservice.settings.adapter.AdapterChannel;

/**
 * 设置页频道item装饰器
 */

public class ItemDecorationChannel extends RecyclerView.ItemDecoration {

    private final int mLastPaddingBottom;

    public ItemDecorationChannel(Context context) {
        mLastPaddingBottom = (int) context.getResources().getDimension(R.dimen.channel_padding_bottom_height);
    }

    /**
     * 是否需要添加底部间距
     * 最后一行需要添加底部间距
     * @param view view
     * @param parent parent
     * @return boolean
     */
    private boolean isNeedPaddingBottom(@NonNull View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        AdapterChannel adapter = (AdapterChannel) parent.getAdapter();
        if (adapter != null) {
            int count = adapter.getItemCount();
            // Example: 7 items leave 1 in the last row, so the threshold is 6 and only position 6
            // gets padding. 9 items leave 0, so the threshold drops by a full row to 6, and
            // positions 6 to 8 get it.
            int lastSpanCount = count % 3;
            count = lastSpanCount == 0 ? count - 3 : count - lastSpanCount;
            return position >= count;
        }
        return false;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        if (layoutManager != null && isNeedPaddingBottom(view, parent)) {
            outRect.bottom = mLastPaddingBottom;
        }
    }
}
