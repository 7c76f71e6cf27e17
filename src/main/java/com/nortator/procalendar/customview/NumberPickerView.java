/*
 * A NumberPicker limited to a list of labels, with wrapping off and its text field kept from
 * taking focus; the listener wrapper reports this picker instead of the base class.
 */
package com.nortator.procalendar.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * 滚轮选择器：显示一组文字，值为所选文字的下标（0 到 长度-1）
 */
public class NumberPickerView extends NumberPicker {

    public interface OnValueChangedListener {
        void onValueChanged(NumberPickerView picker, int oldVal, int newVal);
    }

    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setWrapSelectorWheel(false);
    }

    /**
     * 换一组文字，取值范围随之变为 0 到 values.length - 1，超出的当前值落到最后一项
     */
    @Override
    public void setDisplayedValues(String[] values) {
        // Dropping the old labels first means the range change below never pairs the old array
        // with the new range.
        super.setDisplayedValues(null);
        setMinValue(0);
        // An empty array gives a maximum of -1, which NumberPicker rejects with an exception.
        setMaxValue(values.length - 1);
        super.setDisplayedValues(values);
        // Changing the range can switch wrapping back on, so it is turned off again.
        setWrapSelectorWheel(false);
    }

    /**
     * 当前值对应的文字
     */
    public String getContentByCurrValue() {
        // Index is value minus minimum; labels must have been set, or getDisplayedValues returns
        // null.
        return getDisplayedValues()[getValue() - getMinValue()];
    }

    public void setOnValueChangedListener(final OnValueChangedListener listener) {
        super.setOnValueChangedListener(listener == null ? null
                : (NumberPicker.OnValueChangeListener) (picker, oldVal, newVal) -> listener.onValueChanged(this, oldVal, newVal));
    }
}
