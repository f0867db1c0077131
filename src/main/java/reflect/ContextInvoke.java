/*
 * Calls two per-user Context methods through reflection: creating another package's Context for a
 * given user and starting an activity as a given user. Each public method converts the int user id
 * into a UserHandle and resolves its Method on first use, keeping it in a static LazyValue. It
 * then invokes that Method on the supplied Context. Failures are logged and swallowed.
 */
package reflect;

import android.content.Context;
import android.content.Intent;
import android.os.UserHandle;

import app.log.DebugLog;

import java.lang.reflect.Method;

public abstract class ContextInvoke {
    private static LazyValue startActivityAsUserMethod;
    private static LazyValue createPackageContextAsUserMethod;


    public static Context createPackageContextAsUser(Context context, String packageName, int flags, int userId) {
        Context ret = null;
        // If the UserHandle constructor cannot be reached, createUserHandle falls back to the
        // handle for uid 0, and the call proceeds for that user instead.
        UserHandle userHandle = FrameworkInvoke.createUserHandle(userId);
        DebugLog.info("ContextInvoke","createPackageContextAsUser:"+packageName+" "+userHandle+" userId:"+userId);
        try {
            if (createPackageContextAsUserMethod == null) {
                Class contextClass = Class.forName("android.content.Context");
                createPackageContextAsUserMethod = new LazyValue(() -> findCreatePackageContextAsUser(contextClass));
            }
            // LazyValue retries the lookup on every get while it yields null, so a missing method
            // is searched for again on each call.
            Method method = (Method) createPackageContextAsUserMethod.get();
            if (method!=null){
                ret = (Context) method.invoke(context, packageName, flags, userHandle);
            }
        } catch (Throwable t) {
            DebugLog.info("ContextInvoke","createPackageContextAsUser fail e:"+t);
        }
        // null means the method was not found or the call threw; callers must check for it.
        return ret;
    }

    private static Method findCreatePackageContextAsUser(Class contextClass) {
        return FrameworkInvoke.findMethod(contextClass,"createPackageContextAsUser",String.class,int.class, UserHandle.class);
    }

    private static Method findStartActivityAsUser(Class contextClass) {
        return FrameworkInvoke.findMethod(contextClass,"startActivityAsUser", Intent.class,UserHandle.class);
    }

    public static void startActivityAsUser(Context context, Intent intent, int userId) {
        UserHandle userHandle = FrameworkInvoke.createUserHandle(userId);
        DebugLog.info("ContextInvoke","startActivityAsUser "+userHandle+" userId:"+userId);
        try {
            if (startActivityAsUserMethod == null) {
                Class contextClass = Class.forName("android.content.Context");
                startActivityAsUserMethod = new LazyValue(() -> findStartActivityAsUser(contextClass));
            }
            Method method = (Method) startActivityAsUserMethod.get();
            if (method!=null){
                method.invoke(context, intent,userHandle);
            }
        } catch (Throwable t) {
            DebugLog.info("ContextInvoke","startActivityAsUser fail e:"+t);
        }

    }

}
