/*
 * Shows one news post in an embedded web page, with an author header, collect, upvote, share and a
 * list of related posts, plus a "random read" draw that fetches a random post with credits and an
 * optional cash prize. initViews picks one of three starts: a random read, a post parsed from an
 * intent extra, or loadDetail fetching by id. Every start ends in bindPostData, which loads the
 * post link, and onPageFinished then requests related posts. The fields post, firstLoad, the
 * poster image tag ("0"/"1" collected flag) and the selected state of thumbupNum (voted flag) are
 * shared by all handlers. EventBus is registered in onCreate and unregistered in onDestroy, and
 * its two subscribers reload or close the page.
 */
package com.nortator.share.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaeger.library.StatusBarUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortator.baselib.listener.PerformItemListener;
import com.nortator.baselib.listener.SimplePropertyAnimatorListener;
import com.nortator.baselib.utils.DoubleUtils;
import com.nortator.baselib.utils.PackageUtils;
import com.nortator.baselib.utils.SoundPlayer;
import com.nortator.baselib.utils.TextStyleUtils;
import com.nortator.procalendar.activity.WebSiteActivity;
import com.nortator.procalendar.customview.BaseWebView;
import com.nortator.procalendar.customview.CircleImage;
import com.nortator.procalendar.customview.TouchableSpan;
import com.nortator.procalendar.dialog.BottomMoreOptionsDialog;
import com.nortator.procalendar.dialog.DefaultProgressDialog;
import com.nortator.procalendar.dialog.TwoChoiceEnsureDialog;
import com.nortator.procalendar.event.UserStateChangeEvent;
import com.nortator.procalendar.mutitype.MultiTypeAdapter;
import com.nortator.share.ApiResponseCallback;
import com.nortator.share.ConstantApi;
import com.nortator.share.member.MemberManager;
import com.nortator.xst.R;
import com.nortator.xst.admin.AdminEditInfoEvent;
import com.nortator.xst.admin.AdminInfoEditActivity;
import com.nortator.xst.customview.CallbackScrollView;
import com.nortator.xst.databean.HomeIndexBean;
import com.nortator.xst.dialog.LotteryReadAwardDialog;
import com.nortator.xst.event.InfoItemRefreshEvent;
import com.nortator.xst.fragment.infomation.InfoItemBean;
import com.nortator.xst.itemview.homepage.HomeTitleBean;
import com.nortator.xst.itemview.homepage.HomeTitleItemView;
import com.nortator.xst.itemview.homepage.InfoItemView;
import com.nortator.xst.moments.MomentsRelease;
import com.nortator.xst.moments.MomentsReleaseActivity;
import com.nortator.xst.util.AppRouterUtil;
import com.tencent.smtt.sdk.WebView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * A single onClick handles every clickable view by comparing view ids, so a new button needs both
 * a setOnClickListener call and a branch there.
 */
public class ResearchInfoActivity extends WebSiteActivity implements View.OnClickListener {

    /**
     * Value of status while the post can be shared; the comparison in share2 is case-sensitive, so
     * these two constants must stay distinct strings.
     */
    public static final String STATUS_NORMAL = "normal";
    /**
     * Set by loadDetail when the detail request answers with code -1; share2 then refuses to
     * share.
     */
    public static final String STATUS_EXPIRED = "EXPIRED";

    /**
     * Boolean intent extra; when true and the member is valid, initViews starts a random read and
     * never loads the post given by id.
     */
    public static final String EXTRA_LUCK_READ = "luck_read";


    /**
     * Int position of the post in the caller's list, echoed back in every InfoItemRefreshEvent,
     * with 0 when absent.
     */
    public static final String EXTRA_NEWS_POSITION = "news_position";
    /**
     * Read in initViews as the JSON of a whole post bean, not as a URL, and only when no post id
     * extra is present.
     */
    public static final String EXTRA_DISPLAY_URL = "artical_display_url";
    /**
     * Post id sent with detail, view, related and admin requests; resetAfterEdit rewrites it so
     * reloads fetch the post currently shown.
     */
    public static final String EXTRA_NEWS_INFO_ID = "news_info_id";

    /**
     * Channel string copied unchanged into refresh events so the receiving list can match the
     * item.
     */
    public static final String EXTRA_NEWS_INFO_CHANNEL = "news_info_channel";

