/*
 * Copies object state to and from an Android Bundle by reflection. toBundle walks the public
 * fields of the object's class and keeps those annotated with BundleField. It stores each non-null
 * value under the field's name, using the first typed put method that matches. fromBundle creates
 * a new instance through the no-argument constructor and assigns each annotated field from the
 * bundle entry of the same name. Both directions key entries by field name, so renaming a field
 * makes existing bundles no longer fill it.
 */
package app.util3;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.PersistableBundle;
import android.util.Log;
import android.util.SparseArray;

import app.log.DebugLog;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

public abstract class BundleUtil {
    public static Bundle toBundle(Object object) {
        Bundle bundle = new Bundle();
        // getFields returns only public fields, inherited ones included, so annotated private or
        // protected fields are skipped.
        Field[] fields = object.getClass().getFields();
        for (Field field : fields) {
            try {
                String name = field.getName();
                // The annotation is seen here only if BundleField has runtime retention.
                boolean annotationPresent = field.getAnnotation(BundleField.class) != null;
                if (annotationPresent) {
                    Object value = field.get(object);
                    // Null values are left out, so fromBundle later leaves such fields at their
                    // constructor defaults.
                    if (value == null) {
                        continue;
                    }
                    // The first matching instanceof wins, e.g. a String is also a CharSequence and
                    // Serializable but is stored by putString.
                    if (value instanceof String) {
                        bundle.putString(name, (String) value);
                    } else if (value instanceof Integer) {
                        bundle.putInt(name, (int) value);
                    } else if (value instanceof Map) {
                        bundle.putSerializable(name, (Serializable) value);
                    } else if (value instanceof Bundle) {
                        bundle.putBundle(name, (Bundle) value);
                    } else if (value instanceof PersistableBundle) {
                        // The PersistableBundle is stored whole under name as a Parcelable.
                        bundle.putParcelable(name, (PersistableBundle) value);
                    } else if (value instanceof Parcelable) {
                        bundle.putParcelable(name, (Parcelable) value);
                    } else if (value instanceof Short) {
                        bundle.putShort(name, (Short) value);
                    } else if (value instanceof Long) {
                        bundle.putLong(name, (Long) value);
                    } else if (value instanceof Float) {
                        bundle.putFloat(name, (Float) value);
                    } else if (value instanceof Double) {
                        bundle.putDouble(name, (Double) value);
                    } else if (value instanceof Boolean) {
                        bundle.putBoolean(name, (Boolean) value);
                    } else if (value instanceof CharSequence) {
                        bundle.putCharSequence(name, (CharSequence) value);
                    } else if (value instanceof ArrayList) {
                        // Any ArrayList takes this branch whatever its element type, since
                        // generics are erased at runtime.
                        bundle.putStringArrayList(name, (ArrayList<String>) value);
                    } else if (value instanceof SparseArray) {
                        bundle.putSparseParcelableArray(name, (SparseArray<? extends Parcelable>) value);
                    } else if (value instanceof boolean[]) {
                        bundle.putBooleanArray(name, (boolean[]) value);
                    } else if (value instanceof byte[]) {
                        bundle.putByteArray(name, (byte[]) value);
                    } else if (value instanceof String[]) {
                        bundle.putStringArray(name, (String[]) value);
                    } else if (value instanceof CharSequence[]) {
                        bundle.putCharSequenceArray(name, (CharSequence[]) value);
                    } else if (value instanceof IBinder) {
                        bundle.putBinder(name, (IBinder) value);
                    } else if (value instanceof Parcelable[]) {
                        bundle.putParcelableArray(name, (Parcelable[]) value);
                    } else if (value instanceof int[]) {
                        bundle.putIntArray(name, (int[]) value);
                    } else if (value instanceof long[]) {
                        bundle.putLongArray(name, (long[]) value);
                    } else if (value instanceof Byte) {
                        bundle.putByte(name, (Byte) value);
                    } else if (value instanceof double[]) {
                        bundle.putDoubleArray(name, (double[]) value);
                    } else if (value instanceof Serializable) {
                        bundle.putSerializable(name, (Serializable) value);
                    } else {
                        // The value is only logged, and the key is absent from the result.
                        Log.e("BundleUtil", "NOT SUPPORT TYPE" + value);
                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return bundle;
    }

    public static <T> T fromBundle(Bundle bundle, Class<T> clz) {
        if (bundle == null || clz == null) {
            Log.e("BundleUtil", "fromBundle bundle or clazz is null.");
            return null;
        }
        // Makes custom Parcelable or Serializable values unparcel with the loader that loaded clz.
        bundle.setClassLoader(clz.getClassLoader());
        Field[] fields = clz.getFields();
        T res = null;
        try {
            // Needs an accessible no-argument constructor; otherwise the exception is printed and
            // null is returned below.
            res = clz.newInstance();
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        if (res == null) {
            return null;
        }
        for (Field field : fields) {
            try {
                String name = field.getName();
                boolean annotationPresent = field.getAnnotation(BundleField.class) != null;
                if (annotationPresent) {
                    // A missing key gives null, and the field keeps its constructor value.
                    Object value = bundle.get(name);
                    if (value != null) {
                        // Throws if the stored type cannot be assigned, e.g. a String into an int
                        // field; the catch below logs it.
                        field.set(res, value);
                    }
                }
            } catch (Exception e) {
                DebugLog.error("BundleUtil","fromBundle error:"+e);
            }
        }
        return res;
    }
}
