/*
 * Shows a paged list of magazine entries in two switchable views, a three-column grid and a
 * horizontal one-at-a-time pager, and lets the user share the selected entry through a popup of
 * social platforms. Both adapters wrap one shared list, which loadInfoList fills by posting a page
 * number to the server. infojsonMsgParse then replaces the list for page 1 or appends to it for
 * later pages, and advances page until the response marks the last page. Reaching the end of
 * either view triggers the next load, and a loadingPage guard keeps a page from being requested
 * twice at once. The page-1 response is cached in shared preferences and reread when the network
 * is unavailable, while the pager's position sets mCurrentData, which the share buttons read.
 */
package com.mivitec.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.mivitec.R;
import com.mivitec.activities.HomeActivity;
import com.mivitec.adapter.MagazineAdapter;
import com.mivitec.adapter.MagazineHorizontalAdapter;
import com.mivitec.app.Application;
import com.mivitec.beans.MagazineInfo;
import com.mivitec.beans.MagazineRootData;
import com.mivitec.beans.UserInfo;
import com.mivitec.common.NetConstant;
import com.mivitec.http.Callback;
import com.mivitec.http.OkHttpClientManager;
import com.mivitec.httpparser.StringParser;
import com.mivitec.utils.CLNetCheckUtil;
import com.mivitec.utils.Des3;
import com.mivitec.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;

public class MagazineFragment extends BaseFragment implements View.OnClickListener {
    private Context mContext;

    private View mRootView;

    /**
     * Read from preferences in onCreateView; the list request below does not use it.
     */
    private UserInfo userinfo;

    private ImageView mBtnMagazineStyle, weixin_iv, cirle_iv, email_iv, qq_iv, qzone_iv;

    private TextView mItemTitle;

    private RelativeLayout mRLMaBottom;

    private RecyclerView mRV_magazine;

    private RecyclerViewPager mRV_magazine_hor;

    private Button mBtnShareMa;

    private GridLayoutManager mGridLayoutManager;


    /**
     * Next page to request, starting at 1; infojsonMsgParse increments it after each response that
     * says more pages remain.
     */
    private int page = 1;
    /**
     * Single list shared by both adapters, so every change must be followed by a notify on each of
     * them.
     */
    private List<MagazineInfo> mMagazineInfo = Collections.synchronizedList(new ArrayList<MagazineInfo>());

    private SharedPreferences CacheSP;

    /**
     * True when the grid is shown, false for the horizontal pager; the pager is the starting view.
     */
    private boolean mGrid = false;


    private MagazineAdapter mAdapter;

    private MagazineHorizontalAdapter mAdapterHorizontal;

    /**
     * Index in mMagazineInfo of the pager's current page; onResume and the page-1 parse use it to
     * restore the title.
     */
    private int mCurrentTag = 0;
    /**
     * Entry the share buttons act on, set by the pager and by the page-1 parse; it stays null
     * until data arrives, and the share click checks this before opening the menu.
     */
    private MagazineInfo mCurrentData;

    /**
     * Taken from the server's is_last_page on every parse; once true, loadInfoList sends no
     * further requests.
     */
    private boolean isLastPage = false;

