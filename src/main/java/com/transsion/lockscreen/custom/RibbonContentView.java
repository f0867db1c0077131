/*
 * A lock-screen ribbon panel that shows a description, an optional widget icon with divider and
 * arrow, and a call-to-action label over a colored corner background. setContent reads a Bundle,
 * chooses the description and background color, stores the widget, data and link, then hands them
 * to updateContent, which sets texts, visibilities and colors. updateRibbonState switches between
 * the expanded state (target translation 0) and the collapsed state, animating translationY, the
 * corner background and, through runScaleAnimator, the scale and start margin of the
 * call-to-action label. Child views and dimensions are looked up in onFinishInflate, so the
 * content and state methods rely on inflation having finished. The spring and alpha methods give
 * press feedback and fading of the whole panel.
 */
package com.transsion.lockscreen.custom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import com.transsion.lockscreen.widget.WidgetBean;

import app.resids.LsDimenIds;
import app.resids.LsResIds;
import app.resids.BuiltInWpCountryIds;

import app.log.DebugLog;

import java.util.Locale;

import app.magazine.ConvertColorUtil;
import app.magazine.MagazineDescUtil;
import app.magazine.RtlUtils;

import anim.EaseInterpolator;

import app.lockscreen.RibbonUtil;

import config.DebugFlags;

public class RibbonContentView extends FrameLayout {

    /**
     * Duration in milliseconds shared with RibbonEventView; animators are built lazily and read it
     * only when created, so a change affects only animators not yet built.
     */
    public static int animDuration = 500;

    /**
     * Both come from dimension resources in onFinishInflate; updatePivot uses pivotX as is (except
     * in RTL) and only half of pivotY.
     */
    private int pivotX;
    private int pivotY;
    /**
     * Last translation accepted by updateRibbonState; it starts at 0, so a first call with target
     * 0 is ignored as unchanged.
     */
    private int targetTranY;
    private WidgetBean widget;
    private String magazineUrl;
    private Bundle contentData;
    /**
     * Starts true to match the initial translation of 0; updateRibbonState recomputes it before
     * any early return.
     */
    private boolean expanded = true;

    private TextView primaryText;
    private TextView secondaryText;
    private TextView moreText;
    private View dividerView;
    private ImageView iconView;
    private ImageView arrowView;
    private CornerBackView cornerBack;

    /**
     * The spring objects are created only by runDownAnimator, so runCancelAnimator does nothing
     * before the first press.
     */
    private SpringForce springForce;
    private SpringAnimation scaleYSpring;
    private SpringAnimation scaleXSpring;
    /**
     * One alpha animator serves both showWithAnim and hideWithAnim, so starting one direction
     * cancels the other.
     */
    private ObjectAnimator alphaAnimator;
    private ObjectAnimator translationAnimator;
    /**
     * Each set is built once on first use and restarted for every later state change in that
     * direction.
     */
    private AnimatorSet showAnimatorSet;
    private AnimatorSet hideAnimatorSet;
    private String currentLanguage;
    private int marginStartCollapsed;
    private int marginStartExpanded;

    private static final TimeInterpolator linearInterpolator = new LinearInterpolator();

