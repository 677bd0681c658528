/*
 * Wraps android.util.Log behind a shared tagged logger whose level field gates output using Log's
 * priority numbers (3 debug, 4 info, 6 error). The constructor sets level to 6, so by default only
 * error() writes anything, and the other methods reach Log.d or Log.i only after level is lowered.
 */
package app.util;

import android.text.TextUtils;
import android.util.Log;

public class AppLog {

    public static AppLog shared = new AppLog("H5Game");
    public static AppLog instance = shared;

    public String tag;
    public int level = 2;

    public AppLog(String tag) {
        if (TextUtils.isEmpty(tag)) {
            throw new IllegalArgumentException("Tag cannot be null");
        } else {
            // Caps the tag at 23 characters, the length older Android releases accept for log
            // tags.
            this.tag = 23 < tag.length() ? tag.substring(0, 23) : tag;
            this.level = 6;
        }
    }

    public void debug(String msg) {
        if (this.level <= 3) {
            Log.d(tag, msg == null ? "null" : msg);
        }
    }

    public void debugWithTag(String tag, String msg) {
        if (this.level <= 3) {
            Log.d(this.tag + ":" + tag, msg == null ? "null" : msg);
        }
    }

    public void debug(String tag, String msg) {
        debugWithTag(tag, msg);
    }

    public void logWithTag(String tag, String msg) {
        debugWithTag(tag, msg);
    }

    public void log(String msg) {
        debug(msg);
    }

    public void info(String msg) {
        if (this.level <= 4) {
            Log.i(tag, msg == null ? "null" : msg);
        }
    }

    public void error(String tag, String msg) {
        if (this.level <= 6) {
            Log.e(this.tag + ":" + tag, msg == null ? "null" : msg);
        }
    }
}
