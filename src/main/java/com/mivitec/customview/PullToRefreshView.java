/*
 * Wraps an AdapterView in a vertical LinearLayout. A header is inflated above it and hidden by a
 * negative top margin, and a footer is appended after it. Intercepted vertical drags past the
 * touch slop start a pull only when the list is at the matching end and that direction has a
 * listener. onTouchEvent then shifts the header's top margin, which moves the whole column, and
 * switches the header or footer between PULL and RELEASE. Lifting in RELEASE sets refreshing,
 * holds the header or footer in view and calls the listener. All touches are ignored until
 * onHeaderRefreshComplete or onFooterRefreshComplete restores the margin.
 */
package com.mivitec.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivitec.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Vertical layout around an AdapterView child (give it layout_height match_parent). Pulling
 * down while the list is at its top refreshes through the header; pulling up while it is at its
 * bottom loads through the footer.
 */
public class PullToRefreshView extends LinearLayout {

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }

    /**
     * States shared by the header and the footer.
     */
    private static final int PULL = 0;
    private static final int RELEASE = 1;
    private static final int REFRESHING = 2;

    private final View header;
    private final ImageView headerArrow;
    private final View headerProgress;
    private final TextView headerText;
    private final TextView headerUpdated;
    private final int headerHeight;
    private View footer;
    private ImageView footerArrow;
    private View footerProgress;
    private TextView footerText;
    private int footerHeight;
    /**
     * The last AdapterView child found in onFinishInflate. If there is none, both ends count as
     * reached.
     */
    private AdapterView<?> adapterView;

    /**
     * Minimum movement in pixels before a drag counts as a pull.
     */
    private final int touchSlop;
    /**
     * Y position that offsets are measured from. It is reset when a pull starts, so the offset
     * begins at zero.
     */
    private int downY;
    private int headerState;
    private int footerState;
    /** 1 while the header is pulled, -1 while the footer is, 0 otherwise. */
    private int pulling;
    /**
     * True from the release that starts a refresh until a complete call. While set, touch handling
     * stops.
     */
    private boolean refreshing;

    private OnHeaderRefreshListener headerListener;
    private OnFooterRefreshListener footerListener;

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = LayoutInflater.from(context).inflate(R.layout.refresh_header, this, false);
        headerArrow = (ImageView) header.findViewById(R.id.pull_to_refresh_image);
        headerProgress = header.findViewById(R.id.pull_to_refresh_progress);
        headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
        headerUpdated = (TextView) header.findViewById(R.id.pull_to_refresh_updated_at);
        headerHeight = measureHeight(header);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
        // The header keeps its measured height and has a top margin of minus that height, so it
        // sits just above the visible area.
        params.topMargin = -headerHeight;
        addView(header, params);
        setHeaderState(PULL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only children present when inflation finishes are scanned, and a later AdapterView
        // overrides an earlier one.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof AdapterView) {
                adapterView = (AdapterView<?>) getChildAt(i);
            }
        }
        // onFinishInflate runs only when this view is inflated from XML, so only views created
        // that way get a footer.
        footer = LayoutInflater.from(getContext()).inflate(R.layout.refresh_footer, this, false);
        footerArrow = (ImageView) footer.findViewById(R.id.pull_to_load_image);
        footerProgress = footer.findViewById(R.id.pull_to_load_progress);
        footerText = (TextView) footer.findViewById(R.id.pull_to_load_text);
        footerHeight = measureHeight(footer);
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight));
        setFooterState(PULL);
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        headerListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        footerListener = listener;
    }

    public void onHeaderRefreshComplete() {
        // The update time comes from the current clock, formatted with this pattern.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        headerUpdated.setText(getContext().getString(R.string.p2refresh_refresh_lasttime) + time);
        setHeaderState(PULL);
        finishRefresh();
    }

    public void onFooterRefreshComplete() {
        setFooterState(PULL);
        finishRefresh();
    }

    /**
     * Restoring the header margin hides the header and also pushes a revealed footer back out of
     * view.
     */
    private void finishRefresh() {
        refreshing = false;
        setHeaderMargin(-headerHeight);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here leaves every touch to the children while a refresh runs.
        if (refreshing) {
            return false;
        }
        int y = (int) ev.getY();
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = y;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(y - downY) > touchSlop) {
            if (startPull(y - downY)) {
                // The start point moves to where interception happened, so the pull does not jump
                // by the slop distance.
                downY = y;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return false;
        }
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = y;
                // Claiming the down event makes this view receive the rest of a gesture that no
                // child took.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Here the pull starts when the gesture reached this view directly rather than
                // through interception.
                if (pulling == 0 && Math.abs(y - downY) > touchSlop && startPull(y - downY)) {
                    downY = y;
                }
                // The view moves by half the finger's travel.
                int offset = (y - downY) / 2;
                // Example with headerHeight 100: a 250 px drag down gives offset 125, margin 25
                // and RELEASE. A 120 px drag gives offset 60, margin -40 and PULL. Negative
                // offsets clamp to 0, so the margin never drops below -100.
                if (pulling > 0) {
                    setHeaderMargin(Math.max(0, offset) - headerHeight);
                    setHeaderState(offset >= headerHeight ? RELEASE : PULL);
                } else if (pulling < 0) {
                    // The offset is negative for the footer and clamped at 0. With headerHeight
                    // 100 and footerHeight 80, a 200 px drag up gives offset -100, margin -200,
                    // and RELEASE because 100 ≥ 80.
                    setHeaderMargin(Math.min(0, offset) - headerHeight);
                    setFooterState(-offset >= footerHeight ? RELEASE : PULL);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A header refresh sets the margin to 0 to show the whole header. A footer refresh
                // sets it to -headerHeight - footerHeight, which lifts the column by exactly the
                // footer.
                if (pulling > 0 && headerState == RELEASE) {
                    refreshing = true;
                    setHeaderMargin(0);
                    setHeaderState(REFRESHING);
                    headerListener.onHeaderRefresh(this);
                } else if (pulling < 0 && footerState == RELEASE) {
                    refreshing = true;
                    setHeaderMargin(-headerHeight - footerHeight);
                    setFooterState(REFRESHING);
                    footerListener.onFooterRefresh(this);
                } else {
                    // Any other lift snaps back to the resting position.
                    setHeaderMargin(-headerHeight);
                }
                // Cleared on every lift, so each gesture must start its own pull.
                pulling = 0;
                return true;
        }
        return false;
    }

    /** Starts pulling in the direction of dy if the list is at that end; the touch is then ours. */
    private boolean startPull(int dy) {
        // A direction without a listener never starts a pull. If neither branch matches, the
        // current value of pulling is returned unchanged.
        if (dy > 0 && headerListener != null && isAtTop()) {
            pulling = 1;
        } else if (dy < 0 && footerListener != null && isAtBottom()) {
            pulling = -1;
        }
        return pulling != 0;
    }

    private boolean isAtTop() {
        // A missing or empty list counts as being at both ends.
        if (adapterView == null || adapterView.getChildCount() == 0) {
            return true;
        }
        // At the top only if the first item is showing and is not scrolled partly above the top
        // padding.
        return adapterView.getFirstVisiblePosition() == 0
                && adapterView.getChildAt(0).getTop() >= adapterView.getPaddingTop();
    }

    private boolean isAtBottom() {
        if (adapterView == null || adapterView.getChildCount() == 0) {
            return true;
        }
        View last = adapterView.getChildAt(adapterView.getChildCount() - 1);
        // At the bottom only if the last item is showing and its bottom edge is inside the bottom
        // padding.
        return adapterView.getLastVisiblePosition() == adapterView.getCount() - 1
                && last.getBottom() <= adapterView.getHeight() - adapterView.getPaddingBottom();
    }

    private void setHeaderMargin(int margin) {
        LayoutParams params = (LayoutParams) header.getLayoutParams();
        params.topMargin = margin;
        // Setting the params again requests a new layout, so the margin change appears on screen.
        header.setLayoutParams(params);
    }

    private void setHeaderState(int state) {
        headerState = state;
        headerArrow.setVisibility(state == REFRESHING ? GONE : VISIBLE);
        // The header arrow turns 180 degrees in RELEASE. The footer arrow is the reverse: 180 in
        // PULL and REFRESHING, 0 in RELEASE.
        headerArrow.setRotation(state == RELEASE ? 180 : 0);
        headerProgress.setVisibility(state == REFRESHING ? VISIBLE : GONE);
        headerText.setText(state == PULL ? R.string.pull_to_refresh_pull_label
                : state == RELEASE ? R.string.pull_to_refresh_release_label
                : R.string.pull_to_refresh_refreshing_label);
    }

    private void setFooterState(int state) {
        footerState = state;
        footerArrow.setVisibility(state == REFRESHING ? GONE : VISIBLE);
        footerArrow.setRotation(state == RELEASE ? 0 : 180);
        footerProgress.setVisibility(state == REFRESHING ? VISIBLE : GONE);
        footerText.setText(state == PULL ? R.string.pull_to_refresh_footer_pull_label
                : state == RELEASE ? R.string.pull_to_refresh_footer_release_label
                : R.string.pull_to_refresh_footer_refreshing_label);
    }

    private static int measureHeight(View view) {
        // UNSPECIFIED specs give the view's natural height before it has been laid out.
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }
}
