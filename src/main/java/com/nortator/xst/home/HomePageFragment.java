/*
 * Builds and drives the app's home screen: a single RecyclerView whose rows come from one
 * home-index request. onCreateView wires the views and registers an item view per row class with
 * MultiTypeAdapter. loadHomeIndex fetches the data, and renderHomeIndex turns it into an ordered,
 * mixed-type list that the adapter matches to those item views by class. The `requesting` flag
 * keeps at most one fetch in flight, and after every fetch showHomeDialogs may pop a prompt.
 * EventBus events and the RefreshUtil flag trigger reloads. A scroll listener swaps between a
 * transparent header and a solid title bar.
 */
package com.nortator.xst.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.RelativeLayout;

import cn.bingoogolapple.badgeview.BGABadgeImageView;
import cn.bingoogolapple.badgeview.BGABadgeViewHelper;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nortator.baselib.fragment.BaseFragment;
import com.nortator.baselib.utils.CharUtils;
import com.nortator.baselib.utils.LoggerUtils;
import com.nortator.baselib.utils.TextStyleUtils;
import com.nortator.procalendar.dialog.BindPhoneDialog;
import com.nortator.procalendar.dialog.DefaultProgressDialog;
import com.nortator.procalendar.event.UserStateChangeEvent;
import com.nortator.procalendar.mutitype.MultiTypeAdapter;
import com.nortator.procalendar.util.RefreshUtil;
import com.nortator.share.ApiResponseCallback;
import com.nortator.share.ConstantApi;
import com.nortator.share.activity.BaseMenuActivity;
import com.nortator.share.activity.ProjectSearchActivity;
import com.nortator.share.activity.WebViewActivity;
import com.nortator.share.member.Member;
import com.nortator.share.member.MemberManager;
import com.nortator.xst.R;
import com.nortator.xst.activity.XstMessageBoxActivity;
import com.nortator.xst.course.CorrectingTimeActivity;
import com.nortator.xst.course.CourseCorrectTimeDialog;
import com.nortator.xst.course.CourseCreateActivity;
import com.nortator.xst.databean.HomeIndexBean;
import com.nortator.xst.event.JoinOrCancelEvent;
import com.nortator.xst.event.MessageEvent;
import com.nortator.xst.itemview.homepage.BannerCategoryItemView;
import com.nortator.xst.itemview.homepage.CompetitionItemView;
import com.nortator.xst.itemview.homepage.ConferenceItemView;
import com.nortator.xst.itemview.homepage.HomeTitleBean;
import com.nortator.xst.itemview.homepage.HomeTitleItemView;
import com.nortator.xst.itemview.homepage.IndexBannerBean;
import com.nortator.xst.itemview.homepage.InfoHeaderItemView;
import com.nortator.xst.itemview.homepage.InfoItemView;
import com.nortator.xst.itemview.homepage.ItemCompetitionBean;
import com.nortator.xst.itemview.homepage.ItemConferenceBean;
import com.nortator.xst.itemview.homepage.ItemSubjectBean;
import com.nortator.xst.itemview.homepage.ScheduleListItemView;
import com.nortator.xst.itemview.homepage.SubjectItemView;
import com.nortator.xst.itemview.homepage.ViewMoreBean;
import com.nortator.xst.itemview.homepage.ViewMoreItemView;
import com.nortator.xst.minebox.InviteFriendsEvent;
import com.nortator.xst.punchin_lottery.view.PunchHomeItemView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment whose click handler serves the search hint, the message icon and the empty-state retry
 * button set up in onCreateView.
 */
public class HomePageFragment extends BaseFragment implements View.OnClickListener {

