/*
 * Draws a vertical wheel of numbers from a NumericWheelAdapter and turns it by touch. currentItem
 * is an index into the adapter; it is drawn black in the middle, with up to visibleItems/2
 * neighbours above and below drawn grey. A drag turns finger travel into whole rows and moves
 * currentItem through setCurrentItem, which wraps when cyclic and clamps otherwise. Scrolling
 * listeners are told on touch down and on touch up or cancel, not on each row change.
 */
package com.mivitec.wheelview.datepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mivitec.wheelview.datepicker.adapter.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of numbers: the current item sits in the middle, dragging up or down turns the wheel one
 * item per row height, and the scrolling listeners hear when a drag starts and ends.
 */
public class WheelView extends View {

    private NumericWheelAdapter adapter;
    /**
     * An index into the adapter, not the value shown; the adapter maps it to min + index.
     */
    private int currentItem;
    private int visibleItems = 5;
    private boolean cyclic;
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The Y of the touch point from which the next whole-row step is measured.
     */
    private float lastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setViewAdapter(NumericWheelAdapter adapter) {
        this.adapter = adapter;
        // A smaller adapter pulls the current index back onto its last item.
        if (currentItem >= adapter.getItemsCount()) {
            currentItem = adapter.getItemsCount() - 1;
        }
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            return;
        }
        if (cyclic) {
            // Negative indexes wrap too. With 12 items, -1 becomes 11 and 13 becomes 1.
            index = ((index % count) + count) % count;
        } else {
            index = Math.max(0, Math.min(count - 1, index));
        }
        currentItem = index;
        invalidate();
    }

    /**
     * Each row is twice the text size set in the constructor, so measuring, drawing and dragging
     * all use the same unit.
     */
    private float rowHeight() {
        return paint.getTextSize() * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted height is one row per visible item, for example 5 rows.
        int height = (int) (rowHeight() * visibleItems);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        float row = rowHeight();
        float middle = getHeight() / 2f;
        // Runs from -visibleItems/2 to +visibleItems/2. With 5 that is -2..2, five rows, and with
        // an even count such as 4 it also draws five.
        for (int i = -visibleItems / 2; i <= visibleItems / 2; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                // Without cycling, slots before the first item or after the last stay empty.
                continue;
            }
            paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            // Adding a third of the text size lowers the baseline, so the digits sit roughly
            // centred on the row's middle line.
            canvas.drawText(adapter.getItemText(index), getWidth() / 2f,
                    middle + i * row + paint.getTextSize() / 3, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastY = event.getY();
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
            return true;
        case MotionEvent.ACTION_MOVE:
            // Moving the finger up gives a positive count and advances to later items. The int
            // cast truncates toward zero, so part-rows wait for more travel. Example with a
            // 64-pixel row: lastY 500 and y 370 give 130/64 = 2 rows, and lastY becomes 372, which
            // keeps the 2 leftover pixels for the next move.
            int rows = (int) ((lastY - event.getY()) / rowHeight());
            if (rows != 0) {
                setCurrentItem(currentItem + rows);
                lastY -= rows * rowHeight();
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
            return true;
        default:
            // Consuming every action keeps the gesture's later events coming to this view.
            return true;
        }
    }
}
