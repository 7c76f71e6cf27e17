/*
 * Lets the admin pick one second-level category from a JSON list passed in the intent, and returns
 * its id. The list is sorted by name length and shown in a two-column grid, with the id from
 * EXTRA_LAST_SELECTED_ID highlighted if one is given. Leaving by back or cancel sets RESULT_OK
 * with cateId only when an item was tapped during this visit.
 */
package com.nortator.xst.admin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.nortator.baselib.activity.BaseActivity;
import com.nortator.baselib.listener.PerformItemListener;
import com.nortator.xst.R;

import java.util.Collections;
import java.util.List;

public class SelectSecondCategoryActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_SECOND_CATEGORY = "second_category";
    public static final String EXTRA_LAST_SELECTED_ID = "last_selected_id";

    /**
     * Stays -2 until an item is tapped; the preselected id is not copied here, so leaving without
     * a tap returns no result even when an earlier choice was highlighted.
     */
    private int selectedCateId = -2;
    private SecondCategoryAdapter categoryAdapter;
    private List<ChildBean> childCategories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_info_second_category);
        findViewById(R.id.base_cancel).setOnClickListener(this);
        RecyclerView recyclerView = findViewById(R.id.base_recycler);
        categoryAdapter = new SecondCategoryAdapter(this);
        categoryAdapter.setListener(new PerformItemListener<Integer>() {
            @Override
            public void onItem(int action, Integer params) {
                // 662: item click action sent by the adapter
                if (action == 662) {
                    categoryAdapter.notifyDataSetChanged();
                    // params is the tapped position, looked up in childCategories, which was
                    // sorted before it was given to the adapter.
                    selectedCateId = childCategories.get(params).getId();
                }
            }
        });
        // Set before setAdapter so SecondCategoryAdapter finds the grid when it attaches and
        // installs its span lookup.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(categoryAdapter);

        String json = getIntent().getStringExtra(EXTRA_SECOND_CATEGORY);
        childCategories = JSON.parseArray(json, ChildBean.class);
        categoryAdapter.setSelectedId(getIntent().getIntExtra(EXTRA_LAST_SELECTED_ID, -1));

        // Shorter names come first. For example, names of length 6, 2 and 4 end in the order 2, 4,
        // 6, and equal lengths keep their received order.
        Collections.sort(childCategories, (cate1, cate2) ->
                Integer.compare(cate1.getCate_name().length(), cate2.getCate_name().length()));
        categoryAdapter.setItems(childCategories);
    }

    @Override
    public void onClick(View v) {
        if (R.id.base_cancel == v.getId()) {
            finishWithResult();
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    private void finishWithResult() {
        // Without a tap no result is set, and the caller treats that as a cancel and restores its
        // previous highlight.
        if (selectedCateId != -2) {
            Intent result = new Intent();
            result.putExtra("cateId", selectedCateId);
            setResult(RESULT_OK, result);
        }
        finish();
    }
}
