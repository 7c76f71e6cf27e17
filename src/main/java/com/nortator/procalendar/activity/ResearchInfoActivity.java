/*
 * Shows one news post in a web view with an author header, recommendation reason and like counter,
 * and supports sharing and voting. initViews parses the post from the intent's JSON extra, fills
 * the views, and reports a view to NEWS_VIEW. A vote posts to VOTE; applyVoteResult updates the
 * counter and animations and writes the new state back into post. Leaving via back or the cancel
 * button publishes the updated post with its NEWS_POSITION as a BannerNewsChanged event on
 * EventBus, so the screen that lists posts can refresh that entry. canVote keeps vote requests
 * from overlapping.
 */
package com.nortator.procalendar.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jaeger.library.StatusBarUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortator.baselib.listener.HttpResponseListener;
import com.nortator.baselib.utils.SoundPlayer;
import com.nortator.baselib.utils.TextStyleUtils;
import com.nortator.baselib.website.WebSiteView;
import com.nortator.procalendar.R;
import com.nortator.procalendar.customview.CircleImage;
import com.nortator.procalendar.databean.HallBannerBean;
import com.nortator.procalendar.dialog.ProjectShareDialog;
import com.nortator.procalendar.event.BannerNewsChanged;
import com.nortator.share.ConstantApi;
import com.nortator.share.member.MemberManager;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

public class ResearchInfoActivity extends WebSiteActivity implements View.OnClickListener {
    /**
     * Extra key whose value is the whole post serialized as JSON, parsed into
     * HallBannerBean.PostBean.
     */
    public static final String ARTICLE_DISPLAY_URL = "artical_display_url";
    /**
     * Index of the post in the caller's list, echoed back in BannerNewsChanged; it defaults to 0
     * when absent.
     */
    public static final String NEWS_POSITION = "news_position";

    /**
     * Changed by applyVoteResult and serialized back into the event when the screen is left.
     */
    private HallBannerBean.PostBean post;

    private AppCompatTextView thumbsUpCount;
    private LottieAnimationView likeAnimation;
    private LottieAnimationView likeBurstAnimation;

    private UMShareAPI shareApi;

    /**
     * False from sending a vote until its outcome is applied; it is reset on failure, on a
     * non-success reply, or in the delayed update after a like.
     */
    private boolean canVote = true;
    /**
     * Author titles that count as no title when building the description line.
     */
    private String[] hideTitles;

