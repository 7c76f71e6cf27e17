/*
 * Shows one discussion topic: it fetches the topic's details over HTTP, loads the topic's web page
 * into the inherited web view and drives the native chrome around that page. Scrolling fades the
 * title bar and status bar in, shows a one-time tip, and hides the "view comments" float button.
 * The page and the activity talk both ways: the page calls onCallback with message names, and the
 * activity runs script in the page via loadUrl or evaluateJavascript. topicData, pageLoaded,
 * commentsHeight and the two JS callback names are the state these paths share. Upvote, collect,
 * share, reply and a comment red-pack prize flow all read and update topicData.
 */
package com.nortator.xst.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortator.baselib.listener.PerformItemListener;
import com.nortator.baselib.listener.SimplePropertyAnimatorListener;
import com.nortator.baselib.utils.CharUtils;
import com.nortator.baselib.utils.DoubleUtils;
import com.nortator.baselib.utils.PackageUtils;
import com.nortator.baselib.website.JsCallback;
import com.nortator.procalendar.customview.TouchableSpan;
import com.nortator.procalendar.dialog.BindPhoneDialog;
import com.nortator.procalendar.dialog.BottomMoreOptionsDialog;
import com.nortator.procalendar.dialog.TwoChoiceEnsureDialog;
import com.nortator.share.ApiResponseCallback;
import com.nortator.share.ConstantApi;
import com.nortator.share.activity.ResearchInfoActivity;
import com.nortator.share.member.MemberManager;
import com.nortator.xst.R;
import com.nortator.xst.customview.PullToRefreshLayout;
import com.nortator.xst.dialog.LotteryReadAwardDialog;
import com.nortator.xst.moments.MomentsRelease;
import com.nortator.xst.moments.MomentsReleaseActivity;
import com.tencent.smtt.sdk.WebView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.List;

/**
 * Pull-to-refresh and load-more gestures are not handled natively; they are forwarded to JS
 * functions whose names the page registers.
 */
