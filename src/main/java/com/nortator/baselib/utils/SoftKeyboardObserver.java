/*
 * Detects the soft keyboard showing and hiding by listening to global layout passes of the
 * activity's content view. On each pass it measures how far the bottom of the visible window frame
 * sits above the full screen height. A grown gap is reported to the KeyboardListener as shown and
 * a shrunk one as hidden, and previousHeight carries the last gap between passes. startObserving
 * and stopObserving add and remove the same listener object, so they are meant to be paired across
 * the activity lifecycle.
 */
package com.nortator.baselib.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;

/**
 * 功能:软键盘的弹出隐藏监听
 *
 * 用法：
 *  Activity中创建
 *  <pre>
 *      private SoftKeyboardObserver mSoftKeyboardObserver;
 *      @Override
 *      protected void onCreate(Bundle savedInstanceState) {
 *       	super.onCreate(savedInstanceState);
 *
 *	        ...
 *
 *          mSoftKeyboardObserver = new SoftKeyboardObserver(this);
 *
 *          mSoftKeyboardObserver.setKeyboardListener(new SoftKeyboardObserver.KeyboardListener() {
 *              @Override
 *              public void onKeyboardShown(int keyboardHeight) {
 *
 *              }
 *
 *              @Override
 *              public void onKeyboardHidden(int preKeyboardHeight) {
 *
 *              }
 *          });
 *      }
 *
 *      @Override
 *      protected void onResume() {
 *          super.onResume();
 *          mSoftKeyboardObserver.startObserving();
 *      }
 *
 *
 *      @Override
 *      protected void onPause() {
 *          super.onPause();
 *          mSoftKeyboardObserver.stopObserving();
 *      }
 *  </pre>
 */
public class SoftKeyboardObserver {
    private Activity activity;
    private int screenHeight;
    /**
     * Last measured gap in pixels; 0 means no keyboard.
     */
    private int previousHeight = 0;
    private KeyboardListener keyboardListener;
    private OnGlobalLayoutListener layoutListener = new OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r= new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            // For example, screenHeight 2000 with a frame bottom of 1200 gives 800, reported as
            // shown(800). When the bottom returns to 2000 the gap is 0, and hidden(800) passes the
            // old height.
            int currentHeight = screenHeight - r.bottom;
            if (currentHeight == previousHeight) return;
            // Any growth counts as shown and any shrink as hidden. A keyboard resizing from 800 to
            // 900 reports shown(900), and going back to 800 reports hidden(900).
            if(currentHeight > previousHeight){
                if (keyboardListener != null) {
                    keyboardListener.onKeyboardShown(currentHeight);
                }
            }else{
                if (keyboardListener != null) {
                    keyboardListener.onKeyboardHidden(previousHeight);
                }
            }
            previousHeight = currentHeight;
        }
    };

    public SoftKeyboardObserver(Activity activity) {
        this.activity = activity;
        // Read only once. The gap math relies on this value staying valid, and the portrait
        // request below keeps the orientation fixed.
        screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        // Changing the soft input mode and the orientation are side effects of constructing the
        // observer.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
    public void startObserving() {
        activity.findViewById(android.R.id.content).getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void stopObserving() {
        activity.findViewById(android.R.id.content).getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    public void setKeyboardListener(KeyboardListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    public interface KeyboardListener {
        void onKeyboardShown(int keyboardHeight);
        void onKeyboardHidden(int preKeyboardHeight);
    }
}
