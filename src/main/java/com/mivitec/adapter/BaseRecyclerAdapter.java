/*
 * Generic RecyclerView adapter that keeps a list of beans and leaves two steps to subclasses:
 * picking a layout per view type and binding one bean into a holder. Each bind wires the row's
 * click and long-press to a registered listener when one is set, or otherwise to overridable
 * hooks. The nested holder caches child views by id so they are cheap to fetch on every bind. It
 * also offers helpers for text, local and remote images through Picasso, and WebViews that share
 * one set of settings.
 */
package com.mivitec.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerAdapter.RecyclerViewHolder> {

    protected Context mContext;
    /**
     * Held by reference, not copied; it may be null, in which case getItemCount reports zero.
     */
    protected List<T> mBeans;
    private OnItemViewClickListener<T> mOnItemViewClickListener;
    private OnItemLongClickListener<T> mOnItemLongClickListener;

    public BaseRecyclerAdapter(Context context, List<T> bean) {
        mContext = context;
        mBeans = bean;
    }

    public interface OnItemViewClickListener<T> {
        void onItemClick(T bean, int position);
    }

    public interface OnItemLongClickListener<T> {
        void onLongClick(T bean ,int position);
    }

    /**
     * Fallback hook that runs only when no click listener is registered; the default does nothing,
     * so a subclass can override it to react without exposing a listener.
     */
    protected void onItemClick(int position) {
    }

    protected void onItemLongClick(int position) {
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(getItemLayout(viewType), parent, false);
        return new RecyclerViewHolder(mContext, view);
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, final int position) {
        // The bean and position are captured when the row is bound, so both listeners report the
        // values from the latest bind; a new pair of listeners is set on every bind, replacing
        // those from the holder's previous item.
        final T bean = mBeans.get(position);
        onBindData(holder, bean, position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mOnItemViewClickListener) {
                    mOnItemViewClickListener.onItemClick(bean, position);
                } else {
                    onItemClick(position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(null != mOnItemLongClickListener){
                    mOnItemLongClickListener.onLongClick(bean,position);
                }else{
                    onItemLongClick(position);
                }
                // A registered long-press listener consumes the press, so the ordinary click does
                // not also run when the finger lifts; without one the press ends as a click.
                return null != mOnItemLongClickListener;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mBeans != null ? mBeans.size() : 0;
    }

    public abstract int getItemLayout(int viewType);

    public abstract void onBindData(RecyclerViewHolder holder, T bean, int position);

    /**
     * Swaps in the caller's list reference and redraws every row; later edits to that list appear
     * only after another notify call.
     */
    public void setData(List<T> beans) {
        mBeans = beans;
        notifyDataSetChanged();
    }

    public void clear() {
        if (mBeans != null) {
            mBeans.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * notifyItemRemoved alone would leave rows below the removed one with the positions their
     * click listeners captured at bind time; the full refresh rebinds them with current positions.
     */
    public void removeItem(int position) {
        mBeans.remove(position);
        notifyItemRemoved(position);
        notifyDataSetChanged();
    }

    public List<T> getBeans() {
        return mBeans;
    }

    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        /**
         * Maps a view id to the child found under the row, so each id that is found is searched
         * with findViewById only once per holder.
         */
        private final SparseArray<View> viewHolder;
        private Context mContext;
        private View itemView;

        private RecyclerViewHolder(Context context, View itemView) {
            super(itemView);
            mContext = context;
            viewHolder = new SparseArray<>();
            this.itemView = itemView;
        }

        @SuppressWarnings("unchecked")
        public <T extends View> T getView(int id) {
            View view = viewHolder.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                viewHolder.put(id, view);
            }
            return (T) view;
        }

        public void setText(int id, String content) {
            View view = getView(id);
            TextView tv = (TextView) view;
            tv.setText(content);
        }

        /**
         * TextView.setText(int) treats the number as a string resource id, so a plain number
         * passed here is looked up as a resource instead of being shown as digits.
         */
        public void setText(int id, int content) {
            View view = getView(id);
            TextView tv = (TextView) view;
            tv.setText(content);
        }

        public void setImage(int id, int resId) {
            View view = getView(id);
            ImageView iv = (ImageView) view;
            iv.setImageResource(resId);
        }

        public void setImageFromInternet(int id, String bitmapUrl, int placeholder, int error) {
            // A null or empty URL shows the placeholder and cancels a load still pending for the
            // holder's previous item, so a recycled holder does not keep its previous image.
            if (!TextUtils.isEmpty(bitmapUrl)) {
                View view = getView(id);
                ImageView et = (ImageView) view;
                // fit() scales the image to the ImageView's measured bounds, so Picasso waits
                // until the view has been laid out before loading.
                Picasso.with(mContext).load(bitmapUrl).fit().into(et);
            } else {
                ImageView et = getView(id);
                Picasso.with(mContext).cancelRequest(et);
                et.setImageResource(placeholder);
            }
        }
        public void loadWebView(int id, String url) {
            View view = getView(id);
            WebView webView = (WebView) view;
            setWebViewSetting(webView, url);
            // 拦截点击事件
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
        }

        public void loadWebViewIntercept(int id, String url, final MagazineDetailAdapter.InterceptMagazineListener listener) {
            View view = getView(id);
            WebView webView = (WebView) view;
            setWebViewSetting(webView, url);
            // Returning true after handing the URL to the listener means the WebView never follows
            // a link on its own after the first load; the listener decides what happens.
            webView.setWebViewClient(new WebViewClient() {
                //在url加载前交给listener处理
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    listener.interceptUrl(url);
                    return true;
                }
            });
        }

        /**
         * Turns zoom off, allows mixed content, enables JavaScript and DOM storage and prefers
         * cached content, then starts loading url. The load begins before loadWebView and
         * loadWebViewIntercept attach their clients.
         */
        public void setWebViewSetting(WebView webView, String url) {
            //设置支持js
            WebSettings webSettings = webView.getSettings();
            webSettings.setBuiltInZoomControls(false);
            webSettings.setSupportZoom(false);
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
            // setMixedContentMode exists only from API 21; compatibility mode lets an HTTPS page
            // load some insecure subresources, such as images.
            if (Build.VERSION.SDK_INT >= 21) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }

            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setAppCacheEnabled(true);
            webView.getSettings().setBlockNetworkImage(false);
            // LOAD_CACHE_ELSE_NETWORK serves a cached copy even when it has expired and uses the
            // network only when no copy exists.
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(url);
        }
    }

    /**
     * The field is read when a click happens, not at bind time, so a listener set later also
     * applies to rows already on screen; setting null brings back the onItemClick hook.
     */
    public void setOnItemViewClickListener(OnItemViewClickListener<T> listener) {
        mOnItemViewClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener<T> listener){
        mOnItemLongClickListener = listener;
    }

}
