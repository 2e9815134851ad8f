/*
 * Static helpers that keep SDK state as strings and ints in one private SharedPreferences file,
 * plus two queries to a content provider whose authority comes from a host package name. Some
 * methods take an explicit Context; most others use AppConfig.getContext() and return null, empty
 * or zero when there is none, and several also return null before AppConfig is initialized. Writes
 * use apply(), so the in-memory preferences change at once while the disk write is queued.
 * cleanStaleEncryption compares a stored version with AppConfig.encVersion and, when they differ,
 * wipes the cached JSON and the in-memory login state through clearPrefs.
 */
package com.garvevio.opensdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.garvevio.opensdk.util.AppConfig;
import com.garvevio.opensdk.util.Constants;
import com.garvevio.opensdk.util.Logger;

public class PrefsStore {
  /**
   * Every key in this class lives in this one preferences file.
   */
  private static final String PREFS_NAME = "BOSSGA_DATA";
  private static final String KEY_GARVEVIO_USER_ID = "garvevio_user_id";
  private static final String KEY_GARVEVIO_UUID = "garvevio_uuid";
  private static final String KEY_ANDROID_ID = "android_id";
  private static final String KEY_APP_ID = "app_id";
  private static final String KEY_USER_ID = "user_id";
  private static final String KEY_USER_ID_PARAMS = "garvevio_user_id_params";
  /**
   * The stored key text must stay exactly as written, or values already saved under it can no
   * longer be read.
   */
  private static final String KEY_GOOGLE_PUBLIC_KEY = "goole_public_key";
  private static final String KEY_ACCESS_TOKEN = "access_token";
  private static final String KEY_APP_JSON = "app_json";
  private static final String KEY_LOGIN_JSON = "login_json";
  private static final String KEY_ENC_VERSION = "enc_version";
  private static final String KEY_URL_INDEX = "url_index";
  private static final String KEY_URL_BAK = "url_bak";
  private static final String KEY_AD_ID = "ad_id";
  private static final String KEY_PACKAGE_ID = "package_id";
  private static final String KEY_OPEN_SDK_VERSION = "open_sdk_version";
  /**
   * Used as a prefix: the uid is appended, giving one entry per user.
   */
  private static final String KEY_BIND_EMAIL = "KEY_BIND_EMAIL";
  /**
   * Process-wide cache filled by queryUuidFromProvider; clearPrefs does not reset it.
   */
  private static String cachedUuid;

  /**
   * Only static members, so no instances are made.
   */
  private PrefsStore() {
  }

  /**
   * Only the two JSON keys are removed from disk; the stored user id, access token and other keys
   * stay, while AppConfig's in-memory copies are reset.
   */
  public static void clearPrefs(Context context) {
    removeKeys(context, new String[]{KEY_APP_JSON, KEY_LOGIN_JSON});
    AppConfig.getConfig().setAppInfo(null);
    AppConfig.getConfig().setLoginInfo(null);
    AppConfig.getConfig().setUserInfo(null);
    AppConfig.getConfig().setAccessToken("");
    AppConfig.getConfig().setUserId("");
  }

  /**
   * App id and public key are always written, and putString with null removes the key; user id and
   * token are written only when non-null, so an AppInfo without them keeps the earlier stored
   * values.
   */
  public static void saveAppInfo(Context context, AppInfo appInfo) {
    if (context == null || appInfo == null) return;
    SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME,
        Activity.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putString(KEY_APP_ID, appInfo.getAppId());

    if (appInfo.getUserId() != null) {
      editor.putString(KEY_USER_ID, appInfo.getUserId());
    }
    editor.putString(KEY_GOOGLE_PUBLIC_KEY, appInfo.getGooglePublicKey());
    if (appInfo.getAccessToken() != null) {
      editor.putString(KEY_ACCESS_TOKEN, appInfo.getAccessToken());
    }
    editor.apply();
  }

  public static void saveAppJson(Context context, String appJson) {
    if (context == null || appJson == null) return;
    SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME,
        Activity.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putString(KEY_APP_JSON, appJson);
    editor.apply();
  }

  public static void saveLoginJson(Context context, String loginJson) {
    if (context == null || loginJson == null) return;
    SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME,
        Activity.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putString(KEY_LOGIN_JSON, loginJson);
    editor.apply();
  }

  public static void saveUserId(Context context, String userID) {
    if (context == null || userID == null) return;
    SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME,
        Activity.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putString(KEY_USER_ID, userID);
    editor.apply();
  }

  /**
   * Uses AppConfig's context rather than a parameter, so it does nothing before initialization.
   */
  public static void saveGarveVioUserId(String garvevioUserID) {
    if (garvevioUserID == null || !AppConfig.isInitialized()) return;
    Context context = AppConfig.getContext();
    if (context == null) return;
    SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME,
        Activity.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putString(KEY_GARVEVIO_USER_ID, garvevioUserID);
    editor.apply();
  }