    /**
     * The page whose request is not yet answered, 0 when none is.
     */
    private int loadingPage = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    private static final int LOAD_DATA_FINISH = 10;
    private static final int REFRESH_DATA_FINISH = 11;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        CacheSP = Utils.getCacheSP(mContext);
        userinfo = Utils.getUserinfoFromSP(mContext);
        View root = inflater.inflate(R.layout.fragment_magazine, container, false);
        mRootView = root;
        initViews(root);
        initShareWindow();
        return root;
    }

    private void initViews(View root) {
        mBtnMagazineStyle = (ImageView) root.findViewById(R.id.btn_magazine_style);
        mItemTitle = (TextView) root.findViewById(R.id.tv_item_ma_title);
        mRV_magazine = (RecyclerView) root.findViewById(R.id.rv_magazine);
        mRV_magazine_hor = (RecyclerViewPager) root.findViewById(R.id.rv_magazine_hor);
        mBtnShareMa = (Button) root.findViewById(R.id.btn_share_ma);
        mRLMaBottom = (RelativeLayout) root.findViewById(R.id.rl_ma_bottom);

        mBtnMagazineStyle.setOnClickListener(this);
        mBtnShareMa.setOnClickListener(this);
        mAdapter = new MagazineAdapter(mContext, mMagazineInfo);
        mAdapterHorizontal = new MagazineHorizontalAdapter(mContext, mMagazineInfo);
        // Three columns for the grid view.
        mGridLayoutManager = new GridLayoutManager(mContext, 3);
        mRV_magazine.setAdapter(mAdapter);
        mRV_magazine.setLayoutManager(mGridLayoutManager);
        mRV_magazine.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only checks when the fling settles, so one scroll to the bottom triggers at most
                // one load check.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    int lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                    //判断是否滚动到底部
                    if (layoutManager.getChildCount() > 0
                            && lastVisibleItemPosition >= layoutManager.getItemCount() - 1) {
                        loadInfoList();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        mRV_magazine_hor.setLayoutManager(linearLayoutManager);
        mRV_magazine_hor.setAdapter(mAdapterHorizontal);
        mRV_magazine_hor.setHasFixedSize(true);
        mRV_magazine_hor.setLongClickable(true);

        mRV_magazine_hor.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {
            @Override
            public void OnPageChanged(int oldPosition, int newPosition) {
                // Keeps the title and share target in step with the centered page; landing on the
                // last loaded item requests more.
                mCurrentTag = newPosition;
                mCurrentData = mMagazineInfo.get(newPosition);
                mItemTitle.setText(mCurrentData.title);

                if (mCurrentTag == mMagazineInfo.size() - 1) {
                    loadInfoList();
                }
            }
        });


        mRV_magazine_hor.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

            // Rescales each visible child on every scroll step so the centered item is largest and
            // its neighbours shrink, assuming all children share the first child's width.
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                int itemcount = mRV_magazine_hor.getChildCount();

                View main = mRV_magazine_hor.getChildAt(0);
                int childWidth = main.getWidth();
                // 居中子项的左边x坐标
                int centerX = (mRV_magazine_hor.getWidth() - childWidth) / 2;

                for (int i = 0; i < itemcount; i++) {
                    View childview = recyclerView.getChildAt(i);
                    // 缩放比例
                    float result;

                    // 子项相对居中位置的偏移量（以子项宽度为单位）
                    float currentpos = 1f;
                    // Left side: offset runs from 0 when centered to 1 one child-width to the
                    // left, so with centerX 180 and width 720 a left of 180 gives scale 1.0 and a
                    // left of -540 gives 0.7; anything further left keeps offset 1 and scale 0.7.
                    if (childview.getLeft() <= centerX) {
                        if (childview.getLeft() >= centerX - childview.getWidth()) {
                            currentpos = (centerX - childview.getLeft()) * 1.0f / childview.getWidth();
                        }
                        result = 1.0f - currentpos * 0.3f;
                        childview.setScaleY(result);
                        childview.setScaleX(result);
                    } else {
                        // Right side: offset is how far the child's left edge lies before
                        // recyclerView width minus centerX, so with width 1080, centerX 180 and
                        // child 720, a left of 540 gives (900 - 540) / 720 = 0.5 and scale 0.85, a
                        // left of 181 gives about 0.9, and a left past 900 keeps 0.8.
                        currentpos = 0;
                        if (childview.getLeft() <= recyclerView.getWidth() - centerX) {
                            currentpos = (recyclerView.getWidth() - centerX - childview.getLeft()) * 1.0f / childview.getWidth();
                        }
                        result = 0.8f + currentpos * 0.1f;
                        childview.setScaleY(result);
                        childview.setScaleX(result);
                    }
                }
            }
        });


        // After a layout pass no scroll event has run yet, so the side items are shrunk to 0.9
        // here while the middle one keeps its natural size.
        mRV_magazine_hor.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // With only two children, the one that is not current is the side item: child 1
                // when the pager sits on position 0, otherwise child 0.
                if (mRV_magazine_hor.getChildCount() < 3) {
                    if (mRV_magazine_hor.getChildAt(1) != null) {
                        if (mRV_magazine_hor.getCurrentPosition() == 0) {
                            View v1 = mRV_magazine_hor.getChildAt(1);
                            v1.setScaleY(0.9f);
                            v1.setScaleX(0.9f);
                        } else {
                            View v1 = mRV_magazine_hor.getChildAt(0);
                            v1.setScaleY(0.9f);
                            v1.setScaleX(0.9f);
                        }
                    }
                } else {
                    // With three or more children, children 0 and 2 flank the centered child 1.
                    if (mRV_magazine_hor.getChildAt(0) != null) {
                        View v1 = mRV_magazine_hor.getChildAt(0);
                        v1.setScaleY(0.9f);
                        v1.setScaleX(0.9f);
                    }
                    if (mRV_magazine_hor.getChildAt(2) != null) {
                        View v1 = mRV_magazine_hor.getChildAt(2);
                        v1.setScaleY(0.9f);
                        v1.setScaleX(0.9f);
                    }
                }
            }
        });


        // Applies the initial mode so view visibility and the toggle icon match mGrid from the
        // start.
        setRecycleView(mGrid);

    }


    private void setRecycleView(boolean grid) {
        if (grid) { // 是网格列表
            mRV_magazine.setVisibility(View.VISIBLE);
            mRV_magazine_hor.setVisibility(View.GONE);
        } else {
            mRV_magazine.setVisibility(View.GONE);
            mRV_magazine_hor.setVisibility(View.VISIBLE);
        }

        // The title and bottom bar, which holds the share button, only appear in pager mode.
        mRLMaBottom.setVisibility(grid ? View.GONE : View.VISIBLE);
        mItemTitle.setVisibility(grid ? View.GONE : View.VISIBLE);

        // The toggle shows the icon of the mode a tap would switch to.
        mBtnMagazineStyle.setImageResource(grid ? R.drawable.magazine_style_horizontal : R.drawable.magazine_style_grid);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Records this tab as the current one in the home activity's shared static field.
        HomeActivity.currFragTag = "杂志";
        MobclickAgent.onResume(mContext);
        // Every resume asks for page, which after earlier loads is the next unread page rather
        // than page 1; the last-page and in-flight checks in loadInfoList decide whether a request
        // is actually sent.
        loadInfoList();
        // Bounds check guards the case where the list is still empty or shorter than the saved
        // index.
        if (mCurrentTag < mMagazineInfo.size() && mMagazineInfo.get(mCurrentTag) != null) {
            mItemTitle.setText(mMagazineInfo.get(mCurrentTag).title);
            mItemTitle.setVisibility(mGrid ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_magazine_style:
                mGrid = !mGrid;
                setRecycleView(mGrid);
                break;
            case R.id.btn_share_ma:
                // The analytics event is logged before the data check, so it is counted even when
                // no menu opens.
                HashMap<String, String> map = new HashMap<>();
                map.put("type", "share");
                map.put("quantity", "3");
                MobclickAgent.onEvent(mContext, "docshare", map);
                // Without a current entry or its URL there is nothing to share, so the menu is not
                // shown.
                if (mCurrentData == null || TextUtils.isEmpty(mCurrentData.url))
                    return;
                showShareMenu();
                break;
        }
    }


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent only by loadInfoList when the network check fails.
                case 121:
                    Toast.makeText(Application.context, getResources().getString(R.string.net_not_ailable), Toast.LENGTH_SHORT)
                            .show();
                    // Falls back to the cached page-1 JSON only while still on page 1; parsing it
                    // with page 1 replaces the list and, if that response is not the last page,
                    // advances page to 2.
                    if (CacheSP != null && page == 1) {
                        String json = CacheSP.getString("MAGAZINEList_Json", null);
                        if (!TextUtils.isEmpty(json)) {
                            infojsonMsgParse(json);
                        }
                    }
                    break;
            }
        }
    };

    //加载杂志列表
    public void loadInfoList() {

        // The network check comes first, so the offline fallback runs even when the last page was
        // already reached.
        if (!CLNetCheckUtil.isNetworkAvailable(getActivity())) {
            handler.sendEmptyMessage(121);
            return;
        }

        if (isLastPage) {
            return;
        }
        // A page already asked for is not asked for again before its answer comes.
        if (page == loadingPage) {
            return;
        }
        // Marks this page as in flight; both callbacks reset it to 0 so a retry or the next page
        // can be requested.
        loadingPage = page;

        FormBody formBody = null;
        try {
            // Each form value is passed through Des3.encode; page size is fixed at 10.
            formBody = new FormBody.Builder()
                    .add("page", Des3.encode("" + page))
                    .add("uid", Des3.encode(""))
                    .add("pagesize", Des3.encode("10"))
                    .build();

        } catch (Exception e) {
            e.printStackTrace();
        }
        StringParser parser = new StringParser();
        Request request = new Request.Builder()
                .url(NetConstant.SERVER_HOST_GETMAGAZINE)
                .post(formBody)
                .build();
        OkHttpClientManager.mOkHttpClient.newCall(request).enqueue(new Callback<String>(parser) {
            @Override
            public void onResponse(String response) {
                loadingPage = 0;
                // The raw response for page 1 is saved before parsing, and the offline handler
                // reads it back from this same key.
                if (page == 1) {//缓存第一页
                    SharedPreferences.Editor editor = CacheSP.edit();
                    editor.putString("MAGAZINEList_Json", response);
                    editor.commit();
                }
                infojsonMsgParse(response);
            }

            @Override
            public void onFailure(IOException e) {
                loadingPage = 0;
                super.onFailure(e);
            }
        });

    }

    /**
     * Parses the response into MagazineRootData and applies it only when code is 10000; page 1
     * replaces the list and resets the current entry, and later pages append.
     */
    private void infojsonMsgParse(String result_json) {
        MagazineRootData data = JSONObject.parseObject(result_json, MagazineRootData.class);
        // Unparseable or empty JSON leaves the list, page and last-page flag untouched.
        if (data == null)
            return;
        int code = data.code;
        // The last-page flag is taken even when code is not 10000.
        isLastPage = data.is_last_page;
        if (code == 10000) {
            if (page == 1) {//第一页
                mMagazineInfo.clear();
                if (data.data != null)
                    mMagazineInfo.addAll(data.data);
                //更新adapter
                mAdapterHorizontal.notifyDataSetChanged();
                mAdapter.notifyDataSetChanged();
                // The title follows mCurrentTag, kept from earlier, while mCurrentData is reset to
                // item 0.
                if (mCurrentTag < mMagazineInfo.size() && mMagazineInfo.get(mCurrentTag) != null)
                    mItemTitle.setText(mMagazineInfo.get(mCurrentTag).title);
                if (mMagazineInfo.size() > 0)
                    mCurrentData = mMagazineInfo.get(0);
            } else {//加载更多
                if (data.data != null)
                    mMagazineInfo.addAll(data.data);
                //更新adapter
                mAdapterHorizontal.notifyDataSetChanged();
                mAdapter.notifyDataSetChanged();
            }

        }
        // Page advances whenever the response says more remain, whatever its code; for example, a
        // page-1 response with is_last_page false makes the next request ask for page 2.
        if (!isLastPage) { // 有下一页，当前加载的次数要+1
            page++;
        }
    }


    /*
      ================分享===============
       */
    private PopupWindow sharepop;
    private LinearLayout sharepoplay;

    /**
     * Anchors the popup at the bottom-right of the fragment's root layout; the window was built
     * once in initShareWindow.
     */
    public void showShareMenu() {
        sharepop.showAtLocation((View) mRootView.findViewById(R.id.paginfohome_lay),
                Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
    }

    /**
     * Builds the share popup once, as wide as the display and as tall as its content; later calls
     * reuse the existing window.
     */
    public void initShareWindow() {
        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        if (sharepop == null) {
            sharepoplay = (LinearLayout) getLayoutInflater().inflate(
                    R.layout.share_containerbord, null);
            weixin_iv = (ImageView) sharepoplay.findViewById(R.id.weixin_iv);
            cirle_iv = (ImageView) sharepoplay.findViewById(R.id.cirle_iv);
            email_iv = (ImageView) sharepoplay.findViewById(R.id.email_iv);
            qq_iv = (ImageView) sharepoplay.findViewById(R.id.qq_iv);
            qzone_iv = (ImageView) sharepoplay.findViewById(R.id.qzone_iv);

            // WeChat share: uses the cover image when present, otherwise the app icon, with the
            // description as text and the entry URL as target.
            weixin_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UMImage thumb;
                    // Each share button reads mCurrentData when tapped, so it shares whatever
                    // entry is current at that moment.
                    if (!TextUtils.isEmpty(mCurrentData.cover_imgurl))
                        thumb = new UMImage(mContext, mCurrentData.cover_imgurl + "");
                    else
                        thumb = new UMImage(mContext, R.drawable.app_icon);
                    String shareTitle = mCurrentData.title + "";
                    String shareContent = mCurrentData.description;
                    new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener)
                            .withMedia(thumb).withText(shareContent).withTitle(shareTitle).withTargetUrl(mCurrentData.url)
                            .share();
                    sharepop.dismiss();
                }
            });
            // WeChat Moments share: same content as WeChat, but the fallback thumbnail is the
            // magazine title image.
            cirle_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UMImage thumb;
                    if (!TextUtils.isEmpty(mCurrentData.cover_imgurl))
                        thumb = new UMImage(mContext, mCurrentData.cover_imgurl + "");
                    else
                        thumb = new UMImage(mContext, R.drawable.ic_magazine_title);
                    String shareTitle = mCurrentData.title + "";
                    String shareContent = mCurrentData.description;
                    new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener)
                            .withMedia(thumb).withText(shareContent).withTitle(shareTitle).withTargetUrl(mCurrentData.url)
                            .share();
                    sharepop.dismiss();
                }
            });
            // Email share puts the link itself in the body text after a fixed prefix.
            email_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UMImage thumb;
                    if (!TextUtils.isEmpty(mCurrentData.cover_imgurl))
                        thumb = new UMImage(mContext, mCurrentData.cover_imgurl + "");
                    else
                        thumb = new UMImage(mContext, R.drawable.ic_magazine_title);
                    String shareTitle = mCurrentData.title + "";
                    String shareContent = "分享连接： " + mCurrentData.url;
                    new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.EMAIL).setCallback(umShareListener)
                            .withMedia(thumb).withText(shareContent).withTitle(shareTitle).withTargetUrl(mCurrentData.url)
                            .share();
                    sharepop.dismiss();
                }
            });
            // QQ share: cover or title-image thumbnail, the description as text and the URL as
            // target.
            qq_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UMImage thumb;
                    if (!TextUtils.isEmpty(mCurrentData.cover_imgurl))
                        thumb = new UMImage(mContext, mCurrentData.cover_imgurl + "");
                    else
                        thumb = new UMImage(mContext, R.drawable.ic_magazine_title);
                    String shareTitle = mCurrentData.title + "";
                    String shareContent = mCurrentData.description;
                    new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.QQ).setCallback(umShareListener)
                            .withMedia(thumb).withText(shareContent).withTitle(shareTitle).withTargetUrl(mCurrentData.url)
                            .share();
                    sharepop.dismiss();
                }
            });
            // QZone share uses the title as both text and title.
            qzone_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UMImage thumb;
                    if (!TextUtils.isEmpty(mCurrentData.cover_imgurl))
                        thumb = new UMImage(mContext, mCurrentData.cover_imgurl + "");
                    else
                        thumb = new UMImage(mContext, R.drawable.ic_magazine_title);
                    String shareTitle = mCurrentData.title + "";
                    new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.QZONE).setCallback(umShareListener)
                            .withMedia(thumb).withText(shareTitle).withTitle(shareTitle).withTargetUrl(mCurrentData.url)
                            .share();
                    sharepop.dismiss();
                }
            });
            sharepop = new PopupWindow(sharepoplay, width,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // A background drawable, together with outside-touchable and focusable, lets a touch
            // outside the popup or the back key close it.
            sharepop.setBackgroundDrawable(new ColorDrawable(0));
            sharepop.setAnimationStyle(R.style.popwin_anim_style);
            sharepop.setOutsideTouchable(true);
            sharepop.setTouchable(true);
            sharepop.setFocusable(true);
        }
    }

    /**
     * Success is silent; only errors and cancellations show a toast naming the platform.
     */
    UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(mContext, platform + " 分享失败啦", Toast.LENGTH_SHORT)
                    .show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(mContext, platform + " 分享取消了", Toast.LENGTH_SHORT)
                    .show();
        }
    };
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to the share SDK so it can finish shares that opened another
        // app's screen.
        UMShareAPI.get(mContext).onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onPause() {
        super.onPause();
        // Pairs with MobclickAgent.onResume in onResume, so the analytics session spans the time
        // this fragment is visible.
        MobclickAgent.onPause(mContext);
    }
}
