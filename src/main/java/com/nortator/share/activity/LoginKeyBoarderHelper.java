/*
 * Reports when the soft keyboard appears or goes away. attach hangs a global-layout listener on a
 * window's decor view. The listener compares the visible frame with the view height and calls the
 * callback only when the shown state flips. detach removes the listener and resets the state, so
 * attach can be called again.
 */
package com.nortator.share.activity;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

/**
 * 监听软键盘的弹出与收起：比较窗口可见区域与根视图的高度差
 */
public class LoginKeyBoarderHelper {

    public interface KeyboardCallback {
        void onKeyboardChanged(boolean isShown, int keyboardHeight);

        /**
         * If this returns a window, the listener watches that window instead of the activity's own
         * window.
         */
        Window getWindow2();
    }

    private View rootView;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private boolean keyboardShown;

    public void attach(Activity activity, final KeyboardCallback callback) {
        // Removing any earlier listener first keeps only one listener attached at a time.
        detach(activity);
        Window window = callback.getWindow2() != null ? callback.getWindow2() : activity.getWindow();
        rootView = window.getDecorView();
        final View root = rootView;
        layoutListener = () -> {
            Rect rect = new Rect();
            root.getWindowVisibleDisplayFrame(rect);
            // For example, a root height of 1920 and a visible bottom of 1100 give 820. That is
            // more than 1920 / 4 = 480, so the keyboard counts as shown with height 820.
            int height = root.getHeight() - rect.bottom;
            // 高度差超过根视图的四分之一才算键盘弹出
            boolean shown = height > root.getHeight() / 4;
            // Layout passes happen often, so the callback fires only on a change. A hidden
            // keyboard is always reported with height 0.
            if (shown != keyboardShown) {
                keyboardShown = shown;
                callback.onKeyboardChanged(shown, shown ? height : 0);
            }
        };
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void detach(Activity activity) {
        if (rootView != null && layoutListener != null) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        rootView = null;
        layoutListener = null;
        keyboardShown = false;
    }
}
