package com.nortator.procalendar;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.nortator.xst";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "XST";
  public static final int VERSION_CODE = 16;
  public static final String VERSION_NAME = "2.0.1";
  public static final boolean ENABLE_TEST_MODE = false;
  public static final boolean ENABLE_LOG_OUTPUT = false;
  public static final String CHANNEL_PROCESS_NAME = "com.nortator.xst:channel";
  public static final String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";
  public static final String SHARE_QQ_APP_ID = "YOUR_QQ_APP_ID";
  public static final String SHARE_QQ_APP_KEY = "YOUR_QQ_APP_KEY";
  public static final String APP_VERSION_NAME = "2.0.1";
  public static final String SHARE_WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
  public static final String SNS_SERVER_URL = "http://sns.whalecloud.com";
  public static final String PUSH_APP_SECRET = "YOUR_PUSH_APP_SECRET";
  public static final String SHARE_WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
  public static final String SHARE_WECHAT_APP_SECRET = "YOUR_WECHAT_APP_SECRET";
}
