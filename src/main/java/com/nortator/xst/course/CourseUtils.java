/*
 * Formats a numeric string to two decimals after adding 0.001, e.g. "3.5" becomes "3.50";
 * unparsable input, null included, is returned as given.
 */
package com.nortator.xst.course;

import java.text.DecimalFormat;

public class CourseUtils {
    public static String formatDecimal(String score) {
        try {
            float scoreValue = Float.parseFloat(score);
            DecimalFormat formatPattern = new DecimalFormat("#.00");
            return formatPattern.format(scoreValue + 0.001f);
        } catch (Exception e) {
            return score;
        }
    }
}
