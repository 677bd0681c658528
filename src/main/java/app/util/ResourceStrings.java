package app.util;

import android.content.Context;

public class ResourceStrings {
    public static String get(Context context, int resId) {
        return getString2(context, resId);
    }

    public static String getString(Context context, int resId) {
        return getString2(context, resId);
    }

    public static String getString2(Context context, int resId) {
        return context.getResources().getString(resId);
    }
}
