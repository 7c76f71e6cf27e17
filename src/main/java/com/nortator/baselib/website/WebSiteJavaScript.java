/*
 * Bridge object exposed to page scripts that routes results back to a fragment on the main thread.
 * A message carrying an Intent in obj is posted to a main-looper Handler. handleMessage2 turns
 * each such message into a REQUEST_CODE / RESULT_OK result and delivers it to the fragment's
 * onActivityResult. The fragment is held weakly, so a pending message does not keep it alive.
 */
package com.nortator.baselib.website;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;

import java.lang.ref.WeakReference;

public class WebSiteJavaScript {
    public static final int REQUEST_CODE = 40701;
    public static final String EXTRA_MESSAGE = "message";

    /**
     * setFragment must be called before getContext or onActivityResult, because both dereference
     * this field without a null check.
     */
    private WeakReference<Fragment> fragmentRef;
    /**
     * Bound to the main looper so results reach the fragment on the UI thread, whichever thread
     * posts them.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handleMessage2(msg);
        }
    };

    public Context getContext() {
        Fragment fragment = fragmentRef.get();
        if (fragment != null) {
            return fragment.getActivity();
        }
        return null;
    }

    public void setFragment(Fragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    public Message obtainMessage(int what, Object obj) {
        return handler.obtainMessage(what, obj);
    }

    public Message obtainMessage(int what) {
        return handler.obtainMessage(what);
    }

    public Handler getHandler() {
        return handler;
    }

    public void sendDelayed(Message message, long millis) {
        handler.sendMessageDelayed(message, millis);
    }

    /**
     * Removes every pending message with the same what code, not just this one instance.
     */
    public void removeMessages(Message message) {
        handler.removeMessages(message.what);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Fragment fragment = fragmentRef.get();
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void handleMessage2(Message msg) {
        // Messages without an object are ignored; any other obj must be an Intent, or the cast
        // throws.
        if (msg.obj != null) {
            Intent result = (Intent) msg.obj;
            onActivityResult(REQUEST_CODE, Activity.RESULT_OK, result);
        }
    }

    public void clearMessages() {
        // Removes only messages with what code 0; messages posted under other codes survive
        // WebSiteView.destroy.
        handler.removeMessages(0);
    }

    public void onJsMessage(String message) {

    }

}
