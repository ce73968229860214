/*
 * Maps wheel indexes to the values min..max and writes each as text, with an optional format and a
 * suffix label. Example: min 1, max 12 and format %02d give 12 items; index 0 reads 01 and index
 * 11 reads 12.
 */
package com.mivitec.wheelview.datepicker.adapter;

import android.content.Context;

/**
 * The numbers min..max of a wheel, each written with a format (e.g. "%02d") and a label (e.g. "年").
 */
public class NumericWheelAdapter {

    private final int minValue;
    private final int maxValue;
    private final String format;
    /**
     * Empty by default, so the text is just the number.
     */
    private String label = "";

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    public String getItemText(int index) {
        int value = minValue + index;
        return (format != null ? String.format(format, value) : Integer.toString(value)) + label;
    }
}