public class TopicDiscussActivity extends ResearchInfoActivity implements JsCallback,
        PullToRefreshLayout.OnRefreshListener {
    public static final String TOPIC_ID = "topic_id";   //话题id
    public static final String TOPIC_WEB_URL = "topic_web_url";
    /**
     * These three extras are sent to TopicDiscussReplyActivity and read back from its result in
     * onActivityResult.
     */
    public static final String AT_NAME = "at_name";
    public static final String AT_ID = "at_id";
    public static final String AT_CONTENT = "at_content";
    public static final String TITLE = "title";

    /**
     * Request code for the reply screen; onActivityResult matches on it to send the returned
     * comment into the page.
     */
    public static final int REQUEST_CODE_REPLY = 528;
    private LinearLayout containerLayout;
    private AppCompatTextView titleView;
    /**
     * titleFadeStart and titleFadeEnd are scroll offsets in pixels (50dp and 120dp). Between them,
     * the bar's alpha grows linearly over titleFadeRange.
     */
    private int titleFadeEnd;
    private int titleFadeStart;
    private int titleFadeRange;
    private View statusBarSpacer;

    private String topicId;
    private JSONObject topicData;
    /**
     * Value of the "#" intent extra. When non-empty, the first page load jumps to the reply
     * anchor; it is then cleared.
     */
    private String pendingAnchor;

    private float density;
    /**
     * Top of the window's visible display frame in pixels. It is subtracted from scroll offsets
     * when matching the page's comment position.
     */
    private int windowTop;

    private PullToRefreshLayout refreshLayout;

    private AppCompatTextView floatButton;
    private ImageView skeletonView;
    private View bottomTranslateView;

    /**
     * False from page start until page finish. While false, scroll fading, touches, refresh and
     * load-more are all suppressed.
     */
    private boolean pageLoaded;
    /**
     * Name of the page's JS load-more function, set by the init_load_footer callback and called on
     * each load-more gesture.
     */
    private String footerCallbackName;

    /**
     * Name of the page's JS refresh function, set by the init_load_header callback and called on
     * each pull-to-refresh.
     */
    private String headerCallbackName;

    /**
     * 3秒后消失的红包
     */
    protected Runnable redPackDismissTask = () -> {
        // Disables the prize text first so it can't be tapped while it fades out over 300 ms.
        lotteryText.setEnabled(false);
        ViewCompat.animate(lotteryText)
                .alpha(0f)
                .setDuration(300)
                .setListener(new SimplePropertyAnimatorListener() {
                    @Override
                    public void onAnimationEnd(View view) {
                        lotteryText.setVisibility(View.GONE);
                        // Clears the listener so later animations on the same view don't re-run
                        // this end callback.
                        ViewCompat.animate(lotteryText).setListener(null);
                    }
                });

        ViewCompat.animate(findViewById(R.id.base_summary))
                .alpha(0f)
                .setDuration(300)
                .start();

        // The left red-pack animation is moved by the window-coordinate difference between it and
        // redPackAnim. This makes it fly onto redPackAnim's position after a 300 ms delay.
        int[] posLot = new int[2];
        int[] posPack = new int[2];
        lotLeftAnim.getLocationInWindow(posLot);
        redPackAnim.getLocationInWindow(posPack);
        ViewCompat.animate(lotLeftAnim)
                .translationX(posPack[0] - posLot[0])
                .translationY(posPack[1] - posLot[1])
                .setStartDelay(300)
                .setDuration(500)
                .setListener(new SimplePropertyAnimatorListener() {
                    @Override
                    public void onAnimationEnd(View view) {
                        // Once the flight ends, redPackAnim is shown at its final frame (progress
                        // 1) and the flying view is reset by endLotteryAnimation.
                        redPackAnim.setVisibility(View.VISIBLE);
                        redPackAnim.setProgress(1f);
                        ViewCompat.animate(lotLeftAnim).setListener(null);
                        endLotteryAnimation();
                    }
                })
                .start();
    };
    /**
     * 友盟分享回调
     */
    protected UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            // A completed share earns the share-topic reward record. Errors show a toast; cancel
            // and start do nothing.
            reportReadRecord(topicId, "xst_share_topic", getString(R.string.reward_share_topic));
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            showToast("分享出错");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            //no tips
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {
            //no need implements
        }
    };
    /**
     * Height of the topic content as reported by the page, in page units that are multiplied by
     * density below. A value of 0 means not reported yet.
     */
    private float commentsHeight = 0f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The topic id and anchor extras are read before super.onCreate, so they are already set
        // if the superclass's creation calls back into this class.
        topicId = getIntent().getStringExtra(TOPIC_ID);
        pendingAnchor = getIntent().getStringExtra("#");
        super.onCreate(savedInstanceState);
        // With density 2, the fade runs from 100 px to 240 px of scroll, so titleFadeRange is 140.
        titleFadeEnd = CharUtils.dp2px(this, 120f);
        titleFadeStart = CharUtils.dp2px(this, 50f);
        titleFadeRange = titleFadeEnd - titleFadeStart;

        density = getResources().getDisplayMetrics().density;
        Rect rectangle= new Rect();
        Window window= getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        // Top inset of the visible frame, used by the float-button show/hide test and by its
        // scroll target.
        windowTop = rectangle.top;
    }

    @Override
    public void initViews() {
        setContentView(R.layout.activity_xst_topic_discuss);
        containerLayout = findViewById(R.id.base_container);
        findViewById(R.id.base_left).setOnClickListener(this);
        // The layout is drawn under the status bar (LAYOUT_FULLSCREEN below). The container is
        // pushed down by the status-bar height, and a spacer of that same height is added to the
        // top layout to act as a fadable status-bar backdrop.
        ViewGroup.MarginLayoutParams layoutParam = (ViewGroup.MarginLayoutParams)containerLayout.getLayoutParams();
        layoutParam.topMargin = CharUtils.getStatusBarHeight(this);
        statusBarSpacer = new View(this);
        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, layoutParam.topMargin);
        statusBarSpacer.setLayoutParams(lps);
        summaryLayout = findViewById(R.id.base_top);
        summaryLayout.addView(statusBarSpacer);
        containerLayout.setLayoutParams(layoutParam);
        // Lets content extend behind a transparent status bar. On 5.0 and above, the status bar
        // color is then faded along with the title bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {          // 5.0 及以上
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // Must run after statusBarSpacer is created above, because initWebAndViews sets that
        // spacer's background.
        initWebAndViews();
        webView.setScrollListener(()->{
            // Each scroll keeps asking the page via window.nativeFinishLoad until commentsHeight
            // arrives through the topic_content_height callback.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && commentsHeight == 0f) {
                webView.evaluateJavascript("javascript:window.nativeFinishLoad()", null);
            }
            // The tip shows at most once per topic: the web view's tag stores the topic id it was
            // shown for. It needs at least 30dp of scroll and a passing MemberManager count check
            // for the "topic_discuss_moment" key, and it hides itself after 5000 ms.
            if(topicData != null && !topicData.getString("id").equals(webView.getTag()) && webView.getWebScrollY() > 30 * density && MemberManager.getInstance().tryIncrementCount("topic_discuss_moment", 3)){
                webView.setTag(topicData.getString("id"));
                findViewById(R.id.topic_tips_view).setVisibility(View.VISIBLE);
                summaryLayout.postDelayed(()-> findViewById(R.id.topic_tips_view).setVisibility(View.GONE), 5000);
            }
            if(commentsHeight != 0f && floatButton != null) {
                // Hides the button once the comments are on screen. Example: density 3,
                // commentsHeight 800, windowTop 72. The threshold is 2400, so it hides when
                // scrollY + 168 + 72 > 2400, that is, scrollY > 2160.
                if(webView.getScrollY() + 56 * density + windowTop > commentsHeight * density) {
                    floatButton.setVisibility(View.GONE);
                } else {
                    floatButton.setVisibility(View.VISIBLE);
                }
            }

            // Title fading is skipped until the page has finished loading. The float-button and
            // tip checks above still run.
            if(!pageLoaded) {
                return;
            }
            // At or above the fade start, the bar, title and spacer are fully transparent, and the
            // status bar gets the base color with alpha 00.
            if (webView.getScrollY() <= titleFadeStart) {
                containerLayout.getBackground().setAlpha(0);
                titleView.setAlpha(0f);
                statusBarSpacer.getBackground().setAlpha(0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {          // 5.0 及以上
                    getWindow().setStatusBarColor(Color.parseColor("#001871C8"));
                }
                return;
            } else if (webView.getScrollY() >= titleFadeEnd) {
                containerLayout.getBackground().setAlpha(255);
                statusBarSpacer.getBackground().setAlpha(255);
                titleView.setAlpha(1f);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {          // 5.0 及以上
                    getWindow().setStatusBarColor(Color.parseColor("#FF1871C8"));
                }
                return;
            } else if (webView.getScrollY() >= titleFadeStart && webView.getScrollY() <= titleFadeEnd) {
                // Example with start 100 and range 140: scrollY 170 gives (70 / 140) * 255 = 127
                // for the backgrounds and 0.5 for the title.
                int alpha = (int) (((webView.getScrollY() - titleFadeStart) * 1f / titleFadeRange) * 255);
                containerLayout.getBackground().setAlpha(alpha);
                statusBarSpacer.getBackground().setAlpha(alpha);
                float titleAlpha = ((webView.getScrollY() - titleFadeStart) * 1f / titleFadeRange);
                titleView.setAlpha(titleAlpha);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {          // 5.0 及以上
                    // The alpha byte becomes two hex digits in front of the RGB part. titleAlpha
                    // 0.5 gives "7f", so the color is "#7f1871C8". A value of 10 gives "a", which
                    // is padded to "0a" so the string stays a valid 8-digit color.
                    String argb = Integer.toHexString((int)(titleAlpha * 255));
                    if(argb.length() == 1) {
                        argb = "0" + argb;
                    }
                    getWindow().setStatusBarColor(Color.parseColor("#" + argb + "1871C8"));
                }
            }
        });
        // Returning true consumes every touch while the page is loading, so the user can't scroll
        // or tap a half-loaded page.
        webView.setOnTouchListener((v, event) -> {
            if(!pageLoaded) {
                return true;
            }
            return false;
        });
        loadDetail();
    }

    @Override
    protected void loadDetail() {
        // The float button stays hidden until scrolling decides otherwise, so it never shows
        // against a stale page.
        floatButton.setVisibility(View.GONE);
        RequestParams params = ConstantApi.createRequestParams(this);
        params.addFormDataPart("id", topicId);
        HttpRequest.get(ConstantApi.TOPIC_INFO_URL, params, new ApiResponseCallback("话题详情") {
            @Override
            public void handleJson(JSONObject jsonObject) {
                // On success, topicData is replaced and bound. On any failure, the skeleton is
                // hidden and the empty view is shown; the detail_empty_btn click calls loadDetail
                // again to retry.
                if (ConstantApi.isSuccess(jsonObject)) {
                    topicData = jsonObject.getJSONObject("data");
                    findViewById(R.id.base_empty).setVisibility(View.GONE);
                    hideSkeleton();
                    bindPostData();
                } else {
                    hideSkeleton();
                    findViewById(R.id.base_empty).setVisibility(View.VISIBLE);
                    showToast(jsonObject.getString("message"));
                }
            }

            @Override
            public void onFailure(int i, String s) {
                hideSkeleton();
                findViewById(R.id.base_empty).setVisibility(View.VISIBLE);
                showIconToastResource(R.string.network_server_failure, R.drawable.ic_toast_failed);
            }
        });
    }

    @Override
    protected void bindPostData() {
        // Requires topicData to be set; it is called only after a successful detail fetch.
        titleView.setText(topicData.getString("title"));
        hideTitles = getResources().getStringArray(R.array.research_news_hide_titles);
        RequestParams params = ConstantApi.createRequestParams(this);
        params.addFormDataPart("id", topicId);
        // Posts the topic id to the view endpoint. The callback has no overrides here, so the
        // response does not affect the UI.
        HttpRequest.post(ConstantApi.TOPIC_VIEW_URL, params, new ApiResponseCallback(""));

        // is_upvoted 1 sets the thumbs-up animation to its last frame and selects the count, so
        // the selected state is what later decides upvote versus cancel.
        int isUpvoted = topicData.getInteger("is_upvoted");
        animateImage1.setProgress(isUpvoted == 1? 1f : 0f);
        String isCollected = topicData.getString("is_collected");
        // The poster tag is the collect state ("0" means not collected) and is read by clicks and
        // the more-options menu. A missing is_collected shows as selected and gets tag "1".
        posterImage.setSelected(!"0".equals(isCollected));
        posterImage.setTag(isCollected == null? "1" : isCollected);

        String url = topicData.getString("url");
        thumbupNum.setSelected(isUpvoted == 1);
        thumbupNum.setText(topicData.getString("upvote_count"));
        if(!TextUtils.isEmpty(url)) {
            // The anchor is appended only once. Clearing pendingAnchor keeps a retried loadDetail
            // from jumping to the reply section again.
            if(!TextUtils.isEmpty(pendingAnchor)) {
                url += "#replyComment";
                pendingAnchor = "";
            }
            webView.loadUrl(url);
            // History is cleared 500 ms after loadUrl, so earlier entries are dropped from the web
            // view's back history.
            webView.postDelayed(() -> {
                webView.clearHistory();
            }, 500);
        }
    }

    @Override
    protected void initWebAndViews() {
        super.initWebAndViews();
        // Each ColorDrawable is copied through its constant state and mutated before setAlpha is
        // used. This way, fading this bar's drawable does not change other drawables that share
        // the same state.
        Drawable bg = new ColorDrawable(getResources().getColor(R.color.base_blue));
        Drawable drawable;
        if (bg.getConstantState() != null) {
            drawable = bg.getConstantState().newDrawable().mutate();
        } else {
            drawable = bg;
        }

        Drawable statusBg = new ColorDrawable(getResources().getColor(R.color.base_status_bar));
        Drawable statusBgDrawable;
        if (statusBg.getConstantState() != null) {
            statusBgDrawable = statusBg.getConstantState().newDrawable().mutate();
        } else {
            statusBgDrawable = statusBg;
        }
        refreshLayout = findViewById(R.id.pull_refresh);
        refreshLayout.setOnRefreshListener(this);

        // Both backgrounds start at alpha 0, matching the fully transparent state the scroll
        // listener uses at the top of the page.
        statusBarSpacer.setBackground(statusBgDrawable);
        statusBarSpacer.getBackground().setAlpha(0);
        containerLayout.setBackground(drawable);
        containerLayout.getBackground().setAlpha(0);
        titleView = findViewById(R.id.base_title);
        titleView.setAlpha(0f);
        skeletonView = findViewById(R.id.skeleton_loading);
        bottomTranslateView = findViewById(R.id.translate_view_bottom);
        floatButton = findViewById(R.id.float_btn);
        floatButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.base_left:
            case R.id.text_lottery_read:
                // Both ids open the reply screen with no mention, but only after topicData has
                // loaded and the login check passes.
                if(topicData == null || !MemberManager.getInstance().requireLogin(this, "")){
                    return;
                }
                Intent replyIntent = new Intent(this, TopicDiscussReplyActivity.class);
                replyIntent.putExtra(AT_NAME, "");
                replyIntent.putExtra(AT_ID, "");
                replyIntent.putExtra(TITLE, topicData.getString("title"));
                startActivityForResult(replyIntent, REQUEST_CODE_REPLY);
                MobclickAgent.onEvent(this, "topic_reply_action");
                return;
            case R.id.base_poster:
                // Tag "0" collects directly. Any other tag asks for confirmation through a
                // two-choice dialog before the cancel request.
                String api = "0".equals(posterImage.getTag()) ? ConstantApi.TOPIC_COLLECT_URL : ConstantApi.CANCEL_TOPIC_COLLECT_URL;
                if("0".equals(posterImage.getTag())){
                    this.toggleCollect(api, true, "id", topicId);
                }else{
                    this.showTwoChoiceDialog(R.string.dialog_topic_detail_title, "id", topicId, ConstantApi.CANCEL_TOPIC_COLLECT_URL);
                }
                return;
            case R.id.animate_image1:
            case R.id.thumbup_num:
                if (!MemberManager.getInstance().requireLogin(TopicDiscussActivity.this, "vote_news")) {
                    return;
                }
                // Voting needs a logged-in member with a checked phone. Otherwise the bind-phone
                // dialog is shown instead.
                if (MemberManager.getInstance().getMember().mobile_checked == 0) {
                    showDialog(new BindPhoneDialog());
                    return;
                }
                reloadAfterEdit();
                return;
            case R.id.detail_empty_btn:
                loadDetail();
                return;
            case R.id.titlebar_more:
                return;
            case R.id.view_red_pack:
                // The tag is "id!!!amount" as set in showRedPack. For example, "42!!!1.50" splits
                // into prize id "42" and amount "1.50". With no tag, the view is just hidden.
                if(view.getTag() != null) {
                    String [] tag = ((String)view.getTag()).split("!!!");
                    receivePrize(tag[0], tag[1]);
                }
                view.setVisibility(View.GONE);
                return;
            case R.id.float_btn:
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && commentsHeight == 0f) {
                    webView.evaluateJavascript("javascript:window.nativeFinishLoad()", null);
                }
                if(commentsHeight != 0f){
                    // Scrolls so the comments start just below a 56dp bar. With density 3,
                    // commentsHeight 800 and windowTop 72, the target is (800 - 56) * 3 - 72 =
                    // 2160, which is the offset where the scroll listener hides the button.
                    webView.getView().scrollTo(0, (int) ((commentsHeight - 56) * density - windowTop));
                    MobclickAgent.onEvent(this, "detail_topic_viewcomment_click");
                    floatButton.setVisibility(View.GONE);
                }
                break;
        }
        // Only float_btn reaches this call, through break; every other matched case returns before
        // it.
        super.onClick(view);
    }

    @Override
    protected void setUncollectedUi(){
        posterImage.setSelected(false);
        // topicData and the poster tag are kept in step with the selected state, so menus and
        // clicks read the new state.
        topicData.put("is_collected", "0");
        posterImage.setTag("0");
    }

    @Override
    protected void setCollectedUi(){
        posterImage.setSelected(true);
        topicData.put("is_collected", "1");
        posterImage.setTag("1");
        // Pops the icon to 1.3x over 300 ms, then snaps it back to 1x at 400 ms, just after the
        // animation ends.
        ViewCompat.animate(posterImage).scaleX(1.3f).scaleY(1.3f).setDuration(300).start();
        posterImage.postDelayed(() -> {
            posterImage.setScaleX(1f);
            posterImage.setScaleY(1f);
        }, 400);
        showIconToast("话题已收藏", R.drawable.ic_toast_success);
    }

    private void reloadAfterEdit() {
        // voteEnabled blocks repeat taps while a request is in flight. Each path below sets it
        // back to true: the failure, non-success and both success branches.
        if(!voteEnabled) {
            return;
        }
        voteEnabled = false;
        // The request type follows the current selected state: selected means the user has
        // upvoted, so this cancels the upvote.
        String api = thumbupNum.isSelected() ? ConstantApi.CANCEL_TOPIC_UPVOTE_URL : ConstantApi.TOPIC_UPVOTE_URL;
        RequestParams params = ConstantApi.createRequestParams(this);
        params.addFormDataPart("id", topicId);
        HttpRequest.post(api, params, new ApiResponseCallback("点赞/取消点赞") {
            @Override
            public void handleJson(JSONObject jsonObject) {
                if (ConstantApi.isSuccess(jsonObject)) {
                    startRandomRead();
                } else {
                    voteEnabled = true;
                }
            }

            @Override
            public void onFailure(int i, String s) {
                voteEnabled = true;
            }
        });
    }

    private void startRandomRead() {
        boolean isVote = thumbupNum.isSelected();
        // The count is updated locally without re-reading the server. An upvote_count of 12
        // becomes 13 on upvote, or 11 on cancel.
        int newUpvoteCount = isVote ? topicData.getInteger("upvote_count") - 1 : topicData.getInteger("upvote_count") + 1;
        if(!isVote) {
            playVoteAnimation();
            // On upvote, the animation plays first. The selected state, new count and re-enabled
            // voting are applied 150 ms later.
            thumbupNum.postDelayed(() -> {
                voteEnabled = true;
                thumbupNum.setSelected(true);
                thumbupNum.setText(String.valueOf(newUpvoteCount));
            }, 150);
        } else {
            animateImage1.cancelAnimation();
            animateImage1.setProgress(0f);
            voteEnabled = true;
            thumbupNum.setText(String.valueOf(newUpvoteCount));
            thumbupNum.setSelected(false);
        }

        // Stores the new state in topicData so later reads of the count start from the updated
        // number.
        topicData.put("is_upvoted", !isVote);
        topicData.put("upvote_count", newUpvoteCount);
    }

    @Override
    public void onPageStarted(WebView view, String s) {
        super.onPageStarted(view, s);
        // Marks the page as loading, which again blocks touches, fading and refresh gestures until
        // onPageFinished.
        pageLoaded = false;
    }

    @Override
    public void onPageFinished(WebView view, String s) {
        super.onPageFinished(view, s);
        pageLoaded = true;
        // Asks the page via window.nativeFinishLoad while commentsHeight is still 0.
        // commentsHeight is set only by the topic_content_height callback.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && commentsHeight == 0f) {
            webView.evaluateJavascript("javascript:window.nativeFinishLoad()", null);
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A reply result is turned into a window.sendTopicComment call in the page. The
        // plain-content form is used when both the mention name and id are empty; otherwise the
        // mention is included.
        if (requestCode == REQUEST_CODE_REPLY && resultCode == RESULT_OK && data != null) {
            String base64;
            if(TextUtils.isEmpty(data.getStringExtra(AT_NAME)) && TextUtils.isEmpty(data.getStringExtra(AT_ID))) {
                base64 = buildJsCallWithContent("window.sendTopicComment", data.getStringExtra(AT_CONTENT));
            } else {
                base64 = buildJsCallWithMention("window.sendTopicComment", data.getStringExtra(AT_CONTENT), data.getStringExtra(AT_NAME), data.getStringExtra(AT_ID));
            }
            webView.evaluateJavascript(base64, null);
            // After a comment is sent, a notification guide is shown if the app's notifications
            // are turned off.
            if(!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                showNotificationGuide();
            }
        }
        // Request code 10 comes from shareToMoments. A successful moments post earns the same
        // share reward as a platform share.
        if (requestCode == 10) {
            if (resultCode == RESULT_OK) {
                reportReadRecord(topicId, "xst_share_topic", getString(R.string.reward_share_topic));
            }
        }
    }

    /**
     * 隐藏红包，并停止倒计时
     */
    private void hideRedPack(){
        // Hides the red pack and cancels a pending dismiss task. It also sets lotteryPlaying to
        // true until showRedPack's delayed step clears it.
        redPackAnim.setVisibility(View.GONE);
        lotLeftAnim.removeCallbacks(redPackDismissTask);
        lotteryPlaying = true;
    }

    /**
     * 抽奖结束，恢复原始
     */
    private void endLotteryAnimation() {
        // Puts the lottery views back to their start state: translations zeroed, summary alpha
        // back to 1 but hidden, and the prize text re-enabled for the next prize.
        lotteryPlaying = false;
        lotLeftAnim.setTranslationX(0f);
        lotLeftAnim.setTranslationY(0f);
        findViewById(R.id.base_summary).setAlpha(1f);
        findViewById(R.id.base_summary).setVisibility(View.GONE);
        lotLeftAnim.setVisibility(View.GONE);
        lotteryText.setVisibility(View.GONE);
        lotteryText.setEnabled(true);
    }

    /**
     * 获取评论红包信息
     */
    private void fetchCommentDetail(String topicCommentId) {
        // Any earlier prize animation is reset before a new prize is fetched, so two prize flows
        // never overlap on screen.
        endLotteryAnimation();
        hideRedPack();
        RequestParams params = ConstantApi.createRequestParams(this);
        params.addFormDataPart("topic_comment_id", topicCommentId);
        HttpRequest.get(ConstantApi.GET_TOPIC_COMMENT_PRIZE_URL, params, new ApiResponseCallback("") {
            @Override
            public void handleJson(JSONObject jsonObject) {
                if (ConstantApi.isSuccess(jsonObject)) {
                    showRedPack(jsonObject);
                } else {
                    showToast(jsonObject.getString("message"));
                    endLotteryAnimation();
                }
            }

            @Override
            public void onFailure(int i, String s) {
                endLotteryAnimation();
                showIconToastResource(R.string.network_server_failure, R.drawable.ic_toast_failed);
            }
        });
    }

    /**
     * 显示评论红包
     */
    private void showRedPack(JSONObject jsonObject){
        final JSONObject prize = jsonObject.getJSONObject("data").getJSONObject("prize");
        // Only a positive prize amount shows the red pack. A zero or missing amount leaves
        // everything hidden.
        if(prize.getFloatValue("prizes") > 0){
            findViewById(R.id.base_summary).setVisibility(View.VISIBLE);
            lotteryText.setVisibility(View.VISIBLE);
            SpannableString name = new SpannableString(getString(R.string.info_read_get_replay_red_pack));
            // Characters 4 to 8 of the prize string are colored red, and from index 9 to the end
            // the text is a white tappable span. These offsets depend on the layout of the string
            // resource.
            name.setSpan(new ForegroundColorSpan(Color.RED), 4, 8, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            name.setSpan(new TouchableSpan()
                    {
                        @Override
                        public void onClick(View widget)
                        {
                            if(!DoubleUtils.isDoubleClick()) {
                                lotteryText.setEnabled(false);
                                redPackAnim.removeCallbacks(redPackDismissTask);
                                // A tap cancels the automatic dismiss and claims the prize. The
                                // amount is formatted to two decimals, so 1.5 becomes "1.50".
                                // DoubleUtils filters out quick repeat taps.
                                receivePrize(prize.getString("id"), String.format("%.2f", prize.getFloatValue("prizes")));
                            }
                        }

                        @Override
                        public void updateDrawState(TextPaint ds)
                        {
                            super.updateDrawState(ds);
                            ds.setColor(Color.WHITE);
                            ds.bgColor = 0;
                        }
                    }
                    , 9, name.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            lotteryText.setText(name);
            lotteryText.setAlpha(1);
            // Plays the red-package animation. After 2000 ms, the prize id and amount are stored
            // on redPackAnim's tag for a later tap, and the dismiss task is scheduled 3000 ms
            // after that.
            lotLeftAnim.setAnimation("red_package.json", LottieAnimationView.CacheStrategy.Weak);
            lotLeftAnim.setVisibility(View.VISIBLE);
            lotLeftAnim.playAnimation();
            lotteryText.postDelayed(() -> {
                lotteryPlaying = false;
                redPackAnim.setTag(prize.getString("id") + "!!!" + String.format("%.2f", prize.getFloatValue("prizes")));
                lotLeftAnim.postDelayed(redPackDismissTask, 3000);
            }, 2000);
        }
    }

    @Override
    protected void receivePrize(String topicCommentId, String prizeAmount){
        diceGif.setVisibility(View.GONE);
        RequestParams params = ConstantApi.createRequestParams(this);
        params.addFormDataPart("prize_id", topicCommentId);
        HttpRequest.post(ConstantApi.RECEIVE_POST_COMMENT_PRIZE_URL, params, new ApiResponseCallback("") {
            @Override
            public void handleJson(JSONObject jsonObject) {
                // On success, the red pack is hidden and the amount dialog shown. On a server-side
                // failure, the animation is reset and the message shown; a network failure only
                // shows a toast.
                if (ConstantApi.isSuccess(jsonObject)) {
                    redPackAnim.setVisibility(View.GONE);
                    endLotteryAnimation();
                    LotteryReadAwardDialog dialog = new LotteryReadAwardDialog();
                    dialog.setAmount(prizeAmount);
                    showDialog(dialog);
                } else {
                    endLotteryAnimation();
                    showToast(jsonObject.getString("message"));
                }
            }

            @Override
            public void onFailure(int i, String s) {
                showIconToastResource(R.string.network_server_failure, R.drawable.ic_toast_failed);
            }
        });
    }

    @Override
    protected void shareToMoments() {
        // Builds a moments post linking to this topic's mobile page, with the topic's title and
        // cover. It is sent as a JSON string extra, and request code 10 ties the result to the
        // share reward.
        if(!MemberManager.getInstance().requireLogin(this, null)){
            return;
        }
        MomentsRelease release = new MomentsRelease();
        release.link = ConstantApi.API_BASE_URL + "/m/topic?id=" + topicId;
        release.link_title = topicData.getString("title");
        release.thumbnail = topicData.getString("cover");
        Intent intent = new Intent(this, MomentsReleaseActivity.class);
        intent.putExtra("data", JSON.toJSONString(release));
        startActivityForResult(intent, 10);
    }

    @Override
    protected void showMoreOptions(){
        List<BottomMoreOptionsDialog.ItemOption> options = new ArrayList<>();
        // The first option mirrors the collect state in the poster tag. Refresh and feedback are
        // always offered.
        if("0".equals(posterImage.getTag())){
            options.add(new BottomMoreOptionsDialog.ItemOption().setText(getString(R.string.academe_topic_collect)).setAction("info_detail_collect").setIconRes(R.drawable.icon_detail_info_collect));
        } else {
            options.add(new BottomMoreOptionsDialog.ItemOption().setText("取消收藏").setAction("info_detail_cancel_collect").setIconRes(R.drawable.icon_detail_info_cancel_collect));
        }
        options.add(new BottomMoreOptionsDialog.ItemOption().setText("刷新").setAction("info_detail_refresh").setIconRes(R.drawable.icon_detail_info_refresh));
        options.add(new BottomMoreOptionsDialog.ItemOption().setText("建议反馈").setAction("info_detail_feedback").setIconRes(R.drawable.icon_detail_feedback));
        BottomMoreOptionsDialog dialog = new BottomMoreOptionsDialog();
        dialog.setShareFlags(true, false, true);
        dialog.setOptions(options);
        dialog.setItemListener(new PerformItemListener<String>() {
            @Override
            public void onItem(int index, String obj) {
                // Only an index of -20000 is passed on. The action string then goes to
                // handleMoreOption, which also receives the dialog's share actions.
                if(index == -20000) {
                    handleMoreOption(obj);
                }
            }
        });

        showDialog(dialog);
    }

    @Override
    protected void handleMoreOption(String action){
        switch (action) {
            case "info_detail_collect":
                toggleCollect(ConstantApi.TOPIC_COLLECT_URL, true, "id", topicId);
                break;
            case "info_detail_cancel_collect":
                showTwoChoiceDialog(R.string.dialog_topic_detail_title, "id", topicId, ConstantApi.CANCEL_TOPIC_COLLECT_URL);
                break;
            case "info_detail_refresh":
                floatButton.setVisibility(View.GONE);
                reloadPage();
                break;
            case "info_detail_feedback":
                showFeedback();
                break;
            case "shareTo_wx":
                // The share actions map to codes 1001 to 1005, which share2 turns into platforms
                // or the system chooser.
                shareTo(1001);
                break;
            case "shareTo_wxcircle":
                shareTo(1002);
                break;
            case "shareTo_qq":
                shareTo(1003);
                break;
            case "shareTo_wb":
                shareTo(1004);
                break;
            case "shareTo_more":
                shareTo(1005);
                break;
        }
    }

    private void reloadPage(){
        // Sets the inherited firstLoad flag before reloading. The reload also runs onPageStarted,
        // which blocks gestures again until the page finishes.
        firstLoad = true;
        webView.reload();
    }

    public void shareTo(final int flag) {
        // Sharing is refused when there is no network or when the inherited status is "EXPIRED".
        if (!PackageUtils.isNetworkAvailable(this)) {
            showToast("网络连接不可用,请检查网络");
            return;
        }
        if (status.equals("EXPIRED")) {
            showIconToast("话题链接已失效", R.drawable.ic_toast_failed);
            return;
        }
        share2(flag);
    }

    @Override
    protected void share2(final int value) {
        // The share API is created lazily on first use and then reused.
        if(shareApi == null) {
            shareApi = UMShareAPI.get(this);
        }
        ShareAction action = new ShareAction(this);
        switch (value) {
            // Moments sharing goes through the same app as chat sharing, so it checks that WEIXIN
            // is installed before choosing WEIXIN_CIRCLE.
            case 1002://朋友圈
                if (!shareApi.isInstall(this, SHARE_MEDIA.WEIXIN)) {
                    showToastResource(R.string.share_uninstall_wechat);
                    return;
                } else {
                    action.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
                }
                break;
            case 1001:// 微信
                if (!shareApi.isInstall(this, SHARE_MEDIA.WEIXIN)) {
                    showToastResource(R.string.share_uninstall_wechat);
                    return;
                } else {
                    action.setPlatform(SHARE_MEDIA.WEIXIN);
                }
                break;
            case 1004:// 新浪微博
                if (!shareApi.isInstall(this, SHARE_MEDIA.SINA)) {
                    showToastResource(R.string.share_uninstall_weibo);
                    return;
                } else {
                    action.setPlatform(SHARE_MEDIA.SINA);
                }
                break;
            case 1003:// 腾讯qq
                if (!shareApi.isInstall(this, SHARE_MEDIA.QQ)) {
                    showToastResource(R.string.share_uninstall_tencent);
                    return;
                } else {
                    action.setPlatform(SHARE_MEDIA.QQ);
                }
                break;
            // "More" uses the system share chooser with the topic URL as plain text and returns
            // before the platform share below.
            case 1005://更多
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, topicData.getString("url"));
                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, "分享话题"));
                return;
        }
        //share
        UMWeb web = new UMWeb(topicData.getString("url"));
        // The share card uses the topic URL and title, with a description built from join_count.
        // Its outcome goes to shareListener.
        web.setTitle(topicData.getString("title"));
        web.setDescription(topicData.getString("join_count") + "人已参与投票讨论");
        action.withMedia(web).setCallback(shareListener).share();
    }

    @Override
    public void onCallback(String msg, final JSONObject jsonObject) {
        // Messages come from the page's script bridge. Handling is posted to the web view's thread
        // so views are only touched there, and any exception from a bad payload is caught and
        // printed.
        if(msg == null) {
            return;
        }
        webView.post(()->{
            try {
                switch (msg) {
                    case "end_loading_topic":
                        hideSkeleton();
                        break;
                    case "send_comment":
                        // Replying from the page needs loaded topic data, a login and a checked
                        // phone. A named mention goes to the reply screen as at_name and at_id.
                        // Without a mention name, the topic title is passed instead.
                        if(topicData == null || !MemberManager.getInstance().requireLogin(this, "")){
                            return;
                        }
                        if(!MemberManager.getInstance().requireLogin(this, "")){
                            return;
                        }
                        if (MemberManager.getInstance().getMember().mobile_checked == 0) {
                            showDialog(new BindPhoneDialog());
                        } else {
                            Intent intent = new Intent(this, TopicDiscussReplyActivity.class);
                            String atName = jsonObject.getString("at_name");
                            String atId = jsonObject.getString("at_id");
                            if(TextUtils.isEmpty(atName)) {
                                intent.putExtra(AT_NAME, "");
                                intent.putExtra(AT_ID, "");
                                intent.putExtra(TITLE, topicData.getString("title"));
                            } else {
                                intent.putExtra(AT_NAME, atName);
                                intent.putExtra(AT_ID, atId);
                            }
                            startActivityForResult(intent, REQUEST_CODE_REPLY);
                        }
                        break;
                    case "end_loading":
                        dismissDialog();
                        break;
                    case "popup_message":
                        if("success".equals(jsonObject.getString("type"))) {
                            showIconToast(jsonObject.getString("text"), R.drawable.ic_toast_success);
                        } else {
                            showIconToast(jsonObject.getString("text"), R.drawable.ic_toast_failed);
                        }
                        break;
                    case "header_stop_load":
                        // Ending a refresh also re-enables load-more, since a refreshed list may
                        // have more pages again.
                        refreshLayout.refreshFinish(0);
                        refreshLayout.setLoadMoreEnable(true);
                        break;
                    case "footer_stop_load":
                        // Load-more is re-enabled 500 ms after it finishes, and only if the page
                        // reports no_more_data as 0.
                        refreshLayout.loadMoreFinish(0);
                        refreshLayout.postDelayed(()-> {
                            refreshLayout.setLoadMoreEnable(jsonObject.getInteger("no_more_data") == 0);
                        }, 500);
                        break;
                    case "init_load_header":
                        // A non-empty callback name replaces the stored one and is then called at
                        // once, so the header data loads on start. An empty name reuses the
                        // earlier one.
                        if (!TextUtils.isEmpty(jsonObject.getString("callback_func_name"))) {
                            headerCallbackName = jsonObject.getString("callback_func_name");
                        }
                        String base64 = buildJsCall(headerCallbackName);
                        webView.loadUrl(base64);
                        break;
                    case "init_load_footer":
                        if(!TextUtils.isEmpty(jsonObject.getString("callback_func_name"))) {
                            footerCallbackName = jsonObject.getString("callback_func_name");
                        }
                        base64 = buildJsCall(footerCallbackName);
                        webView.loadUrl(base64);
                        break;
                    case "confirm":
                        TwoChoiceEnsureDialog dialog = new TwoChoiceEnsureDialog();
                        dialog.setContent(R.string.dialog_negative, R.string.dialog_positive,
                                R.string.dialog_delete_view_sumary,
                                R.string.dialog_delete_view_title,
                                getResources().getColor(R.color.base_black33),
                                getResources().getColor(R.color.base_blue),
                                getResources().getColor(R.color.base_black33));

                        // Only a result of -20000 calls back into the page, using the function
                        // name it supplied with the argument "1".
                        dialog.setOnChoiceListener(result -> {
                            if(result == -20000){
                                webView.loadUrl(buildJsCallWithArg(jsonObject.getString("callback_func_name"), "1"));
                            }
                        });
                        showDialog(dialog);
                        break;
                    case "show_login":
                        MemberManager.getInstance().requireLogin(this, "");
                        break;
                    case "show_load_error":
                        findViewById(R.id.base_empty).setVisibility(View.VISIBLE);
                        break;
                    case "topic_content_height":
                        // Setting a non-zero height stops the repeated nativeFinishLoad requests
                        // and turns on the float button's show/hide logic.
                        commentsHeight = jsonObject.getFloatValue("height");
                        break;
                    case "open_topic_list":
                        startActivity(new Intent(this, TopicDiscussListActivity.class));
                        MobclickAgent.onEvent(this, "topic_topic_more_click");
                        break;
                    case "send_comment_success":
                        // Waits 2000 ms after a successful comment, then checks whether that
                        // comment earned a red-pack prize.
                        floatButton.postDelayed(() -> fetchCommentDetail(jsonObject.getString("id")), 2000);
                        break;
                    default:
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Before the page has loaded, the gesture is ended at once so the refresh indicator
        // doesn't hang. Otherwise the page's registered refresh function is called.
        if(!pageLoaded) {
            refreshLayout.refreshFinish(0);
            return;
        }
        String api = buildJsCall(headerCallbackName);
        webView.loadUrl(api);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        if(!pageLoaded) {
            refreshLayout.loadMoreFinish(0);
            return;
        }
        // Load-more is also ended at once when the layout reports it can't load more, which
        // happens after the page reports no_more_data as non-zero.
        if(!refreshLayout.canLoadMore()) {
            refreshLayout.loadMoreFinish(0);
            return;
        }
        String api = buildJsCall(footerCallbackName);
        webView.loadUrl(api);
    }

    private void showSkeleton() {
        refreshLayout.setVisibility(View.GONE);
        skeletonView.setVisibility(View.VISIBLE);
        // The shimmer view sweeps horizontally from -0.4 to 1.4 of the parent's width every 800
        // ms, restarting forever until hideSkeleton clears it.
        TranslateAnimation translateAnimation =
                new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
                        -0.4f, Animation.RELATIVE_TO_PARENT,
                        1.4f, Animation.RELATIVE_TO_PARENT,
                        0f, Animation.RELATIVE_TO_PARENT,
                        0f);
        translateAnimation.setDuration(800);
        translateAnimation.setRepeatMode(Animation.RESTART);
        translateAnimation.setRepeatCount(Animation.INFINITE);
        bottomTranslateView.startAnimation(translateAnimation);
        bottomTranslateView.setVisibility(View.VISIBLE);
    }

    private void hideSkeleton() {
        // Shows the refresh layout and stops the shimmer. clearAnimation stops the infinite
        // animation instead of leaving it running while the view is gone.
        refreshLayout.setVisibility(View.VISIBLE);
        skeletonView.setVisibility(View.GONE);
        bottomTranslateView.setVisibility(View.GONE);
        bottomTranslateView.clearAnimation();
    }
}
