/*
 * Shows a bottom bar that turns a menu resource, or matching arrays of icons and titles, into a
 * row of tappable items inside an inner LinearLayout, and reports taps by position through
 * OnFootOptBarClickListener. The constructor reads styled attributes that choose between two
 * modes, action-bar style and tab style, and the mode decides colors, press feedback, selection
 * handling and whether extra items overflow into a ListPopupWindow behind a "more" item. Rebuilds
 * go through setMenu or changeItems: they clear the container, set its padding from the item
 * count, add item views and, for action-bar overflow, fill mPopupItems and mMenuEnables for
 * FootPopupAdapter. Showing and hiding run as alpha fades guarded by mShow and mAnim, and a
 * pre-draw listener hides the bar on its first frame and opens it when mInitShow or mShow is set.
 * Optional dynamic blur and badge views hang off the same item list.
 */
package com.transsion.widgetslib.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.IntRange;
import androidx.annotation.Nullable;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.content.ContextCompat;

import com.transsion.widgetslib.R;
import com.transsion.widgetslib.blur.DynamicBlur;
import com.transsion.widgetslib.util.OSAutoAdjustUtil;
import com.transsion.widgetslib.util.Utils;
import com.transsion.widgetslib.view.BadgeView;
import android.view.animation.PathInterpolator;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.log.DebugLog;

/**
 * Item roots sit in mFootItemViews in the same order as the container's children, except the
 * "more" item, which is only in the container; listener positions count the visible tabs first and
 * then the popup entries.
 */
public class FootOperationBar extends RelativeLayout {

    private static final String TAG = "FootOperationBar";
    /**
     * Created lazily by getDynamicBlur and dropped by closeDynamicBlur and on detach; while it is
     * non-null, setContainerBackgroundColor also repaints the container with a translucent version
     * of mBgColor.
     */
    private DynamicBlur mDynamicBlur;
    /**
     * Base background color: initDefaultParameter takes it from a theme attribute only when the
     * view has no background drawable yet, and setContainerBackgroundColor replaces it.
     */
    private int mBgColor;
    /**
     * Number of regular tabs shown before the "more" item in action-bar overflow, computed as 4
     * when the max is above 5 and as max - 1 otherwise, so a max of 3 gives 2 and a max of 5 gives
     * 4; popup position p maps to global index p + this value.
     */
    private int mVisibleTabCount;
    /**
     * Last menu built by inflateMenu, kept so setLandscape can rebuild the items with the new
     * orientation.
     */
    private MenuBuilder mMenuBuilder;


    /**
     * Source-only marker for the type argument of setItemRedPointState; it declares no constants
     * of its own.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RedPointType {
    }

    /**
     * A max-visible attribute below 3 is raised to 3, and in action-bar mode anything above 5 is
     * treated as 5.
     */
    private static final int DEFAULT_MAX_VISIBLE_TAB_COUNT = 5;
    private static final int DEFAULT_MIN_VISIBLE_TAB_COUNT = 3;
    /**
     * Duration in milliseconds of the open and close alpha fades.
     */
    private static final int ANIM_TIME = 150;

    /**
     * The two letter-spacing values adjustTextItem tries, in the em units taken by
     * TextView.setLetterSpacing.
     */
    private static final float MIN_LETTER_SPACING = -0.05f;
    private static final float MAX_LETTER_SPACING = 0f;

    private LinearLayout mContainer;

    /**
     * Enabled flag for each popup entry, indexed by global position minus mVisibleTabCount; null
     * until an overflow popup is built, and its length sizes the height from getPopupHeight.
     */
    private boolean[] mMenuEnables;

    /**
     * Throttle state for isFastClick; an interval of 0 turns throttling off.
     */
    private long mLastClickTime = 0;
    private long mClickInterval = 0;

    /**
     * mShow is the target state and flips when a fade starts; mAnim stays true while a fade runs,
     * so open and close calls made meanwhile are ignored.
     */
    private boolean mShow = false;
    private boolean mAnim = false;
    private boolean mInitShow = false;
    private boolean mImmersive = false;

    /**
     * When false, no color state lists are installed and the animated selection calls are skipped.
     */
    private boolean needChangeImgColor = true;
    private List<View> mFootItemViews = new ArrayList<>();

    private int mTintColor = Color.WHITE;
    private OnFootOptBarClickListener mItemClickListener;
    /**
     * Fraction from 0 to 1 multiplied into mBgColor's alpha by setContainerBgColor; setBlurAlp
     * sets it from a 0-255 value.
     */
    private float mBlurAlp = 0.8f;
    private FootPopupAdapter mPopAdapter;

    /**
     * Tint pairs used by the state lists: the click color applies under state_pressed in
     * action-bar mode and under state_selected in tab mode, the normal color everywhere else.
     */
    private int mNormalImageTintColor;
    private int mClickImageTintColor;
    /**
     * Record whether an attribute overrode the theme-derived default color.
     */
    private boolean mHaveNormalImageTintColor;
    private boolean mHaveClickImageTintColor;
    private int mTextColor;
    private int mClickTextColor;
    private boolean mHaveTextColor;

    private List<String> mPopupItems;
    /**
     * Item count last passed to setContainerWidth; adaptSafeInsets reads it, and setMenu and
     * changeItems set it before creating items so the value is current while they are built.
     */
    private int mCurrentItemCount;
    private int mMaxVisibleTabCount;
    /**
     * Orientation seen at the last configuration change; a difference while shown re-arms the
     * pre-draw listener.
     */
    private int mOrientation;
    /**
     * Item layout style (icon and text side by side when true, stacked when false), taken from an
     * attribute or setLandscape rather than from the device orientation.
     */
    private boolean mIsLandscape;
    /**
     * Index of the selected item, or -1 when none; isFastClick only throttles repeat taps on this
     * index.
     */
    private int mSelectedIndex = -1;

    /**
     * Non-null only while an overflow popup exists, and changeItemEnable treats null as "every
     * position is a container child".
     */
    private ListPopupWindow mPopup;
    /**
     * Popup height cap in pixels; values of 0 or below leave the popup uncapped.
     */
    private int mPopupMaxHeight;
    private boolean isFootActionBar;

    /**
     * Kept in a field so the same instance can be removed after a close and added again after
     * rotation.
     */
    private final MyOnPreDrawListener mMyOnPreDrawListener;
    private static final String PRESS_TIME = "PRESS_TIME";
    ValueAnimator mPressAnimator;
    /**
     * Delay in milliseconds after ACTION_DOWN before a tab-mode item shows its press overlay and
     * fires its click early.
     */
    private final int PRESS_RESPONSE_TIME = 100;
    private final int PRESS_ANIMATION_DURATION = 100;
    /**
     * Touch-delegate sizes in pixels, from 12dp and 6dp: the inset used by the expanded delegate
     * and the outward growth used by the default one.
     */
    private final int mTabParentHitDelegateInsert;
    private final int mTabHitDelegateExpend;

    private Context mContext;
    private int mItemBackgroundRes;
    /**
     * Inner layout of the "more" item: selected while the popup is open, and disabled while a
     * close fade runs.
     */
    private View mMoreView;
    private int mMoreIconRes;

