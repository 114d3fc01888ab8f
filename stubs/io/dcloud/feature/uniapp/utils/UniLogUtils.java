// Stand-in for the uni-app runtime's logger: writes to Android's log.
package io.dcloud.feature.uniapp.utils;

import android.util.Log;

public class UniLogUtils {
    public static void i(String msg) {
        Log.i("UniLogUtils", msg);
    }
}
