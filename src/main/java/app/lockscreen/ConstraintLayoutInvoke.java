/*
 * Sets the bottomToBottom field of a layout-params object to 0 through reflection, and returns
 * false only when the lookup or the write throws. The Field is resolved once, from the class of
 * the first object passed in, and reused for every later call, so later objects are expected to
 * share that class.
 */
package app.lockscreen;

import app.log.DebugLog;

import reflect.FrameworkInvoke;
import reflect.LazyValue;

import java.lang.reflect.Field;

public abstract class ConstraintLayoutInvoke {
    // Resolved once, from the class of the first layout params passed in
    private static LazyValue cachedBottomField;

    private static Field findBottomToBottomField(Object lp) {
        return FrameworkInvoke.findField(lp.getClass(), "bottomToBottom");
    }

    public static boolean updateBottomToBottom(Object lp) {
        DebugLog.info("ConstraintLayoutInvoke", "updateConstraintLayoutLp_bottomToBottom:" + lp);
        if (cachedBottomField == null) {
            cachedBottomField = new LazyValue(() -> findBottomToBottomField(lp));
        }
        try {
            Field field = (Field)cachedBottomField.get();
            // If the lookup found no such field, the write is skipped but the method still returns
            // true.
            if (field != null) {
                field.setAccessible(true);
                field.set(lp, 0);
            }
        } catch (Throwable e) {
            DebugLog.info("ConstraintLayoutInvoke", "updateConstraintLayoutLp_bottomToBottom fail e:" + e);
            return false;
        }

        return true;
    }
}
