/*
 * Draws a rounded rectangle in backColor over the whole view, and can animate its own layout
 * height between fullHeight and minScale times that. The constructor loads the corner radius,
 * gradient width and full height from resources; only when gradientEnabled is true does it also
 * build the shaders, and onDraw then paints a gradient border around the edges and corners through
 * drawShadow. onMeasure caches the measured size that drawShadow uses. animateScale drives
 * onScaleUpdate, which writes the animated fraction into scale and turns it into a layout height.
 */
package com.transsion.lockscreen.custom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import app.log.DebugLog;

import app.resids.LsDimenIds;

import anim.ScaleInterpolator;

public class CornerBackView extends View {
    private final Paint paint = new Paint();
    private int cornerRadius;
    private int fullHeight;
    private int[] gradientColors;
    private float[] gradientStops;
    private float gradientWidth;
    private RectF rect;
    private Shader horizontalShader;
    private Shader cornerShader;
    private Shader verticalShader;
    private float viewWidth;
    private float viewHeight;
    /**
     * Stays 0 until the first animation update, and animateScale treats that 0 as full height when
     * collapsing.
     */
    private float scale;
    private ValueAnimator scaleAnimator;
    /**
     * Public and static, so a change affects the next collapse of every instance.
     */
    public static float minScale=0.7f;
    private int animDuration = 500;
    private int backColor = Color.parseColor("#4C000000");//默认

    private boolean gradientEnabled = false;

