/*
 * Blurs whatever part of one view (the blurred view) lies behind another view (the blur view) and
 * installs the result as the blur view's background. Each update is driven by global-layout and
 * scroll-changed listeners on the blurred view's ViewTreeObserver. It measures both views on
 * screen, intersects their rects, draws the blurred view into a bitmap shrunk by the scale factor,
 * runs RenderScript's intrinsic blur into an output bitmap, and shows that bitmap through one
 * reused BitmapDrawable. Bitmaps, the canvas and the Allocations are cached across updates and
 * dropped together whenever either view's screen rect changes; scroll containers are drawn whole
 * once and cropped by scrollY. Both views must be set before updates do anything, and stopBlurred
 * undoes the listeners and cached state.
 */
package com.transsion.widgetslib.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.transsion.widgetslib.view.OverBoundNestedScrollView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import app.log.DebugLog;

public class DynamicBlur {

    private static final String TAG = "DynamicBlur";

    /**
     * Created once in the constructor and reused for every blur; only the Allocations and the
     * radius change between runs.
     */
    private final RenderScript mRenderScript;
    private final ScriptIntrinsicBlur mScriptIntrinsicBlur;

    /**
     * Sized from mViewBlurBitmap by initAllocation; blur() does nothing while either is null.
     */
    private Allocation mInput, mOutput;
    /**
     * mViewBlurBitmap is the downscaled source, mOutBitmap receives the blur and is the bitmap
     * shown by mViewBlurBg, and mScrollViewBitmap holds the whole scroll content drawn once for
     * scroll views.
     */
    private Bitmap mViewBlurBitmap, mOutBitmap, mScrollViewBitmap;
    /**
     * Used only for non-scroll views; it carries the scale and the dx/dy translation set when it
     * was created, so it matches the layout only until the cache is recycled.
     */
    private Canvas mViewBlurCanvas;

    private View mViewBlur;

    private View mViewBlurred;

    /**
     * 实际需要进行blur指定的region
     */
    private final Rect mRectBlur = new Rect();

    /**
     * 实际被blurred的region
     */
    private final Rect mRectBlurred = new Rect();

    /**
     * mViewBlur和mViewBlurred相交的region
     */
    private final Rect mRectIntersect = new Rect();

    /**
     * blur范围,不能小于1或者大于25
     */
    private int mRadius = 25;

    /**
     * 缩放因子
     */
    private int mScaleFactor = 8;

    /**
     * 定义blur view的背景
     */
    private BitmapDrawable mViewBlurBg;

    /**
     * blurred view 是否是 ScrollView
     */
    private boolean mIsScrollView;

    /**
     * Fills the source bitmap before the blurred view is drawn, so transparent areas of that view
     * come out in this colour.
     */
    private int mEraseColor = Color.parseColor("#F7F7F7");

    private ViewTreeObserver.OnScrollChangedListener mScrollChangedListener;

    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;

