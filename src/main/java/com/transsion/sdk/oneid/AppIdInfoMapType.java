/*
 * Captures ConcurrentHashMap<Integer, AppIdInfo> as a Gson TypeToken, so JSON deserializes into
 * that typed map.
 */
package com.transsion.sdk.oneid;

import com.google.gson.reflect.TypeToken;
import com.transsion.sdk.oneid.data.AppIdInfo;

import java.util.concurrent.ConcurrentHashMap;

class AppIdInfoMapType extends TypeToken<ConcurrentHashMap<Integer, AppIdInfo>> {
}
