// Stand-in for the Umeng WeChat callback screen (com.umeng.weixin.callback): WeChat never answers here, so the
// screen closes itself at once.
package com.umeng.weixin.callback;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
