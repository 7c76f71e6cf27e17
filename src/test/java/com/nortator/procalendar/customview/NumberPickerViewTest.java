/*
 * Checks that NumberPickerView keeps its value as an index into its displayed values, clamped to
 * their range.
 */
package com.nortator.procalendar.customview;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NumberPickerViewTest {

    @Test
    public void valueStaysAnIndexOfTheDisplayedValues() {
        NumberPickerView picker = new NumberPickerView(RuntimeEnvironment.getApplication());
        picker.setDisplayedValues(new String[]{"2017—2018", "2019—2020", "2021—2022", "2023—2024"});
        picker.setValue(2);
        assertEquals(2, picker.getValue());
        assertEquals("2021—2022", picker.getContentByCurrValue());

        // Out-of-range values are clamped. With four entries, 9 gives the last index, 3, and -1
        // gives 0.
        picker.setValue(9);
        assertEquals(3, picker.getValue());
        picker.setValue(-1);
        assertEquals(0, picker.getValue());
    }

    @Test
    public void shorterValuesPullTheValueBackIntoRange() {
        NumberPickerView picker = new NumberPickerView(RuntimeEnvironment.getApplication());
        picker.setDisplayedValues(new String[]{"第一学期", "第二学期", "第三学期", "第四学期"});
        picker.setValue(3);
        // Shrinking the list from four entries to two pulls value 3 down to the new last index, 1,
        // so the content follows the new list.
        picker.setDisplayedValues(new String[]{"上学期", "下学期"});
        assertEquals(1, picker.getValue());
        assertEquals("下学期", picker.getContentByCurrValue());
    }
}
