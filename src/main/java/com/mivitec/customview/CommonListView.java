/*
 * Extends ListView with a header row that is revealed by dragging down at the top, and a footer
 * row that asks a listener for more data. Touches move the header through DONE, PULL, RELEASE and
 * REFRESHING in onTouchEvent. The footer moves between idle, loading, all-loaded and hidden
 * through scroll-to-end, taps and the public completion methods. After each callback the caller
 * must call onRefreshComplete or onLoadMoreComplete: while either job is busy, touches skip the
 * header logic and no new load starts. setState and setFootState are the only places that change
 * the header's and footer's child views.
 */
package com.mivitec.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivitec.R;

/**
 * ListView with a pull-to-refresh header (always the first row, so item positions are one more
 * than the data index) and a load-more footer that fires on reaching the end or on a tap.
 */
public class CommonListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Header states. In DONE the header is hidden by a negative top padding equal to its own
     * height.
     */
    private static final int DONE = 0;
    private static final int PULL = 1;
    private static final int RELEASE = 2;
    private static final int REFRESHING = 3;
    /** The header opens by a third of the finger's travel. */
    private static final int RATIO = 3;

    /**
     * Footer states. Only FOOT_IDLE lets startLoadMore go ahead, so FOOT_ALL and FOOT_HIDDEN both
     * stop further loading.
     */
    private static final int FOOT_IDLE = 0;
    private static final int FOOT_LOADING = 1;
    private static final int FOOT_ALL = 2;
    private static final int FOOT_HIDDEN = 3;

    private View header;
    private ImageView arrow;
    private View headProgress;
    private TextView tips;
    private TextView lastUpdated;
    /**
     * Measured height of the header. It serves both as the hiding padding and as the pull offset
     * needed to reach RELEASE.
     */
    private int headHeight;
    private int state = DONE;
    /**
     * recording tells whether the current gesture is being tracked as a pull, and startY is the y
     * where tracking began.
     */
    private boolean recording;
    private int startY;

    private TextView footText;
    private View footProgress;
    private int footState = FOOT_IDLE;

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadListener;

    public CommonListView(Context context) {
        this(context, null, true);
    }

    public CommonListView(Context context, AttributeSet attrs) {
        this(context, attrs, true);
    }

    /** NoHeadListView passes withHeader false: footer only, no pull-to-refresh. */
    protected CommonListView(Context context, AttributeSet attrs, boolean withHeader) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        if (withHeader) {
            header = inflater.inflate(R.layout.listhead, this, false);
            arrow = (ImageView) header.findViewById(R.id.head_arrowImageView);
            headProgress = header.findViewById(R.id.head_progressBar);
            tips = (TextView) header.findViewById(R.id.head_tipsTextView);
            lastUpdated = (TextView) header.findViewById(R.id.head_lastUpdatedTextView);
            // The header is measured with UNSPECIFIED specs because it is not laid out yet; this
            // gives its natural height for hiding it.
            header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            headHeight = header.getMeasuredHeight();
            // Added as non-selectable and kept as row 0, so data index i appears at list position
            // i + 1.
            addHeaderView(header, null, false);
            setState(DONE);
        }
        View footer = inflater.inflate(R.layout.listfootermore, this, false);
        footText = (TextView) footer.findViewById(R.id.load_more);
        footProgress = footer.findViewById(R.id.loading);
        // A tap on the footer goes through the same checks as reaching the end by scrolling.
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footer, null, false);
        setFootState(FOOT_IDLE);
        // The list listens to its own scroll events. Calling setOnScrollListener elsewhere would
        // replace this listener and stop load-at-end.
        setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadListener(OnLoadMoreListener listener) {
        loadListener = listener;
    }

    /** Closes the header and shows the time of this refresh; the footer can load again. */
    public void onRefreshComplete(String timeLabel) {
        // A list built without a header (NoHeadListView) returns here, so its footer state is left
        // unchanged as well.
        if (header == null) {
            return;
        }
        lastUpdated.setText(getContext().getString(R.string.p2refresh_refresh_lasttime) + timeLabel);
        setState(DONE);
        // The footer is reset to idle, so a refresh after FOOT_ALL lets loading start again.
        setFootState(FOOT_IDLE);
    }

    public void onLoadMoreComplete() {
        setFootState(FOOT_IDLE);
    }

    /** Everything is loaded: the footer says so and no longer loads. */
    public void setFootTips() {
        setFootState(FOOT_ALL);
    }

    /** Hides the footer tips and stops loading more. */
    public void setNoFootTips() {
        setFootState(FOOT_HIDDEN);
    }

    private void startLoadMore() {
        // There must be more rows than the header and footer alone: an empty list with both has a
        // count of 2, and 2 > 2 is false, so nothing loads.
        boolean hasData = getCount() > getHeaderViewsCount() + getFooterViewsCount();
        // Moving to FOOT_LOADING before the callback makes repeated triggers (scroll stop plus
        // tap) call the listener only once until onLoadMoreComplete.
        if (loadListener != null && footState == FOOT_IDLE && state != REFRESHING && hasData) {
            setFootState(FOOT_LOADING);
            loadListener.onLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The last position is the footer row, so a load starts only when scrolling stops with the
        // footer on screen.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no header or refresh listener, or while either job is busy, the event gets plain
        // ListView handling.
        if (header == null || refreshListener == null || state == REFRESHING || footState == FOOT_LOADING) {
            return super.onTouchEvent(ev);
        }
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A pull is tracked only if the gesture starts while row 0, the header, is the
                // first visible row.
                recording = getFirstVisiblePosition() == 0;
                startY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag that began lower in the list starts tracking once it scrolls back to the
                // top. startY is reset there, so the offset counts from that point.
                if (!recording && getFirstVisiblePosition() == 0) {
                    recording = true;
                    startY = y;
                }
                // Example with headHeight 60: a 240 px drag gives offset 80 ≥ 60, so RELEASE with
                // top padding 20. A 90 px drag gives offset 30, so PULL with top padding -30.
                int offset = recording ? (y - startY) / RATIO : 0;
                if (offset > 0) {
                    setState(offset >= headHeight ? RELEASE : PULL);
                    header.setPadding(0, offset - headHeight, 0, 0);
                    // Keeps the header as the first row while its padding grows.
                    setSelection(0);
                } else if (state != DONE) {
                    setState(DONE);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting in RELEASE starts the refresh and keeps the header open; lifting in PULL
                // snaps it shut.
                recording = false;
                if (state == RELEASE) {
                    setState(REFRESHING);
                    refreshListener.onRefresh();
                } else if (state == PULL) {
                    setState(DONE);
                }
                break;
        }
        // The event is still passed to ListView so that scrolling and item clicks keep working.
        return super.onTouchEvent(ev);
    }

    private void setState(int newState) {
        state = newState;
        arrow.setVisibility(newState == REFRESHING ? GONE : VISIBLE);
        headProgress.setVisibility(newState == REFRESHING ? VISIBLE : GONE);
        // The arrow turns 180 degrees in RELEASE and is replaced by the progress view while
        // refreshing.
        arrow.setRotation(newState == RELEASE ? 180 : 0);
        if (newState == RELEASE) {
            tips.setText(R.string.p2refresh_release_refresh);
        } else if (newState == REFRESHING) {
            tips.setText(R.string.p2refresh_doing_head_refresh);
            // REFRESHING pins the header fully open and DONE hides it. PULL and RELEASE keep the
            // padding that onTouchEvent set.
            header.setPadding(0, 0, 0, 0);
        } else {
            tips.setText(R.string.p2refresh_pull_to_refresh);
        }
        if (newState == DONE) {
            header.setPadding(0, -headHeight, 0, 0);
        }
    }

    private void setFootState(int newState) {
        footState = newState;
        // Progress shows only while loading, and the text disappears only in FOOT_HIDDEN. Idle and
        // hidden share the click-to-load text.
        footProgress.setVisibility(newState == FOOT_LOADING ? VISIBLE : GONE);
        footText.setVisibility(newState == FOOT_HIDDEN ? GONE : VISIBLE);
        if (newState == FOOT_LOADING) {
            footText.setText(R.string.p2refresh_doing_end_refresh);
        } else if (newState == FOOT_ALL) {
            footText.setText(R.string.p2refresh_end_load_more_all);
        } else {
            footText.setText(R.string.p2refresh_end_click_load_more);
        }
    }
}
