/*
 * Decodes a bitmap from a content URI, an in-app path, an asset path or a plain file path, and
 * falls back to the path from BuiltInWpsParser.getDefaultWpPath() when a content or asset read
 * throws or a plain file is missing. Decoded bitmaps are kept in one static LruCache keyed by
 * path, shared by every caller. init() must run before getInstance(), which otherwise throws.
 * loadImageAsync and loadImageSync both call onStart, check the cache and decode on a miss. The
 * async one decodes on AsyncTask's thread pool through DecodeTask; the sync one decodes on the
 * calling thread.
 */
package app.aod;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.util.LruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import app.builtin.wps.BuiltInWpsParser;
import app.log.DebugLog;
import app.magazine.BitmapUtil;
import app.utils2.AppUtils;

public class ImageLoader {
    private static volatile ImageLoader instance;
    private static boolean initialized;
    /**
     * Created by initCache() and null until then; keyed only by path, so an entry decoded at one
     * inSample is returned for any other.
     */
    private static LruCache cache;

    /**
     * The source is chosen by the first test that matches: content, in-app, asset, then plain
     * file. inSample 1 decodes at full size as ARGB_8888; any other value uses RGB_565, which has
     * half the bytes per pixel. Example: inSample 2 on a 2000x1000 image gives a 1000x500 RGB_565
     * bitmap, about 1 MB instead of 8 MB at full size.
     */
    public static Bitmap decodeBitmap(String uri, int inSample) {
        ParcelFileDescriptor fd =null;
        Bitmap bitmap = null;
        long t = SystemClock.elapsedRealtime();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSample;
        if (inSample == 1) {
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        } else {
            options.inPreferredConfig = Bitmap.Config.RGB_565;
        }

        //content uri
        if(BitmapUtil.isContentPath(uri)){
            try {
                Context context = AppUtils.getAppContext();
                // Opened read-only; if opening or decoding throws, the catch decodes the default
                // path as a plain file instead.
                fd = context.getContentResolver().openFileDescriptor(Uri.parse(uri), "r");
                bitmap = BitmapFactory.decodeFileDescriptor(
                        fd.getFileDescriptor(), null, options);
            } catch (Exception e) {
                e.printStackTrace();
                // uri is reassigned so the log line at the end reports the path that was actually
                // decoded.
                uri = BuiltInWpsParser.getDefaultWpPath();
                bitmap = BitmapFactory.decodeFile(uri, options);
            } finally {
                try {
                    if (fd != null)
                        fd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        //内置目录
        else if (BitmapUtil.isInAppPath(uri)) {
            Context context = AppUtils.getAppContext();
            bitmap = BitmapUtil.decodeBitmap(context, uri, options);
        }
        //asset目录文件
        else if (BitmapUtil.isAssetPath(uri)) {
            InputStream open = null;
            try {
                Context context = AppUtils.getAppContext();
                //asset文件路径
                open = context.getAssets().open(uri.substring(ContentResolver.SCHEME_FILE.length() + 3));
                bitmap = BitmapFactory.decodeStream(open, null, options);
            } catch (Exception e) {
                e.printStackTrace();
                uri = BuiltInWpsParser.getDefaultWpPath();
                bitmap = BitmapFactory.decodeFile(uri, options);
            } finally {
                try {
                    if (open != null)
                        open.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        //文件路径，不存在时使用默认路径
        else {
            File file = new File(uri);
            boolean exists = file.exists();
            // A missing file is replaced by the default path before decoding, so this branch does
            // not return a null bitmap just because the file is absent.
            if (!exists) {
                uri = BuiltInWpsParser.getDefaultWpPath();
            }
            Context context = AppUtils.getAppContext();
            bitmap = BitmapUtil.decodeBitmap(context, uri, options);
        }

        DebugLog.debug(
                "MagazineLoader", "decode[" + inSample + "][" +
                        (SystemClock.elapsedRealtime() - t) +
                        "ms][tid:" +
                        Thread.currentThread().getId()+
                        Thread.currentThread().getName() +
                        " of " +
                        Thread.activeCount() +
                        "] uri:" +
                        uri);
        return bitmap;
    }

    /**
     * Double-checked locking on the volatile field. The initialized check runs only while no
     * instance exists, so calling init() before the first getInstance() is the one ordering rule.
     */
    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    if (!initialized) {
                        throw new IllegalStateException("pls init LruCache.");
                    }
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    public static void init() {
        initCache();
    }

    private static void initCache() {
        initialized = true;
        // The default LruCache sizeOf counts each entry as 1, so this holds at most 10 bitmaps.
        // Calling init() again replaces the cache and drops what it held.
        cache = new LruCache(10);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void clearCache() {
        evictCache();
    }

    /**
     * Does nothing before init(), so it can be called at any time.
     */
    private static void evictCache(){
        if(cache != null){
            cache.evictAll();
        }
    }

    public Bitmap getFromMemory(String path){
        Bitmap bitmap = (Bitmap) cache.get(path);
        DebugLog.debug("MagazineLoader", "loadFromMem:"+bitmap +" path:" +path);
        return bitmap;
    }

    /**
     * Order: onStart runs on the caller's thread, then the cache lookup. A hit calls onResult
     * synchronously. A miss starts a DecodeTask whose result reaches loadListener.onResult on the
     * main thread. The wrapper's empty onStart keeps the caller's onStart from running a second
     * time in onPreExecute.
     */
    public void loadImageAsync(String path, int inSample, LoadListener loadListener){
        DebugLog.debug("MagazineLoader", "loadImageAsync:"+ path +" inSample:" +inSample);
        if(loadListener == null){
            throw new NullPointerException("loadListener is null.");
        }
        loadListener.onStart();
        Bitmap bitmap = getFromMemory(path);
        if (bitmap == null) {
            new DecodeTask(new LoadListener() {
                @Override
                public void onStart() {
                }

                public void complete(Bitmap bitmap) {
                    DebugLog.debug("MagazineLoader", "loadImageAsync - complete:"+ path +" inSample:" +inSample);
                    if(bitmap != null){
                        // A bitmap decoded with inSample 2 is delivered but not cached, so later
                        // requests for that path miss the cache and decode again.
                        if(inSample != 2){
                            cache.put(path, bitmap);
                        }
                    }
                    loadListener.onResult(bitmap);
                }

                @Override
                public void onResult(Object body) {
                    complete((Bitmap) body);
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{path, String.valueOf(inSample)});
        }else{
            loadListener.onResult(bitmap);
        }
    }
   // 在调用线程同步加载
    public void loadImageSync(String path, int inSample, LoadListener loadListener){
        DebugLog.debug("MagazineLoader", "loadImageSync:"+ path +" inSample:" +inSample);
        if(loadListener == null){
            throw new NullPointerException("loadListener is null.");
        }
        loadListener.onStart();
        Bitmap bitmap = getFromMemory(path);
        if (bitmap == null) {
            bitmap = decodeBitmap(path, inSample);
            if(bitmap != null){
                if(inSample != 2){
                    cache.put(path, bitmap);
                }
            }
        }
        DebugLog.debug("MagazineLoader", "loadImageSync - complete:"+ path +" inSample:" +inSample);
        loadListener.onResult(bitmap);
    }

    public interface LoadListener<T> {
        void onStart();
        void onResult(T obj);
    }


    /**
     * Expects exactly two String params: the path and inSample written as a decimal string.
     */
    public static class DecodeTask extends AsyncTask {
        private LoadListener listener;

        DecodeTask(ImageLoader.LoadListener listener) {
            this.listener = listener;
        }

        protected Bitmap decode(String... params) {
            String path = params[0];
            // A non-numeric second param throws NumberFormatException on the worker thread.
            int inSample = Integer.parseInt(params[1]);
            return ImageLoader.decodeBitmap(path, inSample);
        }

        protected void deliverResult(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (this.listener != null) {
                this.listener.onResult(bitmap);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast works because executeOnExecutor receives the String[] itself as its varargs
            // array.
            return this.decode((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the main thread and hands the bitmap, possibly null, to the listener.
            this.deliverResult((Bitmap)result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (this.listener != null) {
                this.listener.onStart();
            }
        }
    }
}
