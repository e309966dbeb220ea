package com.player.util;

import java.text.ParseException;
import java.util.regex.Pattern;

/**
 * Number parsing for the calibration strings.
 */
public class PLMath {
    // Plain decimal numbers only: no hex, no NaN or Infinity, no type suffix.
    private static final Pattern DECIMAL = Pattern.compile("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");

    private static String check(String s) throws ParseException {
        if (s == null) {
            throw new ParseException("null number", 0);
        }
        String t = s.trim();
        if (!DECIMAL.matcher(t).matches()) {
            throw new ParseException("not a decimal number: \"" + s + "\"", 0);
        }
        return t;
    }

    /**
     * A fractional value is truncated toward zero, so "512.0" gives 512.
     */
    public static int string2Int(String s) throws ParseException {
        return (int) Double.parseDouble(check(s));
    }

    public static float string2Float(String s) throws ParseException {
        return Float.parseFloat(check(s));
    }
}