    /**
     * Starts as STATUS_NORMAL and only ever moves to STATUS_EXPIRED in this class.
     */
    public String status = STATUS_NORMAL;
    protected LottieAnimationView animateImage1;
    protected LottieAnimationView animateImage2;
    protected AppCompatImageView posterImage;
    protected AppCompatTextView thumbupNum;
    /**
     * Post being displayed; null until loadDetail, the JSON extra or a lottery result fills it,
     * and replaced wholesale by each random read.
     */
    protected InfoItemBean.PostListsBean.DataBean post;
    /**
     * Filled by bindPostData; until then filterTitle treats every title as hidden.
     */
    protected String[] hideTitles;
    protected BaseWebView webView;
    protected ProgressBar progressBar;
    protected RelativeLayout summaryLayout;
    protected LottieAnimationView redPackAnim;
    protected LottieAnimationView lotLeftAnim;
    protected AppCompatTextView flyTip;
    protected AppCompatTextView lotteryText;
    protected PopupWindow popupWindow;
    protected GifImageView diceGif;
    protected UMShareAPI shareApi;
    /**
     * While true, links requested by the page load inside this web view; onPageFinished clears it
     * so later taps open a new activity, and reloads set it back to true.
     */
    protected boolean firstLoad = true;
    /**
     * 为了防止用户快速点击重复新增收藏
     */
    private boolean collectPending;
    /**
     * Only created when the layout contains bottom_info_list; stays null otherwise, which makes
     * loadRelatedNews a no-op.
     */
    private MultiTypeAdapter adapter;
    /**
     * Reused list handed to the adapter; cleared on every successful related-posts response.
     */
    private List<Object> items = new ArrayList<>();
    private CallbackScrollView scrollView;
    /**
     * Counts calls to beginLotteryAnimation; reported once as an analytics parameter in onDestroy.
     */
    private int randomReadCount;
    /**
     * True from beginLotteryAnimation until the prize text is shown or endLotteryAnimation runs;
     * onClick ignores dice and lottery-text taps while it is set.
     */
    protected boolean lotteryPlaying;
    /**
     * 防止重复点击,标志点赞/取消点赞状态
     */
    protected boolean voteEnabled = true;
    /**
     * Only a successful share has an effect, reporting a reward event; errors show a toast and
     * start or cancel do nothing.
     */
    protected UMShareListener shareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Reports the share for the post id extra with event "xst_share_post"; the string
            // resource is used as a format for the credits toast in reportReadRecord.
            reportReadRecord(getIntent().getStringExtra(EXTRA_NEWS_INFO_ID), "xst_share_post", getString(R.string.reward_share_info));
        }

        /**
         * @descrption 分享错误的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            showToast("分享出错");
        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration failures are logged and swallowed, so the page still opens, just without
        // admin-edit and user-state events.
        try {
            EventBus.getDefault().register(this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the share SDK so it can complete a share that returned through
        // another app and invoke shareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void initViews() {
        super.initViews();

        // The layout comes from getLayoutId, so subclasses can swap it; every optional view below
        // is looked up with a null check for that reason.
        setContentView(getLayoutId());
        StatusBarUtil.setColor(this, getResources().getColor(R.color.base_status_bar), 0);
        initWebAndViews();
        // The related-posts list exists only in some layouts; without it adapter stays null.
        if (findViewById(R.id.bottom_info_list) != null) {
            RecyclerView infoList = findViewById(R.id.bottom_info_list);
            infoList.setLayoutManager(new LinearLayoutManager(this));
            adapter = new MultiTypeAdapter();
            adapter.register(HomeTitleBean.class, new HomeTitleItemView(this));
            InfoItemView itemView = new InfoItemView(this, "post_detail_info_expand_research");
            // Expanding an item only records an analytics event.
            itemView.setExpandListener((position) -> MobclickAgent.onEvent(this, "info_detail_info_expand"));
            adapter.register(HomeIndexBean.LatestPostListsBean.class, itemView);
            infoList.setAdapter(adapter);
            // The list sits inside the page's scroll view, so it does not scroll on its own and
            // the outer view scrolls the whole page.
            infoList.setNestedScrollingEnabled(false);
        }

        if (MemberManager.getInstance().isMemberValid() && getIntent().getBooleanExtra(EXTRA_LUCK_READ, false)) {
            // post stays null here until showLotteryResult binds the drawn post.
            startRandomRead();
            return;

        }

        if (TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_NEWS_INFO_ID))) {
            // No id means the caller passed the full post as JSON; the content and bottom bar are
            // shown at once because there is no loading step to reveal them.
            post = JSON.parseObject(getIntent().getStringExtra(EXTRA_DISPLAY_URL), InfoItemBean.PostListsBean.DataBean.class);
            findViewById(R.id.base_refresh).setVisibility(View.VISIBLE);
            findViewById(R.id.base_bottom).setVisibility(View.VISIBLE);
            bindPostData();
            return;

        }
        // Normal path: fetch the post by id, which shows the content only on success.
        loadDetail();
    }

    /**
     * Runs after every finished page load, including reloads, asking for three recommendations; a
     * success rebuilds the list as one header row followed by one row per returned post.
     */
    private void loadRelatedNews() {
        if (adapter == null) {
            return;
        }

        RequestParams param = ConstantApi.createRequestParams(this);
        param.addFormDataPart("post_id", getIntent().getStringExtra(EXTRA_NEWS_INFO_ID));
        param.addFormDataPart("num", 3);
        HttpRequest.get(ConstantApi.POST_RECOMMEND_LISTS_URL, param, new ApiResponseCallback("") {
            @Override
            public void handleJson(JSONObject response) {
                if (ConstantApi.isSuccess(response)) {
                    // Cleared before the emptiness check, so a success with no data leaves the
                    // list empty and returns before notifying the adapter.
                    items.clear();
                    JSONArray data = response.getJSONArray("data");
                    if (data == null || data.size() == 0) {
                        return;
                    }
                    HomeTitleBean bean = new HomeTitleBean();
                    bean.setTitle("相关资讯推荐");
                    bean.setArrowVisible(false);
                    bean.setSpaceVisible(true);
                    bean.setMoreTag("more_info");
                    items.add(bean);
                    for (int i = 0; i < data.size(); i++) {
                        JSONObject item = data.getJSONObject(i);
                        items.add(item.toJavaObject(HomeIndexBean.LatestPostListsBean.class));
                    }
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Does nothing when the layout has no admin button; otherwise shows it only when the member's
     * admin field equals 1.
     */
    private void setupAdminEdit() {
        if (findViewById(R.id.admin_edit) == null) {
            return;
        }

        findViewById(R.id.admin_edit).setVisibility(
                MemberManager.getInstance().getMember().admin == 1 ? View.VISIBLE : View.GONE);
        findViewById(R.id.admin_edit).setOnClickListener(view -> {
            openAdminEdit();
        });
    }

    /**
     * Passes the post id and category ids to the editor; both category strings must be numeric,
     * since Integer.parseInt throws NumberFormatException otherwise.
     */
    private void openAdminEdit() {
        Intent intent = new Intent(this, AdminInfoEditActivity.class);
        intent.putExtra(EXTRA_NEWS_INFO_ID, getIntent().getStringExtra(EXTRA_NEWS_INFO_ID));
        intent.putExtra("parent_id", Integer.parseInt(post.getCate_parent_id()));
        intent.putExtra("child_id", Integer.parseInt(post.getCate_id()));
        startActivity(intent);
    }

    /**
     * Looks up and wires every view of the page; the scroll callback uses summaryLayout, which is
     * assigned further down, but the callback only runs on later scroll events.
     */
    protected void initWebAndViews() {
        webView = findViewById(R.id.base_display);
        initWebView(webView);
        scrollView = findViewById(R.id.base_refresh);
        if (scrollView != null) {
            scrollView.setScrollingCallback((view, l, t, oldl, oldt) -> {
                // 每篇资讯滚动超过30dp时显示一次提示
                if (post != null && !post.id.equals(view.getTag())) {
                    // The threshold is 30dp in pixels, for example 90px at density 3.0; the tip
                    // also needs MemberManager to accept the count for key reading_news_moment.
                    if (t > (int) (30 * view.getResources().getDisplayMetrics().density)
                            && MemberManager.getInstance().tryIncrementCount("reading_news_moment", 3)) {
                        // Tagging the scroll view with the post id keeps the tip to one showing
                        // per post; a random read that replaces post makes it eligible again.
                        view.setTag(post.id);
                        summaryLayout.findViewWithTag("common_tip_view").setVisibility(View.VISIBLE);
                        // The tip hides itself 5000 ms after appearing.
                        summaryLayout.postDelayed(() -> {
                            summaryLayout.findViewWithTag("common_tip_view").setVisibility(View.GONE);
                        }, 5000);
                    }

                }
            });
        }


        summaryLayout = findViewById(R.id.base_summary);
        findViewById(R.id.base_cancel).setOnClickListener(this);
        findViewById(R.id.news_moment).setOnClickListener(this);
        if (findViewById(R.id.image_dice) != null) {
            findViewById(R.id.image_dice).setOnClickListener(this);
        }
        findViewById(R.id.text_lottery_read).setOnClickListener(this);

        findViewById(R.id.thumbup_num).setOnClickListener(this);
        findViewById(R.id.base_menu).setOnClickListener(this);
        findViewById(R.id.detail_empty_btn).setOnClickListener(this);
        progressBar = findViewById(R.id.base_progress);
        posterImage = findViewById(R.id.base_poster);
        posterImage.setOnClickListener(this);

        // All lottery views are assumed present together: if tv_lottery_text is missing, flyTip,
        // redPackAnim, lotLeftAnim and diceGif all stay null.
        if (findViewById(R.id.tv_lottery_text) != null) {
            lotteryText = findViewById(R.id.tv_lottery_text);
            lotteryText.setMovementMethod(LinkMovementMethod.getInstance());
            // A transparent highlight stops the clickable span in this text from flashing a
            // background when tapped.
            lotteryText.setHighlightColor(Color.TRANSPARENT);
            flyTip = findViewById(R.id.fly_tv_tip);
            redPackAnim = findViewById(R.id.view_red_pack);
            redPackAnim.setOnClickListener(this);
            // Lottie looks up the images referenced by the animation JSON in this assets folder.
            redPackAnim.setImageAssetsFolder("images/");
            redPackAnim.setAnimation("red_package.json", LottieAnimationView.CacheStrategy.Weak);

            lotLeftAnim = findViewById(R.id.lot_left_anim);
            lotLeftAnim.setImageAssetsFolder("images/");

            diceGif = findViewById(R.id.gif_img);
        }


        animateImage1 = findViewById(R.id.animate_image1);
        // When the first upvote animation ends and the post is voted, it is pinned to its last
        // frame so it stays filled; thumbupNum is assigned below, before any animation can run.
        animateImage1.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (thumbupNum.isSelected()) {
                    animateImage1.setProgress(1.0f);
                }
            }
        });
        animateImage1.setOnClickListener(this);
        animateImage1.setAnimation("info_appreciated_1.json", LottieAnimationView.CacheStrategy.Weak);
        animateImage2 = findViewById(R.id.animate_image2);
        animateImage2.setAnimation("info_appreciated_2.json", LottieAnimationView.CacheStrategy.Weak);

        // Its selected state is the voted flag that vote() reads to choose between upvote and
        // cancel.
        thumbupNum = findViewById(R.id.thumbup_num);

        setupAdminEdit();
    }

    @Override
    public void onProgressChanged(int progress) {
        if (progress < 100) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress);
        } else {
            progressBar.setVisibility(View.GONE);
            super.onProgressChanged(progress);
        }

    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (AppRouterUtil.handleLink(this, url)) {
            return true;
        }

        if (!firstLoad) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("display_url", url);
            startActivity(intent);
            return true;

        }

        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        // Marks the initial page as loaded so later navigations leave this screen, then refreshes
        // the related list.
        firstLoad = false;
        loadRelatedNews();
    }

    /**
     * Shows a progress dialog, fetches the post by id and binds it; the dialog is dismissed on
     * every response and failure.
     */
    protected void loadDetail() {
        DefaultProgressDialog dialog = new DefaultProgressDialog();
        dialog.setMessage(getString(R.string.progress_loading_data));
        showDialog(dialog);
        RequestParams param = ConstantApi.createRequestParams(this);
        param.addFormDataPart("id", getIntent().getStringExtra(EXTRA_NEWS_INFO_ID));
        HttpRequest.get(ConstantApi.POST_DETAIL_URL, param, new ApiResponseCallback("ResearchinfoActivity(资讯详情)") {
            @Override
            public void handleJson(JSONObject response) {
                dismissDialog();
                if (ConstantApi.isSuccess(response)) {
                    findViewById(R.id.base_bottom).setVisibility(View.VISIBLE);
                    findViewById(R.id.base_refresh).setVisibility(View.VISIBLE);
                    JSONObject j = response.getJSONObject("data");
                    post = JSON.toJavaObject(j, InfoItemBean.PostListsBean.DataBean.class);
                    // The id is overwritten with the intent extra so later requests use the id
                    // this page was opened with.
                    post.setId(getIntent().getStringExtra(EXTRA_NEWS_INFO_ID));
                    findViewById(R.id.base_empty).setVisibility(View.GONE);
                    bindPostData();
                } else {
                    // Only code -1 marks the post expired; any other error code just closes the
                    // dialog and leaves the content hidden.
                    if(response.getInteger("code") == -1){
                        status = STATUS_EXPIRED;
                        showIconToast("资讯链接已失效",R.drawable.ic_toast_failed);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                dismissDialog();
                // The empty view's button calls loadDetail again.
                findViewById(R.id.base_empty).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Fills every post-dependent view from post; it must run after post is set, and runs again for
     * each random-read result.
     */
    protected void bindPostData() {
        hideTitles = getResources().getStringArray(R.array.research_news_hide_titles);
        RequestParams param = ConstantApi.createRequestParams(this);
        param.addFormDataPart("id", getIntent().getStringExtra(EXTRA_NEWS_INFO_ID));
        // Fire-and-forget view report; its response is ignored.
        HttpRequest.post(ConstantApi.POST_VIEW_URL, param, new ApiResponseCallback(""));
        // Bumps the local read count so the bean sent back through exitPage already includes this
        // view; the count must be a numeric string.
        post.setRead_count(String.valueOf(Integer.parseInt(post.getRead_count()) + 1));
        // Voted "0" shows the upvote animation at frame 0, any other value at its final frame.
        animateImage1.setProgress(post.getVoted().equals("0") ? 0.0F : 1.0F);
        posterImage.setSelected(!"0".equals(post.getIs_collected()));
        // A null collected flag counts as collected: the image is selected and the tag becomes
        // "1".
        posterImage.setTag(post.getIs_collected() == null ? "1" : post.getIs_collected());
        final String link = post.getLink();
        thumbupNum.setSelected(!post.getVoted().equals("0"));
        thumbupNum.setText(post.getUpvote_count());
        if (!TextUtils.isEmpty(link)) {
            webView.loadUrl(link);
            webView.postDelayed(() -> {
                // History is cleared 500 ms after loading so back presses do not return to a page
                // from the previous post, which matters after a random read swaps the post.
                webView.clearHistory();
            },500);
            ViewGroup.LayoutParams params = webView.getLayoutParams();
            // Wrap-content height lets the web view grow to its page inside the outer scroll view.
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            webView.setLayoutParams(params);
        }

        AppCompatTextView top = findViewById(R.id.base_top);
        AppCompatTextView tip = findViewById(R.id.base_tip);
        AppCompatTextView menuItem = findViewById(R.id.base_menu_item);
        top.setText(post.getAuthor().getNickname());
        // Three cases: visible title and school gives the full line, school only gives the short
        // line, and no school hides the tip.
        if (!TextUtils.isEmpty(filterTitle(post.getAuthor().getTitles()))
                && !TextUtils.isEmpty(post.getAuthor().getSchoolName())) {
            tip.setText(String.format(getString(R.string.reading_information_provider_desc),
                    post.getAuthor().getTitles(), post.getAuthor().getSchoolName()));
        } else if (TextUtils.isEmpty(filterTitle(post.getAuthor().getTitles()))
                && !TextUtils.isEmpty(post.getAuthor().getSchoolName())) {
            tip.setText(String.format(getString(R.string.reading_information_provider_desc_no_titles),
                    post.getAuthor().getSchoolName()));
        } else {
            tip.setVisibility(View.GONE);
        }
        // Colours the first four characters of the formatted text; the row is hidden when the
        // reason is empty or the literal string "null".
        menuItem.setText(TextStyleUtils.foregroundColorRange(String.format(getString(R.string.reading_information_recommend_reason),
                post.getRecommend_reason()), getResources().getColor(R.color.base_black33), 0, 4));
        if (TextUtils.isEmpty(post.getRecommend_reason()) ||
                "null".equalsIgnoreCase(post.getRecommend_reason())) {
            menuItem.setVisibility(View.GONE);
        } else {
            menuItem.setVisibility(View.VISIBLE);
        }

        CircleImage imageView = findViewById(R.id.base_image);
        ImageLoader.getInstance().displayImage(post.getAuthor().getAvatar(), imageView);
    }

    /**
     * Returns "" when hideTitles is not loaded yet or contains the title, otherwise the title
     * unchanged, so listed titles never appear in the header.
     */
    protected String filterTitle(String title) {
        if (hideTitles == null) {
            return "";
        }

        if (Arrays.asList(hideTitles).contains(title)) {
            return "";
        }
        return title;
    }

    @Override
    public void onBackPressed() {
        // Back first walks the web view's own history and only leaves the page when there is none.
        if (getWebView() != null && getWebView().canGoBack()) {
            getWebView().goBack();
        } else {
            exitPage();
        }
    }

    /**
     * Before finishing, a valid member with a known collected tag sends an InfoItemRefreshEvent of
     * type 23; the page always finishes.
     */
    private void exitPage() {
        // 退出时通知列表刷新收藏状态
        if (MemberManager.getInstance().isMemberValid()
                && posterImage != null
                && posterImage.getTag() != null) {
            InfoItemRefreshEvent event = new InfoItemRefreshEvent();
            event.setOprationType(23);
            if (post != null) {
                // With a post, the whole bean is sent as JSON so the list can update collected
                // state, read count and votes.
                event.setData(JSON.toJSONString(post));
                event.setPosition(getIntent().getIntExtra(EXTRA_NEWS_POSITION, 0));
                event.setChannel(getIntent().getStringExtra(EXTRA_NEWS_INFO_CHANNEL));
                EventBus.getDefault().post(event);
            } else {
                // Without a post, the event is sent only when the tag reads not collected, and it
                // carries no data.
                if (posterImage.getTag().equals("0")) {
                    event.setPosition(getIntent().getIntExtra(EXTRA_NEWS_POSITION, 0));
                    event.setChannel(getIntent().getStringExtra(EXTRA_NEWS_INFO_CHANNEL));
                    EventBus.getDefault().post(event);
                }
            }
            finish();
        } else {
            finish();
        }
    }


    @Override
    public void onClick(View v) {
        if (R.id.base_cancel == v.getId()) {
            exitPage();
        } else if (R.id.news_moment == v.getId()) {
            shareToMoments();
        } else if (R.id.detail_empty_btn == v.getId()) {
            loadDetail();
        } else if (R.id.image_dice == v.getId() || R.id.text_lottery_read == v.getId()) {
            // Random read needs a logged-in member and is ignored while a draw is still playing.
            if (!MemberManager.getInstance().requireLogin(this, "")) {
                return;
            }

            if (!lotteryPlaying) {
                startRandomRead();
            }
        } else if (R.id.base_poster == v.getId()) {

            // Tag "0" means not collected: collect at once; otherwise ask for confirmation before
            // uncollecting.
            String url = "0".equals(posterImage.getTag()) ? ConstantApi.POST_COLLECT_URL :
                    ConstantApi.CANCEL_POST_COLLECT_URL;
            if ("0".equals(posterImage.getTag())) {
                toggleCollect(url, true, "post_id", post.getId());
            } else {
                showTwoChoiceDialog(R.string.dialog_info_detail_title, "post_id", post.getId(),
                        ConstantApi.CANCEL_POST_COLLECT_URL);
            }

        } else if (R.id.base_menu == v.getId()) {
            showMoreOptions();
        } else if (R.id.view_red_pack == v.getId()) {
            if (v.getTag() != null) {
                // The tag has the form "id!!!amount" set in showRedPackPrize; for example
                // "42!!!1.50" claims prize "42" with amount "1.50".
                String[] prize = ((String) v.getTag()).split("!!!");
                receivePrize(prize[0], prize[1]);

            }
        } else if (R.id.animate_image1 == v.getId() || R.id.thumbup_num == v.getId()) {
            // Voting needs a logged-in member; the login request carries the source "vote_news".
            if (!MemberManager.getInstance().requireLogin(this, "vote_news")) {
                return;
            }
            vote();
        }
    }

    /**
     * Opens the moments editor with the post link, title and thumbnail serialized as JSON under
     * the "data" extra; needs a logged-in member.
     */
    protected void shareToMoments() {
        if (!MemberManager.getInstance().requireLogin(this, null)) {
            return;

        }

        MomentsRelease release = new MomentsRelease();
        // The shared link is the API base URL plus "/m/post?id=" and the post id.
        release.link = ConstantApi.API_BASE_URL + "/m/post?id=" + post.id;
        release.link_title = post.getTitle();
        release.thumbnail = post.getThumbnail_url();
        Intent intent = new Intent(this, MomentsReleaseActivity.class);
        intent.putExtra("data", JSON.toJSONString(release));
        startActivity(intent);
    }

    /**
     * Posts a collect or uncollect request; collect only picks the UI outcome, while url decides
     * what the server does.
     */
    protected void toggleCollect(String url, final boolean collect, String key, String value) {
        if (!MemberManager.getInstance().requireLogin(this, "")) {
            return;
        }

        if (collectPending) {
            return;
        }
        // Set before the request and cleared in both callbacks, so another attempt becomes
        // possible once any response or failure arrives.
        collectPending = true;
        RequestParams param = ConstantApi.createRequestParams(this);
        param.addFormDataPart(key, value);
        HttpRequest.post(url, param, new ApiResponseCallback("(ResearchInfoActivity) 收藏") {

            @Override
            public void handleJson(JSONObject response) {
                collectPending = false;
                if (ConstantApi.isSuccess(response)) {
                    if (collect) {
                        setCollectedUi();
                    } else {
                        setUncollectedUi();
                    }
                } else {
                    // A server-side rejection shows the server's message and leaves the UI
                    // unchanged.
                    showToast(response.getString("message"));
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                collectPending = false;
                showIconToastResource(R.string.network_server_failure, R.drawable.ic_toast_failed);
            }
        });
    }

    /**
     * Keeps the selected state, the bean and the tag in step; the tag is what onClick,
     * showMoreOptions and exitPage read.
     */
    protected void setUncollectedUi() {
        posterImage.setSelected(false);
        post.setIs_collected("0");
        posterImage.setTag("0");
    }

    protected void setCollectedUi() {
        MobclickAgent.onEvent(this, "collect_infomation");
        posterImage.setSelected(true);
        post.setIs_collected("1");
        posterImage.setTag("1");
        // Pops the icon to 130% over 300 ms, then snaps it back to normal size at 400 ms.
        ViewCompat.animate(posterImage).scaleX(1.3F).scaleY(1.3F).setDuration(300).start();
        posterImage.postDelayed(() -> {
            posterImage.setScaleX(1.0F);
            posterImage.setScaleY(1.0F);
        }, 400);
        showIconToast("资讯已收藏", R.drawable.ic_toast_success);
    }

    /**
     * Builds the bottom sheet: a collect or uncollect entry chosen by the tag, refresh, feedback,
     * and a recommend entry only in layouts with the dice view.
     */
    protected void showMoreOptions() {
        BottomMoreOptionsDialog dialog = new BottomMoreOptionsDialog();
        dialog.setShareFlags(true, false, true);
        List<BottomMoreOptionsDialog.ItemOption> options = new ArrayList<>();
        if ("0".equals(posterImage.getTag())) {
            options.add(new BottomMoreOptionsDialog.ItemOption()
                    .setText("收藏资讯").setIconRes(R.drawable.icon_detail_info_collect)
                    .setAction("info_detail_collect"));
        } else {
            options.add(new BottomMoreOptionsDialog.ItemOption()
                    .setText("取消收藏").setIconRes(R.drawable.icon_detail_info_cancel_collect)
                    .setAction("info_detail_cancel_collect"));
        }
        options.add(new BottomMoreOptionsDialog.ItemOption().setText("刷新")
                .setIconRes(R.drawable.icon_detail_info_refresh)
                .setAction("info_detail_refresh"));
        options.add(new BottomMoreOptionsDialog.ItemOption().setText("建议反馈")
                .setIconRes(R.drawable.icon_detail_feedback)
                .setAction("info_detail_feedback"));

        if (findViewById(R.id.image_dice) != null) {
            options.add(new BottomMoreOptionsDialog.ItemOption().setText("推荐资讯")
                    .setIconRes(R.drawable.icon_info_detail_recommend)
                    .setAction("info_detail_recommend"));
        }
        dialog.setOptions(options);

        dialog.setItemListener(new PerformItemListener<String>() {
            @Override
            public void onItem(int code, String item) {
                // Only result code -20000 triggers the chosen action; any other code is ignored.
                if (code == -20000) {
                    handleMoreOption(item);
                }
            }
        });
        showDialog(dialog);
    }

    /**
     * Maps an action string to its handler; share actions become share2 codes 1001 to 1005, and
     * unknown strings do nothing.
     */
    protected void handleMoreOption(String action) {
        switch (action) {
            case "info_detail_collect":
                toggleCollect(ConstantApi.POST_COLLECT_URL, true, "post_id", post.getId());
                break;
            case "shareTo_moments":
                shareToMoments();
                break;
            case "info_detail_cancel_collect":
                showTwoChoiceDialog(R.string.dialog_info_detail_title, "post_id", post.getId(),
                        ConstantApi.CANCEL_POST_COLLECT_URL);
                break;
            case "info_detail_refresh":
                // Reset so the reloaded page and its redirects load in place instead of opening
                // new activities.
                firstLoad = true;
                webView.reload();
                break;
            case "info_detail_feedback":
                showFeedbackDialog();
                break;
            case "shareTo_wx":
                share2(1001);
                break;
            case "shareTo_wxcircle":
                share2(1002);
                break;
            case "shareTo_qq":
                share2(1003);
                break;
            case "shareTo_wb":
                share2(1004);
                break;
            // Opens a fixed recommendation page in a separate web activity and records an
            // analytics event.
            case "info_detail_recommend": {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("display_url", "http://paper.example/paper/recommend-info");
                intent.putExtra("webview_title", "推荐资讯");
                startActivity(intent);
                MobclickAgent.onEvent(this, "how_to_publish_infomation");
                return;
            }
            case "shareTo_more":
                share2(1005);
                break;
        }
    }


    /**
     * Confirmation before uncollecting; only code -20000 from the dialog sends the request, with
     * collect false.
     */
    protected void showTwoChoiceDialog(@StringRes int title, final String key, final String value, final String url) {
        TwoChoiceEnsureDialog dialog = new TwoChoiceEnsureDialog();
        dialog.hideDetail();

        dialog.setContent(R.string.dialog_info_detail_cancle, R.string.dialog_info_detail_ensure, -1,
                title, getResources().getColor(R.color.base_black33),
                getResources().getColor(R.color.base_red_04134),
                getResources().getColor(R.color.base_black33));
        dialog.setResultListener(new PerformItemListener() {
            @Override
            public void onItem(int code, Object object) {
                if (code == -20000) {
                    toggleCollect(url, false, key, value);
                }
            }
        });
        showDialog(dialog);

    }

    @Override
    protected void onDestroy() {
        // Releases the sound player and reports how many random draws this page started, as a
        // string parameter.
        SoundPlayer.release();
        Map<String, String> param = new HashMap<>();
        param.put("changeCount", "" + randomReadCount);
        MobclickAgent.onEvent(this, "detail_info_randomread_click_number", param);
        super.onDestroy();
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an upvote or cancel request; voteEnabled blocks repeat taps until the result is
     * applied or the request fails.
     */
    private void vote() {
        if (!voteEnabled) {
            return;
        }
        voteEnabled = false;
        // 已点赞时取消(-1),否则点赞(1)
        final int action = thumbupNum.isSelected() ? -1 : 1;
        RequestParams param = ConstantApi.createRequestParams(this);
        // vote_type 1 is sent with every post vote from this page.
        param.addFormDataPart("vote_type", 1);
        param.addFormDataPart("action", action);
        param.addFormDataPart("id", post.getId());
        HttpRequest.post(ConstantApi.POST_VOTE_URL, param, new ApiResponseCallback("点赞/取消点赞") {
            @Override
            public void handleJson(JSONObject response) {
                if (ConstantApi.isSuccess(response)) {
                    JSONObject data = response.getJSONObject("data");
                    handleVoteResult(data);
                } else {
                    voteEnabled = true;
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                voteEnabled = true;
            }
        });
    }

    /**
     * The server's "voted" value drives the UI, not the requested action; the bean is updated so
     * exitPage reports the new state.
     */
    private void handleVoteResult(JSONObject object) {
        String upvoteCount = object.getString("upvote_count");
        int voteStatus = object.getIntValue("voted");
        if (voteStatus != 0) {
            // On a vote, the count, selection and re-enabling wait 150 ms into the animation, so
            // taps during that time are still ignored.
            playVoteAnimation();
            thumbupNum.postDelayed(() -> {
                voteEnabled = true;
                thumbupNum.setSelected(true);
                thumbupNum.setText(upvoteCount);
            }, 150);
        } else {
            // On cancel, the animation is stopped and reset to frame 0 at once.
            animateImage1.cancelAnimation();
            animateImage1.setProgress(0);
            voteEnabled = true;
            thumbupNum.setText(upvoteCount);
            thumbupNum.setSelected(false);
        }

        post.setVote_type(object.getString("vote_type"));
        post.setVoted(String.valueOf(voteStatus));
        post.setUpvote_count(upvoteCount);
    }

    protected void playVoteAnimation() {
        // The second animation layer starts 200 ms after the first, and SoundPlayer is asked to
        // load the upvote sound asset.
        animateImage1.playAnimation();
        SoundPlayer.getInstance().loadAsset(this, "upvote.m4a");
        animateImage2.postDelayed(() -> {
            animateImage2.playAnimation();
        }, 200);
    }

    /**
     * Shares the post through the share SDK or the system chooser; it returns early when offline,
     * when the post is expired, or when the target app is missing.
     */
    protected void share2(int platform) {
        if(!PackageUtils.isNetworkAvailable(this)){
            showToast("网络连接不可用,请检查网络");
            return;
        }

        if(status.equals(STATUS_EXPIRED)){
            showIconToast("资讯链接已失效",R.drawable.ic_toast_failed);
            return;
        }

        if (shareApi == null) {
            // The share API is created on first use and reused.
            shareApi = UMShareAPI.get(this);
        }
        ShareAction action = new ShareAction(this);
        switch (platform) {
            case 1001: {
                if (!shareApi.isInstall(this, SHARE_MEDIA.WEIXIN)) {
                    showToastResource(R.string.share_uninstall_wechat);
                    return;
                }
                action.setPlatform(SHARE_MEDIA.WEIXIN);
                break;
            }
            case 1002:
                // Code 1002 shares to the timeline variant of the same platform as 1001, so it
                // checks the same install.
                if (!shareApi.isInstall(this, SHARE_MEDIA.WEIXIN)) {
                    showToastResource(R.string.share_uninstall_wechat);
                    return;
                }
                action.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case 1003:
                if (!shareApi.isInstall(this, SHARE_MEDIA.QQ)) {
                    showToastResource(R.string.share_uninstall_tencent);
                    return;
                }
                action.setPlatform(SHARE_MEDIA.QQ);
                break;
            case 1004:
                if (!shareApi.isInstall(this, SHARE_MEDIA.SINA)) {
                    showToastResource(R.string.share_uninstall_weibo);
                    return;
                }
                action.setPlatform(SHARE_MEDIA.SINA);
                break;
            // "More" uses the system share sheet with the host-prefixed redirect link. It skips
            // the share SDK, so no reward is reported.
            case 1005:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT,ConstantApi.getHostUrl() + post.getRedirect_link());
                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, "分享资讯"));
                return;
        }

        // Every SDK target shares the same web card: host URL plus redirect link, the title, the
        // recommend reason as description and the thumbnail.
        UMWeb web = new UMWeb(ConstantApi.getHostUrl() + post.getRedirect_link());
        web.setTitle(post.getTitle());
        web.setDescription(post.getRecommend_reason());
        web.setThumb(new UMImage(this, post.getThumbnail_url()));
        action.withMedia(web).setCallback(shareListener).share();
    }

    /**
     * Sends one reward record for the article and shows a toast only when the server returns
     * credits above zero; tip must be a format string taking that credit count.
     */
    protected void reportReadRecord(String articleId, String event, final String tip) {
        RequestParams params = ConstantApi.createRequestParams(this);
        JSONArray jsonArray = new JSONArray();
        JSONObject data = new JSONObject();
        data.put("object_id", articleId);
        // The event timestamp is in whole seconds since the epoch.
        jsonArray.add(ConstantApi.buildEvent(event, System.currentTimeMillis() / 1000, data));
        params.addFormDataPart("records", JSON.toJSONString(jsonArray));
        HttpRequest.post(ConstantApi.UPDATE_USER_AWARDS_URL, params, new ApiResponseCallback(tip) {
            @Override
            public void handleJson(JSONObject response) {
                if (ConstantApi.isSuccess(response)) {
                    JSONObject data = response.getJSONObject("data");
                    int creditsTotal = data.getIntValue("credits_total");
                    int coinTotal = data.getIntValue("coins_total");
                    if (creditsTotal > 0) {
                        StringBuilder tips = new StringBuilder();
                        // For example, 5 credits and 2 coins give the tip formatted with 5
                        // followed by the coin text formatted with 2; with 0 coins only the first
                        // part shows.
                        tips.append(String.format(tip, creditsTotal));
                        if (coinTotal > 0) {
                            tips.append(String.format(getString(R.string.reward_share_coin), coinTotal));
                        }
                        showToast(tips.toString());

                    }
                }
            }
        });
    }


    /**
     * Runs on the posting thread; a deleted post sends a type 22 refresh event and closes, any
     * other edit reloads the post.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onAdminEditInfoEvent(AdminEditInfoEvent event) {
        if (event.getDeleted()) {

            InfoItemRefreshEvent refreshEvent = new InfoItemRefreshEvent();
            refreshEvent.setOprationType(22);
            refreshEvent.setPosition(getIntent().getIntExtra(EXTRA_NEWS_POSITION, 0));
            refreshEvent.setChannel(getIntent().getStringExtra(EXTRA_NEWS_INFO_CHANNEL));
            EventBus.getDefault().post(refreshEvent);
            finish();
        } else {
            resetAfterEdit();
        }

    }

    /**
     * Copies the shown post's id into the intent so loadDetail fetches that post, even after a
     * random read changed it, and resets firstLoad so its link loads in place.
     */
    private void resetAfterEdit() {
        if (post != null) {
            getIntent().putExtra(EXTRA_NEWS_INFO_ID, post.getId());
        }
        firstLoad = true;
        loadDetail();
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onUserStateChanged(UserStateChangeEvent event) {
        resetAfterEdit();
    }

    /**
     * Starts a draw: resets and restarts the lottery animation, then asks the server for a random
     * post and prize.
     */
    private void startRandomRead() {
        MobclickAgent.onEvent(this, "detail_info_randomread_click");
        endLotteryAnimation();
        beginLotteryAnimation();
        // The start time is taken in whole seconds to enforce a minimum animation time.
        final long start = System.currentTimeMillis() / 1000;
        RequestParams params = ConstantApi.createRequestParams(this);
        HttpRequest.get(ConstantApi.GET_POST_PRIZE_URL, params, new ApiResponseCallback("") {
            @Override
            public void handleJson(JSONObject response) {
                if (ConstantApi.isSuccess(response)) {
                    long delta = System.currentTimeMillis() / 1000 - start;
                    // The result waits until about two seconds after the start: delta 0 waits 2000
                    // ms, delta 1 waits 1000 ms, 2 or more shows at once; whole-second rounding
                    // makes the real wait anywhere from about one to two seconds.
                    if (delta < 2) {
                        lotteryText.postDelayed(() -> {
                            showLotteryResult(response);
                        }, (2 - delta) * 1_000);
                    } else {
                        showLotteryResult(response);
                    }

                } else {
                    // On a server error or network failure the animation is torn down and the
                    // current post stays on screen.
                    showToast(response.getString("message"));
                    endLotteryAnimation();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                endLotteryAnimation();
                showIconToastResource(R.string.network_server_failure, R.drawable.ic_toast_failed);
            }
        });


    }

    /**
     * Resets the lottery UI to its rolling state; it also cancels a pending lotteryRunnable so a
     * previous prize does not move while a new roll runs.
     */
    private void beginLotteryAnimation() {
        randomReadCount++;
        redPackAnim.setVisibility(View.GONE);
        lotLeftAnim.removeCallbacks(lotteryRunnable);
        lotteryPlaying = true;
        // When the layout has a skeleton view, it replaces the content while rolling.
        if (findViewById(R.id.info_skeleton_bg) != null) {
            findViewById(R.id.base_refresh).setVisibility(View.GONE);
            findViewById(R.id.info_skeleton_bg).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.view_lottery_bg).setVisibility(View.VISIBLE);
        lotteryText.setVisibility(View.VISIBLE);
        lotteryText.setText(R.string.info_sq_red_tip);
        lotteryText.setAlpha(0);
        ViewCompat.animate(lotteryText).alpha(1.0F).setDuration(600).start();
        diceGif.setVisibility(View.VISIBLE);
        diceGif.setImageResource(R.drawable.info_dice);
        ((GifDrawable) diceGif.getDrawable()).start();

    }

    /**
     * Binds the drawn post and animates its label, then chains to showReadCredits after the text
     * fade plus 1000 ms.
     */
    private void showLotteryResult(JSONObject response) {
        JSONObject data = response.getJSONObject("data");
        final JSONObject prize = data.getJSONObject("prize");
        final int creditAdd = data.getInteger("credits");

        // Reset so the new post's link loads inside this web view.
        firstLoad = true;
        post = JSON.toJavaObject(data.getJSONObject("post"), InfoItemBean.PostListsBean.DataBean.class);
        bindPostData();
        if (findViewById(R.id.info_skeleton_bg) != null) {
            // Scrolling to the top is posted so it runs after the swapped content is laid out.
            scrollView.post(() -> {
                scrollView.scrollTo(0, 0);
            });
            findViewById(R.id.base_refresh).setVisibility(View.VISIBLE);
            findViewById(R.id.info_skeleton_bg).setVisibility(View.GONE);
        }

        final String tip = String.format(getString(R.string.info_award_article), post.getAuthor().getNickname());
        if (diceGif.getDrawable() instanceof GifDrawable) {
            ((GifDrawable) diceGif.getDrawable()).stop();
        }
        // nextInt(6) yields 0 to 5, one index per face in diceImages.
        diceGif.setImageResource(diceImages[new Random().nextInt(6)]);
        int[] flyTipLocation = new int[2];
        int[] lotteryTextLocation = new int[2];
        flyTip.getLocationInWindow(flyTipLocation);
        lotteryText.getLocationInWindow(lotteryTextLocation);
        flyTip.setVisibility(View.VISIBLE);
        flyTip.setText(tip);
        flyTip.setAlpha(0);
        // The tip flies from its own place onto lotteryText; the translation is the difference of
        // their window coordinates taken before the move.
        ViewCompat.animate(flyTip).alpha(1.0F)
                .translationX(lotteryTextLocation[0] - flyTipLocation[0])
                .translationY(lotteryTextLocation[1] - flyTipLocation[1])
                .setDuration(800)
                .setListener(new SimplePropertyAnimatorListener() {
                    @Override
                    public void onAnimationEnd(View view) {
                        flyTip.setVisibility(View.GONE);
                        flyTip.setAlpha(0);
                        flyTip.setTranslationY(0);
                        flyTip.setTranslationX(0);
                        // Animators are kept per view, so the end listener is cleared, or later
                        // animations of flyTip would run this reset again.
                        ViewCompat.animate(flyTip).setListener((ViewPropertyAnimatorListener) null);
                    }
                });
        lotteryText.setAlpha(1.0F);
        ViewCompat.animate(lotteryText).alpha(0.0F).setDuration(800)
                .setListener(new SimplePropertyAnimatorListener() {
                    @Override
                    public void onAnimationEnd(View view) {
                        lotteryText.setText(tip);
                        lotteryText.setAlpha(1.0F);
                        ViewCompat.animate(lotteryText).setListener((ViewPropertyAnimatorListener) null);
                        lotteryText.postDelayed(() -> {
                            showReadCredits(creditAdd, prize);
                        }, 1000);
                    }
                });
    }

    /**
     * Restores every lottery view to idle: clears the playing flag, undoes the offsets and fade
     * applied by lotteryRunnable, hides the overlays and re-enables lotteryText.
     */
    private void endLotteryAnimation() {
        lotteryPlaying = false;
        lotLeftAnim.setTranslationX(0);
        lotLeftAnim.setTranslationY(0);
        diceGif.setVisibility(View.GONE);
        if (findViewById(R.id.info_skeleton_bg) != null) {
            findViewById(R.id.info_skeleton_bg).setVisibility(View.GONE);
        }
        findViewById(R.id.view_lottery_bg).setAlpha(1);
        findViewById(R.id.view_lottery_bg).setVisibility(View.GONE);
        lotLeftAnim.setVisibility(View.GONE);
        lotteryText.setVisibility(View.GONE);
        lotteryText.setEnabled(true);
    }

    /**
     * Six dice-face drawables, indexed 0 to 5 by showLotteryResult.
     */
    protected int[] diceImages = {R.drawable.ic_dice_1, R.drawable.ic_dice_2, R.drawable.ic_dice_3,
            R.drawable.ic_dice_4, R.drawable.ic_dice_5, R.drawable.ic_dice_6};

    /**
     * Shows the credits gained; a prize amount above zero leads to showRedPackPrize after 1000 ms,
     * otherwise the draw ends after 1500 ms.
     */
    private void showReadCredits(int creditAdd, final JSONObject prize) {
        // Exactly 1 credit uses the add1 animation; any other value, including 0, uses add9.
        if (creditAdd == 1) {
            lotLeftAnim.setAnimation("growth_values_add1.json", LottieAnimationView.CacheStrategy.Weak);
        } else {
            lotLeftAnim.setAnimation("growth_values_add9.json", LottieAnimationView.CacheStrategy.Weak);
        }

        final String tip = String.format(getString(R.string.info_read_get_credits), creditAdd);
        flyTip.setText(tip);
        flyTip.setVisibility(View.VISIBLE);
        flyTip.setAlpha(0);
        int[] flyTipLocation = new int[2];
        int[] lotteryTextLocation = new int[2];
        flyTip.getLocationInWindow(flyTipLocation);
        lotteryText.getLocationInWindow(lotteryTextLocation);
        ViewCompat.animate(flyTip).alpha(1.0F)
                .translationX(lotteryTextLocation[0] - flyTipLocation[0])
                .translationY(lotteryTextLocation[1] - flyTipLocation[1])
                .setDuration(800)
                .setListener(new SimplePropertyAnimatorListener() {
                    @Override
                    public void onAnimationEnd(View view) {
                        flyTip.setVisibility(View.GONE);
                        flyTip.setAlpha(0);
                        flyTip.setTranslationY(0);
                        flyTip.setTranslationX(0);
                        ViewCompat.animate(flyTip).setListener((ViewPropertyAnimatorListener) null);
                    }
                });
        lotteryText.setAlpha(1.0F);

        // The credits animation appears 600 ms in, replacing the dice.
        animateImage1.postDelayed(() -> {
            lotLeftAnim.setVisibility(View.VISIBLE);
            diceGif.setVisibility(View.GONE);
            lotLeftAnim.playAnimation();
        }, 600);


        ViewCompat.animate(lotteryText).alpha(0.0F).setDuration(800)
                .setListener(new SimplePropertyAnimatorListener() {
                    @Override
                    public void onAnimationEnd(View view) {
                        lotteryText.setText(tip);
                        lotteryText.setAlpha(1.0F);

                        ViewCompat.animate(lotteryText).setListener((ViewPropertyAnimatorListener) null);
                        // A missing "prizes" field reads as 0, which takes the no-prize path.
                        if (prize.getDoubleValue("prizes") > 0) {
                            lotteryText.postDelayed(() -> {
                                showRedPackPrize(prize);
                            }, 1000);
                        } else {
                            lotteryText.postDelayed(() -> {
                                endLotteryAnimation();
                            }, 1500);
                        }
                    }
                });
    }

    /**
     * Offers a cash prize as tappable text; the string resource must be at least nine characters,
     * since the spans cover indexes 4 to 8 and 9 to the end and setSpan throws beyond the length.
     */
    private void showRedPackPrize(final JSONObject prize) {
        final SpannableString ss = new SpannableString(getString(R.string.info_read_get_red_pack));
        ss.setSpan(new ForegroundColorSpan(0xffff0000), 4, 8, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ss.setSpan(new TouchableSpan() {
            @Override
            public void onClick(View widget) {
                // A tap is dropped when it counts as a double click, and it cancels the pending
                // lotteryRunnable before claiming.
                if (!DoubleUtils.isDoubleClick()) {
                    lotteryText.setEnabled(false);
                    redPackAnim.removeCallbacks(lotteryRunnable);
                    // The amount is formatted to two decimals, for example 1.5 becomes "1.50".
                    receivePrize(prize.getString("id"), String.format("%.2f", prize.getFloatValue("prizes")));
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Clickable text is drawn white with no highlight background.
                ds.setColor(0xffffffff);
                ds.bgColor = Color.TRANSPARENT;
            }
        }, 9, ss.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);


        flyTip.setText(ss);
        flyTip.setVisibility(View.VISIBLE);
        flyTip.setAlpha(0);
        int[] flyTipLocation = new int[2];
        int[] lotteryTextLocation = new int[2];
        flyTip.getLocationInWindow(flyTipLocation);
        lotteryText.getLocationInWindow(lotteryTextLocation);
        ViewCompat.animate(flyTip).alpha(1.0F)
                .translationX(lotteryTextLocation[0] - flyTipLocation[0])
                .translationY(lotteryTextLocation[1] - flyTipLocation[1])
                .setDuration(800)
                .setListener(new SimplePropertyAnimatorListener() {
                    @Override
                    public void onAnimationEnd(View view) {
                        flyTip.setVisibility(View.GONE);
                        flyTip.setAlpha(0);
                        flyTip.setTranslationY(0);
                        flyTip.setTranslationX(0);
                        ViewCompat.animate(flyTip).setListener((ViewPropertyAnimatorListener) null);
                    }
                });

        lotteryText.setAlpha(1.0F);
        animateImage1.postDelayed(() -> {
            // The red packet animation replaces the credits animation 500 ms in.
            lotLeftAnim.setAnimation("red_package.json", LottieAnimationView.CacheStrategy.Weak);
            lotLeftAnim.setVisibility(View.VISIBLE);
            lotLeftAnim.playAnimation();
        }, 500);


        ViewCompat.animate(lotteryText)
                .alpha(0.0F)
                .setDuration(800)
                .setListener(new SimplePropertyAnimatorListener() {
                    @Override
                    public void onAnimationEnd(View view) {
                        lotteryText.setText(ss);
                        lotteryText.setAlpha(1.0F);
                        // The draw counts as finished here, so the dice can roll again while the
                        // prize is still on offer.
                        lotteryPlaying = false;
                        ViewCompat.animate(lotteryText).setListener((ViewPropertyAnimatorListener) null);
                        // Stores "id!!!amount" on the red packet view so tapping it later can
                        // claim the prize through onClick.
                        redPackAnim.setTag(prize.getString("id") + "!!!" + String.format("%.2f", prize.getFloatValue("prizes")));
                        // If the text is not tapped within 3000 ms, lotteryRunnable parks the
                        // prize on the red packet icon.
                        lotLeftAnim.postDelayed(lotteryRunnable, 3000);
                    }
                });

    }

    /**
     * Fades out the text and background, then moves the prize animation onto the red packet icon
     * (300 ms delay, 500 ms move) and shows the icon at its final frame before tearing down the
     * lottery.
     */
    private Runnable lotteryRunnable = new Runnable() {
        @Override
        public void run() {
            lotteryText.setEnabled(false);
            ViewCompat.animate(lotteryText).alpha(0.0F).setDuration(300)
                    .setListener(new SimplePropertyAnimatorListener() {
                        @Override
                        public void onAnimationEnd(View view) {
                            lotteryText.setVisibility(View.GONE);
                            ViewCompat.animate(lotteryText).setListener((ViewPropertyAnimatorListener) null);
                        }
                    });
            ViewCompat.animate(findViewById(R.id.view_lottery_bg)).alpha(0.0F).setDuration(300).start();

            int[] leftAnimLocation = new int[2];
            int[] redPackAnimLocation = new int[2];
            lotLeftAnim.getLocationInWindow(leftAnimLocation);
            redPackAnim.getLocationInWindow(redPackAnimLocation);
            ViewCompat.animate(lotLeftAnim)
                    .translationX(redPackAnimLocation[0] - leftAnimLocation[0])
                    .translationY(redPackAnimLocation[1] - leftAnimLocation[1])
                    .setStartDelay(300)
                    .setDuration(500)
                    .setListener(new SimplePropertyAnimatorListener() {
                        @Override
                        public void onAnimationEnd(View view) {
                            redPackAnim.setVisibility(View.VISIBLE);
                            redPackAnim.setProgress(1.0F);
                            ViewCompat.animate(lotLeftAnim).setListener((ViewPropertyAnimatorListener) null);
                            endLotteryAnimation();
                        }
                    })
                    .start();
        }
    };


    /**
     * Claims a prize by id; success and server errors both end the lottery, while a network
     * failure only re-enables the text so the span can be tapped again.
     */
    protected void receivePrize(String id, final String amount) {
        diceGif.setVisibility(View.GONE);
        RequestParams params = ConstantApi.createRequestParams(this);
        params.addFormDataPart("prize_id", id);
        HttpRequest.post(ConstantApi.RECEIVE_POST_PRIZE_URL, params, new ApiResponseCallback("") {
            @Override
            public void handleJson(JSONObject response) {
                if (ConstantApi.isSuccess(response)) {
                    redPackAnim.setVisibility(View.GONE);
                    endLotteryAnimation();
                    LotteryReadAwardDialog dialog = new LotteryReadAwardDialog();
                    // The amount shown is the formatted string passed in, not a value from the
                    // response.
                    dialog.setAmount(amount);
                    showDialog(dialog);
                } else {
                    endLotteryAnimation();
                    showToast(response.getString("message"));
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                lotteryText.setEnabled(true);
                showIconToastResource(R.string.network_server_failure, R.drawable.ic_toast_failed);
            }
        });
    }

    @LayoutRes
    protected int getLayoutId() {
        return R.layout.activity_xst_research_info;
    }
}