    /**
     * True from the start of a home-index request until its callback resets it, so loadHomeIndex
     * drops any call made meanwhile; onSuccess, onFailure and showHomeDialogs each clear it.
     */
    private boolean requesting;
    private RecyclerView recyclerView;
    private HomeIndexBean homeIndexBean;
    /**
     * Row models in display order; created once and refilled by each render, and handed to the
     * adapter as its item list.
     */
    private List<Object> items;
    private MultiTypeAdapter adapter;
    private RelativeLayout titleBar;
    private View fakeStatusBar;
    private AppCompatImageView bannerMsgBg;
    private BGABadgeImageView bannerMsgPoint;
    private View rootView;
    private boolean messageBoxOpened;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_xst_home_page, container, false);
        recyclerView = rootView.findViewById(R.id.base_recycler);
        // Runs before the title bar lookup; the overridden version sizes the fake status bar to
        // the real status bar height and makes it fully transparent.
        addFakeStatusBar(rootView);
        titleBar = rootView.findViewById(R.id.index_titlebar);
        // INVISIBLE rather than GONE keeps the bar measured, so its height is available to the
        // scroll threshold in setupScrollListener.
        titleBar.setVisibility(View.INVISIBLE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MultiTypeAdapter();
        rootView.findViewById(R.id.titlebar_hint).setOnClickListener(this);
        bannerMsgBg = rootView.findViewById(R.id.banner_msg_bg);
        rootView.findViewById(R.id.banner_msg_pic).setOnClickListener(this);
        bannerMsgPoint = rootView.findViewById(R.id.banner_msg_point);
        // Badge styling only; the scroll-independent dot itself is shown or hidden by
        // onReadingsMessage.
        bannerMsgPoint.getBadgeViewHelper().setBadgeBgColorInt(Color.parseColor("#FC7019"));
        bannerMsgPoint.getBadgeViewHelper().setBadgeTextColorInt(Color.WHITE);
        bannerMsgPoint.getBadgeViewHelper().setBadgeGravity(BGABadgeViewHelper.BadgeGravity.RightTop);
        bannerMsgPoint.getBadgeViewHelper().setBadgeTextSizeSp(8);
        bannerMsgPoint.getBadgeViewHelper().setBadgePaddingDp(5);
        rootView.findViewById(R.id.detail_empty_btn).setOnClickListener(this);
        // Item views must be registered before any items are set, because the adapter picks a
        // row's view by the item's class; the adapter is created just above, so this order is
        // required.
        tryLazyLoad();
        recyclerView.setAdapter(adapter);
        setupScrollListener();
        return rootView;
    }


    /**
     * Gives the fake status bar its own mutable copy of the color drawable, so the alpha changes
     * made while scrolling affect only this view and not other users of the same color state.
     */
    @Override
    protected void addFakeStatusBar(View rootView) {

        final int barHeight = CharUtils.getStatusBarHeight((Context) getActivity());

        fakeStatusBar = rootView.findViewById(R.id.base_fake_bar);
        Drawable drawable = new ColorDrawable(getResources().getColor(R.color.base_status_bar));
        if (drawable.getConstantState() != null) {
            drawable = drawable.getConstantState().newDrawable().mutate();
        }
        fakeStatusBar.setBackground(drawable);


        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fakeStatusBar.getLayoutParams();
        params.height = barHeight;
        fakeStatusBar.setLayoutParams(params);
        // Starts transparent to match the untouched scroll position; setupScrollListener later
        // switches it between 0 and 255.
        fakeStatusBar.getBackground().setAlpha(0);
    }

    /**
     * Maps each row model class to the item view that draws it; this requires the host activity to
     * be a BaseMenuActivity because of the banner cast.
     */
    private void tryLazyLoad() {
        adapter.register(IndexBannerBean.class, new BannerCategoryItemView((BaseMenuActivity) getActivity(), rootView));

        //签到按钮
        adapter.register(String.class, new PunchHomeItemView(this));

        //我的行程
        adapter.register(JSONArray.class, new ScheduleListItemView(getActivity()));

        //标题
        adapter.register(HomeTitleBean.class, new HomeTitleItemView(getActivity()));

        //专题讨论
        adapter.register(HomeIndexBean.LatestTopicBean.class, new InfoHeaderItemView(getActivity()));

        //资讯
        InfoItemView infoItem = new InfoItemView(getActivity(), "post_detail_info_expand_home");
        // The expand callback only records an analytics event; the item view receives its own
        // event key in the constructor.
        infoItem.setListener(v -> MobclickAgent.onEvent(getActivity(), "home_detail_info_expand"));
        adapter.register(HomeIndexBean.LatestPostListsBean.class, infoItem);

        //查看更多
        adapter.register(ViewMoreBean.class, new ViewMoreItemView(getActivity()));

        //专题
        adapter.register(ItemSubjectBean.class, new SubjectItemView(getActivity()));

        //会议
        adapter.register(ItemConferenceBean.class, new ConferenceItemView(getActivity()));

        //竞赛
        adapter.register(ItemCompetitionBean.class, new CompetitionItemView(getActivity()));
    }

    /**
     * First visible load: shows a progress dialog and asks for the home dialogs. Consuming the
     * refresh flag here stops onResume or onHiddenChanged from starting a second load for the same
     * pending request.
     */
    @Override
    public void lazyLoad() {
        showDialog(new DefaultProgressDialog());
        loadHomeIndex(true);
        RefreshUtil.consumeRefresh();
    }

    /**
     * showHomeDialog is true only from lazyLoad; every other caller passes false, which skips only
     * the course-correction prompt in showHomeDialogs.
     */
    private void loadHomeIndex(final boolean showHomeDialog) {
        if (requesting) {
            return;
        }
        requesting = true;

        RequestParams params = ConstantApi.getRequestParams(this);
        // On success the list is rebuilt and shown; a response that is not a success, or a network
        // failure, hides the list and shows the empty view with its retry button, and only the
        // failure path adds a toast.
        HttpRequest.get(ConstantApi.HOME_INDEX, params, new ApiResponseCallback("HomePageFragment") {
            @Override
            public void onSuccess(JSONObject response) {
                requesting = false;
                if (ConstantApi.isSuccess(response)) {
                    JSONObject data = response.getJSONObject("data");
                    // The typed bean is stored before rendering because renderHomeIndex reads most
                    // sections from it and reads only the schedule and activity arrays from the
                    // raw data.
                    homeIndexBean = JSON.toJavaObject(data, HomeIndexBean.class);
                    renderHomeIndex(data);
                    rootView.findViewById(R.id.base_recycler).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.base_empty).setVisibility(View.GONE);
                } else {
                    rootView.findViewById(R.id.base_recycler).setVisibility(View.GONE);
                    rootView.findViewById(R.id.base_empty).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int i, String s) {
                requesting = false;
                showToast(R.string.network_server_failure);
                rootView.findViewById(R.id.base_recycler).setVisibility(View.GONE);
                rootView.findViewById(R.id.base_empty).setVisibility(View.VISIBLE);
            }

            // Runs after either outcome, so the progress dialog is always resolved by
            // showHomeDialogs and the requesting flag is cleared again.
            @Override
            public void onFinish() {
                showHomeDialogs(showHomeDialog);
            }
        });
    }

    /**
     * Chooses at most one follow-up after a fetch: the course-correction prompt, the invite-reply
     * prompt, or closing whatever dialog is showing.
     */
    private void showHomeDialogs(boolean showHomeDialog) {
        requesting = false;
        MemberManager manager = MemberManager.getInstance();
        final Member.CorrectInfo correct_info = manager.getMember().correct_info;
        // The correction prompt needs all of: a first-load call, a member with is_create_course 1,
        // is_corrected exactly "0", and a true result from MemberManager's "home_correct_todo"
        // counter check with limit 3; that check is evaluated last, so it runs only when the
        // earlier conditions pass.
        if (showHomeDialog && manager.getMember().is_create_course == 1
                && ("0".equals(correct_info.is_corrected)) && manager.tryIncrementCount("home_correct_todo", 3)) {
            //纠偏
            final CourseCorrectTimeDialog correctDialog = new CourseCorrectTimeDialog();
            // Only result code -20000 opens the correction screen, passing the member's term id;
            // any other result just closes the prompt.
            correctDialog.setResultListener(resultCode -> {
                if (-20000 != resultCode) {
                    return;
                }
                Intent intent = new Intent(getActivity(), CorrectingTimeActivity.class);
                intent.putExtra("extra.Correcting.TERM", correct_info.term_id);
                startActivity(intent);
            });
            correctDialog.setCancelable(false);
            showDialog(correctDialog);
        } else if (null != MemberManager.getInstance().getMember().invite_info
                && MemberManager.getInstance().getMember().invite_info.is_finished == 0
                && !TextUtils.isEmpty(MemberManager.getInstance().getMember().invite_info.nickname)
                && MemberManager.getInstance().markOnce("invite_course_who_sends")) {
            //邀请创建课表回复者
            HomeInviteCourseDialog inviteDialog = new HomeInviteCourseDialog();
            // Whatever the result, the "new_function_course" mark is recorded; only -20000
            // continues to course creation. This branch ignores showHomeDialog, so reloads from
            // onResume or events can also reach it.
            inviteDialog.setResultListener(resultCode -> {
                MemberManager.getInstance().markOnce("new_function_course");
                if (-20000 == resultCode) {
                    openCourseCreate();
                }
            });
            inviteDialog.setCancelable(false);
            showDialog(inviteDialog);
        } else {
            // A HomePageCourseDialog that is currently showing is left open; in every other case
            // the current dialog, such as the progress dialog from lazyLoad or a retry, is
            // dismissed.
            if (null != getDialog()&&getDialog() instanceof HomePageCourseDialog) {
                return;
            }
            dismissDialog();
        }
    }

    /**
     * Course creation needs a logged-in member with a checked phone; with mobile_checked 0 the
     * bind-phone dialog is shown instead and the method stops.
     */
    private void openCourseCreate() {
        if (!MemberManager.getInstance().requireLogin((BaseMenuActivity) getActivity(), "")) {
            return;
        }
        if (0 == MemberManager.getInstance().getMember().mobile_checked) {
            BindPhoneDialog dialog = new BindPhoneDialog();
            // Any exception from showing the dialog is ignored, so in that case the method simply
            // returns with nothing shown.
            try {
                dialog.show(getFragmentManager(), "Binding");
            } catch (Exception ignored) {
            }
            return;
        }
        startActivity(new Intent(getActivity(), CourseCreateActivity.class));
    }

    /**
     * Rebuilds the whole list each time in a fixed order: banner, punch-in, optional schedules,
     * topic title and topic, news title, posts, more-news link, activity title, activities,
     * more-activities link.
     */
    private void renderHomeIndex(JSONObject data) {
        AppCompatTextView titleBar = rootView.findViewById(R.id.titlebar_hint);
        titleBar.setText(homeIndexBean.getSearch_hot_keyword());

        if (null == items) {
            items = new ArrayList<>();
        }
        // Clearing the reused list means a reload replaces rows instead of appending a second
        // copy.
        items.clear();

        //banner
        IndexBannerBean indexBannerBean = new IndexBannerBean();
        indexBannerBean.setBannerLists(homeIndexBean.getBanner_lists());
        indexBannerBean.setHotKeyword(homeIndexBean.getSearch_hot_keyword());
        items.add(indexBannerBean);

        // Stored as a plain String so the String registration in tryLazyLoad renders it as the
        // punch-in row.
        items.add("签到");

        //我的行程
        JSONArray scheduleItems = JSON.parseArray(data.getString("latest_schedules"));
        // The schedule row appears only when the array has entries; the whole array is one item
        // and is drawn by the view registered for JSONArray.
        if (scheduleItems.size() > 0) {
            items.add(scheduleItems);
        }

        //专题讨论
        HomeTitleBean titleBean1 = new HomeTitleBean();
        titleBean1.setTitle("专题讨论");
        titleBean1.setShowDivider(true);
        titleBean1.setShowMore(true);
        titleBean1.setMoreAction("more_topic");
        items.add(titleBean1);

        //指定专题
        items.add(homeIndexBean.getLatest_topic());

        //资讯标题
        HomeTitleBean titleBean2 = new HomeTitleBean();
        titleBean2.setTitle("学术资讯");
        titleBean2.setShowDivider(true);
        titleBean2.setShowMore(true);
        titleBean2.setMoreAction("more_info");
        items.add(titleBean2);

        //资讯
        if (homeIndexBean.getLatest_post_lists().size() > 0) {
            items.addAll(homeIndexBean.getLatest_post_lists());
        }
        //查看更多
        ViewMoreBean moreInfoBean = new ViewMoreBean();
        moreInfoBean.setText("查看更多资讯");
        moreInfoBean.setAction("view_more_info");
        items.add(moreInfoBean);

        //学术活动标题
        HomeTitleBean titleBean3 = new HomeTitleBean();
        titleBean3.setTitle("学术活动");
        titleBean3.setShowMore(true);
        titleBean3.setShowDivider(true);
        titleBean3.setMoreAction("more_active");
        items.add(titleBean3);

        //会议竞赛
        JSONArray subjectAry = JSON.parseArray(data.getString("latest_active_lists"));
        // Each activity entry is converted by its "type" field: "subject", "conference" or
        // "competition" each map to their own bean, and entries of any other type are skipped. For
        // example, the types subject, x, competition yield two rows.
        for (int i = 0; i < subjectAry.size(); i++) {
            JSONObject js = subjectAry.getJSONObject(i);
            switch (js.getString("type")) {
                case "subject":
                    items.add(JSON.toJavaObject(subjectAry.getJSONObject(i), ItemSubjectBean.class));
                    break;
                case "conference":
                    items.add(JSON.toJavaObject(subjectAry.getJSONObject(i), ItemConferenceBean.class));
                    break;
                case "competition":
                    items.add(JSON.toJavaObject(subjectAry.getJSONObject(i), ItemCompetitionBean.class));
                    break;
            }
        }
        //查看更多
        ViewMoreBean moreActiveBean = new ViewMoreBean();
        moreActiveBean.setText("查看更多活动");
        moreActiveBean.setAction("view_more_active");
        items.add(moreActiveBean);


        // The layout animation is set before the data changes and scheduled after
        // notifyDataSetChanged, so the rebuilt rows play the fade-in on every render, not only the
        // first.
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_alpha);
        recyclerView.setLayoutAnimation(controller);
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    /**
     * Reloads on every resume without the home dialogs, then clears the root view's padding in a
     * posted task so it runs after work already queued on the view.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadHomeIndex(false);
        if (getView() == null) return;
        final ViewGroup viewGroup = (ViewGroup) getView();
        //重置根布局内边距
        viewGroup.post(() -> {
            viewGroup.setPadding(0, 0, 0, 0);
        });
        // A pending refresh is still consumed here; the load it asks for is dropped by the
        // requesting guard while the request started above has not yet reported back.
        if (RefreshUtil.consumeRefresh()) {
            loadHomeIndex(false);
        }
    }

    /**
     * When the fragment is shown again it reloads only if a refresh was requested, for example by
     * onJoinOrCancelEvent, while it was hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden && RefreshUtil.consumeRefresh()) {
            loadHomeIndex(false);
        }
    }

    /**
     * Compares the list's vertical scroll offset with the title bar height. For example, with a
     * 150px bar, an offset of 200 shows the bar, makes the fake status bar opaque and removes the
     * message icon's dark round background; an offset of 100 reverses all three.
     */
    private void setupScrollListener() {
        final RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (getScrollOffset() > titleBar.getHeight()) {
                    titleBar.setVisibility(View.VISIBLE);
                    fakeStatusBar.getBackground().setAlpha(255);
                    bannerMsgBg.setBackground(null);
                } else {
                    titleBar.setVisibility(View.INVISIBLE);
                    fakeStatusBar.getBackground().setAlpha(0);
                    bannerMsgBg.setBackgroundResource(R.drawable.shape_radius_25_black);
                }
            }
        };
        recyclerView.addOnScrollListener(listener);
    }

    /**
     * 获取recyclerView 滚动的偏移量
     */
    public int getScrollOffset() {
        return recyclerView.computeVerticalScrollOffset();
    }

    /**
     * Registering here and unregistering in onDestroy ties the event subscriptions to the
     * fragment's whole lifetime, not to its view.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册EventBus
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //反注册EventBus
        EventBus.getDefault().unregister(this);
    }

    /**
     * POSTING means the handler runs on whichever thread posted the event; a login-state change
     * reloads at once without home dialogs.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onUserStateChanged(final UserStateChangeEvent event) {
        loadHomeIndex(false);
    }

    /**
     * Only marks a refresh as pending; the reload happens at the next lazyLoad, onResume or
     * un-hide that consumes the flag.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onJoinOrCancelEvent(final JoinOrCancelEvent event) {
        RefreshUtil.requestRefresh();
    }

    /**
     * The invite prompt appears only while the fragment is visible and only if MemberManager's
     * markOnce check for "course_invite_friends" returns true.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onInvitingFriends(final InviteFriendsEvent event) {
        if (!isVisible()) {
            return;
        } else if (!MemberManager.getInstance().markOnce("course_invite_friends")) {
            return;
        }
        HomeInviteCourseDialog inviteDialog = new HomeInviteCourseDialog();
        inviteDialog.setImageResId(R.drawable.course_invite_picture);

        final List<Member.CoAuthor> co_author_lists = MemberManager.getInstance().getMember().co_author_lists;
        // The tip names up to two co-authors in the accent color. For example, with three
        // co-authors only the first two names appear, joined by a separator; with none, a fixed
        // generic tip is used.
        if (null != co_author_lists && co_author_lists.size() > 0) {
            TextStyleUtils.ColorBuilder builder = new TextStyleUtils.ColorBuilder();
            builder.append("邀请");
            builder.append(co_author_lists.get(0).realname, Color.parseColor(("#FFFC7019")));
            if (co_author_lists.size() > 1) {
                builder.append("、" + co_author_lists.get(1).realname, Color.parseColor(("#FFFC7019")));
            }
            builder.append("等好友使用「学术通」，领取300元奖励");
            inviteDialog.setTitleAndTip("邀请好友", builder.build());
        } else {
            inviteDialog.setTitleAndTip("邀请好友", "邀请好友使用「学术通」，帮助他们轻松上课，领取300元奖励");
        }
        inviteDialog.setEnsureText("立即邀请");
        // Only result code -20000 opens the invite page in a WebView and records the click event.
        inviteDialog.setResultListener(resultCode -> {
            if (-20000 != resultCode) {
                return;
            }
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("display_url", ConstantApi.INVITE_FRIENDS_URL);
            startActivity(intent);
            LoggerUtils.trackEvent(getActivity(), "alert_invite_friend_click");
        });
        // The dialog is shown after a 300 ms delay posted on the fragment's view.
        getView().postDelayed(() -> showDialog(inviteDialog), 300);
    }

    /**
     * Uses EventBus's default POSTING mode. A positive unread count shows a plain dot without a
     * number, zero hides it, and a negative count leaves the badge as it was.
     */
    @Subscribe
    public void onReadingsMessage (MessageEvent event) {
        if (event.unread_message_count > 0) {
            bannerMsgPoint.showCirclePointBadge();
        } else if (event.unread_message_count == 0) {
            bannerMsgPoint.hiddenBadge();;
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.titlebar_hint) {
            startActivity(new Intent(getActivity(), ProjectSearchActivity.class));
            MobclickAgent.onEvent(getActivity(), "home_search_click");
        } else if (v.getId() == R.id.banner_msg_pic) {
            // The message box opens only after a successful login check, but the click is counted
            // in analytics either way.
            if (MemberManager.getInstance().requireLogin((BaseMenuActivity) getActivity(), "")) {
                startActivity(new Intent(getActivity(), XstMessageBoxActivity.class));
                messageBoxOpened = true;
            }
            MobclickAgent.onEvent(getActivity(), "home_message_click");
        } else if (v.getId() == R.id.detail_empty_btn) {
            // Retry from the empty view: shows a progress dialog that showHomeDialogs closes in
            // onFinish, unless the invite prompt is shown instead or a HomePageCourseDialog is
            // already showing.
            showDialog(new DefaultProgressDialog());
            loadHomeIndex(false);
        }
    }

}
