/*
 * Check-in page. A fixed set of sections is sorted by getSortOrder and shown one per row of a
 * RecyclerView, with each row its own view type. Check-in and task state is fetched once the view
 * is built; until it arrives the rows are created but left unbound, and on arrival a full refresh
 * hands the state to every section. Sections report clicks through onItemClick, whose type code
 * chooses a check-in request, a calendar toggle, a share dialog or a jump to another page. A
 * successful check-in stores the new lottery card count and reloads the state so every section
 * redraws.
 */
package com.nortator.xst.punchin_lottery;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortator.baselib.adapter.OnItemClickListener;
import com.nortator.share.ApiResponseCallback;
import com.nortator.share.ConstantApi;
import com.nortator.share.activity.HomePageActivity;
import com.nortator.share.activity.PersonalInfoActivity;
import com.nortator.share.member.Member;
import com.nortator.share.member.MemberManager;
import com.nortator.xst.R;
import com.nortator.xst.activity.XstTitlebarActivity;
import com.nortator.xst.punchin_lottery.entity.PunchAndMission;
import com.nortator.xst.punchin_lottery.view.PunchCardsKeyView;
import com.nortator.xst.punchin_lottery.view.PunchInKeepView;
import com.nortator.xst.punchin_lottery.view.PunchInMissionView;
import com.nortator.xst.punchin_lottery.view.PunchInfoSectionView;
import com.nortator.xst.punchin_lottery.view.PunchSection;
import com.nortator.xst.punchin_lottery.view.PunchTopicSectionView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 每日签到页面：按排序索引依次展示签到区块，签到状态来自 ACTIVE_DETAIL_URL
 */
public class PunchInActivity extends XstTitlebarActivity implements OnItemClickListener<PunchItem> {

    /**
     * The order of this list is the adapter's row and view-type order, fixed by the sort in
     * createContentView.
     */
    private final List<PunchSection> sections = new ArrayList<>();
    /**
     * Null until the first successful load; while it is null, onBindViewHolder leaves rows
     * unbound.
     */
    private PunchAndMission mission;
    private SectionAdapter adapter;
    /**
     * 签到日历是否展开
     */
    private boolean calendarOpen = false;

    @Override
    protected String getTitleText() {
        return getString(R.string.punch_in_title);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.activity_xst_punch_in, parent, false);
        // Sections must be added and sorted before the adapter is set, because getItemCount and
        // onCreateViewHolder read this list.
        sections.add(new PunchInKeepView());
        sections.add(new PunchInMissionView());
        sections.add(new PunchTopicSectionView(this, "topic_detail_info_expand_punchin"));
        sections.add(new PunchInfoSectionView(this, "post_detail_info_expand_punchin"));
        // 区块按 getSortOrder 从小到大排列
        Collections.sort(sections, (left, right) -> left.getSortOrder() - right.getSortOrder());
        for (PunchSection section : sections) {
            // Setting the listener after sorting routes every section's clicks to onItemClick.
            section.setItemListener(this);
        }
        RecyclerView recyclerView = view.findViewById(R.id.base_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SectionAdapter();
        recyclerView.setAdapter(adapter);
        // Starts only after the adapter exists, because a successful response calls
        // adapter.notifyDataSetChanged.
        loadMission();
        return view;
    }

