/*
 * Tests SearchTitleUtils.highlightKeyword, which returns the text with every occurrence of the
 * keyword, matched without regard to case, covered by a blue foreground span. When there is no
 * keyword it returns the very same text instance, and a null text gives null.
 */
package com.nortator.xst.itemview.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTitleUtilsTest {

    /**
     * The only highlight colour accepted; blueRanges fails on a span of any other colour.
     */
    private static final int BLUE = Color.parseColor("#1F8EFA");

    /** "start-end" of every blue span, in text order. */
    private static List<String> blueRanges(CharSequence text) {
        List<String> ranges = new ArrayList<>();
        if (!(text instanceof Spanned)) {
            return ranges;
        }
        Spanned spanned = (Spanned) text;
        ForegroundColorSpan[] spans = spanned.getSpans(0, spanned.length(), ForegroundColorSpan.class);
        // The order getSpans returns is not relied on, so the spans are sorted by start before
        // being compared with the expected lists.
        Arrays.sort(spans, (a, b) -> spanned.getSpanStart(a) - spanned.getSpanStart(b));
        for (ForegroundColorSpan span : spans) {
            assertEquals(BLUE, span.getForegroundColor());
            ranges.add(spanned.getSpanStart(span) + "-" + spanned.getSpanEnd(span));
        }
        return ranges;
    }

    @Test
    public void everyMatchIsColouredWhateverItsCase() {
        CharSequence result = SearchTitleUtils.highlightKeyword("Java课题与java竞赛", "JAVA");
        assertEquals("Java课题与java竞赛", result.toString());
        // JAVA matches Java at 0-4 and java at 7-11; each range ends exclusive.
        assertEquals(Arrays.asList("0-4", "7-11"), blueRanges(result));

        assertEquals(Arrays.asList("0-2"), blueRanges(SearchTitleUtils.highlightKeyword("课题", "课题")));
        // With no match, the result may be plain text or a Spanned without spans, and blueRanges
        // gives an empty list either way.
        assertEquals(new ArrayList<String>(), blueRanges(SearchTitleUtils.highlightKeyword("学术会议", "竞赛")));
    }

    @Test
    public void withoutKeywordTheTextComesBackUntouched() {
        String text = "全国大学生竞赛";
        // assertSame demands the same instance back for a null or empty keyword, not merely an
        // equal string.
        assertSame(text, SearchTitleUtils.highlightKeyword(text, null));
        assertSame(text, SearchTitleUtils.highlightKeyword(text, ""));
        assertEquals(null, SearchTitleUtils.highlightKeyword(null, "竞赛"));
    }
}
