/*
 * Lets one data row at a time be dragged left to reveal a strip rightViewWidth pixels wide, by
 * scrolling the row view's content horizontally. onInterceptTouchEvent records the row under a
 * down event and closes any other open row. Once a move beyond the touch slop is more horizontal
 * than vertical, both touch methods take over: onTouchEvent follows the finger, and on lift the
 * row snaps open or shut at half the width. Vertical moves, taps and pull-to-refresh pass on to
 * CommonListView.
 */
package com.mivitec.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.mivitec.R;

/**
 * A CommonListView whose rows slide left to show a button of getRightViewWidth() pixels at their
 * end (the adapter lays that button out after a full-width content part). Only one row is open at
 * a time.
 */
public class SwipCommonListview extends CommonListView {

    /**
     * Taken from the right_width attribute, defaulting to 80 dp in pixels; at density 2 that is
     * 160.
     */
    private final int rightViewWidth;
    private final int touchSlop;
    private float downX, downY;
    private boolean swiping;
    /**
     * touched is the row view under the current down event, or null on the header, the footer or
     * empty space. opened is the row left open.
     */
    private View touched;
    private View opened;

    public SwipCommonListview(Context context) {
        this(context, null);
    }

    public SwipCommonListview(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.swipelistviewstyle);
        rightViewWidth = a.getDimensionPixelSize(R.styleable.swipelistviewstyle_right_width,
                (int) (80 * context.getResources().getDisplayMetrics().density));
        a.recycle();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public int getRightViewWidth() {
        return rightViewWidth;
    }

    /** Closes the open row and drops the pressed look, e.g. after its button was used. */
    public void clearPressedState() {
        if (opened != null) {
            opened.scrollTo(0, 0);
            opened = null;
        }
        setPressed(false);
        // Clears the pressed state on every visible child.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setPressed(false);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
            int position = pointToPosition((int) downX, (int) downY);
            // Only data rows count. With a header and 10 rows, the count is 12 and the rows are
            // positions 1 to 10, while the -1 that pointToPosition returns off any row is
            // excluded.
            boolean row = position >= getHeaderViewsCount() && position < getCount() - getFooterViewsCount();
            // getChildAt counts only visible children, so the index is the position minus the
            // first visible position.
            touched = row ? getChildAt(position - getFirstVisiblePosition()) : null;
            // A down anywhere other than the open row closes that row.
            if (opened != null && opened != touched) {
                opened.scrollTo(0, 0);
                opened = null;
            }
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && isSwipe(ev)) {
            // Intercepting once a swipe is detected takes the rest of the gesture away from the
            // row's children.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (swiping || isSwipe(ev)) {
                    // The drag starts from the row's current offset. Example with width 160:
                    // dragging an open row 60 px right gives 100, and dragging a closed row 200 px
                    // left clamps to 160.
                    int start = touched == opened ? rightViewWidth : 0;
                    int x = Math.max(0, Math.min(rightViewWidth, start + (int) (downX - ev.getX())));
                    touched.scrollTo(x, 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // The row snaps open past half the width: with width 160, a scrollX of 90 is
                    // more than 80, so it opens.
                    boolean open = touched.getScrollX() > rightViewWidth / 2;
                    touched.scrollTo(open ? rightViewWidth : 0, 0);
                    touched.setPressed(false);
                    opened = open ? touched : null;
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * The swipe decision is made once per gesture: it needs a row, movement beyond the slop, and
     * more horizontal than vertical travel. It then stays true until the lift or the next down.
     */
    private boolean isSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        if (!swiping && touched != null && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
            swiping = true;
        }
        return swiping;
    }
}
