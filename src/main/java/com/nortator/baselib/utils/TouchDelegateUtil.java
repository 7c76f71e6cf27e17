/*
 * Enlarges a view's touch target by 70 pixels on every side by installing a TouchDelegate on its
 * parent.
 */
package com.nortator.baselib.utils;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

public class TouchDelegateUtil {
    /**
     * 以父view的增加一定区域的响应区
     * @param view 子view
     */
    public static void expandTouchArea(final View view){
            final View parent = (View) view.getParent();
            // Posted so the hit rectangle is read after the parent has laid out the view; read any
            // earlier, it could still be empty.
            parent.post(new Runnable() {
                @Override
                public void run() {
                    final Rect bounds = new Rect();
                    view.getHitRect(bounds);
                    bounds.bottom += 70;
                    bounds.top -= 70;
                    bounds.left -= 70;
                    bounds.right += 70;
                    // A parent holds a single TouchDelegate, so a later call for a sibling
                    // replaces this one. Touches also reach it only inside the parent's own
                    // bounds.
                    TouchDelegate delegate = new TouchDelegate(bounds,view);
                    ((View) view.getParent()).setTouchDelegate(delegate);
                }
            });
    }
}