    public CornerBackView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        loadDimensions();
    }

    /**
     * Builds the border from eight pieces: four edge rectangles with linear gradients and four
     * quarter-circle wedges with radial gradients. The left and top pieces reuse the shaders built
     * once; the right, bottom and other corner shaders are rebuilt on each draw because they
     * depend on the measured size. Each piece resets the paint first so the previous shader does
     * not carry over.
     */
    private void drawShadow(Canvas canvas){
        //左侧
        paint.reset();
        paint.setAntiAlias(true);
        paint.setShader(horizontalShader);
        rect.left=0;
        rect.top=cornerRadius;
        rect.right=gradientWidth;
        // The edge stops cornerRadius short of each end, so it meets the corner wedges without
        // overlapping them.
        rect.bottom=viewHeight-cornerRadius;
        canvas.drawRect(rect,paint);

        //左顶角
        paint.reset();
        paint.setAntiAlias(true);
        paint.setShader(cornerShader);
        rect.left=0;
        rect.top=0;
        rect.right=cornerRadius*2;
        rect.bottom=cornerRadius*2;
        // drawArc angles run clockwise from the positive x axis, so start 180 with sweep 90 and
        // useCenter true fills the top-left quarter; the other corners use 270, 0 and 90.
        canvas.drawArc(rect,180,90,true,paint);


        //顶部部分
        paint.reset();
        paint.setAntiAlias(true);
        paint.setShader(verticalShader);

        rect.left=cornerRadius;
        rect.top=0;
        rect.right=viewWidth-cornerRadius;
        rect.bottom=gradientWidth;
        canvas.drawRect(rect,paint);

        //右顶角
        RadialGradient rightTopCorner = new RadialGradient(viewWidth-cornerRadius, cornerRadius, cornerRadius,
                gradientColors, gradientStops, Shader.TileMode.CLAMP);
        paint.reset();
        paint.setAntiAlias(true);
        paint.setShader(rightTopCorner);
        rect.left=viewWidth-cornerRadius*2;
        rect.top=0;
        rect.right=viewWidth;
        rect.bottom=cornerRadius*2;

        canvas.drawArc(rect,270,90,true,paint);



        //右侧
        Shader rightShader = new LinearGradient(viewWidth - gradientWidth, 0, viewWidth, 0,
                gradientColors[0], gradientColors[1], Shader.TileMode.CLAMP);

        paint.reset();
        paint.setAntiAlias(true);
        paint.setShader(rightShader);
        rect.left=viewWidth-gradientWidth;
        rect.top=cornerRadius;
        rect.right=viewWidth;
        rect.bottom=viewHeight-cornerRadius;
        canvas.drawRect(rect,paint);

        //右底角
        RadialGradient rightBottomCorner = new RadialGradient(viewWidth-cornerRadius, viewHeight-cornerRadius, cornerRadius,
                gradientColors, gradientStops, Shader.TileMode.CLAMP);
        paint.reset();
        paint.setAntiAlias(true);
        paint.setShader(rightBottomCorner);
        rect.left=viewWidth-cornerRadius*2;
        rect.top=viewHeight-cornerRadius*2;
        rect.right=viewWidth;
        rect.bottom=viewHeight;

        canvas.drawArc(rect,0,90,true,paint);


        //底部
        Shader bottomShader = new LinearGradient(0, viewHeight - gradientWidth, 0, viewHeight,
                gradientColors[0], gradientColors[1], Shader.TileMode.CLAMP);

        paint.reset();
        paint.setAntiAlias(true);
        paint.setShader(bottomShader);
        rect.left=cornerRadius;
        rect.top=viewHeight-gradientWidth;
        rect.right=viewWidth-cornerRadius;
        rect.bottom=viewHeight;
        canvas.drawRect(rect,paint);

        //左底角
        RadialGradient leftBottomCorner = new RadialGradient(cornerRadius, viewHeight-cornerRadius, cornerRadius,
                gradientColors, gradientStops, Shader.TileMode.CLAMP);
        paint.reset();
        paint.setAntiAlias(true);
        paint.setShader(leftBottomCorner);
        rect.left=0;
        rect.top=viewHeight-cornerRadius*2;
        rect.right=cornerRadius*2;
        rect.bottom=viewHeight;

        canvas.drawArc(rect,90,90,true,paint);
    }

    private void loadDimensions() {
        // getDimension returns pixels as a float; the int cast truncates, and gradientWidth keeps
        // that truncated value although it is a float.
        gradientWidth=(int)getContext().getResources().getDimension(LsDimenIds.corner_gradient_width);
        cornerRadius=(int)getContext().getResources().getDimension(LsDimenIds.corner_radius);
        fullHeight = (int)getContext().getResources().getDimension(LsDimenIds.corner_back_height);
        if(gradientEnabled)
            initGradients();
    }

    private void initGradients() {
        gradientColors = new int[2];
        gradientColors[0] = Color.parseColor("#00FFFFFF");
        gradientColors[1] = Color.parseColor("#21FFFFFF");
        gradientStops = new float[2];
        // Places the first color at the inner side of a ring gradientWidth wide along the corner
        // arc; example: width 4 and radius 16 give 0.75, so the ring spans 12 to 16 px.
        // cornerRadius must be nonzero and at least gradientWidth for this stop to stay within 0
        // to 1.
        gradientStops[0] = (1f - gradientWidth / cornerRadius);
        gradientStops[1] = 1f;
        rect = new RectF();
        horizontalShader = new LinearGradient(0, 0, gradientWidth, 0,
                gradientColors[1], gradientColors[0], Shader.TileMode.CLAMP);
        cornerShader = new RadialGradient(cornerRadius,cornerRadius,cornerRadius,
                gradientColors,gradientStops, Shader.TileMode.CLAMP);
        verticalShader = new LinearGradient(0, 0, 0, gradientWidth,
                gradientColors[1], gradientColors[0], Shader.TileMode.CLAMP);
    }

    private void applyHeightScale(float scaleY) {
        ViewGroup.LayoutParams params = this.getLayoutParams();
        // Example: fullHeight 200 at scale 0.7 gives 140; the cast truncates. The view must
        // already have layout params, and setLayoutParams triggers a new layout.
        params.height = (int)(fullHeight * scaleY);
        DebugLog.debug("CornerBackView","scaleY: "+scaleY+" ---params.height: "+ params.height);
        this.setLayoutParams(params);
    }

    private void onScaleUpdate(ValueAnimator valueAnimator){
        scale = (float) valueAnimator.getAnimatedValue();
        applyHeightScale(scale);
    }

    public void animateScale(boolean expand){
        if(scaleAnimator == null){
            // Built once; its initial values are always replaced below before any start.
            scaleAnimator = ValueAnimator.ofFloat(1f,minScale);
            scaleAnimator.setDuration(animDuration);

            ScaleInterpolator interpolator = new ScaleInterpolator();
            scaleAnimator.setInterpolator(interpolator);
            scaleAnimator.addUpdateListener(this::onScaleUpdate);
        }
        if(scaleAnimator.isRunning()){
            // Cancelling first lets the new run begin from the last value written into scale
            // instead of jumping.
            scaleAnimator.cancel();
        }
        if(expand) {
            scaleAnimator.setFloatValues(scale,1f);
        }else{
            // Example: collapsing from 0.85 runs 0.85 to minScale; expanding from there runs 0.85
            // to 1.
            scaleAnimator.setFloatValues(scale == 0f ? 1f : scale,minScale);
        }
        scaleAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        DebugLog.debug("CornerBackView","onDraw: " + getHeight()+ " "+ getMeasuredHeight() + "--- "+ paint.getColor());
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(backColor);
        // The fill uses the laid-out size, so it follows the animated height, while drawShadow
        // uses the size cached in onMeasure.
        canvas.drawRoundRect(0,0,getWidth(),getHeight(), cornerRadius,cornerRadius,paint);

        if(gradientEnabled)
        drawShadow(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    public void setColor(int color){
        backColor = color;
        // Only a repaint is needed, since the color does not change the size.
        invalidate();
    }
}