  private static Uri buildProviderUri() {
    // The provider authority is the host package plus ".provider".
    return Uri.parse("content://" + Constants.HOST_PACKAGE + ".provider/qoosdk");
  }

  /**
   * Sends the caller's package name and the SDK version as query parameters and reads the user id
   * from the last row; returns null when there is no provider, no row, or any exception, including
   * a null context.
   */
  public static String queryGarveVioUserIdFromProvider() {
    Logger.debug("isInitialized " + AppConfig.isInitialized());
    String qooUserId = null;
    Cursor cursor = null;
    try {
      Context context = AppConfig.getContext();
      cursor = context.getContentResolver()
          .query(buildProviderUri()
                  .buildUpon()
                  .appendQueryParameter(KEY_PACKAGE_ID, context.getPackageName())
                  .appendQueryParameter(KEY_OPEN_SDK_VERSION, "2.2.0")
                  .build(),
              null, null, null, null);
      Logger.debug(" cursor = " + cursor);
      // When the provider returns several rows, the last one wins.
      if (cursor != null && cursor.moveToLast()) {
        qooUserId = cursor.getString(cursor.getColumnIndex(KEY_GARVEVIO_USER_ID));
        Logger.debug("garvevio_user_id = " + qooUserId);
      }
      Logger.debug("garvevio_user_id = " + qooUserId);
    } catch (Exception e) {
      e.printStackTrace();
      Logger.debug("garvevio_user_id error: " + e.getMessage());
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return qooUserId;
  }
  /**
   * Only a non-empty result is cached; a null or empty value makes the next call query the
   * provider again, and failures are swallowed without logging.
   */
  public static String queryUuidFromProvider() {
    if (TextUtils.isEmpty(cachedUuid)) {
      Cursor cursor = null;
      try {
        Context context = AppConfig.getContext();
        cursor = context
            .getContentResolver()
            .query(buildProviderUri()
                    .buildUpon()
                    .appendQueryParameter(KEY_PACKAGE_ID, context.getPackageName())
                    .appendQueryParameter(KEY_OPEN_SDK_VERSION, "2.2.0")
                    .build(),
                null, null, null, null);
        if (cursor != null && cursor.moveToLast()) {
          cachedUuid = cursor.getString(cursor.getColumnIndex(KEY_GARVEVIO_UUID));
        }
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
    }
    return cachedUuid;
  }
  /**
   * Returns null before initialization or without a context, and "" when initialized but nothing
   * was saved; mode 0 is MODE_PRIVATE.
   */
  public static String getUserId() {
    if (!AppConfig.isInitialized()) {
      return null;
    } else {
      Context context = AppConfig.getContext();
      return context != null ? context.getSharedPreferences(PREFS_NAME, 0)
          .getString(KEY_USER_ID, "") : null;
    }
  }

  public static void saveGarveVioUserIdParams(Context context, String qooUserIdParams) {
    if (context == null || qooUserIdParams == null) return;
    SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME,
        Activity.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putString(KEY_USER_ID_PARAMS, qooUserIdParams);
    editor.apply();
  }

  /**
   * Unlike getGarveVioUserId this has no initialization check; newlines are stripped, so "ab\ncd"
   * becomes "abcd", and it returns "" when there is no context.
   */
  public static String getGarveVioUserIdParams() {
    String garveVioUserIdParams;
    Context context = AppConfig.getContext();
    if (context != null) {

      garveVioUserIdParams = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE)
          .getString(KEY_USER_ID_PARAMS, "").replace("\n", "");
      Logger.debug("qooUserIdParams getGarveVioUserIdParams: " + garveVioUserIdParams + "--------length = " + garveVioUserIdParams.length());
    } else {
      garveVioUserIdParams = "";
    }
    return garveVioUserIdParams;
  }

  public static String getGarveVioUserId() {
    if (!AppConfig.isInitialized()) {
      return null;
    } else {
      Context context = AppConfig.getContext();
      return context != null ? context.getSharedPreferences(PREFS_NAME,
          Activity.MODE_PRIVATE).getString(KEY_GARVEVIO_USER_ID, "") : null;
    }
  }

  public static void saveAndroidId(String androidId) {
    if (androidId == null || !AppConfig.isInitialized()) return;
    Context context = AppConfig.getContext();
    if (context == null) return;
    SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME,
        Activity.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putString(KEY_ANDROID_ID, androidId);
    editor.apply();
  }

  public static String getAndroidId() {
    if (!AppConfig.isInitialized()) {
      return null;
    } else {
      Context context = AppConfig.getContext();
      return context != null ? context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE).
          getString(KEY_ANDROID_ID, "") : null;
    }
  }

