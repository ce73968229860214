/*
 * Shows one magazine as a horizontal pager: an optional cover page, a catalog page, then one page
 * per document listed in the MagazineInfo passed under the Intent extra "data". initUrl splits the
 * magazine URL and rewrites its path to build the page, catalog and document URLs. initData builds
 * the entries and a map from URL to pager position, which lets the adapter's listener jump to a
 * page by URL. The page listener tracks the current entry; back handling uses it to return to the
 * catalog, and the share popup shares it. initData must run before initView, which installs the
 * adapter that initData creates.
 */
package com.mivitec.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.mivitec.R;
import com.mivitec.adapter.MagazineDetailAdapter;
import com.mivitec.beans.DocumentsBean;
import com.mivitec.beans.ListsBean;
import com.mivitec.beans.MagazineDetailEntity;
import com.mivitec.beans.MagazineInfo;
import com.mivitec.common.NetConstant;
import com.mivitec.customview.WebRecyclerViewPager;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MagazineDetailAct extends Activity {
    private static final String TAG = MagazineDetailAct.class.getSimpleName();
    private Button backbtn, share_btn;
    /**
     * Replaced in initData by the serialized magazine from the Intent.
     */
    private MagazineInfo data = new MagazineInfo();
    private RecyclerViewPager mRecyclerViewPager;
    private MagazineDetailAdapter mMagazineDetailAdapter;
    private Context context;
    /**
     * Pager entries in display order; an index in this list equals the pager position, and both
     * mMapUrl values and mCurrentTag refer to it.
     */
    private List<MagazineDetailEntity> datas = new ArrayList<>();
    private String mId = "";
    /**
     * Position of the visible page, updated on every page change; it stays 0 until the first
     * change.
     */
    private int mCurrentTag = 0;
    /**
     * Entry that the share actions read; it starts as the first entry and then follows page
     * changes.
     */
    private MagazineDetailEntity mCurrentData;

    public static final String CONTENT = "contents";
    /**
     * Maps an absolute page URL to its position in datas; it holds the catalog URL and each
     * document URL, but not the cover URL.
     */
    private HashMap<String, Integer> mMapUrl = new HashMap<>();

    /**
     * Filled by initUrl; afterwards mPage and mDirectory are full URLs, while mDocument is still
     * only a path.
     */
    private String mHost = "", mScheme = "", mPath = "", mQuery = "", mPage = "", mDirectory = "", mDocument = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.act_magazine_details);
        // initData runs first because it creates the adapter that initView attaches to the pager;
        // initShareWindow builds the popup that the share button later shows.
        initData();
        initView();
        initShareWindow();
    }

    private void initData() {
        if (getIntent() != null) {

            data = (MagazineInfo) getIntent().getSerializableExtra("data");

            // With no magazine URL, initUrl is skipped and every URL field stays empty, so the
            // catalog URL is the empty string.
            if (!TextUtils.isEmpty(data.url)) {
                // mId keeps whatever remains of the URL once the main-page host prefix is removed.
                mId = data.url.replace(NetConstant.SERVER_HOST_MAGAZINE_MAINPAGE, "");
                initUrl(data.url);
            }
            // The cover page exists only when a cover image is given, and its presence shifts
            // every later position by one.
            if (!TextUtils.isEmpty(data.cover_imgurl)) {
                MagazineDetailEntity cover = new MagazineDetailEntity();
                cover.itemType = 1;
                cover.cover_imgurl = data.cover_imgurl;
                cover.title = data.title;
                // The cover opens the page-form URL but is never entered into mMapUrl, so it
                // cannot be reached by URL.
                cover.url = mPage;
                cover.content = data.description;
                cover.share_imgurl = data.share_imgurl;
                datas.add(cover);
            }

            // The catalog page is added in every case, so datas is not empty after this and
            // mMapUrl always has the catalog key that back handling reads.
            MagazineDetailEntity catalog = new MagazineDetailEntity();
            catalog.itemType = 1;
            catalog.url = mDirectory;
            catalog.title = data.title;
            catalog.content = data.description;
            catalog.share_imgurl = data.share_imgurl;
            datas.add(catalog);
            // Records the catalog position: 1 with a cover, 0 without.
            mMapUrl.put(mDirectory, datas.size() - 1);

            // Next free position; document pages follow the catalog, e.g. they start at 2 when a
            // cover exists.
            int positon = datas.size();
            if (data.special_data != null && data.special_data.lists != null) {
                for (ListsBean listbean : data.special_data.lists) {
                    for (DocumentsBean documentsbean : listbean.getDocuments()) {
                        MagazineDetailEntity child = new MagazineDetailEntity();
                        child.itemType = 1;
                        child.url = mScheme + mHost + mDocument + "/" + documentsbean.document_id + "?" + mQuery;
                        child.title = documentsbean.title;
                        child.content = documentsbean.excerpt;

                        child.share_imgurl = data.share_imgurl;
                        datas.add(child);
                        // positon always equals this child's index in datas; if two documents
                        // produce the same URL, the later position overwrites the earlier one.
                        mMapUrl.put(child.url, positon);
                        positon++;
                    }
                }
            }

            // Sharing before any page change uses this first entry, which is the cover when one
            // exists.
            if (datas.size() > 0)
                mCurrentData = datas.get(0);
        }

        // The adapter receives the datas list itself, so the list is complete before the adapter
        // is created.
        mMagazineDetailAdapter = new MagazineDetailAdapter(this, datas);
        mMagazineDetailAdapter.setListener(new MagazineDetailAdapter.InterceptMagazineListener() {
            @Override
            public void interceptUrl(String url) {
                // Only exact string matches of known URLs move the pager; any other URL, including
                // the cover URL, is ignored here.
                if (mMapUrl.get(url) != null) {
                    int position = mMapUrl.get(url);
                    mRecyclerViewPager.scrollToPosition(position);
                }
            }
        });
    }

    // Derives the page, directory and document URLs from any one of them
    private void initUrl(String url) {

        // Any failure, such as a string that java.net.URL cannot parse, is printed and leaves the
        // fields holding whatever was set before it.
        try {

            // The scheme is chosen by prefix only: anything not starting with https: is treated as
            // http.
            if (url.startsWith("https:")) {
                mScheme = "https://";
            } else {
                mScheme = "http://";
            }

            URL mUrl = new URL(url);
            // The authority keeps a port when the URL has one, so every rebuilt URL keeps that
            // port too.
            mHost = mUrl.getAuthority();
            mPath = mUrl.getPath();
            // Without a query the rebuilt URLs get is_app=1; an existing query is reused
            // unchanged.
            mQuery = TextUtils.isEmpty(mUrl.getQuery()) ? "is_app=1" : mUrl.getQuery();

            // The first keyword found decides which form the path is in; page is checked before
            // directory and document, and every occurrence of that word is replaced. E.g.
            // /a/page/7 yields /a/directory/7 and /a/document/7. A path containing none of the
            // three words leaves all three fields empty.
            if (!TextUtils.isEmpty(mPath)) {
                if (mPath.contains("page")) {
                    mPage = mPath;
                    mDirectory = new String(mPath).replace("page", "directory");
                    mDocument = new String(mPath).replace("page", "document");
                } else if (mPath.contains("directory")) {
                    mPage = new String(mPath).replace("directory", "page");
                    mDirectory = mPath;
                    mDocument = new String(mPath).replace("directory", "document");
                } else if (mPath.contains("document")) {
                    mPage = new String(mPath).replace("document", "page");
                    mDirectory = new String(mPath).replace("document", "directory");
                    mDocument = mPath;
                }
            }
            // Only the page and catalog entries become full URLs here, e.g. the scheme followed by
            // h/a/page/7?is_app=1; mDocument stays a path because initData completes it per
            // document id.
            mPage = mScheme + mHost + mPage + "?" + mQuery;
            mDirectory = mScheme + mHost + mDirectory + "?" + mQuery;

        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    private void initView() {
        backbtn = (Button) findViewById(R.id.back_btn);
        share_btn = (Button) findViewById(R.id.share_btn);
        // The view is a WebRecyclerViewPager held through its RecyclerViewPager type, which
        // provides the page-change listener used below.
        mRecyclerViewPager = (WebRecyclerViewPager) findViewById(R.id.rv_detail);

        // A horizontal, non-reversed layout turns each entry into a page, ordered as in datas.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerViewPager.setLayoutManager(layoutManager);
        mRecyclerViewPager.setAdapter(mMagazineDetailAdapter);
        mRecyclerViewPager.setHasFixedSize(true);
        mRecyclerViewPager.setLongClickable(true);

        // Keeps mCurrentTag and mCurrentData in step with the visible page; back handling and
        // sharing read both.
        mRecyclerViewPager.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {
            @Override
            public void OnPageChanged(int oldPosition, int newPosition) {
                mCurrentTag = newPosition;
                mCurrentData = datas.get(newPosition);
            }

        });

        backbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Document pages sit after the catalog, so back from a document returns to the
                // catalog instead of closing. E.g. with the catalog at 1, page 3 scrolls to 1,
                // while pages 0 and 1 finish the activity.
                if (mCurrentTag > mMapUrl.get(mDirectory)) {
                    mRecyclerViewPager.scrollToPosition(mMapUrl.get(mDirectory));
                } else {
                    finish();
                }
            }
        });

        share_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The analytics event is sent on every tap, even when the menu is then not shown.
                HashMap<String, String> map = new HashMap<>();
                map.put("type", "share");
                map.put("quantity", "3");
                MobclickAgent.onEvent(MagazineDetailAct.this, "docshare", map);
                // The menu opens only when the current entry has a URL; with no magazine URL, the
                // catalog's empty URL keeps it closed.
                if (mCurrentData != null && !TextUtils.isEmpty(mCurrentData.url))
                    showShareMenu();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Applies the same rule as the on-screen back button, so both ways of going back behave
        // alike.
        if (mCurrentTag > mMapUrl.get(mDirectory)) {
            mRecyclerViewPager.scrollToPosition(mMapUrl.get(mDirectory));
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Umeng share callbacks: success does nothing, while an error or a cancel shows a short toast
     * naming the platform.
     */
    UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(MagazineDetailAct.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(MagazineDetailAct.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Popup and its five platform icons, all created once by initShareWindow.
     */
    private PopupWindow sharepop;
    private LinearLayout sharepoplay;
    private ImageView weixin_iv, cirle_iv, email_iv, qq_iv, qzone_iv;

    public void initShareWindow() {
        // Screen width, used so the popup spans the whole display.
        int wh = this.getWindowManager().getDefaultDisplay().getWidth();
        // Builds the popup only on the first call; later calls change nothing.
        if (sharepop == null) {
            sharepoplay = (LinearLayout) getLayoutInflater().inflate(R.layout.share_containerbord, null);
            weixin_iv = (ImageView) sharepoplay.findViewById(R.id.weixin_iv);
            cirle_iv = (ImageView) sharepoplay.findViewById(R.id.cirle_iv);
            email_iv = (ImageView) sharepoplay.findViewById(R.id.email_iv);
            qq_iv = (ImageView) sharepoplay.findViewById(R.id.qq_iv);
            qzone_iv = (ImageView) sharepoplay.findViewById(R.id.qzone_iv);
            weixin_iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Uses the remote share image when one is given, otherwise the bundled app
                    // icon; the other four platforms fall back to a different drawable.
                    UMImage image = null;
                    if (!TextUtils.isEmpty(mCurrentData.share_imgurl))
                        image = new UMImage(MagazineDetailAct.this, "" + mCurrentData.share_imgurl);
                    else
                        image = new UMImage(context, R.drawable.app_icon);

                    // Concatenating with an empty string turns a null title into the text "null"
                    // instead of passing null.
                    String title = "" + mCurrentData.title;
                    String text = mCurrentData.content;
                    // mCurrentData is read at tap time, so the share covers whichever page is
                    // showing at that moment.
                    new ShareAction(MagazineDetailAct.this).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener).withMedia(image).withText(text).withTitle(title).withTargetUrl(mCurrentData.url)
                            .share();
                    // The popup closes right after the share starts; the outcome arrives through
                    // umShareListener.
                    sharepop.dismiss();
                }
            });


            cirle_iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    UMImage image = null;
                    if (!TextUtils.isEmpty(mCurrentData.share_imgurl))
                        image = new UMImage(MagazineDetailAct.this, "" + mCurrentData.share_imgurl);
                    else
                        image = new UMImage(context, R.drawable.ic_magazine_title);

                    String title = "" + mCurrentData.title;
                    String text = mCurrentData.content;
                    // Same fields as the WeChat share, sent to WeChat Moments instead.
                    new ShareAction(MagazineDetailAct.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener).withMedia(image).withText(text).withTitle(title).withTargetUrl(mCurrentData.url)
                            .share();
                    sharepop.dismiss();
                }
            });


            email_iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    UMImage image = null;
                    if (!TextUtils.isEmpty(mCurrentData.share_imgurl))
                        image = new UMImage(MagazineDetailAct.this, "" + mCurrentData.share_imgurl);
                    else
                        image = new UMImage(context, R.drawable.ic_magazine_title);
                    String title = "" + mCurrentData.title;
                    // The email body carries the page link as text instead of the page
                    // description.
                    String text = "分享连接： " + mCurrentData.url;
                    new ShareAction(MagazineDetailAct.this).setPlatform(SHARE_MEDIA.EMAIL).setCallback(umShareListener).withMedia(image).withText(text).withTitle(title).withTargetUrl(mCurrentData.url)
                            .share();
                    sharepop.dismiss();
                }
            });

            qq_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    UMImage image = null;
                    if (!TextUtils.isEmpty(mCurrentData.share_imgurl))
                        image = new UMImage(MagazineDetailAct.this, "" + mCurrentData.share_imgurl);
                    else
                        image = new UMImage(context, R.drawable.ic_magazine_title);

                    String title = "" + mCurrentData.title;
                    String text = mCurrentData.content;
                    new ShareAction(MagazineDetailAct.this).setPlatform(SHARE_MEDIA.QQ).setCallback(umShareListener).withMedia(image).withText(text).withTitle(title).withTargetUrl(mCurrentData.url)
                            .share();
                    sharepop.dismiss();
                }

            });


            qzone_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    UMImage image = null;
                    if (!TextUtils.isEmpty(mCurrentData.share_imgurl))
                        image = new UMImage(MagazineDetailAct.this, "" + mCurrentData.share_imgurl);
                    else
                        image = new UMImage(context, R.drawable.ic_magazine_title);


                    String title = "" + mCurrentData.title;
                    String text = mCurrentData.content;
                    // Same as the QQ share apart from the target platform.
                    new ShareAction(MagazineDetailAct.this).setPlatform(SHARE_MEDIA.QZONE).setCallback(umShareListener).withMedia(image).withText(text).withTitle(title).withTargetUrl(mCurrentData.url)
                            .share();
                    sharepop.dismiss();
                }

            });

            // Full display width, with the height wrapped to the row of icons.
            sharepop = new PopupWindow(sharepoplay, wh, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The transparent background, together with outside-touchable and focusable, lets a
            // tap outside the popup or the back key dismiss it.
            sharepop.setBackgroundDrawable(new ColorDrawable(0));
            sharepop.setAnimationStyle(R.style.popwin_anim_style);
            sharepop.setOutsideTouchable(true);
            sharepop.setTouchable(true);
            sharepop.setFocusable(true);
        }
    }

    public void showShareMenu() {
        // Needs initShareWindow to have run first, since sharepop is null before that; the popup
        // is placed at the bottom-right of the root layout.
        sharepop.showAtLocation((View) findViewById(R.id.paginfohome_lay), Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to the Umeng share SDK, because platform apps report back
        // through them after a share.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onResume() {
        super.onResume();
        // Paired with onPause so Umeng analytics can time each visit to this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
