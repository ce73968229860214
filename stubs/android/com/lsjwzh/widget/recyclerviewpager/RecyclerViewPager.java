// Stand-in for the lsjwzh RecyclerViewPager library (not served by any registry): a RecyclerView that moves
// one page at a time through a PagerSnapHelper and reports page changes to OnPageChangedListeners.
package com.lsjwzh.widget.recyclerviewpager;

import android.content.Context;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewPager extends RecyclerView {

    public interface OnPageChangedListener {
        void OnPageChanged(int oldPosition, int newPosition);
    }

    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private final List<OnPageChangedListener> listeners = new ArrayList<OnPageChangedListener>();
    private int position = 0;          // last page reported (or scrolled to)
    private boolean pendingScroll;     // scrollToPosition called, not yet laid out

    public RecyclerViewPager(Context context) { this(context, null); }

    public RecyclerViewPager(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public RecyclerViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        snapHelper.attachToRecyclerView(this);
    }

    public void addOnPageChangedListener(OnPageChangedListener listener) {
        if (listener != null) listeners.add(listener);
    }

    /** Adapter position of the page shown: the snapped (centred) child, else the last scrolled-to position. */
    public int getCurrentPosition() {
        if (!pendingScroll) {
            LayoutManager lm = getLayoutManager();
            View v = lm == null ? null : snapHelper.findSnapView(lm);
            int p = v == null ? NO_POSITION : getChildAdapterPosition(v);
            if (p != NO_POSITION) return p;
        }
        return position;
    }

    @Override
    public void scrollToPosition(int target) {
        int old = getCurrentPosition();
        super.scrollToPosition(target);
        if (isValid(target)) { pendingScroll = true; changeTo(old, target); }
    }

    @Override
    public void smoothScrollToPosition(int target) {
        int old = getCurrentPosition();
        super.smoothScrollToPosition(target);
        if (isValid(target)) changeTo(old, target);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!pendingScroll) return;
        pendingScroll = false;
        // Centre the page scrollToPosition asked for, as a snap would.
        LayoutManager lm = getLayoutManager();
        View v = lm == null ? null : lm.findViewByPosition(position);
        int[] d = v == null ? null : snapHelper.calculateDistanceToFinalSnap(lm, v);
        if (d != null && (d[0] != 0 || d[1] != 0)) scrollBy(d[0], d[1]);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE) return;
        LayoutManager lm = getLayoutManager();
        View v = lm == null ? null : snapHelper.findSnapView(lm);
        if (v == null) return;
        int[] d = snapHelper.calculateDistanceToFinalSnap(lm, v);
        if (d != null && (d[0] != 0 || d[1] != 0)) return; // the snap helper is about to settle it
        int p = getChildAdapterPosition(v);
        if (p != NO_POSITION) changeTo(position, p);
    }

    private boolean isValid(int p) {
        return p >= 0 && getAdapter() != null && p < getAdapter().getItemCount();
    }

    private void changeTo(int old, int p) {
        position = p;
        if (old == p) return;
        for (OnPageChangedListener l : new ArrayList<OnPageChangedListener>(listeners)) l.OnPageChanged(old, p);
    }
}
