/*
 * Static helpers that hide, show or toggle the soft keyboard through InputMethodManager, and copy
 * text to the clipboard. The keyboard helpers return quietly on a null context and act only when
 * the input method manager reports itself active.
 */
package com.nortator.baselib.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import static android.content.Context.CLIPBOARD_SERVICE;
import static android.content.Context.INPUT_METHOD_SERVICE;

public class SoftinputUtils {
    public static void hideSoftInput(Context context, View view) {
        if (context == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            // The view is used only for its window token, so any view attached to the target
            // window works.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showSoftInput(Context context, View view) {
        if (context == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            imm.showSoftInput(view, 0);
        }
    }

    public static void toggleSoftInput(Context context) {
        if (context == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            imm.toggleSoftInput(0, 0);
        }
    }

    /**
     * Unlike the keyboard helpers, this has no null check on context. The clip label is passed as
     * null.
     */
    public static void copyToClipboard(Context context,String copyInfo){
        ClipboardManager clip = (ClipboardManager) context.getSystemService(CLIPBOARD_SERVICE); // 获取系统剪贴板
        clip.setPrimaryClip(ClipData.newPlainText(null, copyInfo)); // 第二个参数就是要复制到剪贴板的字符
    }
}
