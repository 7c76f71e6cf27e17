/*
 * Builds styled CharSequences by wrapping text in a SpannableString and attaching spans. Each
 * static helper styles one range or the whole text, and returns "" for null or empty input. The
 * builders collect text piece by piece and record the start and end offsets of each piece that
 * carries a value. build then turns each recorded value into a span through the subclass's
 * createSpan.
 */
package com.nortator.baselib.utils;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.UnderlineSpan;

import java.util.ArrayList;
import java.util.List;

import static android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
import static android.text.Spanned.SPAN_EXCLUSIVE_INCLUSIVE;
import static android.text.Spanned.SPAN_INCLUSIVE_EXCLUSIVE;

/**
 * 文本样式工具类
 */
public class TextStyleUtils {

    /**
     * start and end are character offsets, with end exclusive. setSpan rejects ranges outside the
     * text or ranges whose end comes before the start.
     */
    public static CharSequence strikethroughRange(final CharSequence sequence, int start, int end) {
        if (TextUtils.isEmpty(sequence)) return "";
        SpannableString s = new SpannableString(sequence);
        s.setSpan(new StrikethroughSpan(), start, end, SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    public static CharSequence foregroundColorRange(final CharSequence sequence, int color, int start, int end) {
        if (TextUtils.isEmpty(sequence)) return "";
        SpannableString s = new SpannableString(sequence);
        s.setSpan(new ForegroundColorSpan(color), start, end, SPAN_EXCLUSIVE_INCLUSIVE);
        return s;
    }

    public static CharSequence strikethrough(final CharSequence sequence) {
        if (TextUtils.isEmpty(sequence)) return "";
        SpannableString s = new SpannableString(sequence);
        s.setSpan(new StrikethroughSpan(), 0, sequence.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    public static CharSequence underlineRange(final CharSequence sequence, int start, int end) {
        if (TextUtils.isEmpty(sequence)) return "";
        SpannableString s = new SpannableString(sequence);
        s.setSpan(new UnderlineSpan(), start, end, SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    public static CharSequence underline(final CharSequence sequence) {
        if (TextUtils.isEmpty(sequence)) return "";
        SpannableString s = new SpannableString(sequence);
        s.setSpan(new UnderlineSpan(), 0, sequence.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    /**
     *
     * @param sequence 文本
     * @param absoluteSize 从第二个
     */
    public static CharSequence absoluteSize(final CharSequence sequence, int absoluteSize) {
        if (TextUtils.isEmpty(sequence)) return "";
        SpannableString s = new SpannableString(sequence);
        // The span always starts at index 2 and ends before absoluteSize+1, at 20 dip. For
        // example, absoluteSize 5 enlarges characters 2 to 5, and the text must be at least 6
        // characters long.
        s.setSpan(new AbsoluteSizeSpan(20,true),2,absoluteSize+1,SPAN_INCLUSIVE_EXCLUSIVE);
        return s;
    }

    public static CharSequence highlight(String str,int start,int length){
        if(TextUtils.isEmpty(str)) return "";
        SpannableString s = new SpannableString(str);
        // Colors length characters from start red. For example, start 3 and length 4 cover indices
        // 3 to 6.
        s.setSpan(new ForegroundColorSpan(Color.RED),start,start+length,SPAN_INCLUSIVE_EXCLUSIVE);
        return s;
    }

    /**
     * Subclasses choose the span type, and T is the per-piece value handed to createSpan.
     */
    public static abstract class AbstractBuilder<T> {
        private List<SpanEntry<T>> spans;
        private StringBuilder text;

        public AbstractBuilder() {
            spans = new ArrayList<>();
            text = new StringBuilder();
        }

        public AbstractBuilder<T> append(final CharSequence sequence, T value) {
            if (!TextUtils.isEmpty(sequence)) {
                SpanEntry<T> spanEntry = new SpanEntry<>();
                // Offsets are taken before the text is appended, so start is the current text
                // length. For example, after "Hi ", a valued append of "Bob" records 3 to 6.
                spanEntry.start = text.length();
                spanEntry.end = spanEntry.start + sequence.length();
                spanEntry.value = value;
                spans.add(spanEntry);
                text.append(sequence);
            }
            return this;
        }

        /**
         * Adds text with no span, but still shifts the offsets of later valued pieces.
         */
        public AbstractBuilder<T> append(final CharSequence sequence) {
            if (!TextUtils.isEmpty(sequence)) {
                text.append(sequence);
            }
            return this;
        }

        /**
         * Spans are created anew on every call, so build can run several times without sharing
         * span objects.
         */
        public CharSequence build() {
            if (TextUtils.isEmpty(text)) {
                return "";
            }
            SpannableString spannableString = new SpannableString(text);
            for (SpanEntry<T> spanEntry : spans) {
                Object span = createSpan(spanEntry.value);
                spannableString.setSpan(span, spanEntry.start, spanEntry.end, SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return spannableString;
        }

        abstract Object createSpan(T t);
    }

    public static class BackgroundBuilder extends AbstractBuilder<Integer> {
        @Override
        Object createSpan(Integer integer) {
            // The value is used as the background color int.
            return new BackgroundColorSpan(integer);
        }
    }

    public static class ColorBuilder extends AbstractBuilder<Integer> {
        @Override
        protected Object createSpan(Integer integer) {
            return new ForegroundColorSpan(integer);
        }
    }

    public static class SizeBuilder extends AbstractBuilder<Integer> {
        @Override
        protected Object createSpan(Integer integer) {
            // The value is a size in dip, because the second argument marks it as
            // device-independent.
            return new AbsoluteSizeSpan(integer, true);
        }
    }

    private static class SpanEntry<T> {
        /**
         * Offsets in the built text; end is exclusive.
         */
        int start;
        int end;
        T value;
    }

}
