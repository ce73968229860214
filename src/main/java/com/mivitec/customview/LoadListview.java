package com.mivitec.customview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The same list as CommonListView; its own listener types are kept for the screens that use them.
 */
public class LoadListview extends CommonListView {

    public interface OnRefreshListener extends CommonListView.OnRefreshListener {
    }

    public interface OnLoadMoreListener extends CommonListView.OnLoadMoreListener {
    }

    public LoadListview(Context context) {
        super(context);
    }

    public LoadListview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
