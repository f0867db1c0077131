/*
 * Builds one carousel wallpaper entry from a response stored on disk and caches it for the main
 * thread. initCarouselWpAsync hands initCarouselWp to c_2.c; that work runs canShow, parses the
 * stored JSON into CarouselResInfo and builds a CarouselWp, then stores the result, or null, in
 * sCarouselWp. getInfo never blocks: it returns the cached instance, the finished future's value,
 * or null, so a call made before the work completes sees null.
 */
package com.transsion.magazineservice.work.carouselinfo;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.AnyThread;
import androidx.annotation.MainThread;

import c3.a_2;

import com.google.gson.Gson;
import com.transsion.lockscreen.common.bean.MgzWallpaper;
import com.transsion.magazineservice.wallpaper.c_2;

import h1.i_2;

import java.util.concurrent.CompletableFuture;

public class CarouselWp extends MgzWallpaper {

    public static final int PV_INTERVAL_DAY = 7;

    private static final String TAG = "CarouselWp";
    /**
     * Volatile because the completion callback writes it on c_2.c while getInfo reads it on the
     * main thread.
     */
    private static volatile CarouselWp sCarouselWp;
    public static volatile CompletableFuture<CarouselWp> sCompletableFuture;

    public static String WP_ID = "carousel";

    /**
     * Each instance starts with WP_ID as its id, which getId returns.
     */
    public String id = WP_ID;

    public String content1;

    public String content2;

    public String content3;

    public String picture;

    public String buttonText;

    public String title;

    public String country;

    public String lang;

    public int intervalDay;

    /**
     * Copies the payload fields one by one, so info.data must be non-null or this throws
     * NullPointerException. wallpaperPath uses the same a_2.e path whose existence canShow checks.
     */
    private CarouselWp(Context context, CarouselResInfo info) {
        CarouselResInfo.Info data = info.data;
        this.title = data.title;
        this.content1 = data.content1;
        this.content2 = data.content2;
        this.content3 = data.content3;
        this.picture = data.picture;
        this.buttonText = data.buttonText;
        this.country = data.country;
        this.lang = data.lang;
        this.intervalDay = data.intervalDay;
        this.wallpaperPath = a_2.e(context).getAbsolutePath();
    }

    @Override
    public String getId() {
        return id;
    }

    @AnyThread
    private static boolean canShow() {
        // All three checks must hold: the open_guide_in_use lookup must yield 1, and both the
        // a_2.c and a_2.e paths must exist.
        boolean openGuide = d1.a_2.b(app.utils2.AppUtils.getAppContext())
                .d("open_guide_in_use", 0) ==1;
        boolean jsonExists = a_2.c(app.utils2.AppUtils.getAppContext()).exists();
        boolean imgExists = a_2.e(app.utils2.AppUtils.getAppContext()).exists();
        boolean res = openGuide && jsonExists && imgExists  ;
        app.log.DebugLog.info(TAG, "canShow:" + res);
        return res;
    }

    @MainThread
    public static CarouselWp getInfo() {
        CarouselWp carouselWp;
        if (sCarouselWp != null) {
            carouselWp = sCarouselWp;
        }else if (sCompletableFuture != null) {
            try {
                // getNow(null) returns null while the work is still running. If the future
                // completed exceptionally, getNow throws; the catch turns that into null.
                carouselWp = sCompletableFuture.getNow(null);
            }catch (Exception e){
                Log.e(TAG, "");
                carouselWp = null;
            }
        } else {
            carouselWp = null;
        }

        app.log.DebugLog.info(TAG, "getInfo:" + carouselWp);

        return carouselWp;
    }


    private static void initCarouselWp() {
        sCompletableFuture = CompletableFuture
                .supplyAsync(() -> {
                    app.log.DebugLog.info(TAG, "initCarouselWp");
                    // gatekeeper
                    if (!canShow()) {
                        return null;
                    }
                    //json
                    String read_json = i_2.f(
                            a_2.c(app.utils2.AppUtils.getAppContext()));
                    if (TextUtils.isEmpty(read_json)) {
                        return null;
                    }
                    // The result is not checked with isValid before the constructor reads
                    // info.data.
                    CarouselResInfo info = new Gson().fromJson(read_json, CarouselResInfo.class);
                    return new CarouselWp(app.utils2.AppUtils.getAppContext(), info);

                }, c_2.c)
                .whenCompleteAsync((carouselWp, throwable) -> {
                    // Runs after success and after failure alike; when the supplier threw,
                    // carouselWp is null, so a failed load clears any earlier cached instance.
                    sCarouselWp = carouselWp;
                    app.log.DebugLog.info(TAG, "initCarouselWp complete");
                }, c_2.c);
    }

    @AnyThread
    public static void initCarouselWpAsync() {
        // Even creating the future is deferred to c_2.c, so sCompletableFuture may still be null
        // right after this returns, and getInfo then yields null.
        c_2.c.execute(CarouselWp::initCarouselWp);
    }

    @Override
    public String toString() {
        // Lists the id and text fields; title, intervalDay and wallpaperPath are left out.
        return "CarouselWp{" +
                "id='" + id + '\'' +
                ", content1='" + content1 + '\'' +
                ", content2='" + content2 + '\'' +
                ", content3='" + content3 + '\'' +
                ", picture='" + picture + '\'' +
                ", buttonText='" + buttonText + '\'' +
                ", country='" + country + '\'' +
                ", lang='" + lang + '\'' +
                '}';
    }
}
