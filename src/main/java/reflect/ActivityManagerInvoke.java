/*
 * Reads the current user id from ActivityManager.getCurrentUser through reflection, resolving the
 * Method on first use and keeping it in a static LazyValue.
 */
package reflect;

import app.log.DebugLog;

import java.lang.reflect.Method;

public abstract class ActivityManagerInvoke {
    private static LazyValue currentUserMethod;

    public static int getCurrentUser(){
        DebugLog.info("ActivityManagerInvoke","getCurrentUser");
        // 0 is returned whenever the class or method cannot be found, the call throws, or it
        // returns null.
        int ret = 0;
        try {
            if (currentUserMethod == null) {
                Class activityManagerClass = Class.forName("android.app.ActivityManager");
                currentUserMethod = new LazyValue(() -> findGetCurrentUser(activityManagerClass));
            }
            Method method = (Method) currentUserMethod.get();
            if (method!=null){
                // A null receiver is passed, so this works only if the resolved method is static;
                // otherwise the exception is caught and 0 returned.
                Object result = method.invoke(null, (Object[]) null);
                if (result != null) {
                    ret = (Integer) result;
                }
            }
        } catch (Throwable t) {
            DebugLog.info("ActivityManagerInvoke","getCurrentUser fail e:"+t);
        }
        return ret;
    }

    private static Method findGetCurrentUser(Class activityManagerClass) {
        return FrameworkInvoke.findMethod(activityManagerClass, "getCurrentUser");
    }


}
