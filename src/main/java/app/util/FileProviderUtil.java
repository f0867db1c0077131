/*
 * Wraps FileProvider to turn app files into content URIs for other apps and to grant those apps
 * read access.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import app.log.DebugLog;

import java.io.File;

public abstract class FileProviderUtil {

    public static Uri getUriForFile(Context context, File file) {
        Uri uri = null;
        // A null or missing file, or a path outside the provider's configured roots (FileProvider
        // throws), yields null rather than an exception.
        if (file != null && file.exists()) {
            try {
                // The authority string must match the provider declared in the manifest, otherwise
                // FileProvider throws and null is returned.
                uri = FileProvider.getUriForFile(context, "com.transsion.magazineservice.fileprovider", file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            DebugLog.error("FPUtil", "file is not exists");
        }
        return uri;
    }

    public static String getUriString(Context context, String path) {
        Uri u = getUriForFile(context, new File(path));
        if (u == null) {
            return null;
        } else {
            return u.toString();
        }
    }

    /**
     * Grants read-only access to one package for this URI; write access is not given.
     */
    public static void grantUriPermission(Context context, Uri uri, String resolvePackageName) {
        context.grantUriPermission(resolvePackageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

}
