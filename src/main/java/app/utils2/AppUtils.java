/*
 * Holds the process-wide application Context and a few static flags; init must run before
 * getAppContext, which throws NullPointerException until a Context has been stored.
 */
package app.utils2;

import android.content.Context;

import device.DeviceIdProvider;

public abstract class AppUtils {

  private static Context appContext;
  private static boolean initStarted;
  private static boolean debug;
  private static boolean logEnabled;

  public static Context getAppContext() {
    if (appContext==null){
      throw new NullPointerException("u should init first");
    }
    return appContext;
  }

  public static void init(Context appContext) {
    // Once init has succeeded, later calls return here, so the first Context passed wins.
    if (isInit()){
      return;
    }
    // appContext is stored before the setup call so that it can reach it through
    // getAppContext().
    initStarted = true;
    // Only the application Context is kept, not the Context the caller passed, which may be an
    // Activity.
    AppUtils.appContext = appContext.getApplicationContext();
    DeviceIdProvider.init();
  }

  public static boolean isInit(){
    return initStarted && (appContext != null);
  }

  public static boolean isDebug(){
    return debug;
  }

  public static void setLogEnabled(boolean logEnabled) {
    AppUtils.logEnabled = logEnabled;
  }


}