  /**
   * Defaults to null when no token is stored, unlike the "" default of the id getters.
   */
  public static String getAccessToken() {
    if (!AppConfig.isInitialized()) {
      return null;
    } else {
      Context context = AppConfig.getContext();
      return context != null ?
          context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE)
              .getString(KEY_ACCESS_TOKEN, null) : null;
    }
  }

  /**
   * Never returns null; fields stay null when the context or the keys are missing, and the stored
   * access token is not loaded into the result.
   */
  public static AppInfo loadAppInfo() {
    AppInfo appInfo = new AppInfo();
    Context context = AppConfig.getContext();
    if (context != null) {
      SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
      appInfo.setAppId(sp.getString(KEY_APP_ID, null));
      appInfo.setUserId(sp.getString(KEY_USER_ID, null));
      appInfo.setGooglePublicKey(sp.getString(KEY_GOOGLE_PUBLIC_KEY, null));
    }
    return appInfo;
  }

  public static String getAppJson() {
    Context context = AppConfig.getContext();
    return context != null ? context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE)
        .getString(KEY_APP_JSON, null) : null;
  }

  public static String getLoginJson() {
    Context context = AppConfig.getContext();
    return context != null ? context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE)
        .getString(KEY_LOGIN_JSON, null) : null;
  }

  /**
   * Example: with nothing stored (read as 0) and encVersion 3, prefs are cleared and 3 is written,
   * so the next call returns early; when encVersion is null the early return never fires, so every
   * call clears and writes 0.
   */
  public static void cleanStaleEncryption(Context context) {
    if (context == null) return;
    SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME,
        Activity.MODE_PRIVATE);
    int storedVersion = preferences.getInt(KEY_ENC_VERSION, 0);
    Integer currentVersion = AppConfig.encVersion;
    if (currentVersion != null && storedVersion == currentVersion) {
      Logger.debug("no f encS");
      return;
    }

    Logger.debug("clean pref encS: "+storedVersion+ ", cur = "+AppConfig.encVersion);
    clearPrefs(context);

    // write new version.
    SharedPreferences.Editor editor = preferences.edit();
    editor.putInt(KEY_ENC_VERSION, (AppConfig.encVersion != null ? AppConfig.encVersion : 0));
    editor.apply();
  }

  /**
   * All removals go through one editor and one apply; context must be non-null because it is used
   * without a check.
   */
  public static void removeKeys(Context context, String keys[]) {
    SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    for (String key : keys) {
      editor.remove(key);
    }
    editor.apply();
  }

  /**
   * Returns 0 both when no context is available and when no index has been saved.
   */
  public static int getUrlIndex() {
    Context context = AppConfig.getContext();
    return context != null
        ? context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE).getInt(KEY_URL_INDEX, 0)
        : 0;
  }

  /**
   * Any exception while saving is swallowed, so a failed save leaves the previous index.
   */
  public static void saveUrlIndex(int urlIndex) {
    try {
      Context context = AppConfig.getContext();
      if (context == null) return;
      SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
      SharedPreferences.Editor editor = preferences.edit();
      editor.putInt(KEY_URL_INDEX, urlIndex);
      editor.apply();
    } catch (Exception e) {
    }
  }

  /**
   * Passing null removes the stored backup URL; exceptions are swallowed.
   */
  public static void saveUrlBak(String urlBak) {
    try {
      Context context = AppConfig.getContext();
      if (context == null) return;
      SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
      SharedPreferences.Editor editor = preferences.edit();
      editor.putString(KEY_URL_BAK, urlBak);
      editor.apply();
    } catch (Exception e) {
    }
  }

  public static String getUrlBak() {
    Context context = AppConfig.getContext();
    return context != null
        ? context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE).getString(KEY_URL_BAK, "")
        :"";
  }

  /**
   * Returns "" when nothing is saved but null when there is no context.
   */
  public static String getAdId() {
    Context context = AppConfig.getContext();
    return context != null
        ? context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE).getString(KEY_AD_ID, "")
        :null;
  }

  public static void saveAdId(Context context, String adId) {
    if (context == null || adId == null) return;
    SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME,
        Activity.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putString(KEY_AD_ID, adId);
    editor.apply();
  }
  /**
   * For uid "42" the key is KEY_BIND_EMAIL42; a null uid concatenates to "null". Unsaved or
   * context-less lookups give 0.
   */
  public static int getBindEmailState(String uid) {
    Context context = AppConfig.getContext();
    return context != null
        ? context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE).getInt(KEY_BIND_EMAIL+uid,0):0;
  }

  /**
   * Writes under the same per-uid key that getBindEmailState reads; does nothing without a
   * context.
   */
  public static void saveBindEmail(String uid,int state) {
    Context context = AppConfig.getContext();
    if (context == null) return;
    SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putInt(KEY_BIND_EMAIL + uid, state);
    editor.apply();
  }
}