    /**
     * Posted 2000 ms after the layout listener is added; if that listener is still registered, it
     * runs one last update and then removes it, so later updates come from scroll changes or
     * direct calls.
     */
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mGlobalLayoutListener != null) {
                DebugLog.debug(TAG, "viewTreeObserver, onGlobalLayout, runnable delayed remove");
                updateBlurViewBackground();
                mViewBlurred.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
            }
        }
    };

    private Callback mCallback;

    /**
     * Captured in setBlurredView; when true, isRectIntersect shrinks the blurred rect by the
     * view's padding.
     */
    private boolean mIsClipToPadding;

    /**
     * Does nothing unless both views are set. A null or recycled source bitmap is reported as
     * false through the callback; a successful blur does not call the callback.
     */
    public void updateBlurViewBackground() {
        if (mViewBlur == null || mViewBlurred == null) return;

        final Bitmap viewBlurBitmap = loadViewBlurBitmap();
        if (viewBlurBitmap != null && !viewBlurBitmap.isRecycled()) {
            blur();
            updateBlurViewBackground(mOutBitmap);
        } else if (mCallback != null) {
            mCallback.onBlurResult(mViewBlurred, false);
        }
    }

    /**
     * The first call after a cache reset wraps the bitmap in a new drawable and installs it; later
     * calls rely on blur() having rewritten mOutBitmap's pixels in place, so invalidating the same
     * drawable is enough to redraw.
     */
    private void updateBlurViewBackground(Bitmap bitmap) {
        if (mViewBlurBg == null) {
            mViewBlurBg = new BitmapDrawable(mViewBlur.getResources(), bitmap);
            mViewBlur.setBackground(mViewBlurBg);
            DebugLog.debug(TAG, "updateBlurViewBackground, 11111: " + mViewBlurBg);
        } else {
            mViewBlur.invalidateDrawable(mViewBlurBg);
            DebugLog.debug(TAG, "updateBlurViewBackground, 22222");
        }
    }

    public DynamicBlur(Context context) {
        this.mRenderScript = RenderScript.create(context);
        this.mScriptIntrinsicBlur = ScriptIntrinsicBlur.create(mRenderScript, Element.U8_4(mRenderScript));
    }

    /**
     * Copies the current source pixels into mInput, blurs into mOutput and copies back into
     * mOutBitmap; the radius is set on each run, so setRadius takes effect at the next update.
     */
    private void blur() {
        if (mInput != null && mOutput != null) {
            mScriptIntrinsicBlur.setRadius(mRadius);
            mInput.copyFrom(mViewBlurBitmap);
            mScriptIntrinsicBlur.setInput(mInput);
            mScriptIntrinsicBlur.forEach(mOutput);
            mOutput.copyTo(mOutBitmap);
        }
    }

    /**
     * Clears dst to transparent, then copies src's pixels into it through a heap buffer sized to
     * src's byte count. Any exception, such as dst needing more bytes than src supplies, is logged
     * and returns false. When needRecycle is true, src is recycled whether the copy succeeded or
     * not.
     */
    public static boolean copyBitmapFromBuffer(Bitmap dst, Bitmap src, boolean needRecycle) {
        boolean success = true;
        ByteBuffer bfReceiver = null;
        try {
            bfReceiver = ByteBuffer.allocate(src.getByteCount());
            src.copyPixelsToBuffer(bfReceiver);
            dst.eraseColor(0);
            dst.copyPixelsFromBuffer(ByteBuffer.wrap(bfReceiver.array()));
        } catch (Exception e) {
            DebugLog.error(TAG, "copy src form buffer fail! " + e);
            success = false;
        } finally {
            if (needRecycle && !src.isRecycled()) src.recycle();
            if (bfReceiver != null) ((Buffer) bfReceiver).clear();
        }
        return success;
    }

    /**
     * Calls the protected View.computeVerticalScrollRange on the blurred view through reflection,
     * giving a scroll view's full content height rather than its visible height; any reflection
     * failure yields 0, which later makes loadViewBlurBitmap return null.
     */
    private int getScrollRange() {
        Method computeVerticalScrollRange = null;
        int result = 0;
        try {
            computeVerticalScrollRange = View.class.getDeclaredMethod("computeVerticalScrollRange");
            computeVerticalScrollRange.setAccessible(true);
            Object invoke = computeVerticalScrollRange.invoke(mViewBlurred);
            if (invoke instanceof Integer) result = (int) invoke;
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            DebugLog.error(TAG, "reflect invoke computeVerticalScrollRange() fail! " + e);
        }
        return result;
    }

    /**
     * Frees the previous Allocations and output bitmap, then builds an input from the bitmap, an
     * output of the same type and an output bitmap of matching size and config, so all three agree
     * in size with the source.
     */
    private void initAllocation(Bitmap bitmap) {
        recycleAllocation();
        mInput = Allocation.createFromBitmap(mRenderScript, bitmap);
        mOutput = Allocation.createTyped(mRenderScript, mInput.getType());
        mOutBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
    }

    /**
     * Starts from the blur rect and clips it to the blurred rect; mRectIntersect holds the overlap
     * only when intersect returns true. Example: blur rect (0,1800,1080,2000) and blurred rect
     * (0,0,1080,1920) give (0,1800,1080,1920).
     */
    private boolean isRectIntersect() {
        mRectIntersect.set(mRectBlur);
        final int paddingBottom = mViewBlurred.getPaddingBottom();
        // With clipToPadding, the left and top edges of the blurred rect move in by the start and
        // top padding, and the right and bottom edges move in by the end and bottom padding.
        final boolean isIntersect = mIsClipToPadding
                ? mRectIntersect.intersect(
                mRectBlurred.left + mViewBlurred.getPaddingStart(),
                mRectBlurred.top + mViewBlurred.getPaddingTop(),
                mRectBlurred.right - mViewBlurred.getPaddingEnd(),
                mRectBlurred.bottom - paddingBottom)
                : mRectIntersect.intersect(
                mRectBlurred.left,
                mRectBlurred.top,
                mRectBlurred.right,
                mRectBlurred.bottom);
        DebugLog.debug(TAG, "RectBlurred: " + mRectBlurred.toShortString() +
                ", RectBlur: " + mRectBlur.toShortString() +
                ", RectIntersect: " + mRectIntersect.toShortString() +
                ", paddingBottom: " + paddingBottom);
        return isIntersect;
    }

    /**
     * 判定给定view是否发生位移
     *
     * @param view 入参view
     * @param rect 上一次调用的echo记录值
     * @return 返回当前调用结果
     */
    private boolean isViewLocationChange(View view, Rect rect) {
        // Saves the previous edges, overwrites rect with the current screen rect and reports
        // whether any edge moved. For a scroll view the height is the scroll range, so content
        // growing or shrinking counts as a change while scrolling, which leaves the view itself in
        // place, does not.
        int tempLeft = rect.left, tempTop = rect.top;
        int tempRight = rect.right, tempBottom = rect.bottom;
        final int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        final int curLeft = loc[0];
        final int curTop = loc[1];
        final int viewWidth = view.getWidth();
        final int viewHeight = view == this.mViewBlurred && mIsScrollView ? getScrollRange() : view.getHeight();
        rect.left = curLeft;
        rect.top = curTop;
        rect.right = curLeft + viewWidth;
        rect.bottom = curTop + viewHeight;
        return tempLeft != curLeft
                || tempTop != curTop
                || tempRight != rect.right
                || tempBottom != rect.bottom;
    }

    @Nullable
    private Bitmap loadViewBlurBitmap() {
        // Both calls must run before isRectIntersect, which reads the rects they refresh.
        final boolean viewBlurLocChange = isViewLocationChange(mViewBlur, mRectBlur);
        final boolean viewBlurredLocChange = isViewLocationChange(mViewBlurred, mRectBlurred);

        if (!isRectIntersect()) {
            DebugLog.warn(TAG, "Hasn't intersect region between two views!");
            return null;
        }

        final int width = mRectIntersect.width();
        final int height = mRectIntersect.height();

        // Rounded up so a partial block still gets a pixel: a 1080 x 200 overlap at factor 8 gives
        // 135 x 25, and a width of 1085 gives 136.
        final int bitmapWidth = (int) Math.ceil(width * 1.0f / mScaleFactor);
        final int bitmapHeight = (int) Math.ceil(height * 1.0f / mScaleFactor);

        if (bitmapWidth <= 0 || bitmapHeight <= 0) return null;

        // Offset of the blurred view's origin from the overlap: blurred top 0 and overlap top 1800
        // give dy = -1800, so drawing shifts up 1800 pixels to bring the overlap to the bitmap's
        // top.
        final int dx = mRectBlurred.left - mRectIntersect.left;
        final int dy = mRectBlurred.top - mRectIntersect.top;

        final float scale = 1.0f / mScaleFactor;
        DebugLog.debug(TAG, "width: " + width + ", height: " + height +
                ", dx: " + dx + ", dy: " + dy +
                ", ViewBlurredLocChange: " + viewBlurredLocChange +
                ", ViewBlurLocChange: " + viewBlurLocChange +
                ", bitmapWidth: " + bitmapWidth +
                ", bitmapHeight: " + bitmapHeight);

        /*
         * 当前ViewBlured view或者BlurView发生了位移,释放掉Canvas,重新定位需绘制的bitmap位置
         * */
        if (viewBlurLocChange || viewBlurredLocChange) recycleViewBlurBg();

        // Rendering the whole scroll content once lets scrolling reuse the same bitmap, since a
        // scroll changes only the crop offset.
        if (mIsScrollView) {
            boolean initAllocation = false;
            if (mScrollViewBitmap == null) {
                final int scrollViewBitmapHeight = (int) Math.ceil(mRectBlurred.height() * 1.0f / mScaleFactor);
                // A scroll range of 0 from getScrollRange ends here with no bitmap.
                if (scrollViewBitmapHeight == 0) return null;
                // As wide as the blurred view: the crop starts -dx / mScaleFactor in from its left edge.
                mScrollViewBitmap = Bitmap.createBitmap((int) Math.ceil(mRectBlurred.width() * 1.0f / mScaleFactor),
                        scrollViewBitmapHeight, Bitmap.Config.ARGB_4444);
                mScrollViewBitmap.eraseColor(mEraseColor);
                final Canvas canvas = new Canvas(mScrollViewBitmap);
                canvas.scale(scale, scale);
                mViewBlurred.draw(canvas);
                initAllocation = true;
            }

            // 计算当前被blurred ScrollView的滑动距离
            final int curScrollY = mViewBlurred.getScrollY();
            DebugLog.debug(TAG, "scrollY: " + curScrollY +
                    ", blurred view height: " + mRectBlurred.height());

            // 滑动距离是blurred viewtree的偏移量，滑动距离换算成在scrollViewBitmap上的偏移，需要除以scaleFactor
            // deltaY是blurred viewtree的偏移量，换算成在scrollViewBitmap上的偏移，需要除以scaleFactor
            final int startX = -dx / mScaleFactor;
            // Example at factor 8: scrollY 400 and dy -1800 give startY (400 + 1800) / 8 = 275; dx
            // 0 gives startX 0.
            final int startY = (curScrollY - dy) / mScaleFactor;
            // Unlike bitmapWidth, these round down, so 1085 / 8 gives 135, which keeps the crop
            // from reaching past the source bitmap.
            final int width1 = width / mScaleFactor;
            final int height1 = height / mScaleFactor;
            // Any crop that starts outside the source or has zero size yields null, which
            // updateBlurViewBackground reports as a failure.
            if (startX < 0 || startY < 0 || width1 <= 0 || height1 <= 0) {
                DebugLog.warn(TAG, "pivot or dimen out source bitmap");
                return null;
            }

            if (startX + width1 > mScrollViewBitmap.getWidth() ||
                    startY + height1 > mScrollViewBitmap.getHeight()) {
                DebugLog.warn(TAG, "need dst bitmap dimen over source bitmap");
                return null;
            }
            Bitmap tempBitmap = Bitmap.createBitmap(mScrollViewBitmap,
                    startX, startY, width1, height1);
            // A mutable copy of the first crop becomes the working bitmap; later crops are copied
            // into it so the Allocation built from it keeps matching, and the temporary crop is recycled.
            if (mViewBlurBitmap == null) {
                mViewBlurBitmap = tempBitmap.copy(tempBitmap.getConfig(), true);
                tempBitmap.recycle();
                if (mViewBlurBitmap == null) return null;
            } else if (!copyBitmapFromBuffer(mViewBlurBitmap, tempBitmap, true)) {
                return null;
            }
            // Allocations are rebuilt only when mScrollViewBitmap was just drawn, because both it
            // and mViewBlurBitmap are nulled together on reset; otherwise the existing Allocations
            // still match.
            if (initAllocation) {
                initAllocation(mViewBlurBitmap);
            }
        } else {
            // The canvas gets scale then translate, so dx and dy apply in full-size view pixels
            // before shrinking.
            if (mViewBlurBitmap == null) {
                mViewBlurBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_4444);
                mViewBlurCanvas = new Canvas(mViewBlurBitmap);
                mViewBlurCanvas.scale(scale, scale);
                mViewBlurCanvas.translate(dx, dy);
                initAllocation(mViewBlurBitmap);
            }
            // Non-scroll views are redrawn on every update, cleared to the erase colour first so
            // the previous frame does not show through.
            mViewBlurBitmap.eraseColor(mEraseColor);
            mViewBlurred.draw(mViewBlurCanvas);
        }
        return mViewBlurBitmap;
    }

    /**
     * Nulling the Allocations makes blur() skip until initAllocation runs again.
     */
    private void recycleAllocation() {
        if (mInput != null) {
            mInput.destroy();
            mInput = null;
        }
        if (mOutput != null) {
            mOutput.destroy();
            mOutput = null;
        }
        if (mOutBitmap != null) {
            if (!mOutBitmap.isRecycled()) mOutBitmap.recycle();
            mOutBitmap = null;
        }
    }

    /**
     * Nulling mViewBlurBg makes the next update install a fresh drawable for the new output
     * bitmap, and all source bitmaps are rebuilt at the current scale and offsets.
     */
    private void recycleViewBlurBg() {
        mViewBlurBg = null;
        if (mViewBlurBitmap != null) {
            if (!mViewBlurBitmap.isRecycled()) {
                mViewBlurBitmap.recycle();
                DebugLog.debug(TAG, "recycleViewBlurBg, ViewBlurBitmap");
            }
            mViewBlurBitmap = null;
        }
        if (mScrollViewBitmap != null) {
            if (!mScrollViewBitmap.isRecycled()) {
                mScrollViewBitmap.recycle();
                DebugLog.debug(TAG, "recycleViewBlurBg, ScrollViewBitmap");
            }
            mScrollViewBitmap = null;
        }
        recycleAllocation();
    }

    /**
     * Ignores null and the current view; clearing mRectBlur makes the next update see a position
     * change and rebuild the cache.
     */
    public void setBlurView(View viewBlur) {
        DebugLog.debug(TAG, "setBlurView, viewBlur: " + viewBlur);
        if (viewBlur == null || viewBlur == this.mViewBlur) return;
        this.mViewBlur = viewBlur;
        this.mRectBlur.setEmpty();
    }

    /**
     * Detaches from any previous blurred view and clears the cache before switching, which also
     * nulls the listener fields so fresh listeners are added for the new view.
     */
    public void setBlurredView(View viewBlurred) {
        if (viewBlurred == null) return;
        stopBlurred();
        this.mViewBlurred = viewBlurred;
        // Only these three container types take the scroll path in loadViewBlurBitmap.
        this.mIsScrollView = this.mViewBlurred instanceof NestedScrollView
                || this.mViewBlurred instanceof ScrollView
                || this.mViewBlurred instanceof OverBoundNestedScrollView;
        this.mIsClipToPadding = this.mViewBlurred instanceof ViewGroup && ((ViewGroup) this.mViewBlurred).getClipToPadding();
        DebugLog.debug(TAG, "setBlurredView, blurredView: " + viewBlurred +
                ", clipToPadding: " + mIsClipToPadding +
                ", paddingBottom: " + this.mViewBlurred.getPaddingBottom());
        if (mGlobalLayoutListener == null) {
            mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    DebugLog.debug(TAG, "viewTreeObserver, onGlobalLayout: " + mViewBlurred);
                    updateBlurViewBackground();
                }
            };
            this.mViewBlurred.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
            this.mViewBlurred.removeCallbacks(mRunnable);
            // Removing first keeps a single delayed cleanup pending.
            this.mViewBlurred.postDelayed(mRunnable, 2000L);
        }
        if (mScrollChangedListener == null) {
            this.mScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    updateBlurViewBackground();
                }
            };
            this.mViewBlurred.getViewTreeObserver().addOnScrollChangedListener(mScrollChangedListener);
        }
    }

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    // 背景底色的改变不影响blurView交集的判断
    public void setEraseColor(@ColorInt int eraseColor) {
        // Zero is ignored; a new colour shows on non-scroll views at the next update, and on
        // scroll views once the cached content bitmap is rebuilt.
        if (eraseColor != 0) {
            mEraseColor = eraseColor;
        }
    }

    public void setRadius(@IntRange(from = 1, to = 25) int radius) {
        // Out-of-range values are ignored and the previous radius kept.
        if (radius >= 1 && radius <= 25) {
            mRadius = radius;
        }
    }

    public void setScaleFactor(@IntRange(from = 1) int scaleFactor) {
        // Values below 1 are ignored. Cached bitmaps keep the factor they were made with until
        // recycleViewBlurBg runs after a position change or stopBlurred.
        if (scaleFactor >= 1) {
            mScaleFactor = scaleFactor;
        }
    }

    public void stopBlurred() {
        // Removal is keyed on the scroll listener alone because both listeners are set and cleared
        // together.
        if (mViewBlurred != null && mScrollChangedListener != null) {
            mViewBlurred.getViewTreeObserver().removeOnScrollChangedListener(mScrollChangedListener);
            mViewBlurred.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
            mViewBlurred.removeCallbacks(mRunnable);
            mGlobalLayoutListener = null;
            mScrollChangedListener = null;
        }
        // The background is cleared only if it is still the drawable installed here, leaving a
        // background set elsewhere alone.
        if (mViewBlur != null && mViewBlurBg != null && mViewBlur.getBackground() == mViewBlurBg) {
            mViewBlur.setBackground(null);
        }
        recycleViewBlurBg();
    }

    public interface Callback {

        /**
         * Called from updateBlurViewBackground with false when no source bitmap could be produced.
         */
        void onBlurResult(View view, boolean result);
    }
}
