/*
 * Picks the full-screen builder on API 31 (Android S) and newer, and the common bottom dialog
 * builder on older releases, logging the choice under the class name tag.
 */
package app.dialog2;

import android.content.Context;
import android.os.Build;
import android.util.Log;

public abstract class CompatibleDialogUtil {

    public static DialogBuilder createBuilder(Context context) {
        DialogBuilder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Log.d("CompatibleDialogUtil", "FullScreenDialog");
            builder = new FullScreenDialog.FullScreenBuilder(context);
        } else {
            Log.d("CompatibleDialogUtil", "CommonDialog");
            builder = new CommonDialog.CommonDialogBuilder(context);
        }
        return builder;
    }
}
