package com.mivitec.customview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * CommonListView without the pull-to-refresh header: item positions are the data indexes, and
 * only the load-more footer is added.
 */
public class NoHeadListView extends CommonListView {

    public interface OnLoadMoreListener extends CommonListView.OnLoadMoreListener {
    }

    public NoHeadListView(Context context) {
        super(context, null, false);
    }

    public NoHeadListView(Context context, AttributeSet attrs) {
        super(context, attrs, false);
    }
}
