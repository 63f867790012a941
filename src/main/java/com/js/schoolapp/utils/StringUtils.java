package com.js.schoolapp.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtils {

    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    private static final String ID_CHECK_CHARS = "10X98765432";

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * The current time in the given SimpleDateFormat pattern, e.g. "yyyyMMdd" gives "20240131".
     */
    public static String getDateTime(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    /**
     * Keeps the first front and the last end characters and stars the rest, e.g.
     * ("13812345678", 3, 3) gives "138*****678". Too short a text comes back unchanged.
     */
    public static String getStarString(String s, int front, int end) {
        if (front + end >= s.length()) {
            return s;
        }
        StringBuilder builder = new StringBuilder(s.substring(0, front));
        for (int i = front; i < s.length() - end; i++) {
            builder.append('*');
        }
        return builder.append(s.substring(s.length() - end)).toString();
    }

    /**
     * 18-character Chinese ID number: 17 digits and a check character (ISO 7064 mod 11-2; "X" or
     * "x" stands for 10).
     */
    public static boolean checkCertificateNum(String id) {
        if (!id.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return ID_CHECK_CHARS.charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }
}
