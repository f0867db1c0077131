/*
 * Supplies the animated Path for one shape and caches it between changes. The path animation is
 * registered with the layer. setContents links earlier trim paths of simultaneous type and hands
 * earlier shape modifiers to the animation. A change in the animation or in a linked trim calls
 * invalidatePath, which clears the cache flag and redraws, so getPath rebuilds the path only after
 * a change.
 */
package animation.render;

import android.graphics.Path;

import com.airbnb.lottie.LottieDrawable;

import content.ShapePathData;
import content.TrimPathData;
import layer.AnimationHost;
import app.shape.BaseKeyframeAnimation;
import app.shape.PathKeyframeAnimation;

import java.util.ArrayList;
import java.util.List;

/**
 * 路径解析器
 */
public class PathContent implements PathProvider, BaseKeyframeAnimation.AnimationListener {
    private final LottieDrawable drawable;
    private final String name;
    private final PathKeyframeAnimation pathAnimation;
    private final boolean hidden;
    private final Path path = new Path();
    // 处于 Simultaneously 合并情况的裁剪路径, 会被应用到路径上
    private final TrimPathMerger trimMerger = new TrimPathMerger();

    /**
     * Starts false, so the first getPath call always builds the path.
     */
    private boolean isPathValid;

    public PathContent(LottieDrawable drawable, AnimationHost baseLayer, ShapePathData shapePath) {
        this.name = shapePath.getName();
        this.hidden = shapePath.isHidden();
        this.drawable = drawable;
        this.pathAnimation = shapePath.getShapePath().createAnimation();
        baseLayer.addAnimation(pathAnimation);
        pathAnimation.addUpdateListener(this);
    }

    @Override
    public void onValueChanged() {
        invalidatePath();
    }

    @Override
    public void setContents(List contentsBefore, List contentsAfter) {
        // 遍历前面的内容, 收集裁剪路径和路径修饰内容
        List<ShapeContent> pathGroups = null;
        // Only contents before this one are scanned; contentsAfter is ignored.
        for (int i = 0; i < contentsBefore.size(); i++) {
            Content content = (Content) contentsBefore.get(i);
            if (content instanceof TrimPathContent
                    && ((TrimPathContent) content).getType() == TrimPathData.TrimPathType.SIMULTANEOUSLY) {
                // 添加 SIMULTANEOUSLY 的 Trim 内容
                trimMerger.addTrimPath((TrimPathContent) content);
                // 裁剪路径变化时通知本路径
                ((TrimPathContent) content).addListener(this);
            } else if (content instanceof ShapeContent) {
                // 收集路径修饰内容
                if (pathGroups == null) {
                    pathGroups = new ArrayList<>();
                }
                pathGroups.add((ShapeContent) content);
            }
        }
        // 把前面修饰路径组放入进来
        pathAnimation.setShapeModifiers(pathGroups);
    }

    private void invalidatePath() {
        isPathValid = false;
        drawable.invalidateSelf();
    }

    @Override
    public Path getPath() {
        if (isPathValid) {
            return path;
        }
        // The reset comes first so that a hidden shape or a missing value leaves an empty path.
        path.reset();
        if (hidden) {
            isPathValid = true;
            return path;
        }
        Path animatedPath = (Path) pathAnimation.getValue();
        if (animatedPath == null) {
            // The cache flag is not set here, so the next call tries again.
            return path;
        }
        path.set(animatedPath);
        // The even-odd fill is set before the trims are applied.
        path.setFillType(Path.FillType.EVEN_ODD);
        trimMerger.apply(path);
        isPathValid = true;

        return path;
    }
}
