/*
 * Shows a magazine's detail pages in a recycler list with two view types: a cover image and a web
 * page. Each entry's itemType selects the type, and the layout for it comes from getItemLayout. An
 * optional InterceptMagazineListener, set after construction, receives intercepted URLs from the
 * first two web pages and a fixed "contents" value when an image item is clicked.
 */
package com.mivitec.adapter;

import android.content.Context;

import com.mivitec.R;
import com.mivitec.beans.MagazineDetailEntity;

import java.util.List;

public class MagazineDetailAdapter extends BaseRecyclerAdapter<MagazineDetailEntity> {

    public static final int TYPE_IMG=0;
    public static final int TYPE_WV=1;

    /**
     * May stay null; every use checks it first, and the check happens at bind or click time, so
     * setting it later still takes effect.
     */
    public InterceptMagazineListener mListener;

    public MagazineDetailAdapter(Context context, List<MagazineDetailEntity> lists) {
        super(context, lists);
    }

    public void setListener(InterceptMagazineListener listener){
        this.mListener=listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the entity's own itemType, so entries must carry TYPE_IMG or TYPE_WV;
        // other values bind nothing in onBindData.
        return mBeans.get(position).itemType;
    }

    @Override
    public void onBindData(RecyclerViewHolder holder, final MagazineDetailEntity bean, int position) {

        switch (bean.itemType) {
            case TYPE_IMG:
                holder.setImageFromInternet(R.id.iv_magazine_detail,bean.cover_imgurl,R.drawable.app_icon,R.drawable.app_icon);
                // The click listener is registered again on every image bind and reports only the
                // fixed string, not the clicked entity.
                setOnItemViewClickListener(new OnItemViewClickListener<MagazineDetailEntity>() {
                    @Override
                    public void onItemClick(MagazineDetailEntity bean2, int position) {
                        if (mListener!=null) {
                            mListener.interceptUrl("contents");
                        }
                    }
                });
                break;
            case TYPE_WV:
                // Only positions 0 and 1 route page loads through the listener, and only when one
                // is set; later pages always load plainly.
                if (position==1 || position ==0 ) {
                    if(mListener!=null){
                        holder.loadWebViewIntercept(R.id.wv_detail, bean.url, mListener);
                    }else{
                        holder.loadWebView(R.id.wv_detail, bean.url);
                    }

                }else{
                    holder.loadWebView(R.id.wv_detail, bean.url);
                }
                break;
        }
    }

    @Override
    public int getItemLayout(int itemType) {
        // Any value other than TYPE_IMG gets the web-page layout.
        if (itemType==TYPE_IMG) {
            return R.layout.magazine_item_detail1;
        }
        return R.layout.magazine_item_detail2;
    }


    public interface InterceptMagazineListener{
        void interceptUrl(String url);
    }
}
