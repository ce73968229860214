/*
 * Locks each touch drag to one axis before the parent pager sees it. A down event clears both axis
 * flags and keeps a copy of itself as the origin. Each move is measured against that origin and
 * passed on as a copy whose other coordinate is pinned to the origin's. The up event clears the
 * flags and the origin again.
 */
package com.mivitec.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

public class WebRecyclerViewPager extends RecyclerViewPager{

    /**
     * Copy of the down event that every move in the gesture is measured from.
     */
    private MotionEvent startEvent;
    private boolean inHorizonMoving;
    private boolean inVerticalMoving;

    public WebRecyclerViewPager(Context context) {
        super(context);
    }

    public WebRecyclerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebRecyclerViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                inHorizonMoving = false;
                inVerticalMoving = false;
                startEvent = MotionEvent.obtain(event);
                return super.dispatchTouchEvent(event);
            case MotionEvent.ACTION_MOVE:
                float mx = Math.abs(startEvent.getX() - event.getX());
                float my = Math.abs(startEvent.getY() - event.getY());

                // Below 0.46 the move counts as horizontal. Example: origin (100, 200) and move to
                // (150, 210) give 10 / 50 = 0.2, so the move is sent on as (150, 200).
                float K = my/mx;
                if(K < 0.46){
                    inHorizonMoving = !inVerticalMoving;
                    MotionEvent horizonEvent = MotionEvent.obtain(event);
                    // Only the axis seen first in this gesture is marked, so the lock keeps to it:
                    // a gesture that began vertical has X pinned to the start point, any other Y.
                    if(inVerticalMoving)
                        horizonEvent.setLocation(startEvent.getX(), horizonEvent.getY());
                    else
                        horizonEvent.setLocation(horizonEvent.getX(), startEvent.getY());
                    return super.dispatchTouchEvent(horizonEvent);
                }else if(Float.isInfinite(K) || Float.isNaN(K)){
                    return true;
                }else{
                    // Set only when horizontal was not chosen first in this gesture, the same rule
                    // the branch above applies the other way round.
                    inVerticalMoving = !inHorizonMoving;
                    MotionEvent horizonEvent = MotionEvent.obtain(event);
                    if(inHorizonMoving)
                        horizonEvent.setLocation(horizonEvent.getX(), startEvent.getY());
                    else
                        horizonEvent.setLocation(startEvent.getX(), horizonEvent.getY());
                    return super.dispatchTouchEvent(horizonEvent);
                }
            case MotionEvent.ACTION_UP:
                inHorizonMoving = false;
                inVerticalMoving = false;
                startEvent = null;
                return super.dispatchTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }
}
