/*
 * Extracts the text to show for a wallpaper from its info string. Built-in local wallpapers take a
 * string resource. Other wallpapers parse the info as JSON keyed by language, falling back to
 * English. getDesc may build a "title##desc" string, and getDescriptionPart then keeps only the
 * part after the separator.
 */
package app.magazine;

import android.content.Context;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.Log;

import com.transsion.lockscreen.common.bean.MgzWallpaper;

import app.log.DebugLog;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MagazineDescUtil {
  public static final String tag = "MagazineDescUtil";

  public static String getDesc(Context context, int type, String wallpaperInfo) {
    if (wallpaperInfo == null) {
      return "";
    }
    // type 2：内置本地壁纸，直接取资源中的描述
    if (type == 2 && BitmapUtil.isInAppPath(wallpaperInfo) ) {
      DebugLog.debug(tag, "getDesc description WALLPAPER_TYPE_LOCAL:"+wallpaperInfo+ "  type = " + type );
      return context.getResources()
          .getString(MgzWallpaper.getBuiltinResId(wallpaperInfo));
    }
    Locale locale = LocaleList.getDefault().get(0);
    String language = locale.getLanguage();
    String country = locale.getCountry();
    // A device language of "fil" is looked up under the key "tl".
    if(language.equals("fil")){
      language = "tl";
    }
    DebugLog.debug(tag, "getDesc():" + language + " desc: " + wallpaperInfo);

    String desc = "";
    try {
      if (!wallpaperInfo.isEmpty()) {
        JSONObject jsonObject = new JSONObject(wallpaperInfo);
        // Type 1 expects per-language objects holding title and desc. Other types expect plain
        // strings keyed by "lang-COUNTRY", then "lang", then "en".
        if (type == 1) {
          String title = "";
          JSONObject data = jsonObject.optJSONObject(language);
          if (data != null) {
            title = data.optString("title");
            desc = data.optString("desc");
          }

          if (TextUtils.isEmpty(desc) && TextUtils.isEmpty(title)) {
            // getJSONObject throws when "en" is absent; the catch below then leaves desc empty.
            data = jsonObject.getJSONObject("en");
            title = data.optString("title");
            desc = data.optString("desc");
          }

          // For example, title "Sea" and desc "Waves" become "Sea##Waves", which
          // getDescriptionPart reduces to "Waves". A title alone passes through with no separator,
          // so it survives as the result.
          if(!TextUtils.isEmpty(desc) && !TextUtils.isEmpty(title)){
            desc = title + "##" + desc;
          } else {
            desc = title + desc;
          }

        } else {
          desc = jsonObject.optString(language + "-" + country);
          if (TextUtils.isEmpty(desc)) {
            desc = jsonObject.optString(language);
            if (TextUtils.isEmpty(desc)) {
              desc = jsonObject.optString("en");
            }
          }
        }
        DebugLog.debug(tag, "getDesc() description:" + desc);

      }
    } catch (JSONException e) {
      Log.d(tag, "JSONException this exception shouldn't happened,no en language");
    }

    return getDescriptionPart(desc);//@@ 返回描述信息
  }

  /**
   * Index 1 holds the text after "##". "a##b##c" yields "b", and "##b" yields "b". "a##" splits to
   * one element, so the whole input "a##" is returned. A null desc throws here; getDesc never
   * passes null.
   */
  public static String getDescriptionPart(String desc) {
    String[] titleAndDesc = new String[2];
    if (desc.contains("##")) {
      String[] tmp = desc.split("##");
      if (tmp == null || tmp.length < 2) {
        titleAndDesc[1] = desc;
      }else{
        titleAndDesc[0] = tmp[0];
        titleAndDesc[1] = tmp[1];
      }
    } else {
      titleAndDesc[1] = desc;
    }

    return !TextUtils.isEmpty(titleAndDesc[1])
        ? titleAndDesc[1] : "";
  }

}