    public RibbonContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RibbonContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public RibbonContentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Stored so onConfigurationChanged can tell a language change from other configuration
        // changes.
        currentLanguage = Locale.getDefault().getLanguage();
    }

    /**
     * In RTL the X pivot is 0 so the label scales toward that edge; otherwise the pivot_x
     * dimension is used. The shift halves pivotY, e.g. 40 px gives a Y pivot of 20 px.
     */
    private void updatePivot() {
        moreText.setPivotX(RtlUtils.isRtl() ? 0f:pivotX);
        moreText.setPivotY(pivotY >> 1);
    }

    /**
     * Expanded scales the label from 0.83 to 1, collapsed from 1 to 0.83, both axes together over
     * animDuration with an ease curve.
     */
    private void runScaleAnimator() {
        if(expanded) {
            if(showAnimatorSet == null) {
                ObjectAnimator rectScaleAnimatorX = ObjectAnimator.ofFloat(moreText, "scaleX", 0.83f, 1f);
                rectScaleAnimatorX.setDuration(animDuration);
                ObjectAnimator rectScaleAnimatorY = ObjectAnimator.ofFloat(moreText, "scaleY", 0.83f, 1f);
                rectScaleAnimatorY.setDuration(animDuration);
                showAnimatorSet = new AnimatorSet();
                final EaseInterpolator easeInterpolator = new EaseInterpolator();
                showAnimatorSet.setInterpolator(easeInterpolator);
                showAnimatorSet.playTogether(rectScaleAnimatorX,rectScaleAnimatorY);
                showAnimatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // The start margin is swapped when the animation starts, so the margin
                        // change is immediate while the scale change is animated.
                        ViewGroup.MarginLayoutParams rectLayoutParams = (ViewGroup.MarginLayoutParams) moreText.getLayoutParams();
                        rectLayoutParams.setMarginStart(marginStartExpanded);
                        moreText.setLayoutParams(rectLayoutParams);
                    }
                });
            }
            // The pivot is refreshed before every start because the layout direction may have
            // changed since the set was built.
            updatePivot();
            showAnimatorSet.start();
        }else {
            if(hideAnimatorSet == null) {
                ObjectAnimator rectScaleAnimatorX = ObjectAnimator.ofFloat(moreText, "scaleX", 1.0f, 0.83f);
                rectScaleAnimatorX.setDuration(animDuration);
                ObjectAnimator rectScaleAnimatorY = ObjectAnimator.ofFloat(moreText, "scaleY", 1.0f, 0.83f);
                rectScaleAnimatorY.setDuration(animDuration);
                hideAnimatorSet = new AnimatorSet();
                final EaseInterpolator easeInterpolator = new EaseInterpolator();
                hideAnimatorSet.setInterpolator(easeInterpolator);
                hideAnimatorSet.playTogether(rectScaleAnimatorX, rectScaleAnimatorY);
                hideAnimatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        ViewGroup.MarginLayoutParams rectLayoutParams = (ViewGroup.MarginLayoutParams) moreText.getLayoutParams();
                        rectLayoutParams.setMarginStart(marginStartCollapsed);
                        moreText.setLayoutParams(rectLayoutParams);
                    }
                });
            }
            updatePivot();
            hideAnimatorSet.start();
        }
    }

    /**
     * Applies resolved content to the child views; author is only passed through and not shown
     * here.
     */
    private void updateContent(WidgetBean newWidget, String url, String description, String author, int paletteVersion, String bgColor, String buttonColor, String buttonText) {
        DebugLog.debug("RibbonContentView", "updateContent description:"+description+"---url:"+url+"---bgRgb:"+bgColor+
                "---ctaRgb:"+buttonColor);
        // Both texts get the same description; an empty description leaves the previous text in
        // place.
        if(primaryText != null && !TextUtils.isEmpty(description)) {
            primaryText.setText(description);
            secondaryText.setText(description);
            if(secondaryText.getAlpha() > 0) {
                secondaryText.setSelected(true);
            }
        }

        // An empty label falls back to the default label resource, so the label text is always
        // set.
        if(TextUtils.isEmpty(buttonText)) {
            buttonText = getContext().getResources().getString(BuiltInWpCountryIds.default_cta_text);
        }
        DebugLog.debug("RibbonContentView", "ctaText:"+buttonText);
        // Widget parts show only when a widget was passed and the secondary text is not visible,
        // which updateRibbonState ties to the expanded state; setContent passes null after
        // replacing the text, which hides them.
        final boolean showWidget = newWidget != null && secondaryText.getVisibility() != VISIBLE;
        if (iconView != null) {
            iconView.setVisibility(showWidget ? VISIBLE : GONE);
        }
        if (dividerView != null) {
            dividerView.setVisibility(showWidget ? VISIBLE : GONE);
        }
        if (arrowView != null) {
            arrowView.setVisibility(showWidget ? VISIBLE : GONE);
        }
        if (moreText != null) {
            DebugLog.debug("RibbonContentView", "mTvMore != null:");
            // The label is hidden when widget parts are shown, when there is no link, or when the
            // label text is empty.
            if(showWidget || TextUtils.isEmpty(url) || TextUtils.isEmpty(buttonText)) {
                moreText.setVisibility(GONE);
            }else {
                moreText.setVisibility(VISIBLE);
            }
            // Text is set even when the label is hidden so it is ready when a state change shows
            // it.
            moreText.setText(buttonText);
        }

        if(paletteVersion == 1 && !TextUtils.isEmpty(bgColor)) {               // palette version 1: use the given background color
            cornerBack.setColor(ConvertColorUtil.toAlphaColorInt(bgColor));
        }else{
            // 255 * 76 / 255 evaluates to an alpha of 76 out of 255, about 30 percent opacity.
            cornerBack.setColor(Color.argb(255 * 76 / 255, 0, 0, 0));          // translucent black
        }
        if (moreText != null) {
            // Only gradient and color backgrounds are tinted; any other drawable type keeps its
            // own color.
            final Drawable drawable = moreText.getBackground();
            if (drawable instanceof GradientDrawable) {
                ((GradientDrawable)moreText.getBackground()).setColor(ConvertColorUtil.parseColorSafe(buttonColor));
            } else if (drawable instanceof ColorDrawable) {
                ((ColorDrawable)moreText.getBackground()).setColor(ConvertColorUtil.parseColorSafe(buttonColor));
            }
        }
    }
    /**
     * Fades from the current alpha to 0 over 100 ms; starting from getAlpha keeps a fade that
     * interrupts showWithAnim continuous. The 1f, 1f values are replaced before every start.
     */
    public void hideWithAnim() {
        DebugLog.debugForced("RibbonContentView", "hideWithAnim");
        if (alphaAnimator == null) {
            alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 1f, 1f);
            alphaAnimator.setDuration(100);
            alphaAnimator.setInterpolator(linearInterpolator);
        }
        // Canceling first lets the shared animator restart from the alpha the interrupted fade
        // reached.
        if (alphaAnimator.isRunning()) {
            alphaAnimator.cancel();
        }

        alphaAnimator.setFloatValues(getAlpha(), 0);
        alphaAnimator.start();
    }

    /**
     * Springs the panel scale back to 1 after a press; called only when runDownAnimator has
     * already run does it animate anything.
     */
    public void runCancelAnimator() {
        DebugLog.debug("RibbonContentView", "runCancelAnimator");
        if(scaleXSpring != null) {
            scaleXSpring.animateToFinalPosition(1f);
        }
        if(scaleYSpring != null) {
            scaleYSpring.animateToFinalPosition(1f);
        }
    }

    /**
     * Shrinks the panel to 0.9 on press with a spring of stiffness 400 and damping ratio 0.89,
     * shared by both axes.
     */
    public void runDownAnimator() {
        if(springForce == null) {
            springForce = new SpringForce();
            springForce.setStiffness(400f);
            springForce.setDampingRatio(0.89f);
        }
        if(scaleXSpring == null) {
            DebugLog.debug("RibbonContentView", "create mScaleX");
            scaleXSpring = new SpringAnimation(this, DynamicAnimation.SCALE_X);
        }
        if(scaleYSpring == null) {
            DebugLog.debug("RibbonContentView", "create mScaleY");
            scaleYSpring = new SpringAnimation(this, DynamicAnimation.SCALE_Y);

        }
        DebugLog.debug("RibbonContentView", "runDownAnimator");
        // The spring is reattached on each call so both animations always use the shared force
        // settings.
        scaleXSpring.setSpring(springForce);
        scaleYSpring.setSpring(springForce);

        scaleXSpring.animateToFinalPosition(0.9f);
        scaleYSpring.animateToFinalPosition(0.9f);
    }

    /**
     * Example: target 0 means expanded, a target of 120 means collapsed; with isLeft, 120 animates
     * to -120.
     */
    public void updateRibbonState(boolean willFixed, int willTargetTranY, boolean isLeft) {  // isLeft: animate to the negated target translation
        // The flag is updated even when the call returns early, so runScaleAnimator and
        // onConfigurationChanged see the latest requested state.
        expanded = DebugFlags.alwaysExpanded || willTargetTranY == 0;
        DebugLog.debug("RibbonContentView", "mRibbonContent---willTargetTranY:" + willTargetTranY + "---currentEndTargetY:" + targetTranY + "---animate:" + willFixed);
        // Nothing animates when the target is unchanged or when willFixed is false; in that case
        // targetTranY also stays unchanged.
        if(targetTranY == willTargetTranY || !willFixed) {
            return;
        }
        targetTranY = willTargetTranY;
        // Primary text shows when expanded and secondary when collapsed; updateContent and
        // setContent read this secondary visibility to decide whether widget parts show.
        primaryText.setVisibility(expanded ? VISIBLE : GONE);
        secondaryText.setVisibility(expanded ? GONE : VISIBLE);
        // Uses the stored widget field, set by setContent even when the text was replaced.
        final boolean showWidget = widget != null && expanded;
        if (iconView != null) {
            iconView.setVisibility(showWidget ? VISIBLE : GONE);
        }
        if (dividerView != null) {
            dividerView.setVisibility(showWidget ? VISIBLE : GONE);
        }
        if (arrowView != null) {
            arrowView.setVisibility(showWidget ? VISIBLE : GONE);
        }

        if (moreText != null) {
            // Here the label depends only on the widget and the stored link; its text was already
            // set by updateContent.
            if(showWidget || TextUtils.isEmpty(magazineUrl)) {
                moreText.setVisibility(GONE);
            }else {
                moreText.setVisibility(VISIBLE);
            }
        }

        // Created once with placeholder values that setFloatValues replaces before every start.
        if(translationAnimator == null) {
            translationAnimator = ObjectAnimator.ofFloat(this, "translationY", 1f, 1f);
            translationAnimator.setDuration(animDuration);
            final EaseInterpolator easeInterpolator = new EaseInterpolator();
            translationAnimator.setInterpolator(easeInterpolator);
            translationAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
        }
        if(translationAnimator.isRunning()) {
            translationAnimator.cancel();
        }
        // Starting from the current translationY keeps a reversed or interrupted move continuous.
        translationAnimator.setFloatValues(getTranslationY(), isLeft ? -willTargetTranY : willTargetTranY);
        translationAnimator.start();

        // The corner background and the label scale animate alongside the translation.
        cornerBack.animateScale(expanded);
        runScaleAnimator();
    }

    public Bundle getContentData() {
        return contentData;
    }

    public String getMagazineUrl() {
        return magazineUrl;
    }

    @Nullable
    public WidgetBean getWidget() {
        return widget;
    }

    /**
     * @param content the widget shown beside the ribbon text
     * @param data    the ribbon content data
     * @param replace whether a non-empty content text is replaced by the fixed replacement text
     * @return a pair of data. .first: whether a non-empty description was set for a wallpaper type other than 2.
     *               .second: whether the widget icon is shown.
     */
    public Pair<Boolean, Boolean> setContent(
            WidgetBean content, Bundle data, boolean replace) {
        // Type 2 builds its description from the "description" key through MagazineDescUtil; every
        // other type uses "content", possibly swapped for the fixed replacement text.
        final int type = data.getInt("type");
        DebugLog.debug("RibbonContentView", "setContent content: wpType:" + type + " replace:" + replace);
        final String desc;
        boolean replaced = false;
        if (type == 2) {
            desc = MagazineDescUtil.getDesc(getContext(), type,
                    data.getString("description"));
        } else {
            final String description = data.getString("content");
            if (replace && !TextUtils.isEmpty(description)) {
                desc = getContext().getString(BuiltInWpCountryIds.replace_content_text);
                replaced = true;
            } else {
                desc = description;
            }
        }

        // The link is copied under a second key in the caller's Bundle, which is then kept as
        // contentData, so getContentData returns both keys.
        final String link = data.getString("magazine_url");
        if (!TextUtils.isEmpty(link)) {
            data.putString("lock_screen_link", link);
        }

        // While RibbonUtil reports the ribbon as shown, its source value is used as background
        // color, falling back to "bgRgb" when null or empty.
        boolean isOnlyEnableRibbon = RibbonUtil.isRibbonShown();
        String bgColor = data.getString("bgRgb");
        DebugLog.debug("RibbonContentView", "setContent isOnlyEnableRibbon:"+isOnlyEnableRibbon+", bgColor:"+bgColor);
        if (isOnlyEnableRibbon) {
            bgColor = RibbonUtil.getRibbonSource();
            DebugLog.debug("RibbonContentView", "setContent isOnlyEnableRibbon bgColor:"+bgColor);
            if (bgColor == null || bgColor.isEmpty()) bgColor = data.getString("bgRgb");
        }

        // State is stored before updateContent so the getters already return the new content.
        widget = content;
        contentData = data;
        magazineUrl = link;
        // After a replacement the widget is withheld from updateContent, so widget parts hide
        // while getWidget still returns it.
        updateContent(replaced ? null : content,
                link,
                desc,
                data.getString("author"),
                data.getInt("paletteVersion"),
                bgColor,
                data.getString("ctaRgb"),
                data.getString("ctaText"));
        // Example: type 1, non-empty "content", replace true gives the replacement text, first
        // value true and second false.
        return new Pair<>(
                !TextUtils.isEmpty(desc) && type != 2,
                !replaced && content != null && secondaryText.getVisibility() != VISIBLE);
    }

    /**
     * Mirror of hideWithAnim: fades from the current alpha to 1 over 100 ms on the shared
     * animator.
     */
    public void showWithAnim() {
        DebugLog.debugForced("RibbonContentView", "showWithAnim");
        if (alphaAnimator == null) {
            alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 1f, 1f);
            alphaAnimator.setDuration(100);
            alphaAnimator.setInterpolator(linearInterpolator);
        }
        if (alphaAnimator.isRunning()) {
            alphaAnimator.cancel();
        }

        alphaAnimator.setFloatValues(getAlpha(), 1);
        alphaAnimator.start();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        String newLang = newConfig.getLocales().get(0).getLanguage();
        DebugLog.debug("RibbonContentView","onConfigurationChanged language newLang: "+newLang+"---currentLocale: "+currentLanguage);
        if(!TextUtils.equals(currentLanguage, (newLang))) {
            currentLanguage = (newLang);
            if(expanded) {
                updatePivot();
                moreText.setScaleX(1);
                moreText.setScaleY(1);
            }else {
                updatePivot();
                moreText.setScaleX(0.83f);
                moreText.setScaleY(0.83f);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        primaryText = findViewById(LsResIds.primary_text);
        secondaryText = findViewById(LsResIds.secondary_text);
        moreText = findViewById(LsResIds.more_text);
        cornerBack = findViewById(LsResIds.corner_back);
        arrowView = findViewById(LsResIds.arrow);
        dividerView = findViewById(LsResIds.divider);
        iconView = findViewById(LsResIds.widget_icon);
        // If the font cannot be loaded, the error is logged and the texts keep their inflated
        // typeface.
        try {
            AssetManager mgr = getContext().getAssets();
            Typeface tf = Typeface.createFromAsset(mgr, "fonts/os_lock_regular.ttf");
            primaryText.setTypeface(tf, Typeface.NORMAL);
            secondaryText.setTypeface(tf, Typeface.NORMAL);
            moreText.setTypeface(tf, Typeface.NORMAL);
        } catch (Exception e) {
            DebugLog.error("RibbonContentView", "load typeface failed: "+e.getMessage());
        }
        // getDimension returns pixels as a float and the cast truncates, e.g. 12.6 becomes 12.
        pivotX = (int) getContext().getResources().getDimension(LsDimenIds.pivot_x);
        pivotY = (int) getContext().getResources().getDimension(LsDimenIds.pivot_y);
        marginStartCollapsed = (int) getContext().getResources().getDimension(LsDimenIds.margin_start_collapsed);
        marginStartExpanded = (int) getContext().getResources().getDimension(LsDimenIds.margin_start_expanded);
    }

    /**
     * Overrides the color chosen by updateContent until the next setContent.
     */
    public void setBackgroundColor(String bgColor) {
        if(cornerBack != null) {
            cornerBack.setColor(ConvertColorUtil.toAlphaColorInt(bgColor));
        }
    }

    /**
     * A null drawable clears the icon; its visibility is decided by updateContent and
     * updateRibbonState.
     */
    public void setWidgetDrawable(@Nullable Drawable drawable) {
        if(iconView != null) {
            iconView.setImageDrawable(drawable);
        }
    }
}
