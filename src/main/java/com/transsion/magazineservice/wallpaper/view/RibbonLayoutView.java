/*
 * A ConstraintLayout that inflates a ribbon banner holding a blurred background, a description and
 * an explore button, and mirrors it for right-to-left layouts. initView picks the RTL or LTR
 * background drawables and passes the matching pair of corner constants, with the same radius, to
 * the ShapeBlurView builder. setRibbonText fills in the text, while setDynamicBlur and
 * setShapeBlurViewBgColor pass settings straight through to the blur view. GestureGuideView uses
 * this view with static blur and a fixed overlay colour.
 */
package com.transsion.magazineservice.wallpaper.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.transsion.magazineservice.R;

import app.magazine.RtlUtils;

import java.util.Locale;

import net.center.blurview.ShapeBlurView;

public class RibbonLayoutView extends ConstraintLayout {

    private ConstraintLayout ribbonTextLayout;
    private TextView exploreButton;
    private TextView descriptionText;
    private ConstraintLayout ribbonLayout;
    private ShapeBlurView blurView;
    private ObjectAnimator ribbonAnimator;

    public RibbonLayoutView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_ribbon, this);
        ribbonLayout = findViewById(R.id.cl_ribbon);
        ribbonTextLayout = (ConstraintLayout) findViewById(R.id.cl_ribbon_text);
        blurView = findViewById(R.id.blurview);
        descriptionText = findViewById(R.id.img_description);
        TextView title = findViewById(R.id.tv_title);
        exploreButton = findViewById(R.id.explore_button);
        // corner radius is truncated to whole pixels
        float ribbonRadius = (int) getResources().getDimension(R.dimen.ribbon_corner);
        // In RTL the drawables are the _rtl variants and the left corners are passed; otherwise
        // the right corners are passed, so the rounded edge stays on the side facing the text.
        if (RtlUtils.isRtl()) {
            ribbonTextLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_ribbon_rtl));
            ribbonLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_ribbon_mask_rtl));
            // The builder receives the application context rather than the view's context.
            blurView.t(
                    ShapeBlurView.l(context.getApplicationContext())
                            .h(ShapeBlurView.MODE_RECTANGLE)
                            .i(25.0F)
                            .j(ShapeBlurView.CORNER_BOTTOM_LEFT, ribbonRadius)
                            .j(ShapeBlurView.CORNER_TOP_LEFT, ribbonRadius));
        } else {
            ribbonTextLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_ribbon));
            ribbonLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_ribbon_mask));
            blurView.t(
                    ShapeBlurView.l(context.getApplicationContext())
                            .h(ShapeBlurView.MODE_RECTANGLE)
                            .i(25.0F)
                            .j(ShapeBlurView.CORNER_BOTTOM_RIGHT, ribbonRadius)
                            .j(ShapeBlurView.CORNER_TOP_RIGHT, ribbonRadius));
        }


    }

    public void setRibbonText(String first, String button) {
        descriptionText.setText(first);
        // The button is made visible on every call whatever the label is. A null label shows as
        // empty text.
        exploreButton.setVisibility(View.VISIBLE);
        exploreButton.setText(button);


    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (ribbonAnimator != null) {
            ribbonAnimator.cancel();
            ribbonAnimator = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getWidth();

    }

    public void setDynamicBlur(boolean enableDynamic) {
        // blurView is assigned in initView. This guard stops the call from throwing if the layout
        // has no view with that id.
        if (blurView != null)
            blurView.setDynamicBlur(enableDynamic);
    }

    public void setShapeBlurViewBgColor(int color) {
        // GestureGuideView passes a translucent colour parsed from a hex string here.
        blurView.setRibbonOverlayColor(color);
    }
}
