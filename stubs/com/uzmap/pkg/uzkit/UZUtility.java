package com.uzmap.pkg.uzkit;

/**
 * Stand-in for the APICloud helper: CSS pixel values such as "300" or "300px".
 */
public class UZUtility {
    public static int parseCssPixel(String value) {
        if (value == null) {
            return 0;
        }
        String v = value.trim();
        if (v.endsWith("px")) {
            v = v.substring(0, v.length() - 2).trim();
        }
        try {
            return (int) Float.parseFloat(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
