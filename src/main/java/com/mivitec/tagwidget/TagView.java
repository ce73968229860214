package com.mivitec.tagwidget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.mivitec.R;

/**
 * The view of one tag: a CheckBox without a box, whose background (layout tag) and text colour
 * change when checked; a tap toggles it.
 */
public class TagView extends CheckBox {

    public TagView(Context context) {
        this(context, null);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(new ColorStateList(
                new int[][] {{android.R.attr.state_checked}, {}},
                new int[] {Color.WHITE, ContextCompat.getColor(context, R.color.tag_gray)}));
    }
}
