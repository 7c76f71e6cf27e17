package com.nortator.procalendar.callback;

import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.nortator.procalendar.ProApplication;
import com.nortator.procalendar.customview.MarkDownBulletSpan;
import com.nortator.procalendar.util.FontCache;

import java.lang.ref.SoftReference;
import java.util.Stack;

import org.xml.sax.XMLReader;

/**
 * 自定义HTML标签展示(展示不支持的标签)
 */

public class HtmlTagHandler implements Html.TagHandler {
    /**
     * Text colour passed to every bullet span drawn for list items.
     */
    private static final int TEXT_COLOR = Color.parseColor("#333333");

    /**
     * One start offset is shared by all styled tags, so those tags must not nest; an inner opening
     * tag overwrites the outer start.
     */
    private int spanStart = 0;
    private int spanEnd = 0;
    private int bulletIndex = 0;
    /**
     * Output offsets where each list or list item opened, popped when it closes so nested items
     * get their own range.
     */
    private Stack<Integer> listStartStack;   // to record the beginning tag position of '<ol>' and '<ul>'
    /**
     * True for mineul and false for mineol; its size gives the nesting depth passed to the bullet
     * span.
     */
    private Stack<Boolean> orderedStack;
    private SoftReference<TextView> viewRef;

    public HtmlTagHandler(TextView view) {
        super();
        listStartStack = new Stack<>();
        orderedStack = new Stack<>();
        viewRef = new SoftReference<>(view);
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // Tag names are compared case-insensitively; tags not listed here are left to the default
        // HTML handling.
        if (tag.toLowerCase().equals("qh1")) {
            if (opening) {
                // opening tag --> get HTML tag's start position
                startQh1(tag, output, xmlReader);
            } else {
                // closing tag --> get HTML tag's end position, and add HTML style
                applyQh1(tag, output, xmlReader);
            }
        }else if(tag.toLowerCase().equals("qh2")){
            if (opening) {
                // opening tag --> get HTML tag's start position
                startQh2(tag, output, xmlReader);
            } else {
                // closing tag --> get HTML tag's end position, and add HTML style
                applyQh2(tag, output, xmlReader);
            }

        }else if(tag.toLowerCase().equals("qh3")) {
            if (opening) {
                // opening tag --> get HTML tag's start position
                startQh3(tag, output, xmlReader);
            } else {
                // closing tag --> get HTML tag's end position, and add HTML style
                applyQh3(tag, output, xmlReader);
            }
        }else if(tag.toLowerCase().equals("qh5")) {
            if (opening) {
                // opening tag --> get HTML tag's start position
                startQh5(tag, output, xmlReader);
            } else {
                // closing tag --> get HTML tag's end position, and add HTML style
                applyQh5(tag, output, xmlReader);
            }
        }else if(tag.toLowerCase().equals("h1text")){
            if (opening) {
                // opening tag --> get HTML tag's start position
                startH1Text(tag, output, xmlReader);
            } else {
                // closing tag --> get HTML tag's end position, and add HTML style
                applyH1Text(tag, output, xmlReader);
            }
        }else if(tag.toLowerCase().equals("h2text")){
            if (opening) {
                // opening tag --> get HTML tag's start position
                startH2Text(tag, output, xmlReader);
            } else {
                // closing tag --> get HTML tag's end position, and add HTML style
                applyH2Text(tag, output, xmlReader);
            }
        }else if(tag.toLowerCase().equals("zwtext")){
            if (opening) {
                // opening tag --> get HTML tag's start position
                startZwText(tag, output, xmlReader);
            } else {
                // closing tag --> get HTML tag's end position, and add HTML style
                applyZwText(tag, output, xmlReader);
            }
        }else if(tag.toLowerCase().equals("strong1")){
            if (opening) {
                // opening tag --> get HTML tag's start position
                recordStart(tag, output, xmlReader);
            } else {
                // closing tag --> get HTML tag's end position, and add HTML style
                applyStrong(tag, output, xmlReader);
            }
        } else if (tag.toLowerCase().equals("mineol") || tag.toLowerCase().equals("mineli") || tag.toLowerCase().equals("mineul")) {
            if (opening) {
                // opening tag --> get HTML tag's start position
                beginList(tag, output, xmlReader);
                // Pushed after beginList, so for mineol and mineul the start lies after the
                // newline that opens the list.
                listStartStack.push(output.length());
            } else {
                // closing tag --> get HTML tag's end position, and add HTML style
                endList(listStartStack.isEmpty() ? 0 : listStartStack.pop(), output.length(), tag.toLowerCase(), output, xmlReader);
            }
        }

    }

    /**
     * start to record some specified tag's start position
     */
    private void recordStart(String tag, Editable output, XMLReader xmlReader) {
        spanStart = output.length();
    }