    public FootOperationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // The root layout has to be inflated into this view before any findViewById call below can
        // find the container or the stubs.
        LayoutInflater.from(context).inflate(R.layout.os_foot_opt_bar_root, this);
        mContainer = findViewById(R.id.os_foot_opt_bar_container);
        mPopupItems = new ArrayList<>();
        int osSecondaryColor;
        int osColorPlatform;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FootOperationBar);
        isFootActionBar = typedArray.getBoolean(R.styleable.FootOperationBar_isFootActionBar, false);
        needChangeImgColor = typedArray.getBoolean(R.styleable.FootOperationBar_foot_need_change_img_color, true);
        mItemBackgroundRes = typedArray.getResourceId(R.styleable.FootOperationBar_foot_item_background, R.drawable.os_foot_option_bar_item_bg);
        mTintColor = typedArray.getColor(R.styleable.FootOperationBar_foot_item_icon_tint,
                Utils.getAttrColor(mContext, R.attr.os_icon_secondary,
                        R.color.os_icon_secondary_hios));
        // Theme attributes read by array position: index 0 is the platform color and index 1 the
        // "more" icon.
        TypedArray more = context.obtainStyledAttributes(new int[]{R.attr.os_platform_basic_color, R.attr.os_foot_more});
        osColorPlatform = more.getColor(0, getResources().getColor(R.color.os_platform_basic_color_hios));
        mMoreIconRes = more.getResourceId(1, R.drawable.os_ic_foot_more_hios);
        more.recycle();
        // In action-bar mode the pressed colors keep the normal RGB at alpha 51 of 255, so an
        // opaque 0xFF333333 becomes 0x33333333.
        if (isFootActionBar) {
            mNormalImageTintColor = Utils.getAttrColor(mContext, R.attr.os_icon_secondary,
                    R.color.os_icon_secondary_hios);
            mClickImageTintColor = Color.argb(51, Color.red(mNormalImageTintColor), Color.green(mNormalImageTintColor), Color.blue(mNormalImageTintColor));
            osSecondaryColor = Utils.getAttrColor(mContext, R.attr.os_text_primary,
                    R.color.os_text_primary_hios);
            mTextColor = osSecondaryColor;
            mClickTextColor = Color.argb(51, Color.red(osSecondaryColor), Color.green(osSecondaryColor), Color.blue(osSecondaryColor));
        } else {
            // In tab mode the platform basic color marks the selected state for both icon and
            // text.
            mNormalImageTintColor = Utils.getAttrColor(mContext, R.attr.os_comp_color_tab_icon,
                    R.color.os_comp_color_tab_icon_hios);
            mClickImageTintColor = Utils.getOsPlatformBasicColor(mContext);
            mTextColor = Utils.getAttrColor(mContext, R.attr.os_text_info,
                    R.color.os_text_info_hios);
            mClickTextColor = mClickImageTintColor;
        }
        // The assignment inside the condition stores whether the attribute exists, and only then
        // replaces the default chosen above.
        if (mHaveClickImageTintColor = typedArray.hasValue(R.styleable.FootOperationBar_foot_click_image_color)) {
            mClickImageTintColor = typedArray.getColor(R.styleable.FootOperationBar_foot_click_image_color, Color.WHITE);
        }
        if (mHaveNormalImageTintColor = typedArray.hasValue(R.styleable.FootOperationBar_foot_normal_image_color)) {
            mNormalImageTintColor = typedArray.getColor(R.styleable.FootOperationBar_foot_normal_image_color, Color.RED);
        }

        if (mHaveTextColor = typedArray.hasValue(R.styleable.FootOperationBar_foot_text_color)) {
            mTextColor = typedArray.getColor(R.styleable.FootOperationBar_foot_text_color, mTextColor);
        }
        if (typedArray.hasValue(R.styleable.FootOperationBar_foot_click_text_color)) {
            mClickTextColor = typedArray.getColor(R.styleable.FootOperationBar_foot_click_text_color, osColorPlatform);
        }
        // Clamped from below only, so an attribute of 2 becomes 3 while values above 5 are capped
        // later when items are built.
        mMaxVisibleTabCount = typedArray.getInt(R.styleable.FootOperationBar_foot_max_visible_tab_count, DEFAULT_MAX_VISIBLE_TAB_COUNT);
        if (mMaxVisibleTabCount < DEFAULT_MIN_VISIBLE_TAB_COUNT) {
            mMaxVisibleTabCount = DEFAULT_MIN_VISIBLE_TAB_COUNT;
        }
        mIsLandscape = typedArray.getBoolean(R.styleable.FootOperationBar_foot_landscape, false);
        // Runs before the menu is inflated so mBgColor, the waterfall padding and the minimum
        // height exist first; onMeasure calls it again on every pass.
        initDefaultParameter(context);
        // The menu is built here, which is why mIsLandscape and mMaxVisibleTabCount are read above
        // it.
        if (typedArray.hasValue(R.styleable.FootOperationBar_foot_opt_menu)) {
            inflateMenu(typedArray.getResourceId(R.styleable.FootOperationBar_foot_opt_menu, 0));
        }
        mInitShow = typedArray.getBoolean(R.styleable.FootOperationBar_foot_init_show, false);
        mImmersive = typedArray.getBoolean(R.styleable.FootOperationBar_foot_immersive, false);
        typedArray.recycle();
        boolean gestureNavigationBarOn = Utils.isGestureNavigationBarOn(context);
        Log.d(TAG, "FootOperationBar: isGestureNavigationBarOn ==" + gestureNavigationBarOn + ", mImmersive==" + mImmersive);
        // The immersive spacer is inflated only with gesture navigation on; the listener must be
        // set before inflate(), because it runs during inflate and adds the spacer's layout height
        // to fob_root's height.
        if (mImmersive && gestureNavigationBarOn) {
            ViewStub viewStub = findViewById(R.id.os_fob_immersive);
            if (viewStub != null) {
                viewStub.setOnInflateListener((stub, inflated) -> {
                    int immersiveHeight = inflated.getLayoutParams().height;
                    LinearLayout oos_root = findViewById(R.id.fob_root);
                    ViewGroup.LayoutParams params = oos_root.getLayoutParams();
                    params.height += immersiveHeight;
                    Log.d(TAG, "onInflate: params.height = " + params.height + " ,immersiveHeight = " + immersiveHeight);
                    oos_root.setLayoutParams(params);
                });
                viewStub.inflate();
            }
        }
        // On the first frame this listener hides the bar and then shows it only if mInitShow or
        // mShow is set.
        mMyOnPreDrawListener = new MyOnPreDrawListener(this);
        getViewTreeObserver().addOnPreDrawListener(mMyOnPreDrawListener);
        // A clickable view consumes touches on the bar's empty areas instead of letting them reach
        // views underneath.
        setClickable(true);
        // Pixel sizes converted once from dp with the display metrics.
        mTabParentHitDelegateInsert = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        mTabHitDelegateExpend = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        mOrientation = getResources().getConfiguration().orientation;
        // Press animator carrying a PRESS_TIME value that goes from 0 to 1 over
        // PRESS_ANIMATION_DURATION.
        mPressAnimator = ValueAnimator.ofFloat();
        PropertyValuesHolder keyframe = PropertyValuesHolder.ofKeyframe(PRESS_TIME, Keyframe.ofFloat(0, 0f), Keyframe.ofFloat(1, 1.0f));
        mPressAnimator.setValues(keyframe);
        mPressAnimator.setDuration(PRESS_ANIMATION_DURATION);
    }

    private void adaptSafeInsets(View itemRoot) {
        // Does nothing unless Utils.isSecondHome is true and the view has margin layout params.
        if (!Utils.isSecondHome(getContext()) || itemRoot == null) return;
        ViewGroup.LayoutParams layoutParams = itemRoot.getLayoutParams();
        if (!(layoutParams instanceof ViewGroup.MarginLayoutParams)) return;
        Resources resources = mContext.getResources();
        int safeInset = resources.getDimensionPixelOffset(R.dimen.os_foot_bar_item_safe_inset);
        // With exactly two items the inset is doubled, so an inset of 16px becomes 32px on each
        // side.
        if (mCurrentItemCount == 2) {
            safeInset <<= 1;
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) layoutParams;
        lp.setMarginStart(safeInset);
        // The end margin copies the start margin so the item stays centered.
        lp.setMarginEnd(lp.getMarginStart());
    }

    private void adjustTextItem(TextView textView, RelativeLayout relativeLayout) {
        if (textView == null || relativeLayout == null) {
            return;
        }
        // Tries letter spacing 0 first and -0.05 second, and keeps the first one at which the text
        // fits the item root's current width; when neither fits, spacing falls back to 0. The
        // width comes from the last layout, so it is 0 before the first one.
        if (OSAutoAdjustUtil.isTextFullyVisibleOffset(getContext(), textView.getText(), 2, textView.getTextSize(), MAX_LETTER_SPACING,
                1, relativeLayout.getWidth())) {
            textView.setLetterSpacing(MAX_LETTER_SPACING);
        } else if (OSAutoAdjustUtil.isTextFullyVisibleOffset(getContext(), textView.getText(), 2, textView.getTextSize(), MIN_LETTER_SPACING,
                1, relativeLayout.getWidth())) {
            textView.setLetterSpacing(MIN_LETTER_SPACING);
        } else {
            textView.setLetterSpacing(0.f);
        }
    }

    private void adjustTextLayout() {
        // Called from onMeasure, so every measure pass re-fits the text of each item in
        // mFootItemViews; the "more" item is not in that list.
        for (int i = 0; i < mFootItemViews.size(); i++) {
            TextView footText = mFootItemViews.get(i)
                    .findViewById(R.id.os_foot_opt_bar_item_text);
            RelativeLayout relativeLayout = mFootItemViews.get(i).findViewById(R.id.os_foot_opt_bar_item_root_layout);
            adjustTextItem(footText, relativeLayout);
        }
    }

    private void closeAnimator() {
        // Fades the whole bar from opaque to transparent over ANIM_TIME.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0f);
        objectAnimator.setInterpolator(new PathInterpolator(0.33f, 0f, 0.66f, 1.f));
        objectAnimator.setDuration(ANIM_TIME);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The view goes GONE only after the fade ends, then mAnim is cleared so the next
                // open is accepted, and the "more" item is enabled again.
                setVisibility(GONE);
                mAnim = false;
                if (mMoreView != null) {
                    mMoreView.setEnabled(true);
                }
                // Removes the pre-draw listener in case a rotation re-added it.
                getViewTreeObserver().removeOnPreDrawListener(mMyOnPreDrawListener);
            }
        });
        objectAnimator.start();
    }

    @SuppressLint("RestrictedApi")
    private void addItemView(MenuBuilder menuBuilder, int itemCount) {
        // Only the list is cleared here; callers empty the container first so the two stay
        // aligned.
        mFootItemViews.clear();
        for (int i = 0; i < itemCount; i++) {
            MenuItem menuItem = menuBuilder.getItem(i);
            addItemView(getMenuItem(menuItem.getIcon(), menuItem.getTitle().toString()), i);
        }
    }

    private void addItemView(int[] drawableIds, String[] titles, int itemCount) {
        mFootItemViews.clear();
        for (int i = 0; i < itemCount; i++) {
            addItemView(getMenuItem(drawableIds[i], titles[i]), i);
        }
    }

    private void addItemView(View itemView, int index) {
        // Wires one item; index is captured at this moment, so inserting or removing items later
        // calls resetClickListener to rebuild every handler with the new positions.
        mFootItemViews.add(itemView);
        View layout = itemView.findViewById(R.id.os_fob_layout);
        expendTabTouchDelegate(layout, itemView, false);
        // Shared between the click handler and the delayed press runnable, so one tap reaches the
        // listener once: a press held for 150ms fires at 100ms and sets the flag, and the click
        // that follows on release clears it and stops. A tap released at 60ms removes the
        // runnable, and the click delivers it.
        final boolean[] pressDispatched = new boolean[1];
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pressDispatched[0]) {
                    pressDispatched[0] = false;
                    return;
                }
                // isFastClick is checked before the listener, and a throttled tap also skips the
                // selection update.
                if (mItemClickListener != null && !isFastClick(index)) {
                    mItemClickListener.onItemClick(index);
                    // Action-bar mode selects without animation; tab mode selects with the
                    // animated path.
                    if (isFootActionBar) {
                        setItemSelectState(index);
                    } else {
                        setItemSelectState(index, true);
                    }
                }
            }
        });
        // Only tab-mode items get the press overlay and the early press dispatch.
        if (!isFootActionBar) {
            View press = itemView.findViewById(R.id.os_foot_opt_press);
            Runnable longPressRunnable = () -> {
                startAlphaAnimation(press, 1f);
                if (mItemClickListener != null && !isFastClick(index)) {
                    pressDispatched[0] = true;
                    mItemClickListener.onItemClick(index);
                    setItemSelectState(index, true);
                }
            };
            layout.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            pressDispatched[0] = false;
                            postDelayed(longPressRunnable, PRESS_RESPONSE_TIME);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            removeCallbacks(longPressRunnable);
                            startAlphaAnimation(press, 0f);
                            break;
                    }
                    // Returning false leaves the touch to the view's own handling, so onClick and
                    // the pressed state still happen after this listener runs.
                    return false;
                }
            });
        }
        // Items are appended, so the container order matches the order of calls.
        mContainer.addView(itemView);
    }

    private View getMenuItem(int drawableId, String title) {
        return getMenuItem(mContext.getDrawable(drawableId), title);
    }

    /**
     * Builds one item root and styles it from the current mode, orientation and colors; the
     * returned view is not yet attached to the container.
     */
    private View getMenuItem(Drawable drawable, String title) {
        View itemView;
        if (isFootActionBar) {
            itemView = ViewExtsKt.createActionItem(getContext());
            adaptSafeInsets(itemView);
        } else {
            // Tab-mode items get a press overlay with a gray background rounded by 8dp, and the
            // safe insets go on that overlay instead of on the root.
            itemView = ViewExtsKt.createOptItem(getContext());
            View pressView = itemView.findViewById(R.id.os_foot_opt_press);
            adaptSafeInsets(pressView);
            GradientDrawable pressBackground = new GradientDrawable();
            pressBackground.setColor(ContextCompat.getColor(getContext(), R.color.os_gray_fifth_color));
            pressBackground.setCornerRadius(Utils.dp2px(getContext(), 8));
            pressView.setBackground(pressBackground);
        }
        LinearLayout layout = itemView.findViewById(R.id.os_fob_layout);
        layout.setOrientation(mIsLandscape ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        ImageView icon = itemView.findViewById(R.id.os_foot_opt_bar_item_icon);
        TextView text = itemView.findViewById(R.id.os_foot_opt_bar_item_text);
        if (!mIsLandscape) {
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    mContext.getResources().getDimensionPixelSize(R.dimen.os_foot_bar_item_text_size_portrait));
        }
        if (drawable != null) {
            // Mutating before tinting keeps the tint list on this icon from reaching other users
            // of the same drawable resource.
            drawable.mutate();
            icon.setImageDrawable(drawable);
            setImageColorStateList(icon);
        }
        // An empty title leaves the text unset and without a color list.
        if (!TextUtils.isEmpty(title)) {
            text.setText(title);
            setTextColorStateList(text);
        }
        if (!isFootActionBar) {
            // size the placeholder space to the measured content
            layout.post(new Runnable() {
                @Override
                public void run() {
                    Space space = itemView.findViewById(R.id.os_foot_opt_space);
                    if (space == null) {
                        return;
                    }
                    ViewGroup.LayoutParams params = space.getLayoutParams();
                    // Side-by-side items match the space to the whole layout width, stacked items
                    // only to the icon width.
                    int width = mIsLandscape ? layout.getMeasuredWidth() : icon.getMeasuredWidth();
                    if (width > 0) {
                        params.width = width;
                    }
                    int height = layout.getMeasuredHeight();
                    if (height > 0) {
                        params.height = height;
                    }
                    space.setLayoutParams(params);
                }
            });
        }
        // Side-by-side items get 4dp before the text; stacked items get a top padding from a
        // dimension instead.
        if (mIsLandscape) {
            text.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()), 0, 0, 0);
        } else {
            text.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.os_foot_bar_item_text_paddingTop), 0, 0);
        }
        return itemView;
    }

    private void expendTabTouchDelegate(View touchView, View parent, boolean expend) {
        // Posted so both hit rects are measured; the delegate rect always spans the parent's full
        // height.
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect itemHitRect = new Rect();
                touchView.getHitRect(itemHitRect);
                Rect parentRect = new Rect();
                parent.getHitRect(parentRect);
                itemHitRect.top = 0;
                itemHitRect.bottom = parentRect.height();
                // The expanded form covers the parent's width minus 12dp on each side, so at
                // density 2 a 200px parent yields 24..176.
                if (expend) {
                    itemHitRect.left = mTabParentHitDelegateInsert;
                    itemHitRect.right = parentRect.width() - mTabParentHitDelegateInsert;
                } else {
                    // The default form widens the child's own rect by 6dp on each side, so at
                    // density 2 a child at 40..120 yields 28..132; the rect is stored as a tag for
                    // restoreTabTouchDelegate.
                    itemHitRect.left -= mTabHitDelegateExpend;
                    itemHitRect.right += mTabHitDelegateExpend;
                    touchView.setTag(itemHitRect);
                }
                // A view holds a single touch delegate, so each call replaces the one set before.
                parent.setTouchDelegate(new TouchDelegate(itemHitRect, touchView));
            }
        });
    }

    /**
     * Switches every item to the expanded delegate; restoreTabTouchDelegate returns to the stored
     * default rects.
     */
    public void expendTabTouchDelegate() {
        for (View item : mFootItemViews) {
            expendTabTouchDelegate(item.findViewById(R.id.os_fob_layout), item, true);
        }
    }

    private int getPopupHeight() {
        int bgMargin = getResources().getDimensionPixelOffset(R.dimen.os_popup_menu_bg_margin);
        int popupHeightItemHeight = getResources().getDimensionPixelOffset(R.dimen.os_foot_bar_popup_item_height);
        // Height is two background margins plus one row per popup entry, so margins of 8px, rows
        // of 48px and 3 entries give 160px.
        int height = 2 * bgMargin;
        if (mMenuEnables != null) {
            height += mMenuEnables.length * popupHeightItemHeight;
        }
        return height;
    }

    private void initDefaultParameter(Context context) {
        if (context == null) {
            return;
        }
        // Once setBackgroundColor has run, the view has a background drawable, so later calls from
        // onMeasure skip this block and the top line stub is inflated at most once.
        Drawable background = getBackground();
        if (background == null) {
            if (isFootActionBar) {
                mBgColor = Utils.getAttrColor(mContext, R.attr.os_comp_color_actionbar_bg,
                        R.color.os_comp_color_actionbar_bg_hios);
            } else {
                mBgColor = Utils.getAttrColor(mContext, R.attr.os_comp_color_tab_bg,
                        R.color.os_comp_color_tab_bg_hios);
            }

            // The top line appears only in tab mode and only when Utils.getOsType() equals the
            // first entry of Utils.mOsType.
            if (Utils.mOsType[0].equalsIgnoreCase(Utils.getOsType()) && !isFootActionBar) {
                ViewStub viewStub = findViewById(R.id.os_fob_top_line_stub);
                if (viewStub != null) {
                    viewStub.inflate();
                }
            }
            setBackgroundColor(mBgColor);
        }
        // Applies only on API 30 and above with a waterfall screen: rotation 90 pads the left
        // edge, rotation 270 the right edge, and 0 or 180 pad both sides by the bar padding plus
        // the curve size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Utils.isWaterfallScreen(mContext)) {
                Display display = mContext.getDisplay();
                int rotation = display.getRotation();
                int leftPadding = mContainer.getPaddingLeft();
                int topPadding = mContainer.getPaddingTop();
                int rightPadding = mContainer.getPaddingRight();
                int bottomPadding = mContainer.getPaddingBottom();
                int paddingBar = this.getResources().getDimensionPixelSize(R.dimen.os_foot_bar_padding);
                switch (rotation) {
                    case Surface.ROTATION_90:
                        leftPadding = mContext.getResources().getDimensionPixelSize(R.dimen.os_curve_land);
                        this.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.os_foot_bar_min_height_curve_land));
                        rightPadding = 0;
                        break;

                    case Surface.ROTATION_270:
                        leftPadding = 0;
                        rightPadding = mContext.getResources().getDimensionPixelSize(R.dimen.os_curve_land);
                        this.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.os_foot_bar_min_height_curve_land));
                        break;

                    case Surface.ROTATION_0:
                    case Surface.ROTATION_180:
                        leftPadding = paddingBar + mContext.getResources().getDimensionPixelSize(R.dimen.os_curve_land);
                        rightPadding = leftPadding;
                        break;
                    default:
                        break;
                }
                mContainer.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
            }
        }
        // The container takes this view's minimum height, including the landscape curve minimum
        // set just above.
        mContainer.setMinimumHeight(this.getMinimumHeight());

    }

    /**
     * 判断当前一次点击事件是否太快.
     *
     * @return true-太快 ,false-不快
     */
    private boolean isFastClick(int index) {
        // Only repeat taps on the item already selected count as fast. With an interval of 500: a
        // first tap on 2 at t=0 records 0 and passes; a tap on 2 at t=300 is fast and keeps 0 as
        // the last time; a tap on 2 at t=600 passes and records 600.
        if (mClickInterval == 0) {
            return false;
        }
        long mCurrentClickTime = System.currentTimeMillis();
        if (mSelectedIndex == index && Math.abs(mCurrentClickTime - mLastClickTime) < mClickInterval) {
            return true;
        }
        // The time is updated only for taps that pass, so a burst of blocked taps cannot keep
        // extending the window.
        mLastClickTime = mCurrentClickTime;
        return false;
    }

    private void openAnimator() {
        // Fades in over ANIM_TIME; the view is made VISIBLE at the start so the fade can be seen,
        // and mAnim is cleared at the end.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
        objectAnimator.setInterpolator(new PathInterpolator(0.33f, 0f, 0.66f, 1.f));
        objectAnimator.setDuration(ANIM_TIME);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mAnim = false;
            }

        });
        objectAnimator.start();
    }

    private void popupAdjustMaxHeight() {
        // Caps the popup only when a positive cap exists, the popup exists and the computed height
        // is above the cap.
        int height = getPopupHeight();
        if (mPopupMaxHeight > 0 && height > mPopupMaxHeight && mPopup != null) {
            mPopup.setHeight(mPopupMaxHeight);
        }

    }

    private void redPointHideAnim(View redPointView) {
        // A badge that is already hidden is not animated again.
        if (redPointView.getVisibility() != View.VISIBLE) {
            return;
        }
        // Fades the badge out while shrinking it to half size over 150ms, then hides it and resets
        // scale and alpha so a later show starts at full size.
        redPointView.animate().alpha(0f).scaleX(0.5f).scaleY(0.5f).setInterpolator(
                new PathInterpolator(0.40f, 0f, 1.f, 1.f)).setDuration(
                150).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                redPointView.setVisibility(View.GONE);
                redPointView.setScaleX(1f);
                redPointView.setScaleY(1f);
                redPointView.setAlpha(1f);
            }
        }).start();
    }

    /**
     * 动态换item时 根据选中状态图标校准selectedIndex
     */
    private void resetSelectedIndex() {
        // The first item whose icon is selected becomes the selected index, or -1 when no icon is
        // selected.
        mSelectedIndex = -1;
        for (View item : mFootItemViews) {
            View selectedIcon = item.findViewById(R.id.os_foot_opt_bar_item_icon);
            if (selectedIcon.isSelected()) {
                mSelectedIndex = mFootItemViews.indexOf(item);
                break;
            }
        }
    }

    private void setContainerBgColor() {
        // The translucent color keeps RGB and scales alpha, so an opaque base with mBlurAlp 0.8
        // gets alpha 204.
        int newColor = Color.argb((int) (Color.alpha(mBgColor) * mBlurAlp), Color.red(mBgColor), Color.green(mBgColor), Color.blue(mBgColor));
        // With gesture navigation the container gets the flat translucent color; otherwise it gets
        // a vertical gradient from that color at the top to the opaque base at the bottom.
        if (Utils.isGestureNavigationBarOn(mContext)) {
            mContainer.setBackgroundColor(newColor);
        } else {
            ShapeDrawable bgBlur = new ShapeDrawable();
            Paint paint = bgBlur.getPaint();
            // Posted so the gradient spans the bar's measured height.
            post(new Runnable() {
                @Override
                public void run() {
                    int height = getMeasuredHeight();
                    DebugLog.debug(TAG, "setContainerBgColor, gesture navigation off, fob height: "
                            + height);
                    paint.setShader(new LinearGradient(0, 0, 0,
                            height,
                            newColor,
                            mBgColor, Shader.TileMode.CLAMP));
                    mContainer.setBackground(bgBlur);
                }
            });
        }

    }

    private void setContainerWidth(int tabCount) {
        // Records the count and sets equal left and right padding for it; at density 3 a single
        // stacked item gets 99dp, so 297px per side.
        mCurrentItemCount = tabCount;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float textPadding;
        float unit = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, metrics);
        switch (tabCount) {
            case 1:
                textPadding = mIsLandscape ? 210 * unit : 99 * unit;
                break;
            case 2:
                if (!mIsLandscape) {
                    textPadding = mContext.getResources().getDimensionPixelSize(R.dimen.os_foot_bar_padding_2);
                } else {
                    textPadding = 48 * unit;
                }
                break;
            case 3:
                if (!mIsLandscape) {
                    textPadding = mContext.getResources().getDimensionPixelSize(R.dimen.os_foot_bar_padding_3);
                } else {
                    textPadding = 16 * unit;
                }
                break;
            case 4:
                textPadding = 14 * unit;
                break;
            case 5:
                textPadding = mIsLandscape ? 17 * unit : 10 * unit;
                break;
            // A count of 0 or above 5 uses the five-item padding, plus the curve size on waterfall
            // screens.
            default:
                textPadding = mIsLandscape ? 17 * unit : 10 * unit;
                if (Utils.isWaterfallScreen(mContext)) {
                    textPadding += mContext.getResources().getDimensionPixelSize(R.dimen.os_curve_land);
                }
                break;
        }
        ViewGroup.LayoutParams lp = mContainer.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mContainer.setLayoutParams(lp);
        // Padding is cut to whole pixels; top and bottom padding are kept, while left and right
        // replace any padding set by initDefaultParameter.
        mContainer.setPadding((int) textPadding, mContainer.getPaddingTop(), (int) textPadding, mContainer.getPaddingBottom());
    }

    private void setFootPopupWindow() {
        // Builds a new popup on every call, so callers use it after mPopupItems or the height cap
        // changes.
        mPopAdapter = new FootPopupAdapter();
        mPopup = new ListPopupWindow(getContext(), null, 0, R.style.OsFootOptPopupEdgeStyle);
        mPopup.setAdapter(mPopAdapter);
        // The content width fits the widest adapter row.
        int popupWidth = Utils.measureAdapterMaxWidth(mContext, mPopAdapter);
        mPopup.setContentWidth(popupWidth);
        mPopup.setModal(true);
        mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clears the "more" item's selected look when the popup closes.
                mMoreView.setSelected(false);
            }
        });
        mPopup.setAnchorView(mContainer);
        mPopup.setDropDownGravity(Gravity.END);
        // In landscape the popup shifts left by the cutout's right safe inset; this is posted
        // because getDisplay() needs the view attached.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            post(new Runnable() {
                @Override
                public void run() {
                    Display display = getDisplay();
                    if (display == null) {
                        return;
                    }
                    DisplayCutout displayCutout = display.getCutout();
                    if (displayCutout == null) {
                        return;
                    }
                    if (mPopup == null) {
                        return;
                    }
                    mPopup.setHorizontalOffset(-displayCutout.getSafeInsetRight());
                }
            });
        }
        // On waterfall screens the popup takes a rotation-specific background and extra width from
        // a dimension.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Utils.isWaterfallScreen(mContext)) {
                Drawable drawable = null;
                int dp = 0;
                Display display = mContext.getDisplay();
                int rotation = display.getRotation();
                switch (rotation) {
                    case Surface.ROTATION_90:
                        drawable = ContextCompat.getDrawable(mContext, R.drawable.os_foot_opt_popup_background_curse_90);
                        dp = mContext.getResources().getDimensionPixelSize(R.dimen.os_curse_offset_land);
                        break;

                    case Surface.ROTATION_270:
                        drawable = ContextCompat.getDrawable(mContext, R.drawable.os_foot_opt_popup_background_curse_270);
                        dp = mContext.getResources().getDimensionPixelSize(R.dimen.os_curse_offset_land);
                        break;
                    default:
                        drawable = ContextCompat.getDrawable(mContext, R.drawable.os_foot_opt_popup_background_curse_0_180);
                        dp = mContext.getResources().getDimensionPixelSize(R.dimen.os_curse_offset_portrait);
                        break;
                }
                mPopup.setContentWidth(popupWidth + dp);
                mPopup.setBackgroundDrawable(drawable);
            }
        }
        // The height cap is applied last, after the content is set.
        popupAdjustMaxHeight();
    }

    /**
     * 设置底部按钮点击态图片颜色
     */
    private void setImageColorStateList(ImageView img) {
        // The first matching state wins, so the click color must come before the empty state set,
        // which matches every view.
        if (needChangeImgColor) {
            int[][] states = new int[2][];
            if (isFootActionBar) {
                states[0] = new int[]{android.R.attr.state_pressed};
            } else {
                states[0] = new int[]{android.R.attr.state_selected};
            }
            states[1] = new int[]{};

            int[] colors = new int[]{mClickImageTintColor, mNormalImageTintColor};

            ColorStateList myList = new ColorStateList(states, colors);

            img.setImageTintList(myList);
        }
    }

    @SuppressLint("RestrictedApi")
    private void setMenu(MenuBuilder menu) {
        // Clears the container, the popup entries, the popup and the selection; addItemView clears
        // mFootItemViews.
        mContainer.removeAllViews();
        mPopupItems.clear();
        mPopup = null;
        mSelectedIndex = -1;
        int itemCount = menu.size();
        // Padding is set before items are created so adaptSafeInsets sees the new count.
        setContainerWidth(itemCount);

        if (isFootActionBar) {
            // Action-bar mode shows every item only up to min(max, 5). With 7 items and a max of
            // 5, items 0..3 become tabs, a "more" item follows, and items 4..6 go to the popup.
            if (itemCount <= Math.min(mMaxVisibleTabCount, DEFAULT_MAX_VISIBLE_TAB_COUNT)) {
                addItemView(menu, itemCount);
            } else {
                mVisibleTabCount = mMaxVisibleTabCount > DEFAULT_MAX_VISIBLE_TAB_COUNT ?
                        DEFAULT_MAX_VISIBLE_TAB_COUNT - 1 : mMaxVisibleTabCount - 1;
                addItemView(menu, mVisibleTabCount);

                View moreItem = getMenuItem(mMoreIconRes, mContext.getResources().getString(R.string.os_foot_opt_bar_more));
                View itemView = moreItem.findViewById(R.id.os_fob_layout);
                mMoreView = itemView;
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Marks the "more" item selected while the popup shows; the popup's
                        // dismiss listener clears it.
                        mMoreView.setSelected(true);
                        mPopup.show();
                    }
                });
                mContainer.addView(moreItem);
                setPopupItems(menu, itemCount);
            }
        } else {
            // Tab mode shows every item, whatever the count.
            addItemView(menu, itemCount);
        }
    }

    /**
     * 配置底部文字点击态颜色
     */
    private void setTextColorStateList(TextView textView) {
        if (needChangeImgColor) {
            // Same state order as the icon list: the click color first, then the normal color for
            // all other states.
            int colors[] = new int[2];
            int states[][] = new int[2][];
            if (isFootActionBar) {
                states[0] = new int[]{android.R.attr.state_pressed};
            } else {
                states[0] = new int[]{android.R.attr.state_selected};
            }
            states[1] = new int[]{};
            colors[0] = mClickTextColor;
            colors[1] = mTextColor;

            ColorStateList myTextList = new ColorStateList(states, colors);
            ViewExtsKt.resetAnimTag(textView);
            textView.setTextColor(myTextList);
        }
    }

    private void startAlphaAnimation(View view, float value) {
        if (view == null) {
            return;
        }
        // Starts from the current alpha, so a fade interrupted by a new touch carries on from
        // where it stopped.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", view.getAlpha(), value);
        alphaAnimator.setDuration(PRESS_ANIMATION_DURATION);
        alphaAnimator.setInterpolator(new LinearInterpolator());
        alphaAnimator.start();
    }

    /**
     * Acts on the item's inner layout when there is one, and otherwise on the view itself;
     * disabled views are dimmed to alpha 0.4.
     */
    private void viewEnable(View item, boolean isEnable) {
        if (item == null) {
            return;
        }
        View targetItem = item.findViewById(R.id.os_fob_layout);
        if (targetItem == null) {
            item.setEnabled(isEnable);
            item.setAlpha(isEnable ? 1.0f : 0.4f);
        } else {
            targetItem.setEnabled(isEnable);
            targetItem.setAlpha(isEnable ? 1.0f : 0.4f);
        }
    }

    public void addSingleItemView(int drawableId, int titleId, int index) {
        View itemView = getMenuItem(drawableId, mContext.getResources().getString(titleId));
        // Inserts at index, or appends when index is past the end.
        if (index < mFootItemViews.size()) {
            mFootItemViews.add(index, itemView);
        } else {
            mFootItemViews.add(itemView);
        }
        // Rebinds every item's handlers, because the items after the insertion point have moved up
        // by one.
        resetClickListener();

        // Checked after the list grew, so for 3 items and index 3 the list appends and the
        // container then inserts at 3, which is also the end.
        if (index < mFootItemViews.size()) {
            mContainer.addView(itemView, index);
        } else {
            mContainer.addView(itemView);
        }
        // Inserting shifts positions, so the selection is read back from the icons' selected
        // state.
        resetSelectedIndex();

    }

    public void changeFootItem(int index, Drawable drawable) {
        changeFootItem(index, drawable, null);
    }

    /**
     * Addresses items by container child index; a null drawable or null content leaves that part
     * unchanged.
     */
    public void changeFootItem(int index, Drawable drawable, String content) {
        ImageView imageView = getItemImageView(index);
        if (imageView != null) {
            if (drawable != null) {
                // Clearing first makes passing the drawable already shown still go through
                // setImageDrawable.
                imageView.setImageDrawable(null);
                imageView.setImageDrawable(drawable);
            }
        }
        TextView textView = getItemTextView(index);
        if (textView != null && content != null)
            textView.setText(content);
    }

    public void changeFootItem(int index, int drawableId, String content) {
        Drawable drawable = ContextCompat.getDrawable(mContext, drawableId);
        changeFootItem(index, drawable, content);
    }

    public void changeFootItem(int index, int drawableId, int stringId) {
        changeFootItem(index, drawableId, this.getResources().getString(stringId));
    }

    public void changeFootItem(int index, String content) {
        changeFootItem(index, null, content);
    }

    public void changeItemEnable(int pos, boolean isEnable) {
        // Without a popup, pos is a container child index. With one, positions below
        // mVisibleTabCount are tabs and the rest are popup entries, so with 4 visible tabs pos 5
        // sets mMenuEnables[1].
        if (mPopup == null) {
            viewEnable(mContainer.getChildAt(pos), isEnable);
        } else {
            if (pos < mVisibleTabCount) {
                viewEnable(mContainer.getChildAt(pos), isEnable);
            } else {
                mMenuEnables[pos - mVisibleTabCount] = isEnable;
                if (mPopAdapter != null) {
                    mPopAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    public void changeItems(int[] drawableId, int[] strId) {
        String[] title = new String[strId.length];
        for (int j = 0; j < strId.length; j++) {
            title[j] = mContext.getResources().getString(strId[j]);
        }
        changeItems(drawableId, title);
    }

    /**
     * Rebuilds the items from arrays, the same way setMenu does from a menu; drawableId's length
     * sets the count, so title needs at least that many entries.
     */
    public void changeItems(int[] drawableId, String[] title) {
        // The old popup is closed before its items and reference are dropped.
        if (mPopup != null && mPopup.isShowing()) {
            mPopup.dismiss();
        }
        int itemCount = drawableId.length;
        mContainer.removeAllViews();
        mPopupItems.clear();
        mFootItemViews.clear();
        mPopup = null;
        mSelectedIndex = -1;
        setContainerWidth(itemCount);
        if (isFootActionBar) {
            if (itemCount <= Math.min(mMaxVisibleTabCount, DEFAULT_MAX_VISIBLE_TAB_COUNT)) {
                addItemView(drawableId, title, itemCount);
            } else {
                mVisibleTabCount = mMaxVisibleTabCount > DEFAULT_MAX_VISIBLE_TAB_COUNT ?
                        DEFAULT_MAX_VISIBLE_TAB_COUNT - 1 : mMaxVisibleTabCount - 1;
                addItemView(drawableId, title, mVisibleTabCount);

                View moreItem = getMenuItem(mMoreIconRes, mContext.getResources().getString(R.string.os_foot_opt_bar_more));
                View itemView = moreItem.findViewById(R.id.os_fob_layout);
                mMoreView = itemView;
                // This variant checks that the popup exists and is not already showing before it
                // opens it.
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMoreView.setSelected(true);
                        if (mPopup != null) {
                            if (!mPopup.isShowing()) {
                                mPopup.show();
                            }
                        }
                    }
                });
                mContainer.addView(moreItem);

                // setPopupItems reads mVisibleTabCount, which is computed just above.
                setPopupItems(title, itemCount);
            }
        } else {
            addItemView(drawableId, title, itemCount);
        }
    }

    public void changeItemsEnable(boolean[] enables) {
        if (mPopup != null && mPopup.isShowing()) {
            mPopup.dismiss();
        }
        int enableItemCount = enables.length;
        int viewItemCount = getItemCount();
        // Only the first min(enables.length, getItemCount()) positions are applied, and both tabs
        // and popup entries are counted.
        int i = Math.min(enableItemCount, viewItemCount);
        for (int j = 0; j < i; j++) {
            changeItemEnable(j, enables[j]);
        }
    }

    public void changePopAdapter(int[] id, int[] title) {
        String[] titles = new String[title.length];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = mContext.getResources().getString(title[i]);
        }
        changePopAdapter(id, titles);
    }

    /**
     * Replaces only the popup entries. setPopupItems starts at mVisibleTabCount and runs to
     * idInPop.length, so both arrays are read by global position and the entries before the
     * visible count are ignored.
     */
    public void changePopAdapter(int[] idInPop, String[] titleInPop) {
        if (mPopup != null && mPopup.isShowing()) {
            mPopup.dismiss();
        }
        mPopupItems.clear();
        mPopup = null;
        setPopupItems(titleInPop, idInPop.length);
    }

    /**
     * 关闭动态模糊
     */
    public void closeDynamicBlur() {
        if (mDynamicBlur != null) {
            mDynamicBlur.stopBlurred();
            mDynamicBlur = null;
        }
    }

    public void closeDynamicBlurWithRestoreBackground() {
        // The blur is already null when the color is set, so only this view's background is
        // repainted.
        closeDynamicBlur();
        setContainerBackgroundColor(mBgColor);
    }

    public void closeFootOperationBar() {
        // Acts only when the bar is shown and no fade is running; the popup is closed and "more"
        // disabled so nothing can be tapped while the bar fades out.
        if (!mAnim && mShow) {
            if (mPopup != null && mPopup.isShowing()) {
                mPopup.dismiss();
            }
            if (mMoreView != null) {
                mMoreView.setEnabled(false);
            }
            mAnim = true;
            mShow = false;
            closeAnimator();
        }
    }

    public void enableMore(boolean isEnable) {
        if (mMoreView != null) {
            viewEnable(mMoreView, isEnable);
            // Disabling "more" also closes an open popup.
            if (!isEnable) {
                if (mPopup != null && mPopup.isShowing()) {
                    mPopup.dismiss();
                }
            }
        }
    }

    @SuppressLint("RestrictedApi")
    public void inflateMenu(int resId) {
        MenuInflater menuInflater = new MenuInflater(getContext());
        // A fresh MenuBuilder is kept in mMenuBuilder so setLandscape can rebuild from it later.
        mMenuBuilder = new MenuBuilder(getContext());
        menuInflater.inflate(resId, mMenuBuilder);
        setMenu(mMenuBuilder);
    }

    public void initShow(boolean value) {
        // Read only by the pre-draw listener, so it only takes effect if set before the first
        // frame or after a rotation re-arms the listener.
        mInitShow = value;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-pads the container for the current count and closes any open popup.
        updateFootBarView();
        if (mShow) {
            int orientation = getResources().getConfiguration().orientation;
            // After a rotation while shown, the pre-draw listener runs once more: it hides the bar
            // and, since mShow is true, makes it visible again.
            if (mOrientation != orientation) {
                getViewTreeObserver().addOnPreDrawListener(mMyOnPreDrawListener);
            }
            mOrientation = orientation;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the blur when the view leaves the window.
        closeDynamicBlur();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Re-runs defaults and letter-spacing fitting after every measure; the fitting uses widths
        // from the previous layout.
        initDefaultParameter(getContext());
        adjustTextLayout();
    }

    public void openFootOperationBar() {
        // Flags are set before the fade starts, so a second call during the fade is ignored.
        if (!mAnim && !mShow) {
            mAnim = true;
            mShow = true;
            openAnimator();
        }
    }

    public void removeItemView(int index) {
        // Removes from the list and the container at the same index, which assumes the two are
        // aligned; out-of-range indexes are ignored.
        if (mFootItemViews != null && mFootItemViews.size() > index) {
            View itemView = mFootItemViews.get(index);
            mFootItemViews.remove(itemView);
            mContainer.removeViewAt(index);
            // Handlers are rebuilt because the items after the removed one have each moved down
            // one position.
            resetClickListener();
            requestLayout();
            invalidate();

            // The old selectedIndex is no longer accurate after update items , so reset it
            resetSelectedIndex();
        }

    }

    public void resetClickListener() {
        // Rebuilds the same click, press and touch-delegate wiring as addItemView for every item
        // in mFootItemViews, using its current position, with a fresh press flag for each item.
        for (int i = 0; i < mFootItemViews.size(); i++) {
            int finalIndex = i;
            View v = mFootItemViews.get(i);
            View layout = v.findViewById(R.id.os_fob_layout);
            expendTabTouchDelegate(layout, v, false);
            final boolean[] pressDispatched = new boolean[1];
            layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pressDispatched[0]) {
                        pressDispatched[0] = false;
                        return;
                    }
                    // A throttled tap returns before the selection update, just as in addItemView.
                    if (mItemClickListener != null) {
                        if (isFastClick(finalIndex)) {
                            return;
                        } else {
                            mItemClickListener.onItemClick(finalIndex);
                        }
                        if (isFootActionBar) {
                            setItemSelectState(finalIndex);
                        } else {
                            setItemSelectState(finalIndex, true);
                        }
                    }
                }
            });
            if (!isFootActionBar) {
                View press = v.findViewById(R.id.os_foot_opt_press);
                int pressIndex = i;
                Runnable longPressRunnable = () -> {
                    startAlphaAnimation(press, 1f);
                    if (mItemClickListener != null) {
                        if (isFastClick(pressIndex)) {
                            return;
                        } else {
                            pressDispatched[0] = true;
                            mItemClickListener.onItemClick(pressIndex);
                        }
                        setItemSelectState(pressIndex, true);
                    }
                };
                layout.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                pressDispatched[0] = false;
                                postDelayed(longPressRunnable, PRESS_RESPONSE_TIME);
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                removeCallbacks(longPressRunnable);
                                startAlphaAnimation(press, 0f);
                                break;
                        }
                        return false;
                    }
                });
            }
        }
    }

    public void restoreTabTouchDelegate() {
        // Reapplies the default delegates from rects stored as tags; items whose posted setup has
        // not run yet have no tag and are skipped.
        for (View item : mFootItemViews) {
            View child = item.findViewById(R.id.os_fob_layout);
            Object tag = child.getTag();
            if (tag instanceof Rect) {
                Rect rect = (Rect) tag;
                item.setTouchDelegate(new TouchDelegate(rect, child));
            }
        }
    }

    public DynamicBlur getDynamicBlur() {
        // The first call creates the blur, sets its erase color from the primary background and
        // binds it to this view; later calls return the same instance.
        if (mDynamicBlur == null) {
            mDynamicBlur = new DynamicBlur(mContext);
            mDynamicBlur.setEraseColor(Utils.getOsBgPrimary(mContext));
            mDynamicBlur.setBlurView(this);
        }
        return mDynamicBlur;
    }

    public int getItemCount() {
        // With popup entries the "more" child is not counted, so 4 tabs, "more" and 3 entries give
        // 5 + 3 - 1 = 7.
        return mPopupItems.size() > 0 ? mContainer.getChildCount() + mPopupItems.size() - 1 : mContainer.getChildCount();
    }

    @Nullable
    public ImageView getItemImageView(int index) {
        // index is a container child index, so in overflow mode the index after the last tab is
        // the "more" item.
        View itemView = this.getItemView(index);
        if (itemView == null)
            return null;
        return itemView.findViewById(R.id.os_foot_opt_bar_item_icon);
    }

    @Nullable
    public BadgeView getItemRedPoint(int index) {
        BadgeView badgeView = null;
        // Badges exist only in tab mode. The first request inflates the item's badge stub and
        // caches the badge in the text view's tag, and later requests read that tag; an
        // out-of-range index returns null.
        if (mFootItemViews != null && !isFootActionBar) {
            int itemCount = mFootItemViews.size();
            if (index < 0 || index > itemCount - 1) {
                return null;
            }
            View view = mFootItemViews.get(index).findViewById(R.id.os_foot_opt_bar_item_text);
            if (view.getTag() == null) {
                ViewStub stub = mFootItemViews.get(index).findViewById(R.id.os_stub_fpb_red_point);
                badgeView = (BadgeView) stub.inflate();
                view.setTag(badgeView);
            } else {
                Object tag = view.getTag();
                if (tag instanceof BadgeView) {
                    badgeView = (BadgeView) tag;
                }
            }

        }
        return badgeView;
    }

    @Nullable
    public TextView getItemTextView(int index) {
        View itemView = this.getItemView(index);
        if (itemView == null)
            return null;
        return itemView.findViewById(R.id.os_foot_opt_bar_item_text);
    }

    @Nullable
    public View getItemView(int index) {
        return mContainer.getChildAt(index);
    }

    public int getPopupMaxHeight() {
        return mPopupMaxHeight;
    }

    public boolean hasItemRedPoint(int index) {
        // True only when the badge has been inflated and is visible; this check never inflates a
        // stub.
        if (mFootItemViews != null && !isFootActionBar) {
            int itemCount = mFootItemViews.size();
            if (index < 0 || index > itemCount - 1) {
                return false;
            }
            TextView textView = mFootItemViews.get(index).findViewById(R.id.os_foot_opt_bar_item_text);
            Object tag = textView.getTag();
            if (tag instanceof BadgeView) {
                if (((BadgeView) tag).getVisibility() == VISIBLE) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setAnim(boolean anim) {
        // Sets the fade guard directly, so open and close calls are ignored while it is true.
        mAnim = anim;
    }

    public void setBlurAlp(@IntRange(from = 0, to = 0xFF) int rgbAlp) {
        // Values outside 0-255 are ignored; 204 becomes 0.8.
        if (rgbAlp >= 0 && rgbAlp <= 255) {
            mBlurAlp = rgbAlp * 1.0f / 255;
        }
    }

    public void setClickImageTintColor(@ColorInt int color) {
        // Keeps the current normal color and replaces only the click color.
        setImageTintColor(mNormalImageTintColor, color);
    }

    public void setClickInterval(long clickInterval) {
        this.mClickInterval = clickInterval;
    }

    public void setContainerBackground(@ColorRes int colorRes) {
        setContainerBackgroundNoOverlay(colorRes);
    }

    public void setContainerBackgroundColor(@ColorInt int color) {
        mBgColor = color;
        setBackgroundColor(mBgColor);
        // While a blur is active the container gets the translucent or gradient version as well.
        if (mDynamicBlur != null) {
            setContainerBgColor();
        }
    }

    public void setContainerBackgroundNoOverlay(@ColorRes int colorRes) {
        setContainerBackgroundColor(mContext.getResources().getColor(colorRes));
    }

    public void setFootOptBarClickTextColor(@ColorInt int textColor) {
        setTextTintColor(mTextColor, textColor);
    }

    public void setFootOptBarTextColor(@ColorInt int textColor) {
        setTextTintColor(textColor, mClickTextColor);
    }

    public void setFootTextSize(float textSize) {
        int count = mContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            // Uses TextView.setTextSize(float), so the size is in sp; it is applied to every
            // container child, "more" included.
            getItemTextView(i).setTextSize(textSize);
        }
    }

    public void setImageTintColor(@ColorInt int normalColor, @ColorInt int clickColor) {
        // Stores both colors and reapplies the tint list to every container child; nothing is
        // applied when needChangeImgColor is false.
        mNormalImageTintColor = normalColor;
        mClickImageTintColor = clickColor;
        int count = mContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            ImageView imageView = getItemImageView(i);
            setImageColorStateList(imageView);
        }
    }

    public void setItemRedPointState(int index, boolean show, @RedPointType int type, int redPointCount) {
        BadgeView badgeView = this.getItemRedPoint(index);
        if (badgeView == null) {
            return;
        }
        // The badge type changes only when it differs from the current one.
        if (badgeView.getRedPointType() != type) {
            badgeView.setRedPointType(type);
        }
        // Shown only when show is true and the count is above 0, and the number is set only when
        // shown.
        badgeView.setVisibility(redPointCount > 0 && show ? VISIBLE : GONE);
        if (badgeView.getVisibility() == VISIBLE) {
            badgeView.setNum(redPointCount);
        }
    }

    public void setLandscape(boolean landscape) {
        // The same value does nothing. Only items built by inflateMenu are rebuilt; items from
        // changeItems keep their layout until they are rebuilt.
        if (mIsLandscape == landscape) {
            return;
        }
        mIsLandscape = landscape;
        if (mMenuBuilder != null) {
            setMenu(mMenuBuilder);
        }
    }

    public void setNormalImageTintColor(@ColorInt int normalImageTintColor) {
        setImageTintColor(normalImageTintColor, mClickImageTintColor);
    }

    public void setOnFootOptBarClickListener(OnFootOptBarClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * Restrict the area to display popup menu in full screen , and maxHeight = fullScreenMaxHeight - minimumHeight
     *
     * @param fullScreenMaxHeight full screen max height
     */
    public void setPopupFullScreenMaxHeight(int fullScreenMaxHeight) {
        // A positive full height minus the bar's minimum height becomes the cap, so 1000px with a
        // 150px minimum gives 850px; 0 or below clears the cap and rebuilds any existing popup.
        if (fullScreenMaxHeight > 0) {
            int osFootItemHeight = this.getResources().getDimensionPixelOffset(R.dimen.os_foot_bar_min_height);
            int popupHeight = fullScreenMaxHeight - osFootItemHeight;
            setPopupMaxHeight(popupHeight);
        } else {
            mPopupMaxHeight = 0;
            if (mPopup != null) {
                setFootPopupWindow();
            }
        }
    }

    /**
     * 配置弹窗高度,-1时不生效
     */
    public void setPopupMaxHeight(int popupMaxHeight) {
        // The popup is rebuilt so popupAdjustMaxHeight applies the new cap.
        mPopupMaxHeight = popupMaxHeight;
        if (mPopup != null) {
            setFootPopupWindow();
        }

    }

    @SuppressLint("RestrictedApi")
    private void setPopupItems(MenuBuilder menu, int itemCount) {
        // Recomputes the visible count from the same formula setMenu uses; every entry from that
        // count to itemCount - 1 goes to the popup enabled, so 7 items with 4 visible give 3
        // entries.
        mVisibleTabCount = mMaxVisibleTabCount > DEFAULT_MAX_VISIBLE_TAB_COUNT ?
                DEFAULT_MAX_VISIBLE_TAB_COUNT - 1 : mMaxVisibleTabCount - 1;
        mMenuEnables = new boolean[itemCount - mVisibleTabCount];
        for (int i = mVisibleTabCount; i < itemCount; i++) {
            MenuItem menuItem = menu.getItem(i);
            mPopupItems.add(menuItem.getTitle().toString());
            mMenuEnables[i - mVisibleTabCount] = true;
        }
        setFootPopupWindow();
    }

    private void setPopupItems(String[] title, int itemCount) {
        // Relies on the caller having set mVisibleTabCount already; for 7 titles and 4 visible
        // tabs, titles 4..6 become entries 0..2.
        int start = mVisibleTabCount;
        mMenuEnables = new boolean[itemCount - start];
        for (int i = start; i < itemCount; i++) {
            mPopupItems.add(title[i]);
            mMenuEnables[i - mVisibleTabCount] = true;
        }
        setFootPopupWindow();
    }

    private void setItemSelectState(int index, boolean withAnim) {
        if (mFootItemViews == null) return;
        // Reselecting the current index does nothing.
        if (mSelectedIndex == index) {
            return;
        }
        for (int i = 0; i < mFootItemViews.size(); i++) {
            TextView text = (TextView) mFootItemViews.get(i).findViewById(R.id.os_foot_opt_bar_item_text);
            // The icon must be an OSMaskImageView, which provides animSelected.
            OSMaskImageView img = (OSMaskImageView) mFootItemViews.get(i).findViewById(R.id.os_foot_opt_bar_item_icon);
            if (i == index) {
                // The animated path calls animSelected on the new item and on the previously
                // selected one, and only when needChangeImgColor is true.
                if (withAnim) {
                    if (needChangeImgColor) {
                        img.animSelected();
                        ViewExtsKt.animSelected(text);
                    }
                } else {
                    // In action-bar mode both non-animated branches return during the first pass,
                    // so that call changes no view and leaves mSelectedIndex unchanged.
                    if (isFootActionBar) {
                        return;
                    }
                    img.setSelected(true);
                    text.setSelected(true);
                }
            } else {
                if (isFootActionBar) {
                    return;
                }
                if (withAnim) {
                    if (needChangeImgColor) {
                        if (mSelectedIndex == i) {
                            img.animSelected();
                            ViewExtsKt.animSelected(text);
                        }
                    }
                } else {
                    text.setSelected(false);
                    img.setSelected(false);
                }
            }
        }
        // The new index is recorded only after the loop has run through every item.
        mSelectedIndex = index;
    }

    /**
     * 动态换ALL 状态图标以及选择状态时用
     */
    public void setItemSelectState(int index) {
        // Non-animated selection, which sets the selected state directly on each item's icon and
        // text.
        setItemSelectState(index, false);
    }

    /**
     * 配置底部文字点击态颜色
     */
    public void setTextTintColor(@ColorInt int color, @ColorInt int textColor) {
        // Stores both colors and reinstalls the text state list on every container child.
        mTextColor = color;
        mClickTextColor = textColor;
        int count = mContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            TextView textView = getItemTextView(i);
            setTextColorStateList(textView);
        }
    }

    /**
     * 控制顶线显隐
     */
    public void setTopLineVisible(int visible) {
        // The line exists only if initDefaultParameter inflated its stub; otherwise the call does
        // nothing.
        View view = this.findViewById(R.id.os_fob_top_line);
        if (view != null) {
            view.setVisibility(visible);
        }
    }

    /**
     * 打开动态模糊
     */
    public void toggleDynamicBlur(View blurView) {
        // Returns without blurring when Utils.VERSION_T_GO is set, and blurs only when
        // Utils.getOsType() matches the first entry of Utils.mOsType.
        if (Utils.VERSION_T_GO) {
            return;
        }
        String osType = Utils.getOsType();
        if (Utils.mOsType[0].equalsIgnoreCase(osType)) {
            getDynamicBlur().setBlurredView(blurView);
            // Reapplying the current color repaints the container now that a blur exists.
            setContainerBackgroundColor(mBgColor);
        }

    }

    public void toggleFootOperationBar() {
        // Follows mShow, which flips when a fade starts; calls made during a running fade are
        // ignored by the guard in open and close.
        if (mShow) {
            closeFootOperationBar();
        } else {
            openFootOperationBar();
        }
    }

    public void updateFootBarView() {
        // The count is the container child count, so the "more" item counts as an item here.
        setContainerWidth(mContainer.getChildCount());
        if (mPopup != null && mPopup.isShowing()) {
            mPopup.dismiss();
        }

    }

    /**
     * 红点数量为0时隐藏
     */
    public void updateItemRedPointNum(int index, int redPointNum) {
        BadgeView badgeView = this.getItemRedPoint(index);
        if (badgeView == null) {
            return;
        }
        // A count of 0 or below plays the hide animation; a positive count makes the badge visible
        // and sets the number, inflating the badge first if needed.
        if (redPointNum <= 0) {
            redPointHideAnim(badgeView);
        } else {
            if (badgeView.getVisibility() != VISIBLE) {
                badgeView.setVisibility(VISIBLE);
            }
            badgeView.setNum(redPointNum);
        }
    }


    /**
     * Holds the bar weakly so the view tree observer does not keep a detached bar alive.
     */
    private static class MyOnPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
        private final WeakReference<FootOperationBar> mFootOperationBar;

        MyOnPreDrawListener(FootOperationBar footOperationBar) {
            mFootOperationBar = new WeakReference<>(footOperationBar);
        }

        @Override
        public boolean onPreDraw() {
            FootOperationBar footOperationBar = mFootOperationBar.get();
            if (footOperationBar != null) {
                // Removes itself first, so it runs once for each time it is added.
                footOperationBar.getViewTreeObserver().removeOnPreDrawListener(this);
                // Hides the bar and shows it again only if it should be open; on the first frame
                // with mInitShow set, mShow is still false, so openFootOperationBar plays the
                // fade-in.
                footOperationBar.setVisibility(GONE);
                if (footOperationBar.mInitShow || footOperationBar.mShow) {
                    footOperationBar.setVisibility(VISIBLE);
                    footOperationBar.openFootOperationBar();
                }
            }
            // Returning true lets the frame draw.
            return true;
        }

    }

    public interface OnFootOptBarClickListener {
        /**
         * Called with the global position: tabs first, then popup entries offset by
         * mVisibleTabCount.
         */
        void onItemClick(int position);
    }

    /**
     * Lists the overflow titles and reports taps on them with the global index.
     */
    private class FootPopupAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mPopupItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mPopupItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Rows are recycled, with the title view cached in a holder stored as the row's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.os_foot_opt_bar_popup_item, parent, false);
                holder = new ViewHolder();
                holder.title = convertView.findViewById(R.id.os_foot_opt_bar_popup_item_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.title.setText(mPopupItems.get(position));
            // viewEnable dims and disables the row from mMenuEnables, falling back to the row
            // itself when it has no inner layout.
            viewEnable(convertView, mMenuEnables[position]);

            // A row at position 1 with 4 visible tabs reports index 5.
            int index = position + mVisibleTabCount;

            // The listener is set again on every bind so a recycled row reports its current
            // position.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null) {
                        // A throttled tap returns before the dismiss, so the popup stays open; any
                        // other tap closes it, even with no listener set.
                        if (isFastClick(index)) {
                            return;
                        } else {
                            mItemClickListener.onItemClick(index);
                        }
                    }
                    mPopup.dismiss();
                }
            });

            return convertView;
        }

        /**
         * Holds the row's title view so recycled rows skip the lookup.
         */
        private class ViewHolder {
            private TextView title;
        }
    }

}
