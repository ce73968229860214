/*
 * Flows TagView children left to right in rows, starting a new row when the next tag would pass
 * the right padding; the gaps come from dimension resources. setTags inflates one TagView per Tag
 * and copies its title and checked state. A tap copies the view's new checked state back into the
 * Tag before the listener is told. onMeasure and onLayout share flow: measuring runs it without
 * placing anything to get the content size, and layout runs it again with the real width and
 * places each child.
 */
package com.mivitec.tagwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivitec.R;

import java.util.List;

/**
 * Lays its tags out left to right, wrapping to a new row when one is full. A tap flips the tag's
 * checked state, then tells the listener.
 */
public class TagListView extends ViewGroup {

    public interface OnTagClickListener {
        void onTagClick(TagView view, Tag tag);
    }

    private final int horizontalSpacing;
    private final int verticalSpacing;
    private OnTagClickListener listener;

    public TagListView(Context context) {
        this(context, null);
    }

    public TagListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        horizontalSpacing = getResources().getDimensionPixelSize(R.dimen.tag_horizontal_spacing);
        verticalSpacing = getResources().getDimensionPixelSize(R.dimen.tag_vertical_spacing);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.listener = listener;
    }

    public void setTags(List<Tag> tags) {
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (final Tag tag : tags) {
            TagView view = (TagView) inflater.inflate(R.layout.tag, this, false);
            view.setText(tag.getTitle());
            view.setChecked(tag.isChecked());
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The CheckBox has already toggled itself.
                    TagView tagView = (TagView) v;
                    tag.setChecked(tagView.isChecked());
                    if (listener != null) {
                        listener.onTagClick(tagView, tag);
                    }
                }
            });
            addView(view);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width limit, maxRight is Integer.MAX_VALUE, so every tag fits in one row.
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int maxRight = unbounded ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight();
        // Children may be at most the content width, so a single tag never needs more than one
        // row.
        int childWidthSpec = unbounded ? widthMeasureSpec
                : MeasureSpec.makeMeasureSpec(Math.max(0, maxRight - getPaddingLeft()), MeasureSpec.AT_MOST);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        // flow's coordinates already include the left and top padding, so only the right and
        // bottom padding are added.
        int[] size = flow(maxRight, false);
        setMeasuredDimension(resolveSize(size[0] + getPaddingRight(), widthMeasureSpec),
                resolveSize(size[1] + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        flow(r - l - getPaddingRight(), true);
    }

    /** Goes through the children in rows ending at maxRight, placing them if asked; returns {right, bottom}. */
    private int[] flow(int maxRight, boolean place) {
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        int right = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            // The first tag of a row never wraps, even when it is too wide. Example with no
            // padding, maxRight 100, spacing 10 and tags 40 wide: the first tag sits at 0..40 and
            // the second at 50..90; the third would end at 140, so it starts a new row at x 0,
            // lower by the row height plus verticalSpacing.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + verticalSpacing;
                rowHeight = 0;
            }
            if (place) {
                child.layout(x, y, x + w, y + child.getMeasuredHeight());
            }
            right = Math.max(right, x + w);
            x += w + horizontalSpacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // With no children this is {0, paddingTop}.
        return new int[] {right, y + rowHeight};
    }
}
