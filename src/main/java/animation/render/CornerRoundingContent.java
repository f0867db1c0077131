/*
 * Shape modifier that rounds the sharp corners of a bezier ShapePath by an animated radius. The
 * radius animation is registered with the layer, and each change invalidates the drawable.
 * roundCorners asks buildCachedPath for an output path whose size matches the result: two curves
 * for each sharp corner and one for any other vertex. It then walks the input vertices and writes
 * into that path, cutting each sharp corner back along its two edges and copying the other
 * vertices. floorMod makes neighbour indices wrap correctly for negative values. The returned path
 * is a reused cache that the next call overwrites.
 */
package animation.render;

import android.graphics.PointF;

import com.airbnb.lottie.LottieDrawable;

import content.RoundedCornersData;
import content.ShapePath;
import layer.AnimationHost;
import lottie.model.CubicBezier;
import app.shape.BaseKeyframeAnimation;

import java.util.ArrayList;
import java.util.List;

// 圆角修饰器
public class CornerRoundingContent implements ShapeContent, BaseKeyframeAnimation.AnimationListener {
    private final LottieDrawable drawable;
    private final String name;
    private final BaseKeyframeAnimation radius;
    /**
     * Reused across calls and reallocated only when the needed curve count changes.
     */
    private ShapePath cachedPath;

    public CornerRoundingContent(LottieDrawable drawable, AnimationHost baseLayer, RoundedCornersData roundedCorners) {
        this.drawable = drawable;
        this.name = roundedCorners.getName();
        this.radius = roundedCorners.getCornerRadius().createAnimation();
        baseLayer.addAnimation(radius);
        radius.addUpdateListener(this);
    }

    // 周期求模, 有负数取余的问题, 用负数取模来标准化
    private static int floorMod(int x, int y) {
        // Result lies in [0, y) for a positive y. Example: floorMod(-1, 4) gives floorDiv -1, then
        // -1 - (-4) = 3, the last index, where Java's % would give -1.
        return x - (floorDiv(x, y) * y);
    }

    // 如果 x 和 y 相同则是取余, 不同则是取模, 都正数则是一样的, 所以对负数需要处理
    private static int floorDiv(int x, int y) {
        // Division truncates toward zero. Example: for -7 / 2, r is -3; the signs differ and -3*2
        // != -7, so r becomes -4.
        int r = x / y;
        // if the signs are different and modulo not zero, round down
        if ((x ^ y) < 0 && (r * y != x)) {
            r--;
        }
        return r;
    }

    @Override
    public void setContents(List contentsBefore, List contentsAfter) {
    }

    @Override
    public void onValueChanged() {
        // Redraws so that the next roundCorners call reads the new radius.
        drawable.invalidateSelf();
    }

