/*
 * Adds horizontal spacing around RecyclerView items, with margin sizes read once from dimension
 * resources. The first item gets a leading margin. Each later item gets a shared leading margin,
 * and the last item also gets a trailing margin. The sides are mirrored when Utils.isRtl() is
 * true.
 */
package com.transsion.magazineservice.settings.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.transsion.magazineservice.R;

import com.transsion.widgetslib.util.Utils;

public class ItemDecorationAbout extends RecyclerView.ItemDecoration {

    private int mFirstMarginLeft;
    private int mOtherMarginLeft;
    private int mEndMarginRight;

    public ItemDecorationAbout(Context context) {
        // getDimension returns pixels as a float, and the cast truncates it, so 12.7 px becomes
        // 12.
        mFirstMarginLeft = (int) context.getResources().getDimension(R.dimen.about_first_margin_left);
        mOtherMarginLeft = (int) context.getResources().getDimension(R.dimen.about_other_margin_left);
        mEndMarginRight = (int) context.getResources().getDimension(R.dimen.about_end_margin_right);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The cast requires a LinearLayoutManager; if no layout manager is set, no offsets are
        // added.
        LinearLayoutManager layoutManager = (LinearLayoutManager)parent.getLayoutManager();
        if(layoutManager!=null) {
            // A view that is being removed can report RecyclerView.NO_POSITION (-1); when the list
            // has items, that value falls through to the middle-item branch.
            int adapterPosition = parent.getChildAdapterPosition(view);
            if (adapterPosition == 0) {
                // When Utils.isRtl() is true, the sides are mirrored: the leading margin goes on the
                // right and the trailing margin on the left.
                if(Utils.isRtl()){
                    outRect.right = mFirstMarginLeft;
                }else{
                    outRect.left = mFirstMarginLeft;
                }
            } else if (adapterPosition == layoutManager.getItemCount() - 1) {//末尾
                if(Utils.isRtl()){
                    outRect.right = mOtherMarginLeft;
                    outRect.left = mEndMarginRight;
                }else{
                    outRect.left = mOtherMarginLeft;
                    outRect.right = mEndMarginRight;
                }
            } else {
                // Middle items get only the shared leading margin, which alone sets the gap
                // between neighbours.
                if(Utils.isRtl()){
                    outRect.right = mOtherMarginLeft;
                }else{
                    outRect.left = mOtherMarginLeft;
                }
    
            }
        }
    }
}
