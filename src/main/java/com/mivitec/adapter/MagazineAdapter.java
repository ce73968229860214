/*
 * Shows magazine covers with titles in a recycler list built on BaseRecyclerAdapter, using one
 * item layout for every position. Tapping a cover opens MagazineDetailAct with the whole
 * MagazineInfo passed as the "data" extra.
 */
package com.mivitec.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.mivitec.R;
import com.mivitec.activities.MagazineDetailAct;
import com.mivitec.beans.MagazineInfo;

import java.util.List;

public class MagazineAdapter extends BaseRecyclerAdapter<MagazineInfo> {

    private Context mContext;

    public MagazineAdapter(Context mContext, List<MagazineInfo> lists) {
        super(mContext, lists);
        this.mContext=mContext;
    }

    @Override
    public void onBindData(RecyclerViewHolder holder, final MagazineInfo bean, int position) {
        // The same app_icon drawable is passed for both drawable arguments of the image load.
        holder.setImageFromInternet(R.id.iv_magazine,bean.cover_imgurl,R.drawable.app_icon,R.drawable.app_icon);
        holder.setText(R.id.tv_magazine_title,bean.title);
        holder.getView(R.id.iv_magazine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext,MagazineDetailAct.class);
                // putExtra with this bean compiles only if MagazineInfo is Serializable or
                // Parcelable, and the detail screen reads it back under the key "data".
                intent.putExtra("data",bean);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemLayout(int position) {
        return R.layout.magazine_item;
    }
}
