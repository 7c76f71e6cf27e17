/*
 * Shows a full-width sheet anchored at the bottom, with a four-column grid of options supplied by
 * the caller and, optionally, a horizontal row of share targets above it. Callers set options,
 * listener and flags before showing it, because onCreateView reads those fields once when it
 * builds the view. Both lists store each ItemOption's action string as the row view's tag and send
 * clicks to the same onClick. That method hands the tag to the listener and dismisses with -20000,
 * while the close button dismisses with -10000. The host window is dimmed to 0.6 alpha while the
 * view exists and restored to 1.0 in onDestroyView.
 */
package com.nortator.procalendar.dialog;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortator.baselib.activity.BaseActivity;
import com.nortator.baselib.fragment.BaseDialogLarge;
import com.nortator.baselib.listener.PerformItemListener;
import com.nortator.baselib.utils.CharUtils;
import com.nortator.baselib.utils.PackageUtils;
import com.nortator.procalendar.R;
import com.nortator.procalendar.mutitype.SingleTypeAdapter;
import com.nortator.procalendar.mutitype.MultiTypeViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Desc: 任务详情选项   </p>
 *
 */

public class BottomMoreOptionsDialog extends BaseDialogLarge implements View.OnClickListener {

    /**
     * Receives the tapped option's action string; while it is null, taps on options are ignored
     * and the dialog stays open.
     */
    private PerformItemListener<String> listener3;
    /**
     * Grid items; this reference is handed to the grid adapter only once, in setupGridAdapter, so
     * it must be set before the view is created.
     */
    private List<ItemOption> options;
    private List<ItemOption> secondaryOptions;
    private boolean showTopShare;
    /**
     * Read only by setupShareList: when true, an extra entry is placed at the front of the share
     * row.
     */
    private boolean showEmailOption;
    /**
     * Read only by setupShareList; the entry it adds comes after the email entry and before the
     * fixed share entries.
     */
    private boolean showMomentsOption;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_bottom_more_options, container, false);

        // Dims the hosting activity's window while the sheet is up; the cast requires the host to
        // be a BaseActivity.
        PackageUtils.setWindowAlpha((BaseActivity) getActivity(), 0.6f);

        // The view with id dialog_top holds the option grid, not the share row.
        RecyclerView recyclerView = view.findViewById(R.id.dialog_top);
        // The share row and its gap are hidden together, so no empty space is left above the grid.
        if(showTopShare) {
            setupShareList(view.findViewById(R.id.top_recycler));
        } else {
            view.findViewById(R.id.top_recycler).setVisibility(View.GONE);
            view.findViewById(R.id.top_gap).setVisibility(View.GONE);
        }

        setupGridAdapter(recyclerView);

        view.findViewById(R.id.dialog_close).setOnClickListener(this);
        return view;
    }

    private void setupGridAdapter(RecyclerView recyclerView) {
        // Four columns scrolling vertically; for example, six options lay out as a row of 4 and a
        // row of 2.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4, LinearLayoutManager.VERTICAL, false));
        SingleTypeAdapter<BottomMoreOptionsDialog.ItemOption> optionItemAdapter = new SingleTypeAdapter<BottomMoreOptionsDialog.ItemOption>(getContext(), BottomMoreOptionsDialog.ItemOption.class, R.layout.adapter_item_detail_option) {
            @Override
            protected void convert(MultiTypeViewHolder holder, BottomMoreOptionsDialog.ItemOption item, int position) {
                holder.setImageResource(R.id.adapter_image, item.getIconRes());
                holder.setText(R.id.adapter_item_textview, item.getText());
                // The action string travels on the view tag and onClick reads it back as a String.
                holder.itemView.setTag(item.getAction());
                holder.itemView.setOnClickListener(BottomMoreOptionsDialog.this);
            }
        };
        optionItemAdapter.setItems(options);
        recyclerView.setAdapter(optionItemAdapter);
    }

    public void setItemListener(PerformItemListener<String> itemListener) {
        listener3 = itemListener;
    }

    public void setOptions(List<ItemOption> options) {
        this.options = options;
    }

    public void setSecondaryOptions(List<ItemOption> secondaryOptions) {
        this.secondaryOptions = secondaryOptions;
    }

    public void setShareFlags(boolean showTopShare, boolean showEmailOption, boolean showMomentsOption) {
        this.showTopShare = showTopShare;
        this.showEmailOption = showEmailOption;
        this.showMomentsOption = showMomentsOption;
    }

    /**
     * Unlike setShareFlags, this leaves showMomentsOption at its current value.
     */
    public void setTopFlags(boolean showTopShare, boolean showEmailOption) {
        this.showTopShare = showTopShare;
        this.showEmailOption = showEmailOption;
    }

    /******************
     *   分享列表   *
     ******************/
    public void setupShareList(RecyclerView recyclerView) {
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(llm);

        // 分享的列表
        SingleTypeAdapter<ItemOption> shareListAdapter = new SingleTypeAdapter<ItemOption>(getContext(), ItemOption.class, R.layout.item_xst_detail_share) {
            @Override
            protected void convert(MultiTypeViewHolder holder, ItemOption item, int position) {
                holder.setImageResource(R.id.item_share_image, item.getIconRes());
                holder.setText(R.id.item_share_text, item.getText());
                holder.itemView.setTag(item.getAction());
                holder.itemView.setOnClickListener(BottomMoreOptionsDialog.this);
                // Only the last entry gets a 16dp end margin, converted to pixels, so the row does
                // not end flush with the edge.
                if (position == this.getItemCount() - 1) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
                    params.setMarginEnd(CharUtils.dpToPx(BottomMoreOptionsDialog.this.getActivity(), 16));
                    holder.itemView.setLayoutParams(params);
                }
            }
        };

        recyclerView.setAdapter(shareListAdapter);
        // Order is email (if flagged), moments (if flagged), then five fixed entries; with both
        // flags on the row holds 7 items, with neither it holds 5.
        List<ItemOption> shareOptions = new ArrayList<>();
        if(showEmailOption) {
            shareOptions.add(new ItemOption().setText("发送至电脑").setIconRes(R.drawable.icon_shareto_email).setAction("shareTo_email"));
        }
        if(showMomentsOption) {
            shareOptions.add(new ItemOption().setText("分享到学友圈").setIconRes(R.drawable.platform_moment).setAction("shareTo_moments"));
        }
        shareOptions.add(new ItemOption().setText("分享到微信").setIconRes(R.drawable.icon_shareto_wx).setAction("shareTo_wx"));
        shareOptions.add(new ItemOption().setText("分享到朋友圈").setIconRes(R.drawable.icon_shareto_wxcircle).setAction("shareTo_wxcircle"));
        shareOptions.add(new ItemOption().setText("分享到QQ").setIconRes(R.drawable.icon_shareto_qq).setAction("shareTo_qq"));
        shareOptions.add(new ItemOption().setText("分享到微博").setIconRes(R.drawable.icon_shareto_wb).setAction("shareTo_wb"));
        shareOptions.add(new ItemOption().setText("更多").setIconRes(R.drawable.icon_shareto_more).setAction("shareTo_more"));
        shareListAdapter.setItems(shareOptions);
        shareListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The close check runs first, so a tap on the close button never reaches the listener.
        if(R.id.dialog_close == id) {
            dismissWithResult(-10000);
            return;
        }

        if(listener3 != null) {
            // setItem runs before perform, so the action string is already in place when
            // perform(-20000) is called; the dialog then dismisses with the same code.
            listener3.setItem((String)v.getTag());
            listener3.perform(-20000);

            dismissWithResult(-20000);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Restores full window opacity, undoing the dim applied in onCreateView.
        PackageUtils.setWindowAlpha((BaseActivity) getActivity(), 1.0f);
    }

    @Override
    public int getWindowWidth() {
        // -1 equals ViewGroup.LayoutParams.MATCH_PARENT.
        return -1;
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public int getAnimStyle() {
        return R.style.DialogAnim_Bottom;
    }

    /**
     * Each setter returns this, so an option is built in one chained expression, as in
     * setupShareList.
     */
    public static class ItemOption {
        @DrawableRes
        private int iconRes;
        private String text;
        private String action;

        public int getIconRes() {
            return iconRes;
        }

        public ItemOption setIconRes(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public String getText() {
            return text;
        }

        public ItemOption setText(String text) {
            this.text = text;
            return this;
        }

        public String getAction() {
            return action;
        }

        public ItemOption setAction(String action) {
            this.action = action;
            return this;
        }
    }
}
