/*
 * Checks that AbsoluteListingView measures to the full height of all its rows even when the
 * parent's height spec allows less.
 */
package com.nortator.xst.customview;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AbsoluteListingViewTest {

    @Test
    public void itMeasuresTallEnoughForEveryRowWhateverTheParentOffers() {
        AbsoluteListingView listView = new AbsoluteListingView(RuntimeEnvironment.getApplication());
        // A zero divider keeps the expected height an exact sum of the row heights.
        listView.setDividerHeight(0);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return 10;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = new View(parent.getContext());
                // Each row asks for a fixed height of 50 px.
                row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                return row;
            }
        });

        // The parent offers at most 120 px, less than a quarter of the rows' total.
        listView.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.AT_MOST));

        // Ten rows of 50 px give 500, so the AT_MOST limit of 120 does not cap the height.
        assertEquals(10 * 50, listView.getMeasuredHeight());
    }
}
