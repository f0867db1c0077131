package com.transsion.widgetslib.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.transition.TransitionValues;
import android.transition.Visibility;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.transsion.widgetslib.R;
import com.transsion.widgetslib.util.Utils;

import app.log.DebugLog;

/**
 * OSPopupTip provides showing a popup window attached on an anchor view
 *
 */
public class OSPopupTip {
    private static final String TAG = "OSPopupTip";
    /**
     * This duration in milliseconds applies to both the enter and exit animations of every tip.
     */
    private static final int DURATION = 250;

    /**
     * Show a popup window near the anchor view as the specified gravity, with
     * animators supported, normally it's used as a tutorial tip when our
     * App is first launched to help user explore the view
     *
     * @param anchor the anchor view that the popup window will be attached
     * @param text   the text to be displayed on the popup window
     * @param gravity decide the popup tip window above\below\left\right of
     *                the anchor, supported Gravity:
     *                <li>{@link Gravity#TOP}, TOP | CENTER_HORIZONTAL, TOP | END
     *                <li>{@link Gravity#BOTTOM}, BOTTOM | CENTER_HORIZONTAL, BOTTOM | END
     *                <li>START | CENTER_VERTICAL
     *                <li>END | CENTER_VERTICAL
     * @param x       the offset to the x-axis of the anchor view
     * @param y       the offset to the y-axis of the anchor view
     * @return the popup window if you want to change something about it, or
     * null if the anchor is null or the gravity is not supported
     */
    @Nullable
    public static PopupWindow show(final View anchor, String text,
                             final int gravity, final int x, final int y) {
        if (anchor == null) {
            return null;
        }
        final boolean isRTL = anchor.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        Context context = anchor.getContext();
        final Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        float maxWidthSlideWeight = Utils.getFloatValue(context, R.dimen.os_pop_tip_slide_width_weight);
        float maxWidthCenterWeight = Utils.getFloatValue(context, R.dimen.os_pop_tip_center_width_weight);
        // When both isRefsPadValue and isScreenLandscape hold, the real screen height is the base
        // for the width limits. Otherwise the real screen width is used.
        int screenWidth = Utils.isRefsPadValue(context) && Utils.isScreenLandscape(context) ?
                Utils.getRealScreenHeight(context) : Utils.getRealScreenWidth(context);
        // The right edge of the screen is always the real screen width.
        final int screenRight = Utils.getRealScreenWidth(context);
        //popupTip 和anchor顶部的间距
        final int offSet = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, displayMetrics);
        final int radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, displayMetrics);
        final int marginHorizontal = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, displayMetrics);
        // Widths are fractions of the screen. For example, a weight of 0.5 on a 1080 px screen
        // gives 540 px. The centred and side gravities use the centre weight; the others use the
        // slide weight.
        final int maxWidthSpaceCenter = (int) (maxWidthCenterWeight * screenWidth);
        int popupWidthMax = (int) (maxWidthSlideWeight * screenWidth);
        DebugLog.debug(TAG, "show: maxWidthSlideWeight = "+maxWidthSlideWeight+
                " maxWidthCenterWeight = " + maxWidthCenterWeight +
                " maxWidthSpaceCenter = " + maxWidthSpaceCenter +
                " popupWidthMax = " + popupWidthMax +
                " screenWidth = " + screenWidth);
        final View layout = View.inflate(context,
                R.layout.os_popup_tip_layout, null);
        final View viewArrow = layout.findViewById(R.id.os_popup_tip_arrow); //上面的三角
        final TextView textView = layout.findViewById(R.id.os_popup_tip_text); //文字显示
        final ImageView close = layout.findViewById(R.id.os_popup_tip_close);
        final RelativeLayout viewTextFather = layout.findViewById(R.id.os_popup_tip_text_father);
        RelativeLayout.LayoutParams paramsPopupTip = null;
        // The gravity must equal one of the listed combinations exactly. Any other value,
        // including LEFT or RIGHT in place of START or END, leaves paramsPopupTip null, and the
        // method returns null.
        if (gravity == Gravity.BOTTOM || gravity == (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)
                || gravity == (Gravity.BOTTOM | Gravity.END)) {
            if (gravity == (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)) {
                RelativeLayout.LayoutParams tempParams = (RelativeLayout.LayoutParams) viewArrow.getLayoutParams();
                tempParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                viewArrow.setLayoutParams(tempParams);
                popupWidthMax = maxWidthSpaceCenter;
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewTextFather
                    .getLayoutParams();
            params.addRule(RelativeLayout.BELOW, R.id.os_popup_tip_arrow);
            paramsPopupTip = params;
        } else if (gravity == Gravity.TOP || gravity == (Gravity.TOP | Gravity.CENTER_HORIZONTAL)
                || gravity == (Gravity.TOP | Gravity.END)) {
            RelativeLayout.LayoutParams tempParams = (RelativeLayout.LayoutParams) viewArrow.getLayoutParams();
            tempParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            if (gravity == (Gravity.TOP | Gravity.CENTER_HORIZONTAL)) {
                tempParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                popupWidthMax = maxWidthSpaceCenter;
            }
            viewArrow.setLayoutParams(tempParams);
            // The tip sits above the anchor here, so the arrow is turned to face down toward it.
            viewArrow.setRotation(180f);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewTextFather
                    .getLayoutParams();
            params.addRule(RelativeLayout.ABOVE, R.id.os_popup_tip_arrow);
            paramsPopupTip = params;
        }
        //@formatter:off
        if (gravity == (Gravity.START | Gravity.CENTER_VERTICAL)) {
            Drawable drawable1 = ContextCompat.getDrawable(context, R.drawable.os_popup_tip_arrow);
            if (drawable1 == null) {
                return null;
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewArrow
                    .getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_END);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            // Width and height take the arrow's height and width dimensions because the arrow
            // bitmap below is rotated a quarter turn.
            params.width = resources
                    .getDimensionPixelOffset(R.dimen.os_popup_tip_arrow_height);
            params.height = resources
                    .getDimensionPixelOffset(R.dimen.os_popup_tip_arrow_width);
            viewArrow.setLayoutParams(params);
            viewArrow.setBackground(new BitmapDrawable(resources, drawableToBitmap(drawable1, 90)));
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) viewTextFather
                    .getLayoutParams();
            params1.addRule(RelativeLayout.START_OF, R.id.os_popup_tip_arrow);
            params1.addRule(RelativeLayout.CENTER_VERTICAL);
            paramsPopupTip = params1;
            popupWidthMax = maxWidthSpaceCenter;
        }
        if (gravity == (Gravity.END | Gravity.CENTER_VERTICAL)) {
            Drawable drawable1 = ContextCompat.getDrawable(context, R.drawable.os_popup_tip_arrow);
            if (drawable1 == null) {
                return null;
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewArrow
                    .getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_START);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.width = resources
                    .getDimensionPixelOffset(R.dimen.os_popup_tip_arrow_height);
            params.height = resources
                    .getDimensionPixelOffset(R.dimen.os_popup_tip_arrow_width);
            viewArrow.setLayoutParams(params);
            viewArrow.setBackground(new BitmapDrawable(resources, drawableToBitmap(drawable1, -90)));
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) viewTextFather
                    .getLayoutParams();
            params1.addRule(RelativeLayout.END_OF, R.id.os_popup_tip_arrow);
            params1.addRule(RelativeLayout.CENTER_VERTICAL);
            paramsPopupTip = params1;
            popupWidthMax = maxWidthSpaceCenter;
        }
        //@formatter:on
        if (paramsPopupTip == null) {
            return null;
        }

        viewTextFather.setLayoutParams(paramsPopupTip);

        textView.setText(text);
        // 单行可以显示的宽度
        int textRemainSpace = popupWidthMax - textView.getPaddingStart() - textView.getPaddingEnd();
        // 单行text 宽度
        int popupWidthTmp = (int) (textView.getPaint().measureText(text)
                + textView.getPaddingStart() + textView.getPaddingEnd());
        // 单行text 宽度 小于 popupTip 最大宽度, 用单行
        final int popupWidth = Math.min(popupWidthTmp, popupWidthMax);
        DebugLog.info(TAG, "showPopupTip, textRemainSpace: " + textRemainSpace
                + ", popupWidthTmp: " + popupWidthTmp
                + ", popupWidthMax: " + popupWidthMax
                + ", popupWidth: " + popupWidth);
        final PopupWindow popupWindow = new PopupWindow(layout, popupWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background is set together with outside-touchable so that touches outside the tip
        // dismiss it. A default ColorDrawable is transparent.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setContentView(layout);
        // With overlap on, the drop-down origin is the anchor's top edge, not its bottom. That is
        // why the bottom cases add anchor.getHeight() + offSet to y, and the top cases subtract
        // offSet + totalHeight.
        popupWindow.setOverlapAnchor(true);
        popupWindow.setOutsideTouchable(true);
        // The same transition serves both entry and exit. It scales and fades the whole layout
        // over DURATION ms around the pivot set in getOutline.
        Visibility visibility = new Visibility() {
            @Override
            public Animator onAppear(ViewGroup sceneRoot, View view,
                                     TransitionValues startValues, TransitionValues endValues) {
                ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(layout,
                        PropertyValuesHolder.ofFloat(View.SCALE_X, 0, 1f),
                        PropertyValuesHolder.ofFloat(View.SCALE_Y, 0, 1f),
                        PropertyValuesHolder.ofFloat(View.ALPHA, 0, 1f));
                objectAnimator.setDuration(DURATION);
                objectAnimator.setInterpolator(AnimationUtils
                        .loadInterpolator(context, R.anim.os_popup_tip_interpolator));
                return objectAnimator;
            }

            @Override
            public Animator onDisappear(ViewGroup sceneRoot, View view,
                                        TransitionValues startValues, TransitionValues endValues) {
                ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(layout,
                        PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 0),
                        PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 0),
                        PropertyValuesHolder.ofFloat(View.ALPHA, 1.0f, 0));
                objectAnimator.setDuration(DURATION);
                objectAnimator.setInterpolator(AnimationUtils
                        .loadInterpolator(context, R.anim.os_popup_tip_interpolator));
                return objectAnimator;
            }
        };

        popupWindow.setEnterTransition(visibility);
        popupWindow.setExitTransition(visibility);
        // Clipping is off so the window may extend past the screen bounds. The lean logic handles
        // the edges instead.
        popupWindow.setClippingEnabled(false);

        popupWindow.showAsDropDown(anchor, x, y);
        textView.setClipToOutline(true);
        // Placement is done inside getOutline because it runs once the text view has been laid
        // out. Only then are the real widths and heights of the layout, arrow and text available.
        // The window was already shown with rough values, and each update below moves and resizes
        // it to the measured geometry.
        textView.setOutlineProvider(new ViewOutlineProvider() {
                        @Override
                        public void getOutline(View view, Outline outline) {
                            outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);//设置圆角
                            int[] location = new int[2];
                            if (gravity == Gravity.BOTTOM) {
                                anchor.getLocationOnScreen(location);
                                int leanForward = 0;
                                // This keeps the tip at least marginHorizontal from the screen's
                                // left edge. For example, with the anchor at x = 2 and a margin of
                                // 24 px, leanForward = 22 and the popup moves 22 px right.
                                if (location[0] < marginHorizontal) {
                                    leanForward = marginHorizontal - location[0];
                                }
                                popupWindow.update(anchor, x + leanForward, y + anchor.getHeight() + offSet,
                                        popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                                // This centres the arrow on the anchor, measured from the popup's
                                // start, minus the lean so the arrow stays over the anchor. For
                                // example, an anchor of 100, an arrow of 30 and a lean of 22 give
                                // 35 - 22 = 13.
                                final int arrowMargin = (anchor.getWidth() - viewArrow.getWidth()) / 2 - leanForward;

                                //防止三脚形和弹出框溢出
                                int leftMargin = arrowMargin < radius ? radius : arrowMargin;
                                // In RTL the arrow's start is the right side, so the shift is
                                // negated. The pivot is also taken from getX instead.
                                leftMargin = isRTL ? -leftMargin : leftMargin;
                                viewArrow.setTranslationX(leftMargin);
                                // Scaling pivots at the arrow tip so the enter and exit animations
                                // grow from and shrink toward the anchor.
                                layout.setPivotX(isRTL ? viewArrow.getX() : viewArrow.getTranslationX() + viewArrow.getWidth() / 2f);

                                layout.setPivotY(0);
                            }
                            if (gravity == (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)) {
                                // This value is negative when the popup is wider than the anchor.
                                // For example, an anchor of 100 and a popup of 340 give -120,
                                // which moves the popup 120 px back so both centres line up.
                                final int arrowMargin = (anchor.getWidth() - popupWidth) / 2;
                                int leftMargin = isRTL ? -arrowMargin : arrowMargin;
                                popupWindow.update(anchor, x + leftMargin, y + anchor.getHeight() + offSet,
                                        popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

                                layout.setPivotX(layout.getWidth() / 2f);
                                layout.setPivotY(0);
                            }

                            if (gravity == (Gravity.BOTTOM | Gravity.END)) {
                                anchor.getLocationOnScreen(location);
                                // The popup's end is aligned with the anchor's end by shifting it
                                // back popupWidth - anchorWidth. If the anchor's end plus margin
                                // passes screenRight, the overflow is added as well. For example,
                                // 1000 + 60 + 24 = 1084 against 1080 gives a lean of 4. No lean is
                                // applied when the activity is embedded.
                                int marginEnd = location[0] + anchor.getWidth() + marginHorizontal;
                                int leanForward = 0;
                                int arrowMargin = popupWidth - anchor.getWidth();
                                if (marginEnd > screenRight && !Utils.isActivityEmbedded(context)) { //判断是否窗口化 ，分屏模式永远不平移
                                    leanForward = marginEnd - screenRight;
                                    arrowMargin += leanForward;
                                }
                                if (isRTL) {
                                    popupWindow.update(anchor, x + arrowMargin , y + anchor.getHeight() + offSet,
                                            popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                                } else {
                                    popupWindow.update(anchor, x - arrowMargin, y + anchor.getHeight() + offSet,
                                            popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                                }

                                // This is the arrow position that centres it on the anchor,
                                // counted from the popup's start. For example, a popup of 340, an
                                // arrow of 30 and an anchor of 60 give 340 - 30 - 15 = 295, plus
                                // any lean. The min() then keeps the arrow one radius inside the
                                // popup's end.
                                arrowMargin = popupWidth - viewArrow.getWidth() - (anchor.getWidth() - viewArrow.getWidth()) / 2 + leanForward;
                                //防止三脚形和弹出框溢出
                                arrowMargin = Math.min(arrowMargin, layout.getWidth() - viewArrow.getWidth() - radius);
                                arrowMargin = isRTL ? -arrowMargin : arrowMargin;
                                viewArrow.setTranslationX(arrowMargin);
                                layout.setPivotX(isRTL ? viewArrow.getX() : viewArrow.getTranslationX() + viewArrow.getWidth() / 2f);
                                layout.setPivotY(0);
                            }
                            if (gravity == Gravity.TOP) {
                                anchor.getLocationOnScreen(location);
                                int leanForward = 0;
                                if (location[0] < marginHorizontal) {
                                    leanForward = marginHorizontal - location[0];
                                }
                                // Before the first layout, layout.getHeight() is 0 and the text
                                // has no lines yet, so a height of 1 is used. For the top cases
                                // the window height must be set explicitly because the y offset
                                // depends on it: text height plus arrow height puts the tip's
                                // bottom offSet above the anchor's top.
                                final int totalHeight = layout.getHeight() > 0
                                        ? getTextActualHeight(textView) + viewArrow.getHeight() : 1;
                                popupWindow.update(anchor, x + leanForward, y + -(offSet + totalHeight),
                                     popupWidth, totalHeight);
                                final int arrowMargin = (anchor.getWidth() - viewArrow.getWidth()) / 2 - leanForward;

                                //防止三脚形和弹出框溢出
                                int leftMargin = arrowMargin < radius ? radius : arrowMargin;
                                leftMargin = isRTL ? -leftMargin : leftMargin;
                                viewArrow.setTranslationX(leftMargin);
                                layout.setPivotX(isRTL ? viewArrow.getX() : viewArrow.getTranslationX() + viewArrow.getWidth() / 2f);

                                // For the tip above the anchor, the pivot is at the bottom, where
                                // the arrow points.
                                layout.setPivotY(layout.getHeight());
                            }
                            if (gravity == (Gravity.TOP | Gravity.CENTER_HORIZONTAL)) {
                                final int totalHeight = layout.getHeight() > 0
                                        ? getTextActualHeight(textView) + viewArrow.getHeight() : 1;
                                final int arrowMargin = (anchor.getWidth() - popupWidth) / 2;
                                int leftMargin = isRTL ? -arrowMargin : arrowMargin;
                                popupWindow.update(anchor, x + leftMargin, y + -(offSet + totalHeight),
                                        popupWidth, totalHeight);

                                layout.setPivotX(layout.getWidth() / 2f);
                                layout.setPivotY(layout.getHeight());
                            }
                            if (gravity == (Gravity.TOP | Gravity.END)) {
                                anchor.getLocationOnScreen(location);
                                int marginEnd = location[0] + anchor.getWidth() + marginHorizontal;
                                int leanForward = 0;
                                int arrowMargin = popupWidth - anchor.getWidth();
                                final int totalHeight = layout.getHeight() > 0
                                        ? getTextActualHeight(textView) + viewArrow.getHeight() : 1;
                                if (marginEnd > screenRight && !Utils.isActivityEmbedded(context)) { //判断是否窗口化 ，分屏模式永远不平移
                                    leanForward = marginEnd - screenRight;
                                    arrowMargin += leanForward;
                                }
                                if (isRTL) {
                                    popupWindow.update(anchor, x + arrowMargin, y + -(offSet + totalHeight),
                                            popupWidth, totalHeight);
                                } else {
                                    popupWindow.update(anchor, x - arrowMargin, y + -(offSet + totalHeight),
                                            popupWidth, totalHeight);
                                }

                                arrowMargin = popupWidth - viewArrow.getWidth() - (anchor.getWidth() - viewArrow.getWidth()) / 2 + leanForward;
                                //防止三脚形和弹出框溢出
                                arrowMargin = Math.min(arrowMargin, layout.getWidth() - viewArrow.getWidth() - radius);
                                arrowMargin = isRTL ? -arrowMargin : arrowMargin;
                                viewArrow.setTranslationX(arrowMargin);
                                layout.setPivotX(isRTL ? viewArrow.getX() : viewArrow.getTranslationX() + viewArrow.getWidth() / 2f);
                                layout.setPivotY(layout.getHeight());
                            }
                            if (gravity == (Gravity.START | Gravity.CENTER_VERTICAL)) {
                                anchor.getLocationOnScreen(location);
                                final int rightRealInsetPad =  getSafeInsetLeft(view);
                                // The width is limited to the room left of the anchor, minus two
                                // margins and the cutout inset, and capped at the centred maximum.
                                // For example, x = 600 with a margin of 24 and an inset of 0 gives
                                // min(552, 540) = 540; adding half a margin gives 552. The result
                                // never exceeds the measured popup plus the arrow.
                                int tempWidth = Math.min(location[0] - marginHorizontal * 2 - rightRealInsetPad, maxWidthSpaceCenter);
                                final int realUseWidth = (int) (tempWidth + marginHorizontal * 0.5f);
                                int realCalWidth = Math.min(realUseWidth, popupWidth + viewArrow.getWidth());
                                final int viewTextHeight =  layout.getHeight() > 0 ? getTextActualHeight(textView) : 1;
                                // A negative x of offSet + width puts the popup's right edge
                                // offSet px left of the anchor. The y value centres the text
                                // height on the anchor.
                                popupWindow.update(anchor, x + -(offSet + realCalWidth), y + (anchor.getHeight() - viewTextHeight) / 2,
                                        realCalWidth, viewTextHeight);

                                layout.setPivotX(layout.getWidth());
                                layout.setPivotY(layout.getHeight() / 2f);
                            }

                            if (gravity == (Gravity.END | Gravity.CENTER_VERTICAL)) {
                                anchor.getLocationOnScreen(location);
                                final int leftRealInsetPad =  getSafeInsetLeft(view);
                                final int rightRealInsetPad =  getSafeInsetRight(view);
                                // This is the room right of the anchor up to screenRight, minus
                                // two margins, with both cutout insets added back. It is capped at
                                // the centred maximum.
                                int tempWidth = Math.min(screenRight - (location[0] + anchor.getWidth()) - marginHorizontal * 2 + leftRealInsetPad + rightRealInsetPad, maxWidthSpaceCenter);
                                final int realUseWidth = (int) (tempWidth + marginHorizontal * 0.5f);
                                int realCalWidth = Math.min(realUseWidth, popupWidth + viewArrow.getWidth());
                                final int viewTextHeight =  layout.getHeight() > 0 ? getTextActualHeight(textView) : 1;
                                popupWindow.update(anchor, x + anchor.getWidth() + offSet, y + (anchor.getHeight() - viewTextHeight) / 2,
                                        realCalWidth, viewTextHeight);

                                layout.setPivotX(0);
                                layout.setPivotY(layout.getHeight() / 2f);
                            }
                        }
                    });

        // The close button may not exist in the layout, so the listener is attached only when it
        // is found.
        if (close != null) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
        }
        return popupWindow;
    }

    /**
     * Show a popup window on the left of the anchor view, with animators
     * supported
     *
     * @param anchor the anchor view that the popup window will be attached
     * @param text   the text to be displayed on the popup window
     * @return the popup window if you want to change something about it, or
     * null if the anchor is null
     */
    @Nullable
    public static PopupWindow showLeft(View anchor, String text) {
        return showLeft(anchor, text, 0, 0);
    }

    /**
     * Show a popup window on the right of the anchor view, with animators
     * supported
     *
     * @param anchor the anchor view that the popup window will be attached
     * @param text   the text to be displayed on the popup window
     * @return the popup window if you want to change something about it, or
     * null if the anchor is null
     */
    @Nullable
    public static PopupWindow showRight(View anchor, String text) {
        return showRight(anchor, text, 0, 0);
    }

    /**
     * Show a popup window on the left of the anchor view, with animators
     * supported
     *
     * @param anchor the anchor view that the popup window will be attached
     * @param text   the text to be displayed on the popup window
     * @param x      the offset to the x-axis of the anchor view
     * @param y      the offset to the y-axis of the anchor view
     * @return the popup window if you want to change something about it, or
     * null if the anchor is null
     */
    @Nullable
    public static PopupWindow showLeft(View anchor, String text, int x, int y) {
        return showHorizontal(anchor, text, x, y, true);
    }

    /**
     * Show a popup window on the right of the anchor view, with animators
     * supported
     *
     * @param anchor the anchor view that the popup window will be attached
     * @param text   the text to be displayed on the popup window
     * @param x      the offset to the x-axis of the anchor view
     * @param y      the offset to the y-axis of the anchor view
     * @return the popup window if you want to change something about it, or
     * null if the anchor is null
     */
    @Nullable
    public static PopupWindow showRight(View anchor, String text, int x, int y) {
        return showHorizontal(anchor, text, x, y, false);
    }

    /**
     * Show a popup window above\below\left\right of the anchor view, with
     * animators supported, normally it's used as a tutorial tip when our App is
     * first launched to help user explore the function
     *
     * @param anchor the anchor view that the popup window will be attached
     * @param text   the text to be displayed on the popup window
     * @param gravity decide the popup tip window above/below/left/right of the anchor, supported gravity:
     *                <ul>
     *                <li>{@link Gravity#TOP}, TOP | CENTER_HORIZONTAL, TOP | END
     *                <li>{@link Gravity#BOTTOM}, BOTTOM | CENTER_HORIZONTAL, BOTTOM | END
     *                <li>START | CENTER_VERTICAL
     *                <li>END | CENTER_VERTICAL
     *                </ul>
     * @return the popup window if you want to change something about it, or
     * null if the anchor is null or the gravity is not supported
     */
    @Nullable
    public static PopupWindow show(View anchor, String text, int gravity) {
        return show(anchor, text, gravity, 0, 0);
    }

    /**
     * 旋转一个矢量对象/bitmap
     *
     * @param vectorDrawable    矢量对象/bitmap
     * @param degrees           角度
     * @return 旋转后的bitmap
     */
    public static Bitmap drawableToBitmap(Drawable vectorDrawable, float degrees) {
        int width = vectorDrawable.getIntrinsicWidth();
        int height = vectorDrawable.getIntrinsicHeight();
        //原始的矩形区域
        RectF originRect = new RectF();
        originRect.set(0, 0, width, height);
        //转换后的矩形区域
        RectF transformRectF = new RectF();
        // Only angles that are not whole turns need a matrix. For a 10x20 drawable rotated by 90,
        // mapRect gives a 20x10 bounding box, and the bitmap is made that size.
        final boolean isRotateTransform = (degrees % 360 != 0);
        if (isRotateTransform) {
            Matrix matrix = new Matrix();
            matrix.setRotate(degrees);
            matrix.mapRect(transformRectF, originRect);
        } else {
            transformRectF.set(originRect);
        }
        //确定图片的大小
        Bitmap bitmap = Bitmap.createBitmap((int) transformRectF.width(), (int) transformRectF.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (isRotateTransform) {
            //限制优化并取得锯齿边对齐
            final PaintFlagsDrawFilter filter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            canvas.setDrawFilter(filter);
            // For 90 or -90 the sides swap, so the canvas is moved to keep the rotated image
            // centred. In the 10x20 example, dx = (20-10)/2 = 5 and dy = (10-20)/2 = -5. Rotating
            // about the centre (5,10) then lands it at (10,5), the centre of the 20x10 bitmap. A
            // 180 turn keeps the same box and needs no shift.
            if (degrees % 180f != 0f) {
                float dx = (transformRectF.width() - originRect.width()) / 2f;
                float dy = (transformRectF.height() - originRect.height()) / 2f;
                //偏移画布
                canvas.translate(dx, dy);
            }
            canvas.rotate(degrees, originRect.centerX(), originRect.centerY());//旋转
        }
        vectorDrawable.setBounds(0, 0, (int) originRect.width(), (int) originRect.height());
        vectorDrawable.draw(canvas);

        return bitmap;
    }

    // 获取有效的cutout，如果没有cutout则返回null
    @Nullable
    private static DisplayCutout getCutout(View root) {
        // getDisplay returns null while the view is detached, and then no cutout insets are
        // applied.
        Display display = root.getDisplay();
        return display != null ? display.getCutout() : null;
    }
    /**
     * 获取cutout左边的安全距离.
     *
     * @param root the view whose display is queried
     * @return cutout有效时返回cutout的safeInsetLeft，否则返回0
     */
    private static int getSafeInsetLeft(View root) {
        final DisplayCutout cutout = getCutout(root);
        return cutout == null ? 0 : cutout.getSafeInsetLeft();
    }

    /**
     * 获取cutout右边的安全距离.
     *
     * @param root the view whose display is queried
     * @return cutout有效时返回cutout的safeInsetRight，否则返回0
     */
    private static int getSafeInsetRight(View root) {
        final DisplayCutout cutout = getCutout(root);
        return cutout == null ? 0 : cutout.getSafeInsetRight();
    }

    /**
     * Retrieve the actual height of Textview
     */
    private static int getTextActualHeight(TextView tv) {
        // The height is the vertical padding plus each laid-out line's bounds. Before layout the
        // line count is 0, so only the padding is returned.
        int totalHeight = tv.getPaddingTop() + tv.getPaddingBottom();
        int lineCount = tv.getLineCount();
        Rect r = new Rect();
        for (int i = 0; i < lineCount; i++) {
            r.setEmpty();
            tv.getLineBounds(i, r);
            totalHeight += r.height();
        }
        return totalHeight;
    }

    /*
     * Show a tip view at the left or right of the anchor view
     * @param direction - true means left; false means right
     */
    @Nullable
    public static PopupWindow showHorizontal(View anchor, String text, int xOffset,
                                        int yOffset, final boolean direction) {
        if (anchor == null) {
            return null;
        }
        final Context context = anchor.getContext();
        final DisplayMetrics metrics = context.getResources()
                .getDisplayMetrics();

        boolean rtlDirection = anchor.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;

        // 单行最大宽度 屏幕宽度权重 getDimension
        float maxWidthSlideWeight = Utils.getFloatValue(context, R.dimen.os_pop_tip_slide_width_weight);
        // 三脚形居中 宽度权重 getDimension
        float maxWidthCenterWeight = Utils.getFloatValue(context, R.dimen.os_pop_tip_center_width_weight);
        // 屏幕宽度
        int screenWidth = Utils.getRealScreenWidth(context);
        // popupTip 和 三脚形间距
        int dimenPopupTipDistance = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 6, metrics);
        final int radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, metrics);
        final int marginHorizontal = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                    metrics);
        // 单行最大宽度
        final int maxWidthSlide = (int) (maxWidthSlideWeight * screenWidth);
        // 平行三脚形宽度
        final int arrowWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, metrics);
        final int arrowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, metrics);

        final View layout = View.inflate(context,
                R.layout.os_popup_tip_layout, null);
        final View viewArrow = layout.findViewById(R.id.os_popup_tip_arrow);
        final TextView textView = layout.findViewById(R.id.os_popup_tip_text);
        final ImageView close = layout.findViewById(R.id.os_popup_tip_close);
        final RelativeLayout viewTextFather = layout.findViewById(R.id.os_popup_tip_text_father);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewTextFather
                .getLayoutParams();
        if (direction) {
            params.addRule(RelativeLayout.RIGHT_OF, R.id.os_popup_tip_arrow);
        } else {
            params.addRule(RelativeLayout.LEFT_OF, R.id.os_popup_tip_arrow);
        }
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        viewTextFather.setLayoutParams(params);
        textView.setText(text);

        viewArrow.setBackgroundResource(R.drawable.os_popup_tip_arrow_90);
        params = (RelativeLayout.LayoutParams) viewArrow
                .getLayoutParams();
        if (direction) {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.width = arrowWidth;
        params.height = arrowHeight;
        viewArrow.setLayoutParams(params);
        if (!direction) {
            viewArrow.setRotation(180f);
        }
        // 单行可以显示的宽度
        int textViewPadding = textView.getPaddingStart() + textView.getPaddingEnd();
        int doubleWidth200 = context.getResources().getDimensionPixelSize(R.dimen.os_space200) * 2;
        // 单行text 宽度
        int oneLineTextFit = (int) (textView.getPaint().measureText(text)  + textViewPadding + arrowWidth);
        // popupTip 宽度
        int defWidth = Math.min(oneLineTextFit, (Utils.getScreenWidth(context) - anchor.getWidth() - anchor.getPaddingStart() - anchor.getPaddingEnd() - Math.abs(xOffset)))  ;
        // popupTip  容器 宽度
        int popupWidth = Math.min(defWidth, maxWidthSlide);
        Paint mPaint = textView.getPaint();
        //单行文本占宽和popupWindow的，锚点的宽度之差计算出平行三脚形对应的行数
        int lineCount = (int) Math.ceil(textView.getPaint().measureText(text) / (popupWidth - arrowWidth - doubleWidth200 - textViewPadding));
        float lineSpace = mPaint.getFontMetrics().bottom - mPaint.getFontMetrics().top + mPaint.getFontMetrics().leading;//计算行间距

        // 高度总是加上一行的高度
        float totalHeight = (lineCount + 1) * lineSpace + textView.getPaddingTop() + textView.getPaddingBottom();
        DebugLog.debug(TAG, "popupWidth=" + popupWidth + " ;lineCount : "+lineCount+" ;lineSpace : " + lineSpace +" ;totalHeight:"+totalHeight);

        final PopupWindow popupWindow = new PopupWindow(layout, popupWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setContentView(layout);
        popupWindow.setOverlapAnchor(true);
        popupWindow.setOutsideTouchable(true);
        Visibility visibility = new Visibility() {
            @Override
            public Animator onAppear(ViewGroup sceneRoot, View view,
                                     TransitionValues startValues, TransitionValues endValues) {
                ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(layout,
                        PropertyValuesHolder.ofFloat(View.SCALE_X, 0, 1f),
                        PropertyValuesHolder.ofFloat(View.SCALE_Y, 0, 1f),
                        PropertyValuesHolder.ofFloat(View.ALPHA, 0, 1f));
                objectAnimator.setDuration(DURATION);
                objectAnimator.setInterpolator(AnimationUtils
                        .loadInterpolator(context, R.anim.os_popup_tip_interpolator));
                return objectAnimator;
            }

            @Override
            public Animator onDisappear(ViewGroup sceneRoot, View view,
                                        TransitionValues startValues, TransitionValues endValues) {
                ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(layout,
                        PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 0),
                        PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 0),
                        PropertyValuesHolder.ofFloat(View.ALPHA, 1.0f, 0));
                objectAnimator.setDuration(DURATION);
                objectAnimator.setInterpolator(AnimationUtils
                        .loadInterpolator(context, R.anim.os_popup_tip_interpolator));
                return objectAnimator;
            }
        };

        popupWindow.setEnterTransition(visibility);
        popupWindow.setExitTransition(visibility);
        // 相对anchor垂直居中
        int calYoffSet = (int) ((anchor.getHeight() - totalHeight) / 2F);

        popupWindow.showAsDropDown(anchor, xOffset, calYoffSet + yOffset);

        textView.setClipToOutline(true);
        textView.setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                        int[] location = new int[2];
                        anchor.getLocationOnScreen(location);
                        // When direction and RTL differ, the shift is the anchor width; otherwise
                        // it is the popup width. The arrow width is always added, and the result
                        // is negated for the right-side case. For example, direction true in LTR
                        // with an anchor of 100 and an arrow of 24 gives 124.
                        int leftMargin = (direction ^ rtlDirection ? anchor.getWidth() : popupWidth) + arrowWidth;
                        if (!direction) {
                            leftMargin = -leftMargin;
                        }
                        int height = layout.getHeight() > 0 ? getTextActualHeight(textView) : 1;
                        DebugLog.debug(TAG, "pop height:" + height);
                        // The window never gets shorter than the pre-layout estimate, even once
                        // the measured text is smaller.
                        float calculateHeight = Math.max(height, totalHeight);
                        popupWindow.update(anchor, leftMargin + xOffset, calYoffSet + yOffset , popupWidth, (int) calculateHeight);
                        // The pivot sits on the arrow so the scale animation starts from the side
                        // facing the anchor.
                        layout.setPivotX(viewArrow.getX());
                        layout.setPivotY(layout.getHeight() / 2);
                    }
                });

        if (close != null) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
        }

        return popupWindow;
    }
}