    /**
     * 拉取签到与任务状态，分发给每个区块
     */
    private void loadMission() {
        RequestParams params = ConstantApi.createRequestParams(this);
        HttpRequest.get(ConstantApi.ACTIVE_DETAIL_URL, params, new ApiResponseCallback("签到状态(PunchInActivity)") {
            @Override
            public void handleJson(JSONObject json) {
                if (ConstantApi.isSuccess(json)) {
                    JSONObject data = json.getJSONObject("data");
                    // The whole data object replaces any earlier mission, such as the state from
                    // before a check-in.
                    mission = JSON.toJavaObject(data, PunchAndMission.class);
                    // 首页的签到卡片读取同一份缓存
                    MemberManager.getInstance().saveWithYesterdayDefault("punch_mission_data", JSON.toJSONString(data), "punch_mission_date");
                    // 区块的视图创建后才能显示数据，由 onBindViewHolder 分发
                    adapter.notifyDataSetChanged();
                } else {
                    // A response that fails isSuccess keeps the previous mission and only shows
                    // the server's message.
                    showToast(json.getString("message"));
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // On a network failure the rows keep whatever state they already showed.
                showIconToastResource(R.string.network_server_failure, R.drawable.ic_toast_failed);
            }
        });
    }

    /**
     * 今日签到，成功后刷新各区块
     */
    private void punchIn() {
        RequestParams params = ConstantApi.createRequestParams(this);
        HttpRequest.post(ConstantApi.ACTIVE_PUNCHIN_URL, params, new ApiResponseCallback("签到(PunchInActivity)") {
            @Override
            public void handleJson(JSONObject json) {
                if (ConstantApi.isSuccess(json)) {
                    // 抽奖页读取缓存的抽奖卡数
                    Member member = MemberManager.getInstance().getMember();
                    // Only the card count is taken from this response. The member is saved back so
                    // other pages read the new value.
                    member.lotterycards = json.getJSONObject("data").getIntValue("lotterycards");
                    MemberManager.getInstance().updateMember(member);
                    showIconToastResource(R.string.punch_in_success, R.drawable.ic_toast_success);
                    // Reloads so that every section sees today's check-in and redraws through
                    // onBindViewHolder.
                    loadMission();
                } else {
                    showIconToast(json.getString("message"), R.drawable.ic_toast_failed);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                showIconToastResource(R.string.network_server_failure, R.drawable.ic_toast_failed);
            }
        });
    }

    @Override
    public void onItemClick(View itemView, PunchItem data) {
        // The type codes come from PunchItem objects built by the sections; codes not listed here
        // are ignored.
        switch (data.getType()) {
            // 签到提醒开关：提示开关结果
            case 102:
                showToast(data.getSubtitle());
                break;
            // 展开/收起签到日历
            case 103:
                calendarOpen = !calendarOpen;
                // No request is made here; the full rebind passes the new calendarOpen value to
                // every section.
                adapter.notifyDataSetChanged();
                break;
            // 立即签到、签到任务
            case 105:
            case 303:
                punchIn();
                break;
            // 完善资料任务：打开个人信息
            case 301:
                startActivity(new Intent(this, PersonalInfoActivity.class));
                break;
            // 已签到后的同一按钮：分享今日签到卡
            case 106:
                showPunchCards();
                break;
            // 其余任务(阅读、分享)回到首页完成
            case 302:
            case 304:
                // CLEAR_TOP with SINGLE_TOP returns to an existing home page instead of stacking a
                // new one, and finish closes this page.
                Intent intent = new Intent(this, HomePageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 展示今日签到卡，确认后把卡片截图分享到朋友圈
     */
    private void showPunchCards() {
        // The card view is created only for this dialog, and its bitmap is read only when the
        // share button is pressed.
        PunchCardsKeyView cards = new PunchCardsKeyView();
        new AlertDialog.Builder(this)
                .setView(cards.createView(getLayoutInflater(), null))
                .setPositiveButton(R.string.punch_in_today_share_cards, (dialog, which) ->
                        new ShareAction(this).withMedia(new UMImage(this, cards.getIconBitmap()))
                                .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).share())
                .show();
    }

    /**
     * 每个区块一种视图类型，视图由区块自己创建
     */
    class SectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            // Because the position is the view type, each section builds its own holder and a
            // holder is never reused for a different section.
            return position;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return sections.get(viewType).createViewHolder(LayoutInflater.from(parent.getContext()), parent);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (mission == null) {
                return;
            }
            // The check counts as done today only when both the list and today_punchins are
            // non-null.
            boolean punched = mission.getPunchin_lists() != null && mission.getPunchin_lists().getToday_punchins() != null;
            PunchSection section = sections.get(position);
            // All three callbacks run on every bind, in this order and with the same mission;
            // calendarOpen goes only to the third.
            section.onMissionLoaded(mission);
            section.onMissionPunched(mission, punched);
            section.onMissionLotteryChanged(mission, calendarOpen);
        }

        @Override
        public int getItemCount() {
            return sections.size();
        }
    }
}
