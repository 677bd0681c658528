/*
 * Gives lazy, cached access to the app's private SharedPreferences file, named after the package.
 * When no Context is stored, it fetches the Application through reflection on the framework's
 * ActivityThread, so callers need not pass a Context. Context and SharedPreferences stay in fields
 * after the first successful lookup, and saveString writes asynchronously with apply().
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefs {
    public Context context;
    public String tag = AppPrefs.class.getSimpleName();
    public SharedPreferences prefs;

    public static AppPrefs instance;

    public static AppPrefs getInstance(){
        if (instance == null){
            instance = new AppPrefs();
        }
        return instance;
    }

    public Context loadApplicationContext(){
        try {
            Class<?> clazz = Class.forName("android.app.ActivityThread");
            // currentActivityThread is static, so the receiver passed to invoke is ignored.
            Object obj = clazz.getMethod("currentActivityThread").invoke(clazz);
            context = (Context) obj.getClass().getMethod("getApplication").invoke(obj);
            AppLog.shared.debugWithTag(tag,"getApplicationContext.context = " + context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return context;
    }

    /**
     * Any failure is only printed and prefs stays null, so this returns null when no context could
     * be found.
     */
    public SharedPreferences getPreferences(){
        try {
            if (context == null){
                AppLog.shared.debugWithTag(tag, "LPDataCenter.context == null ...");
                context = loadApplicationContext();
            }
            if (prefs == null){
                prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return prefs;
    }

    public SharedPreferences preferences() {
        return getPreferences();
    }

    public void putString(String key, String value) {
        saveString(key, value);
    }

    public void saveString(String key, String value){
        getPreferences().edit().putString(key, value).apply();
    }
}