    /**
     * apply bold style when '</strong1>' tag met
     */
    private void applyStrong(String tag, Editable output, XMLReader xmlReader) {
        spanEnd = output.length();
        // The typeface span is applied only when the font cache holds one; otherwise the text
        // keeps the default font.
        if(FontCache.getInstance(ProApplication.getContext()).getTypefaceHolder() != null) {
            output.setSpan(FontCache.getInstance(ProApplication.getContext()).getTypefaceHolder(), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * The start is taken before the newline, so the line break falls inside the hidden span.
     */
    private void startH1Text(String tag, Editable output, XMLReader xmlReader){
        spanStart = output.length();
        output.append("\n");
    }

    private void applyH1Text(String tag, Editable output, XMLReader xmlReader){
        spanEnd = output.length();
        // A 1dp transparent span makes the text effectively invisible while it still occupies the
        // text buffer.
        output.setSpan(new AbsoluteSizeSpan(1,true), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        output.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void startH2Text(String tag, Editable output, XMLReader xmlReader){
        spanStart = output.length();
        output.append("\n");
    }

    private void applyH2Text(String tag, Editable output, XMLReader xmlReader){
        spanEnd = output.length();
        output.setSpan(new AbsoluteSizeSpan(1,true), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        output.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void applyZwText(String tag, Editable output, XMLReader xmlReader){
        spanEnd = output.length();
        output.setSpan(new AbsoluteSizeSpan(1,true), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        output.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void startZwText(String tag, Editable output, XMLReader xmlReader){
        spanStart = output.length();
        output.append("\n");
    }

    private void applyQh5(String tag, Editable output, XMLReader xmlReader){
        spanEnd = output.length();
        output.setSpan(new AbsoluteSizeSpan(13,true), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        output.setSpan(new ForegroundColorSpan(Color.parseColor("#888888")), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void startQh5(String tag, Editable output, XMLReader xmlReader){
        spanStart = output.length();
        output.append("\n");
    }

    private void applyQh3(String tag, Editable output, XMLReader xmlReader){
        spanEnd = output.length();
        output.setSpan(new AbsoluteSizeSpan(16,true), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        output.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void startQh3(String tag, Editable output, XMLReader xmlReader){
        spanStart = output.length();
        output.append("\n");
    }

    private void startQh1(String tag, Editable output, XMLReader xmlReader){
        spanStart = output.length();
        // A leading newline is added only after more than 5 characters, so a heading at the very
        // top gets no blank line above it.
        if (spanStart > 5) {
            output.append("\n");
        }
    }

    private void applyQh1(String tag, Editable output, XMLReader xmlReader){
        spanEnd = output.length();
        output.setSpan(new AbsoluteSizeSpan(22,true), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        output.setSpan(new ForegroundColorSpan(Color.parseColor("#212121")), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if(FontCache.getInstance(ProApplication.getContext()).getTypefaceHolder() != null) {
            output.setSpan(FontCache.getInstance(ProApplication.getContext()).getTypefaceHolder(), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Appended after the spans are set, so the trailing newline falls outside the heading
        // style.
        output.append("\n");
    }

    private void startQh2(String tag, Editable output, XMLReader xmlReader){
        spanStart = output.length();
        if (spanStart > 5) {
            output.append("\n");
        }
    }

    private void applyQh2(String tag, Editable output, XMLReader xmlReader){
        spanEnd = output.length();
        output.setSpan(new AbsoluteSizeSpan(18,true), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        output.setSpan(new ForegroundColorSpan(Color.parseColor("#212121")), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if(FontCache.getInstance(ProApplication.getContext()).getTypefaceHolder() != null) {
            output.setSpan(FontCache.getInstance(ProApplication.getContext()).getTypefaceHolder(), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        output.append("\n");
    }

    /**
     * when '<ul>' or '<ol>' tag met
     */
    private void beginList(String tag, Editable output, XMLReader xmlReader) {
        switch (tag.toLowerCase()) {
            // when '<ul>' --> list is unordered
            case "mineul":
                // True marks an unordered list; endList tests this value to decide between a dot
                // and a number.
                orderedStack.push(true);
                output.append('\n');
                break;
            // when '<ol>' --> list is ordered
            case "mineol":
                orderedStack.push(false);
                output.append('\n');
                break;
            // when '<pre>' --> begin a pre block (DO nothing currently)
            case "pre":
                break;
        }
    }

    /**
     * when '</ul>' or '</ol>' tag met --> apply '●' or order-number to each '<li>'
     */
    private void endList(int spanStart, int spanEnd, String tag, Editable output, XMLReader xmlReader) {
        switch (tag.toLowerCase()) {
            case "mineli":
                int bullet;
                // An unordered list gets bullet -1 and resets the counter; an ordered list numbers
                // its items 1, 2, 3 through bulletIndex.
                if (orderedStack.peek()) {
                    bullet = -1;
                    bulletIndex = 0;
                } else {
                    bullet = ++bulletIndex;
                }
                output.append('\n');
                // The view is held through a SoftReference; once it is reclaimed, items get their
                // newline but no bullet span.
                TextView view = viewRef.get();
                if (view == null)
                    return;
                // apply '●' or order-number to '<li>'
                output.setSpan(new MarkDownBulletSpan(orderedStack.size() - 1, TEXT_COLOR, bullet, view), spanStart,
                        output.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case "mineol":
            case "mineul":
                // Closing a list resets numbering, so the next ordered list starts again at 1; an
                // outer list's count does not resume after a nested list.
                bulletIndex = 0;
                if (!orderedStack.isEmpty())
                    orderedStack.pop();
                break;
        }
    }
}
