/*
 * Keeps calibration strings in a private SharedPreferences file, keyed by the caller's key. A
 * string is accepted only if splitting it on underscores gives exactly ten fields, and reads
 * delete entries that fail this. init must run before addCalibration or getCircleStructCache,
 * because both use the preferences it sets.
 */
package com.player.calibration;

import android.content.Context;
import android.content.SharedPreferences;

class CalibrationCache {

    private static SharedPreferences sp;

    private static boolean isInited = false;

    public static synchronized void init(Context context) {
        if (!isInited) {
            sp = context.getSharedPreferences("calibration_cache", Context.MODE_PRIVATE);
            isInited = true;
        }
    }

    private static boolean checkCalibration(String calibration) {
        if (calibration != null) {
            // String.split drops trailing empty fields, so "a_b__" counts as two; a written
            // calibration such as "5_958_2016_1008_4032_2016_236.0_0.0_0.0_0.0" gives ten.
            String[] array = calibration.split("_");
            if (array != null && array.length == 10) {
                return true;
            }
        }
        return false;
    }

    public static boolean addCalibration(String key, String calibration) {
        if (key != null && calibration != null && checkCalibration(calibration)) {
            synchronized (CalibrationCache.class) {
                sp.edit().putString(key, calibration).commit();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Entries that fail the check are deleted and, like a missing entry, give null.
     */
    public static String getCircleStructCache(String key) {
        String calibration = sp.getString(key, null);
        if (calibration == null || !checkCalibration(calibration)) {
            sp.edit().remove(key).commit();
            calibration = null;
        }
        return calibration;
    }
}
