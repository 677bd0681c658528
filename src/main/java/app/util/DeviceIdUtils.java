/*
 * Reads a SIM slot's IMEI by looking up TelephonyManager.getImei(int) through reflection; any
 * exception, such as a missing method or a denied permission, yields an empty string.
 */
package app.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public class DeviceIdUtils {

    public static String getImei(Context context, int slotId) {
        String imei = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Method getImeiMethod = tm.getClass()
                    .getMethod("getImei", int.class);
            imei = (String) getImeiMethod.invoke(tm, slotId);
            return imei;
        } catch (Exception e) {
            return "";
        }
    }
}