    @Override
    public void initViews() {
        super.initViews();
        setContentView(R.layout.activity_research_info);

        StatusBarUtil.setColor(this, getResources().getColor(R.color.base_status_bar), 0);

        WebSiteView body = findViewById(R.id.base_display);
        bindWebSiteView(body);

        findViewById(R.id.base_bar).setOnClickListener(this);
        findViewById(R.id.base_cancel).setOnClickListener(this);
        findViewById(R.id.text_how_to_release).setOnClickListener(this);
        findViewById(R.id.thumbup_num).setOnClickListener(this);

        likeAnimation = findViewById(R.id.animate_image1);
        // When a play ends while the post is liked, the animation is pinned on its last frame so
        // the icon stays in the liked pose.
        likeAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (thumbsUpCount.isSelected()) {
                    likeAnimation.setProgress(1f);
                }
            }
        });
        likeAnimation.setOnClickListener(this);
        likeAnimation.setAnimation("info_appreciated_1.json", LottieAnimationView.CacheStrategy.Weak);

        likeBurstAnimation = findViewById(R.id.animate_image2);
        likeBurstAnimation.setAnimation("info_appreciated_2.json", LottieAnimationView.CacheStrategy.Weak);

        thumbsUpCount = findViewById(R.id.thumbup_num);
        post = JSON.parseObject(getIntent().getStringExtra(ARTICLE_DISPLAY_URL),
                HallBannerBean.PostBean.class);
        // The starting state follows voted: non-zero shows the final frame and selects the
        // counter, zero shows frame 0.
        likeAnimation.setProgress(post.getVoted() != 0 ? 1 : 0);

        String url = post.getLink();
        thumbsUpCount.setSelected(post.getVoted() != 0);
        thumbsUpCount.setText(post.getUpvote_count());

        // The page loads only for a non-empty link; the header is filled either way.
        if (!TextUtils.isEmpty(url)) {
            body.loadUrl(url);
        }

        AppCompatTextView title = findViewById(R.id.base_top);
        AppCompatTextView desc = findViewById(R.id.base_tip);
        AppCompatTextView recommendReason = findViewById(R.id.base_menu_item);

        // hideTitles is loaded before the description is built, so filterHiddenTitle can use it.
        hideTitles = getResources().getStringArray(R.array.research_news_hide_titles);

        title.setText(post.getNickname());
        // Three cases: a visible title and an institution use provider_desc with both; a hidden or
        // empty title with an institution uses the no_titles string; a missing institution hides
        // the line. Example: a title listed in hideTitles plus a non-empty institution takes the
        // second branch.
        if (!TextUtils.isEmpty(filterHiddenTitle(post.getAuthor().getTitle()))
                && !TextUtils.isEmpty(post.getAuthor().getInstitution())) {
            desc.setText(String.format(getString(R.string.reading_information_provider_desc),
                    post.getAuthor().getTitle(), post.getAuthor().getInstitution()));
        } else if (TextUtils.isEmpty(filterHiddenTitle(post.getAuthor().getTitle()))
                && !TextUtils.isEmpty(post.getAuthor().getInstitution())) {
            desc.setText(String.format(getString(R.string.reading_information_provider_desc_no_titles),
                    post.getAuthor().getInstitution()));
        } else {
            desc.setVisibility(View.GONE);
        }
        recommendReason.setText(TextStyleUtils.buildColoredText(String.format(
                getString(R.string.reading_information_recommend_reason),
                post.getRecommend_reason()), getResources().getColor(R.color.base_black33),
                0, 4));
        // The reason text is always built, but it shows only when non-empty and not the literal
        // string "null".
        if (!TextUtils.isEmpty(post.getRecommend_reason()) && !"null".equalsIgnoreCase(post.getRecommend_reason())) {
            recommendReason.setVisibility(View.VISIBLE);
        } else {
            recommendReason.setVisibility(View.GONE);
        }

        CircleImage category = findViewById(R.id.base_image);
        ImageLoader.getInstance().displayImage(post.getAvatar(), category);

        RequestParams params = ConstantApi.createParams(this);
        params.addFormDataPart("id", post.getId());
        // Reports the view with an empty-tag listener; the reply does not affect the screen.
        HttpRequest.post(ConstantApi.NEWS_VIEW, params, new HttpResponseListener(""));
    }

    /**
     * Returns "" when the hidden list is not loaded or contains the title; callers treat "" as no
     * title to show.
     */
    private String filterHiddenTitle(String title) {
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
        // Back first steps through the web view's history; only when none is left does it publish
        // the event, the same one the cancel button sends, and finish.
        if (getWebSiteView() != null && getWebSiteView().canGoBack()) {
            getWebSiteView().goBack();
        } else {
            if (post != null) {
                BannerNewsChanged event = new BannerNewsChanged();
                event.setPost(JSON.toJSONString(post));
                event.setPosition(getIntent().getIntExtra(NEWS_POSITION, 0));
                EventBus.getDefault().post(event);
            }
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (R.id.base_cancel == v.getId()) {
            if (post != null) {
                BannerNewsChanged event = new BannerNewsChanged();
                event.setPost(JSON.toJSONString(post));
                event.setPosition(getIntent().getIntExtra(NEWS_POSITION, 0));
                EventBus.getDefault().post(event);
            }
            finish();
        } else if (R.id.text_how_to_release == v.getId()) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("display_url", "http://docs.example/paper/release-guide");
            intent.putExtra("webview_title", "如何发布资讯");
            startActivity(intent);
        } else if (R.id.base_bar == v.getId()) {
            ProjectShareDialog dlg = new ProjectShareDialog();
            dlg.setShareTitle("分享资讯");
            dlg.setOnShareListener(position -> {
                // -10000 means the dialog was cancelled
                if (position == -10000) {
                    return;
                }
                shareTo(position);
            });
            showFragmentDialog(dlg);
        } else if (R.id.animate_image1 == v.getId() || R.id.thumbup_num == v.getId()) {
            // The vote proceeds only when requireLogin returns true.
            if (!MemberManager.getInstance().requireLogin(this, "vote_news")) {
                return;
            }
            vote();
        }
    }

    @Override
    protected void onDestroy() {
        SoundPlayer.release();
        super.onDestroy();
    }

    private void vote() {
        if (!canVote) return;

        canVote = false;
        // Selected means already liked, so the action is -1 to withdraw the like, otherwise +1 to
        // add one.
        int action = thumbsUpCount.isSelected() ? -1 : 1;

        RequestParams params = ConstantApi.createParams(this);
        params.addFormDataPart("vote_type", 1);
        params.addFormDataPart("action", action);
        params.addFormDataPart("id", post.getId());

        HttpRequest.post(ConstantApi.VOTE, params, new HttpResponseListener("资讯点赞/取消点赞") {
            @Override
            public void onSuccess(JSONObject response) {
                if (ConstantApi.isSuccess(response)) {
                    JSONObject data = response.getJSONObject("data");
                    applyVoteResult(data);
                } else {
                    canVote = true;
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                canVote = true;
            }
        });
    }

    /**
     * For a like, the animation starts at once and the counter text and selection follow 150 ms
     * later, which is also when voting is re-enabled. For an unlike, the animation is reset to
     * frame 0 and the counter changes immediately. In both cases the server's values go into post
     * so the event on exit carries them.
     */
    private void applyVoteResult(JSONObject data) {
        String upvoteCount = data.getString("upvote_count");
        int voted = data.getIntValue("voted");
        if (voted != 0) {
            playUpvoteAnimation();

            thumbsUpCount.postDelayed(() -> {
                canVote = true;
                thumbsUpCount.setSelected(true);
                thumbsUpCount.setText(upvoteCount);
            }, 150);
        } else {
            likeAnimation.cancelAnimation();
            likeAnimation.setProgress(0);

            canVote = true;
            thumbsUpCount.setText(upvoteCount);
            thumbsUpCount.setSelected(false);
        }
        post.setVoteType(data.n("vote_type"));
        post.setVoted(voted);
        post.setUpvote_count(upvoteCount);
    }

    private void playUpvoteAnimation() {
        likeAnimation.playAnimation();

        //播放音频
        SoundPlayer.getInstance().play(this, "upvote.m4a");

        // The burst animation starts 200 ms after the main animation and the sound.
        likeBurstAnimation.postDelayed(() -> likeBurstAnimation.playAnimation(), 200);
    }

    /**
     * Created lazily on the first share and reused after that.
     */
    private void shareTo(int position) {
        if (shareApi == null) {
            shareApi = UMShareAPI.get(this);
        }

        ShareAction action = new ShareAction(this);
        switch (position) {
            // Each platform case first checks that the needed app is installed and stops with a
            // toast if not; 1002 checks the WEIXIN install but shares to WEIXIN_CIRCLE.
            case 1001:
                if (!shareApi.isInstall(this, SHARE_MEDIA.WEIXIN)) {
                    showToastRes(R.string.share_uninstall_wechat);
                    return;
                }
                action.setPlatform(SHARE_MEDIA.WEIXIN);
                break;
            case 1002:
                if (!shareApi.isInstall(this, SHARE_MEDIA.WEIXIN)) {
                    showToastRes(R.string.share_uninstall_wechat);
                    return;
                }
                action.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case 1003:
                if (!shareApi.isInstall(this, SHARE_MEDIA.QQ)) {
                    showToastRes(R.string.share_uninstall_tencent);
                    return;
                }
                action.setPlatform(SHARE_MEDIA.QQ);
                break;
            case 1004:
                if (!shareApi.isInstall(this, SHARE_MEDIA.SINA)) {
                    showToastRes(R.string.share_uninstall_weibo);
                    return;
                }
                action.setPlatform(SHARE_MEDIA.SINA);
                break;
            case 1005:
                Intent it = new Intent();
                it.setAction(Intent.ACTION_SEND);
                // The system share sheet sends the redirect link prefixed with the base URL and
                // returns before the web card is built.
                it.putExtra(Intent.EXTRA_TEXT, ConstantApi.getBaseUrl() + post.getRedirect_link());
                it.setType("text/plain");
                startActivity(Intent.createChooser(it, "分享资讯"));
                return;
        }

        // The web card links the base URL plus the redirect link, with the title, the
        // recommendation reason as description, and the post thumbnail.
        UMWeb web = new UMWeb(ConstantApi.getBaseUrl() + post.getRedirect_link());
        web.setTitle(post.getTitle());
        web.setDescription(post.getRecommend_reason());
        web.setThumb(new UMImage(this, post.getThumbnail_url()));
        action.withMedia(web).share();
    }
}