    // 对路径的尖角进行圆角处理
    @Override
    public ShapePath roundCorners(ShapePath originalPath) {
        List<CubicBezier> vertices = originalPath.getCurves();
        int vertexCount = vertices.size();
        // Short paths and a zero radius return the input unchanged, and the cache is not touched.
        if (vertexCount <= 2) {
            return originalPath;
        }
        float radius = (Float) this.radius.getValue();
        if (radius == 0.0f) {
            return originalPath;
        }
        // 缓存 ShapePath 以减少对象实例化
        ShapePath shapePath = buildCachedPath(originalPath);
        // The start point is copied first and is replaced below when vertex 0 is rounded.
        shapePath.setInitialPoint(originalPath.getInitialPoint().x, originalPath.getInitialPoint().y);
        List<CubicBezier> cachedVertices = shapePath.getCurves();
        boolean originalClosed = originalPath.isClosed();
        int newVertexIndex = 0;
        for (int i = 0; i < vertexCount; i++) {
            CubicBezier currentVertex = vertices.get(i);
            CubicBezier previousVertex = vertices.get(floorMod(i - 1, vertexCount));
            CubicBezier nextVertex = vertices.get(floorMod(i - 2, vertexCount));
            // On an open path, vertex 0 has no predecessor curve, so the path's initial point
            // stands in for both previous points.
            PointF previousControlPoint1 = (i == 0 && !originalClosed) ? originalPath.getInitialPoint() : previousVertex.getVertex();
            PointF previousControlPoint2 = (i == 0 && !originalClosed) ? previousControlPoint1 : previousVertex.getControlPoint2();
            PointF currentControlPoint1 = currentVertex.getControlPoint1();
            PointF currentVertexPoint = nextVertex.getVertex();
            PointF currentPoint = currentVertex.getVertex();
            // The end vertices of an open path are endpoints and are never rounded.
            boolean lastVisibleVertex = !originalPath.isClosed() && (i == 0 || i == vertices.size() - 1);
            // 控制点都与顶点重合时是尖角, 拆成两个顶点进行圆角处理
            if (previousControlPoint2.equals(previousControlPoint1) && currentControlPoint1.equals(previousControlPoint1) && !lastVisibleVertex) {
                float fromEdgeLength = (float) Math.hypot(
                        previousControlPoint1.x - currentVertexPoint.x,
                        previousControlPoint1.y - currentVertexPoint.y
                );
                float toEdgeLength = (float) Math.hypot(
                        currentPoint.x - previousControlPoint1.x,
                        currentPoint.y - previousControlPoint1.y
                );
                // Each ratio is capped at 0.5 so a cut never passes the middle of its edge, which
                // leaves room for the corner at the other end. Example: radius 10 on an edge of
                // 100 gives 0.1, a cut 10 units from the corner; on an edge of 15, 0.667 is capped
                // to 0.5, a cut at 7.5.
                float roundCorner1Ratio = Math.min(radius / fromEdgeLength, 0.5f);
                float roundCorner2Ratio = Math.min(radius / toEdgeLength, 0.5f);
                float roundCorner1x = previousControlPoint1.x + (currentVertexPoint.x - previousControlPoint1.x) * roundCorner1Ratio;
                float roundCorner1y = previousControlPoint1.y + (currentVertexPoint.y - previousControlPoint1.y) * roundCorner1Ratio;
                float roundCorner2x = previousControlPoint1.x + (currentPoint.x - previousControlPoint1.x) * roundCorner2Ratio;
                float roundCorner2y = previousControlPoint1.y + (currentPoint.y - previousControlPoint1.y) * roundCorner2Ratio;
                // Each control point sits 55.19% of the way from its cut point toward the original
                // corner, so the joining curve bends toward that corner.
                float roundCorner1CtrlX = roundCorner1x - ((roundCorner1x - previousControlPoint1.x) * 0.5519f);
                float roundCorner1CtrlY = roundCorner1y - ((roundCorner1y - previousControlPoint1.y) * 0.5519f);
                float roundCorner2CtrlX = roundCorner2x - ((roundCorner2x - previousControlPoint1.x) * 0.5519f);
                float roundCorner2CtrlY = roundCorner2y - ((roundCorner2y - previousControlPoint1.y) * 0.5519f);
                // The preceding output curve now ends at the first cut point. When newVertexIndex
                // is 0, floorMod wraps to the last output curve.
                CubicBezier previousPathVertex = cachedVertices.get(floorMod(newVertexIndex - 1, cachedVertices.size()));
                CubicBezier currentPathVertex = cachedVertices.get(newVertexIndex);
                previousPathVertex.setControlPoint2(roundCorner1x, roundCorner1y);
                previousPathVertex.setVertex(roundCorner1x, roundCorner1y);
                if (i == 0) {
                    shapePath.setInitialPoint(roundCorner1x, roundCorner1y);
                }
                currentPathVertex.setControlPoint1(roundCorner1CtrlX, roundCorner1CtrlY);
                // Index + 1 exists because buildCachedPath counted two slots for this corner, so
                // the conditions in both loops must stay identical.
                CubicBezier nextPathVertex = cachedVertices.get(newVertexIndex + 1);
                currentPathVertex.setControlPoint2(roundCorner2CtrlX, roundCorner2CtrlY);
                currentPathVertex.setVertex(roundCorner2x, roundCorner2y);
                // The following output curve leaves the second cut point with a control point
                // equal to it.
                nextPathVertex.setControlPoint1(roundCorner2x, roundCorner2y);
                newVertexIndex += 2;
            } else {
                // 不是尖角, 直接复制原顶点
                CubicBezier previousVertex1 = cachedVertices.get(floorMod(newVertexIndex - 1, cachedVertices.size()));
                CubicBezier currentVertex1 = cachedVertices.get(newVertexIndex);
                // The end of each output curve is written while the next input vertex is
                // processed. The last curve gets its end at i == 0 through the wrap.
                previousVertex1.setControlPoint2(previousVertex.getControlPoint2().x, previousVertex.getControlPoint2().y);
                previousVertex1.setVertex(previousVertex.getVertex().x, previousVertex.getVertex().y);
                currentVertex1.setControlPoint1(currentVertex.getControlPoint1().x, currentVertex.getControlPoint1().y);
                newVertexIndex++;
            }
        }
        return shapePath;
    }

    // 构造专门的 shapePath
    private ShapePath buildCachedPath(ShapePath sourcePath) {
        List<CubicBezier> vertices = sourcePath.getCurves();
        boolean closed = sourcePath.isClosed();
        // The count loop runs backward from the last index, and the order does not change the
        // total.
        int vertexCount = vertices.size() - 1;
        int newVertexCount = 0;
        for (int i = vertexCount; i >= 0; i--) {
            CubicBezier currentVertex = vertices.get(i);
            CubicBezier previousVertex = vertices.get(floorMod(i - 1, vertices.size()));
            PointF previousControlPoint1 = (i == 0 && !closed) ? sourcePath.getInitialPoint() : previousVertex.getVertex();
            PointF previousControlPoint2 = (i == 0 && !closed) ? previousControlPoint1 : previousVertex.getControlPoint2();
            PointF currentControlPoint1 = currentVertex.getControlPoint1();
            boolean lastVisibleVertex = !sourcePath.isClosed() && (i == 0 || i == vertices.size() - 1);
            if (previousControlPoint2.equals(previousControlPoint1) && currentControlPoint1.equals(previousControlPoint1) && !lastVisibleVertex) {
                newVertexCount += 2;
            } else {
                newVertexCount++;
            }
        }
        // Example: a closed square with four sharp corners needs 8 curves on every frame, so only
        // the first call allocates.
        if (this.cachedPath == null || this.cachedPath.getCurves().size() != newVertexCount) {
            List<CubicBezier> newVertices = new ArrayList<>(newVertexCount);
            for (int i = 0; i < newVertexCount; i++) {
                newVertices.add(new CubicBezier());
            }
            // The start point set here is overwritten by roundCorners, and the closed flag is set
            // just below on each call.
            this.cachedPath = new ShapePath(new PointF(0, 0), false, newVertices);
        }
        this.cachedPath.setClosed(closed);
        return this.cachedPath;
    }

    public BaseKeyframeAnimation getRadius() {
        return radius;
    }
}
