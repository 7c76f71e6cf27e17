/*
 * Provides the base for the hall list adapters. Every row except the last is an item row whose
 * layout, holder and binding come from the subclass's three abstract methods. The last row is a
 * footer whose look depends on the state string. The view type is the layout resource id itself,
 * so createHolder inflates it directly and then picks NoMoreHolder or the subclass holder.
 * onBindViewHolder uses the same last-position test to route binding. Item clicks arrive through
 * onClick, which subclasses register on their rows.
 */
package com.nortator.xst.fragment.hall;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.v4.widget.Space;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.nortator.baselib.adapter.BaseRecyclerAdapter;
import com.nortator.baselib.adapter.BaseViewHolder;
import com.nortator.baselib.listener.PerformItemListener;
import com.nortator.baselib.utils.CharUtils;
import com.nortator.share.activity.HomePageActivity;
import com.nortator.xst.R;
import com.umeng.analytics.MobclickAgent;

public abstract class HallBaseAdapter<D> extends BaseRecyclerAdapter<D, RecyclerView.ViewHolder> implements View.OnClickListener {

    public static final String STATE_UPLOAD = "show_upload";
    public static final String STATE_EMPTY = "show_empty";
    public static final String STATE_LOADING = "show_loading";
    public static final int ITEM_CLICK_CODE = 123;

    /**
     * Selects the footer look in bindNoMoreHolder and starts as STATE_EMPTY. A value matching none
     * of the three constants leaves the footer views as they were, and a null state throws
     * NullPointerException in the string switch.
     */
    private String state = STATE_EMPTY;
    private PerformItemListener<String> listener;
    private android.content.Context context;

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public HallBaseAdapter(Context context, PerformItemListener<String> listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        // Takes effect the next time the footer is bound; it does not refresh any row by itself.
        this.state = state;
    }

    /**
     * Returns a layout resource id as the view type so createHolder can inflate it as is. For
     * example, with getItemCount() of 6, position 5 gets the footer layout and positions 0 to 4
     * get the subclass layout.
     */
    @Override
    public int getItemViewType(int position) {
        // the last row is always the "no more" footer
        if (position == getItemCount() - 1) {
            return R.layout.adapter_xst_hall_no_more;
        } else
            return getItemLayoutId();
    }

    @NonNull
    public BaseViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View v = inflateView(viewType, parent, false);
        if (viewType == R.layout.adapter_xst_hall_no_more)
            return new NoMoreHolder(v);
        else
            return createItemHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Must apply the same last-position test as getItemViewType; otherwise the holder created
        // for that position would not match the cast to NoMoreHolder.
        if (position == getItemCount() - 1) {
            bindNoMoreHolder((NoMoreHolder) holder);
        } else {
            bindItemHolder(holder, position);
        }
    }

    private void bindNoMoreHolder(NoMoreHolder holder) {
        ViewGroup.LayoutParams params = holder.nomoreSpace.getLayoutParams();
        switch (getState()) {
            // Hides both the loading and the content parts, leaving only a 20dp spacer below the
            // last item.
            case STATE_EMPTY:
                holder.loadingLayout.setVisibility(View.GONE);
                holder.contentLayout.setVisibility(View.GONE);
                params = holder.nomoreSpace.getLayoutParams();
                params.height = CharUtils.dpToPx(context, 20f);
                holder.nomoreSpace.setLayoutParams(params);
                break;
            case STATE_UPLOAD:
                holder.loadingLayout.setVisibility(View.INVISIBLE);
                holder.contentLayout.setVisibility(View.VISIBLE);
                // Tints the button while it is pressed and restores it on release or cancel.
                // Returning false lets the button's own touch handling continue, so the click
                // listener set below still fires.
                holder.uploadButton.setOnTouchListener((view, event) -> {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            //View按住变色
                            holder.uploadButton.getBackground().setColorFilter(Color.parseColor("#FF0F6BD4"), PorterDuff.Mode.SRC_ATOP);
                            holder.uploadButton.setTextColor(holder.uploadButton.getResources().getColor(R.color.button_press_blue));
                            holder.uploadButton.invalidate();
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            //View恢复原来颜色
                            holder.uploadButton.setTextColor(holder.uploadButton.getResources().getColor(R.color.base_blue));
                            holder.uploadButton.getBackground().clearColorFilter();
                            holder.uploadButton.invalidate();
                            break;
                    }
                    return false;
                });
                holder.uploadButton.setOnClickListener(v -> {
                    // Only a HomePageActivity host logs the analytics event and opens the project
                    // dialog; in any other host the click does nothing.
                    if (context != null && context instanceof HomePageActivity) {
                        MobclickAgent.onEvent(context, "user_upload_project_home_no_more");
                        ((HomePageActivity) context).showOfferProjectDialog();
                    }
                });
                // The upload footer gives the spacer 80dp, more room than the 20dp used in the
                // empty state.
                params.height = CharUtils.dpToPx(context, 80f);
                holder.nomoreSpace.setLayoutParams(params);
                break;
            case STATE_LOADING:
                holder.loadingLayout.setVisibility(View.VISIBLE);
                holder.contentLayout.setVisibility(View.GONE);
                // After 1500 ms the loading footer turns itself into the upload footer and asks
                // the adapter to rebind only the last row.
                holder.contentLayout.postDelayed(() -> {
                    holder.loadingLayout.setVisibility(View.INVISIBLE);
                    setState(STATE_UPLOAD);
                    notifyItemChanged(getItemCount() - 1);
                }, 1500);
                break;
        }
    }

    @Override
    public int getFooterCount() {
        // Reports one footer row; the last-position checks above rely on it being the final row.
        return 1;
    }

    abstract int getItemLayoutId();

    abstract BaseViewHolder createItemHolder(View v);

    abstract void bindItemHolder(RecyclerView.ViewHolder holder, int position);

    @Override
    public void onClick(View view) {
        // The row container and the action button both carry the bound item's id as their tag, so
        // a click on either hands that id to the listener and then fires ITEM_CLICK_CODE. Clicks
        // on other views are ignored.
        if (R.id.adapter_item_button == view.getId() || R.id.rl_container == view.getId()){
            listener.setItem((String) view.getTag());
            listener.perform(ITEM_CLICK_CODE);
        }
    }

    /**
     * Holds the footer's views, looked up once when the footer is inflated.
     */
    static class NoMoreHolder extends BaseViewHolder {

        LinearLayout loadingLayout;
        LinearLayout contentLayout;
        AppCompatButton uploadButton;
        Space nomoreSpace;

        NoMoreHolder(View itemView) {
            super(itemView);
            loadingLayout = itemView.findViewById(R.id.adapter_ll_loading);
            contentLayout = itemView.findViewById(R.id.adapter_ll_content);
            uploadButton = itemView.findViewById(R.id.adapter_upload__btn);
            nomoreSpace = itemView.findViewById(R.id.adapter_nomore_space);
        }
    }
}
