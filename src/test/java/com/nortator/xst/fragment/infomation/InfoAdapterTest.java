/*
 * Tests InfoAdapter without a RecyclerView by creating and binding view holders by hand into a
 * FrameLayout parent. The adapter holds two posts whose authors differ only in their titles. View
 * types are layout resource ids, so each test checks which layout a row position maps to. A JSON
 * header can be added or removed with setHeaderJson, which shifts every item row by one. Other
 * checks cover the author line text and the footer's visibility.
 */
package com.nortator.xst.fragment.infomation;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nortator.procalendar.ProApplication;
import com.nortator.xst.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = ProApplication.class)
public class InfoAdapterTest {

    private Context context;
    private InfoAdapter adapter;
    private FrameLayout parent;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.application;
        // The theme is applied so the adapter's layouts inflate with the app theme when holders
        // are created here.
        context.setTheme(R.style.AppTheme);
        adapter = new InfoAdapter(context, new LinearLayoutManager(context));
        // The two authors differ only in titles, "教授" against "其他", which is what the author-line
        // test compares.
        adapter.setItems(Arrays.asList(post("1", "第一篇", "教授"), post("2", "第二篇", "其他")));
        parent = new FrameLayout(context);
    }

    private static InfoItemBean.PostListsBean.DataBean post(String id, String title, String titles) {
        InfoItemBean.PostListsBean.DataBean post = new InfoItemBean.PostListsBean.DataBean();
        post.setId(id);
        post.setTitle(title);
        InfoItemBean.PostListsBean.DataBean.AuthorBean author = new InfoItemBean.PostListsBean.DataBean.AuthorBean();
        author.setNickname("张三");
        author.setSchoolName("某大学");
        author.setTitles(titles);
        post.setAuthor(author);
        return post;
    }

    private RecyclerView.ViewHolder bound(int position) {
        // The view type is taken from the position, so the layout inflated matches the row being
        // bound.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    private static String text(RecyclerView.ViewHolder holder, int id) {
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsAreAnOptionalHeaderThenItemsThenAFooter() {
        // Two posts plus one footer row make three rows, and no header is set yet.
        assertEquals(3, adapter.getItemCount());
        assertEquals(R.layout.adapter_xst_info_item, adapter.getItemViewType(0));
        assertEquals(R.layout.adapter_item_loadmore, adapter.getItemViewType(2));

        adapter.setHeaderJson("{\"id\":\"7\",\"title\":\"专题\",\"join_count\":12}");
        // With the header, the rows are header, post 1, post 2 and footer, so every item position
        // moves up by one.
        assertEquals(4, adapter.getItemCount());
        assertEquals(R.layout.adapter_xst_info_header, adapter.getItemViewType(0));
        assertEquals(R.layout.adapter_xst_info_item, adapter.getItemViewType(2));
        assertEquals(R.layout.adapter_item_loadmore, adapter.getItemViewType(3));

        RecyclerView.ViewHolder header = bound(0);
        assertEquals("专题", text(header, R.id.info_head_title));
        // The join_count 12 from the header JSON is shown with a fixed suffix.
        assertEquals("12人正在讨论", text(header, R.id.info_head_right));
        // The header picture carries the header's id as its tag, taken as the string "7" from the
        // JSON.
        assertEquals("7", header.itemView.findViewById(R.id.info_head_pic).getTag());
        // With the header in place, adapter row 1 shows the first post.
        assertEquals("第一篇", text(bound(1), R.id.adapter_item_title));

        // An empty JSON string removes the header, and the count drops back to three.
        adapter.setHeaderJson("");
        assertEquals(3, adapter.getItemCount());
        // Without the header, row 1 is again the second post.
        assertEquals("第二篇", text(bound(1), R.id.adapter_item_title));
    }

    @Test
    public void hiddenAuthorTitlesFallBackToTheRecommendLine() {
        // The title "教授" is shown after the nickname, followed by " · " and the school. The author
        // with "其他" gets the nickname and " 推荐" instead.
        assertEquals("张三教授 · 某大学", text(bound(0), R.id.adapter_item_center));
        assertEquals("张三 推荐", text(bound(1), R.id.adapter_item_center));
        // A missing read count reads as zero.
        assertEquals("0", text(bound(0), R.id.adapter_item_right));
    }

    @Test
    public void footerIsHiddenUntilLoadMoreIsShown() {
        // The footer row is bound as GONE until setLoadMoreVisible(true) is called. Rebinding
        // afterwards shows it.
        assertEquals(View.GONE, bound(2).itemView.getVisibility());
        adapter.setLoadMoreVisible(true);
        assertEquals(View.VISIBLE, bound(2).itemView.getVisibility());
    }
}
