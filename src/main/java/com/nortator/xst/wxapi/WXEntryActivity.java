/*
 * Handles WeChat callbacks entirely through the behavior inherited from WXCallbackActivity.
 */
package com.nortator.xst.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
