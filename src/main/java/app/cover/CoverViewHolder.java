package app.cover;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.aod.DescAnimatorWrapper;
import app.log.DebugLog;

import com.transsion.lockscreen.common.bean.MgzWallpaper;
import com.transsion.magazineservice.R;

/**
 * One page of the wallpaper carousel (layout item_main_default): the cover image with its mask,
 * and the overlay with author, caption, description, call to action, menu and widget.
 */
public class CoverViewHolder extends RecyclerView.ViewHolder {

    public MgzWallpaper wallpaper;
    /**
     * Set by the adapter between bind and recycle, and while the view is attached.
     */
    public boolean bound;
    public boolean attached;
    public int slideState;
    /**
     * MgzWallpaper.DESC_LAYOUT_TYPE_*: 0 keeps the description at the bottom.
     */
    public final int descLayoutType;
    public DescAnimatorWrapper descAnimatorWrapper;

    public final ViewGroup containerView;
    public final ImageView coverView;
    public final View maskView;
    public final View fadeView;
    public final View contentView;
    public final View overlayView;
    public final View descView;
    public final View headerView;
    public final TextView actionView;
    public final View settingView;
    public final View otherView;
    public final View widgetView;
    public final View widgetClickView;

    private final TextView authorText;
    private final TextView captionText;
    private final View captionDivider;
    private final TextView captionDescText;
    private final TextView descText;
    private final View labelView;
    private final View connectView;
    private final View tipView;
    private final ImageView widgetIcon;
    private final TextView widgetName;
    private boolean widgetBound;
    private ValueAnimator paddingAnimator;
    private final ColorStateList actionTint;

    public CoverViewHolder(@NonNull View itemView, Context context, int descLayoutType) {
        super(itemView);
        this.descLayoutType = descLayoutType;
        containerView = itemView.findViewById(R.id.cover_container);
        coverView = itemView.findViewById(R.id.cover_image);
        maskView = itemView.findViewById(R.id.cover_mask);
        fadeView = itemView.findViewById(R.id.cover_fade);
        contentView = itemView.findViewById(R.id.cover_content);
        overlayView = itemView.findViewById(R.id.cover_overlay);
        descView = itemView.findViewById(R.id.cover_desc);
        headerView = itemView.findViewById(R.id.cover_header);
        actionView = itemView.findViewById(R.id.cover_action);
        actionTint = actionView != null ? actionView.getBackgroundTintList() : null;
        settingView = itemView.findViewById(R.id.cover_setting);
        otherView = itemView.findViewById(R.id.cover_other);
        widgetView = itemView.findViewById(R.id.cover_widget);
        widgetClickView = itemView.findViewById(R.id.cover_widget_click);
        authorText = itemView.findViewById(R.id.cover_author);
        captionText = itemView.findViewById(R.id.cover_caption);
        captionDivider = itemView.findViewById(R.id.cover_caption_divider);
        captionDescText = itemView.findViewById(R.id.cover_caption_desc);
        descText = itemView.findViewById(R.id.cover_description);
        labelView = itemView.findViewById(R.id.cover_label);
        connectView = itemView.findViewById(R.id.cover_connect);
        tipView = itemView.findViewById(R.id.cover_tip);
        widgetIcon = itemView.findViewById(R.id.cover_widget_icon);
        widgetName = itemView.findViewById(R.id.cover_widget_name);
        // The overlay sits at the bottom of the cover; the other layout types put it at the top.
        if (descLayoutType != MgzWallpaper.DESC_LAYOUT_TYPE_DEFAULT
                && overlayView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) overlayView.getLayoutParams()).gravity = Gravity.TOP | Gravity.START;
        }
    }

    /**
     * True once the holder has left its adapter (recycled, or the adapter was removed), so late
     * results must not be applied to it.
     */
    public boolean isReleased() {
        return getBindingAdapter() == null;
    }

    /**
     * True while a widget is shown on this page.
     */
    public boolean isBound() {
        return widgetBound;
    }

    private static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Brings the overlay back once the service layer over the page goes away.
     */
    public void hideOverlay() {
        overlayView.setTranslationY(0f);
        overlayView.setVisibility(View.VISIBLE);
        overlayView.animate().alpha(1f).setDuration(300L).start();
    }

    public void resetBottomPadding() {
        if (paddingAnimator != null) {
            paddingAnimator.cancel();
        }
        contentView.setPaddingRelative(0, 0, 0, 0);
    }

    /**
     * Lowers the content from the given bottom padding back to none, as the bar below leaves.
     */
    public void setBottomPadding(int padding) {
        if (paddingAnimator != null) {
            paddingAnimator.cancel();
        }
        paddingAnimator = ValueAnimator.ofInt(padding, 0).setDuration(300L);
        paddingAnimator.addUpdateListener(animation ->
                contentView.setPaddingRelative(0, 0, 0, (int) animation.getAnimatedValue()));
        paddingAnimator.start();
    }

    public void setTipVisible(boolean visible) {
        setVisible(tipView, visible);
    }

    public void setAuthor(String author) {
        authorText.setText(author);
        setVisible(authorText, !TextUtils.isEmpty(author));
    }

    public void setCaption(String caption) {
        captionText.setText(caption);
        setVisible(captionText, !TextUtils.isEmpty(caption));
    }

    public void setCaptionDescVisible(boolean visible) {
        setVisible(captionDescText, visible);
    }

    public void setCaptionDividerVisible(boolean visible) {
        setVisible(captionDivider, visible);
    }

    public void setConnectVisible(boolean visible) {
        setVisible(connectView, visible);
    }

    public void setDescVisible(boolean visible) {
        setVisible(descText, visible);
    }

    public void setLabelVisible(boolean visible) {
        setVisible(labelView, visible);
    }

    /**
     * maxLines is the number of lines the description may take (3 alone, 2 under a caption).
     */
    public void setDescription(String description, int maxLines) {
        descText.setText(description);
        descText.setMaxLines(maxLines);
        captionDescText.setText(description);
        captionDescText.setMaxLines(maxLines);
    }

    /**
     * The call to action shows only for a page with a landing URL; without its own text it reads
     * "Read more", and rgb (for example "#FF5722") tints it.
     */
    public void setCta(String text, String rgb, String url) {
        if (actionView == null) {
            return;
        }
        setVisible(actionView, !TextUtils.isEmpty(url));
        actionView.setText(TextUtils.isEmpty(text) ? actionView.getContext().getString(R.string.mgz_read_more) : text);
        actionView.setBackgroundTintList(actionTint);
        if (!TextUtils.isEmpty(rgb)) {
            try {
                actionView.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(rgb)));
            } catch (IllegalArgumentException e) {
                DebugLog.error("CoverViewHolder", "setCta bad color:" + rgb);
            }
        }
    }

    /**
     * Bitmaps load asynchronously: one for a path the page no longer shows is dropped.
     */
    public void setCoverBitmap(String path, Bitmap bitmap) {
        if (wallpaper != null && TextUtils.equals(path, wallpaper.wallpaperPath)) {
            coverView.setImageBitmap(bitmap);
        }
    }

    public void setWidgetDrawable(Drawable drawable) {
        widgetIcon.setImageDrawable(drawable);
    }

    public void setWidgetName(String name) {
        widgetName.setText(name);
    }

    public void setWidgetVisible(boolean visible) {
        widgetBound = visible;
        setVisible(widgetView, visible);
    }
}
