// Stand-in for ShapeBlurView (net.center.blurview, published on JitPack only, not on Maven
// Central), with the members this tree calls under the names it calls them: l() builds the
// settings, h() sets the shape mode, i() the blur radius, j() one corner's radius, t() applies them.
package net.center.blurview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Shows a blurred copy of what lies behind it, cut to a rectangle with rounded corners, under an
 * overlay colour. Static blur takes the copy once (again on a size change); dynamic blur takes it
 * before every frame.
 */
public class ShapeBlurView extends View {
    public static final int MODE_RECTANGLE = 0;
    public static final int CORNER_TOP_LEFT = 0;
    public static final int CORNER_TOP_RIGHT = 1;
    public static final int CORNER_BOTTOM_RIGHT = 2;
    public static final int CORNER_BOTTOM_LEFT = 3;
    private static final int DOWN_SAMPLE = 4;

    /** The settings of a blur view. */
    public static class Builder {
        private int mMode = MODE_RECTANGLE;
        private float mBlurRadius = 10f;
        private final float[] mCornerRadii = new float[4];

        /** The shape mode; only the rectangle is drawn. */
        public Builder h(int mode) {
            mMode = mode;
            return this;
        }

        /** The blur radius, 0 to 25. */
        public Builder i(float radius) {
            mBlurRadius = Math.max(0f, Math.min(25f, radius));
            return this;
        }

        /** The radius of one corner, CORNER_TOP_LEFT to CORNER_BOTTOM_LEFT. */
        public Builder j(int corner, float radius) {
            if (corner >= 0 && corner < 4) {
                mCornerRadii[corner] = radius;
            }
            return this;
        }
    }

    public static Builder l(Context context) {
        return new Builder();
    }

    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint mOverlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mClip = new Path();
    private final Rect mSrc = new Rect();
    private final RectF mDst = new RectF();
    private Builder mBuilder = new Builder();
    private boolean mDynamic = true;
    private boolean mCapturing;
    private boolean mStale = true;
    private Bitmap mBlurred;

    private final ViewTreeObserver.OnPreDrawListener mPreDraw = () -> {
        if ((mDynamic || mStale) && isShown() && getWidth() > 0 && getHeight() > 0) {
            capture();
        }
        return true;
    };

    public ShapeBlurView(Context context) {
        this(context, null);
    }

    public ShapeBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mOverlayPaint.setColor(Color.TRANSPARENT);
    }

    /** Applies the settings and takes a fresh copy. */
    public void t(Builder builder) {
        mBuilder = builder != null ? builder : new Builder();
        mStale = true;
        invalidate();
    }

    public void setDynamicBlur(boolean dynamic) {
        mDynamic = dynamic;
        mStale = true;
        invalidate();
    }

    public void setRibbonOverlayColor(int color) {
        mOverlayPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnPreDrawListener(mPreDraw);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(mPreDraw);
        if (mBlurred != null) {
            mBlurred.recycle();
            mBlurred = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mStale = true;
    }

    /** Draws the window's views, this one left out, into a small bitmap under this view and blurs it. */
    private void capture() {
        View root = getRootView();
        int w = Math.max(1, getWidth() / DOWN_SAMPLE);
        int h = Math.max(1, getHeight() / DOWN_SAMPLE);
        if (mBlurred == null || mBlurred.getWidth() != w || mBlurred.getHeight() != h) {
            if (mBlurred != null) {
                mBlurred.recycle();
            }
            mBlurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        int[] loc = new int[2];
        int[] rootLoc = new int[2];
        getLocationInWindow(loc);
        root.getLocationInWindow(rootLoc);
        mBlurred.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(mBlurred);
        canvas.scale(1f / DOWN_SAMPLE, 1f / DOWN_SAMPLE);
        canvas.translate(rootLoc[0] - loc[0], rootLoc[1] - loc[1]);
        mCapturing = true;
        try {
            root.draw(canvas);
        } finally {
            mCapturing = false;
        }
        boxBlur(mBlurred, Math.max(1, Math.round(mBuilder.mBlurRadius / DOWN_SAMPLE)));
        mStale = false;
    }

    @Override
    public void draw(Canvas canvas) {
        // skipped while this view takes its own copy of the window
        if (mCapturing) {
            return;
        }
        super.draw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float[] r = mBuilder.mCornerRadii;
        mDst.set(0, 0, getWidth(), getHeight());
        mClip.reset();
        mClip.addRoundRect(mDst, new float[]{r[0], r[0], r[1], r[1], r[2], r[2], r[3], r[3]}, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mClip);
        if (mBlurred != null && !mBlurred.isRecycled()) {
            mSrc.set(0, 0, mBlurred.getWidth(), mBlurred.getHeight());
            canvas.drawBitmap(mBlurred, mSrc, mDst, mBitmapPaint);
        }
        canvas.drawRect(mDst, mOverlayPaint);
        canvas.restore();
    }

    /** Two passes of a box blur of the given radius, across then down. */
    private static void boxBlur(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] out = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        blurLine(pixels, out, w, h, radius, true);
        blurLine(out, pixels, w, h, radius, false);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    private static void blurLine(int[] in, int[] out, int w, int h, int radius, boolean across) {
        int lines = across ? h : w;
        int length = across ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int c = in[across ? line * w + k : k * w + line];
                    a += c >>> 24;
                    r += (c >> 16) & 0xFF;
                    g += (c >> 8) & 0xFF;
                    b += c & 0xFF;
                    n++;
                }
                out[across ? line * w + i : i * w + line] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }
}
