/*
 * Colors each case-insensitive occurrence of a keyword inside a text with one highlight color and
 * returns the styled text for list rows.
 */
package com.nortator.xst.itemview.search;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.nortator.baselib.utils.TextStyleUtils;

public class SearchTitleUtils {

    public static CharSequence highlightKeyword(String text, String keyword) {
        // Null or empty text or keyword returns the text as is, which may itself be null.
        if (TextUtils.isEmpty(keyword) || TextUtils.isEmpty(text)) {
            return text;
        }

        // An exact, case-sensitive match colors the whole text through the color builder instead
        // of scanning.
        if (TextUtils.equals(text, keyword)) {
            TextStyleUtils.ColorBuilder colorBuilder = new TextStyleUtils.ColorBuilder();
            colorBuilder.append(text, Color.parseColor("#1F8EFA"));
            return colorBuilder.build();
        } else {
            String sText = text.toLowerCase();
            String sKeyword = keyword.toLowerCase();
            int index = -1;
            SpannableString spannable = new SpannableString(text);
            // Each search starts one character after the previous match start, so overlapping
            // matches are found: text "aaa" with keyword "aa" matches at 0 and 1, giving spans 0-2
            // and 1-3.
            while ((index = sText.indexOf(sKeyword, index + 1)) >= 0) {
                spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#1F8EFA")), index, index + keyword.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            return spannable;
        }
    }
}
