/*
 * Shared reflection helpers that look up classes, declared fields and methods, build a UserHandle
 * from an int user id, and replace the list held in QueuedWork.sFinishers. Lookups log a warning
 * and return null instead of throwing, so callers test for null. The two static LazyValue holders
 * are chained: the field holder asks the class holder for QueuedWork first.
 */
package reflect;

import android.os.UserHandle;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedList;

import app.log.DebugLog;

public abstract class FrameworkInvoke {
    private final static LazyValue queuedWorkClassHolder = new LazyValue(() -> getQueuedWorkClass());
    private final static LazyValue sFinishersFieldHolder = new LazyValue(() -> getSFinishersField());

    public static Class findClass(String className) {
        Class ret = null;
        try {
            ret = Class.forName(className);
        } catch (Throwable t) {
            Log.w("FrameworkInvoke", "access class " + className + " failed! " + t.getMessage());
        }
        return ret;
    }

    public static Field findField(Class clazz, String fieldName) {
        Field ret = null;
        try {
            ret = clazz.getDeclaredField(fieldName);
        } catch (Throwable t) {
            Log.w("FrameworkInvoke", "get field " + fieldName + " of " + clazz + " failed! " + t.getMessage());
        }
        return ret;
    }

    /**
     * Walks from clazz up through each superclass, stopping before Object, and returns the first
     * declared match after making it accessible; e.g. given a subclass, a method declared only on
     * WallpaperManager is still found.
     */
    public static Method findMethod(Class clazz, String methodName, Class... parameterTypes) {
        Throwable t = null;
        Method ret = null;
        Class tmpClazz = clazz;
        while (tmpClazz != Object.class) {
            try {
                ret = tmpClazz.getDeclaredMethod(methodName, parameterTypes);
                ret.setAccessible(true);
                return ret;
            } catch (Throwable t1) {
                // Only the last failure is kept, for the warning logged after the search ends.
                t = t1;
            }
            try {
                tmpClazz = tmpClazz.getSuperclass();
            } catch (Throwable t1) {
                break;
            }
        }
        StringBuilder parameterStr = new StringBuilder();
        if (parameterTypes!=null){
            for (Class parameterType : parameterTypes) {
                parameterStr.append(parameterType.getSimpleName());
                parameterStr.append(",");
            }
        }
        Log.w("FrameworkInvoke", "access method " + methodName + " "+parameterStr.toString()+" of " + tmpClazz + " failed! " + t.getMessage());
        return null;
    }

    public static UserHandle createUserHandle(int userId) {
        UserHandle userHandle;
        try {
            Class userHandleClass = Class.forName("android.os.UserHandle");
            Constructor constructor = userHandleClass.getConstructor(int.class);
            userHandle = (UserHandle) constructor.newInstance(userId);
        } catch (Exception e) {
            // Any reflective failure falls back to the public UserHandle for uid 0.
            userHandle = UserHandle.getUserHandleForUid(0);
        }
        return userHandle;
    }

    private static Class getQueuedWorkClass() {
        return FrameworkInvoke.findClass("android.app.QueuedWork");
    }

    private static Field getSFinishersField() {
        // If QueuedWork is not found the class is null, findField catches the resulting exception
        // and returns null, and because LazyValue does not cache null, both lookups run again on
        // the next call.
        return FrameworkInvoke.findField((Class) queuedWorkClassHolder.get(), "sFinishers");
    }

    // Swaps QueuedWork.sFinishers for a list that always reports itself empty.
    public static void disableSFinishers(){
        try {
            Field field = (Field) sFinishersFieldHolder.get();
            if (field!=null){
                field.setAccessible(true);
                // For a static field the argument to get is ignored, so passing the Class object
                // still reads the static value; the same holds for the set call below.
                Object value = field.get(queuedWorkClassHolder.get());
                if (value instanceof LinkedList) {
                    LinkedList sFinishers = (LinkedList) value;
                    if (sFinishers!=null){
                        // The replacement starts empty and overrides poll and isEmpty, so code
                        // that drains the list sees no finishers; the previous entries stay only
                        // in the wrapped list.
                        field.set(sFinishers,new NoOpFinisherList(sFinishers));
                        DebugLog.info("FrameworkInvoke","reflectSFinishers success");
                    }
                }
            }

        } catch (Exception e) {
            DebugLog.info("FrameworkInvoke","reflectSFinishers fail e:"+e);
        }
    }

    private static final class NoOpFinisherList extends LinkedList {
        private final LinkedList delegate;

        public NoOpFinisherList(LinkedList delegate) {
            this.delegate = delegate;
        }

        @Override
        public Runnable poll() {
            return null;
        }

        @Override
        public boolean isEmpty() {
            return true;
        }
    }

}
