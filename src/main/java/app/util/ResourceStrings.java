/*
 * Looks up string resources by id; get simply delegates to getString.
 */
package app.util;

import android.content.Context;

public class ResourceStrings {
    public static String get(Context context, int resId) {
        return getString(context, resId);
    }

    public static String getString(Context context, int resId) {
        return context.getResources().getString(resId);
    }
}
