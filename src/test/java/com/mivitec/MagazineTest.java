/*
 * Tests the magazine tab and an issue's detail pager under Robolectric: paging and the list/grid
 * switch, sharing, opening an issue, jumping between an issue's web pages by their links, a double
 * resume, image reuse on rebinding, drag handling and the offline cache. openTab starts Backend
 * and waits for the first page of issues, so every test begins from a loaded tab. Page links are
 * read by fetching the served HTML and pulling out its hrefs, then handed to the page's
 * WebViewClient as a tap would hand them. Shares are checked through the ShareAction log entry
 * they leave.
 */
package com.mivitec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.mivitec.activities.HomeActivity;
import com.mivitec.activities.MagazineDetailAct;
import com.mivitec.adapter.BaseRecyclerAdapter;
import com.mivitec.beans.MagazineInfo;
import com.mivitec.http.OkHttpClientManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The magazine tab and an issue's pages, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MagazineTest {

    /** The home screen switched to the 杂志 tab, with its first page of issues shown. */
    private static HomeActivity openTab() throws Exception {
        // Started here rather than in a @Before, so every test that calls openTab gets it;
        // offlineTabShowsTheCachedFirstPage calls openTab a second time, after Backend.offline().
        Backend.start();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btn_magazine).performClick();
        // The switch is awaited through HomeActivity.currFragTag before the pager is looked up.
        Backend.waitFor(() -> "杂志".equals(HomeActivity.currFragTag));
        final RecyclerView pager = home.findViewById(R.id.rv_magazine_hor);
        // Any count above zero shows that the first page has arrived.
        Backend.waitFor(() -> pager.getAdapter().getItemCount() > 0);
        return home;
    }

    private static void share(View button) {
        // Clearing the log first makes the ShareAction entry that shared() reads the one this
        // share wrote.
        ShadowLog.clear();
        NewsTest.shareByWeixin(button);
    }

    private static String shared() {
        // Only the first entry is read; with no ShareAction entry, get(0) throws
        // IndexOutOfBoundsException.
        return ShadowLog.getLogsForTag("ShareAction").get(0).msg;
    }

    private static String fetch(String url) throws Exception {
        // Opens the URL with the JDK's own connection and decodes the whole body as UTF-8;
        // try-with-resources closes the stream.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static List<String> links(String html) {
        List<String> found = new ArrayList<>();
        // Only double-quoted href values are captured, in document order, so link indexes follow
        // the page; an href in single quotes is skipped.
        Matcher m = Pattern.compile("href=\"([^\"]*)\"").matcher(html);
        while (m.find()) {
            found.add(m.group(1));
        }
        return found;
    }

    private static WebView page(RecyclerViewPager pager, int position) throws Exception {
        // A holder exists only once the pager has laid out that page, so the wait comes before the
        // lookup; the cast expects each page's item view to be the WebView itself.
        Backend.waitFor(() -> pager.findViewHolderForAdapterPosition(position) != null);
        return (WebView) pager.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Follows a link tapped in a web page as the page's WebViewClient takes it. */
    private static void tap(WebView page, String link) {
        // The return value is ignored, because the tests check only where the pager ends up.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
    }

    @Test
    public void tabPagesIssuesTogglesGridSharesAndOpensAnIssue() throws Exception {
        HomeActivity home = openTab();
        RecyclerViewPager pager = home.findViewById(R.id.rv_magazine_hor);
        RecyclerView grid = home.findViewById(R.id.rv_magazine);
        // The first page holds ten issues.
        assertEquals(10, pager.getAdapter().getItemCount());
        assertEquals("年度回顾", ((TextView) home.findViewById(R.id.tv_item_ma_title)).getText().toString());

        // The style button toggles between the horizontal pager and the grid; both show the same
        // ten issues, and a second click brings the pager back.
        home.findViewById(R.id.btn_magazine_style).performClick();
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, pager.getVisibility());
        assertEquals(10, grid.getAdapter().getItemCount());
        home.findViewById(R.id.btn_magazine_style).performClick();
        assertEquals(View.VISIBLE, pager.getVisibility());

        share(home.findViewById(R.id.btn_share_ma));
        // The log entry must name the platform and the first issue's title, then end with that
        // issue's page path and its cover as media.
        assertTrue(shared(), shared().contains("platform=WEIXIN title=年度回顾")
                && shared().endsWith("special/show/page/11 media=" + Backend.server.file("cover.png")));

        pager.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_magazine).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(MagazineDetailAct.class.getName(), opened.getComponent().getClassName());
        // The issue travels as a serialized MagazineInfo under "data".
        assertEquals("年度回顾", ((MagazineInfo) opened.getSerializableExtra("data")).title);

        // Scrolling to the last of the ten loads the next page, which adds one issue for a total
        // of 11.
        pager.scrollToPosition(9);
        Backend.waitFor(() -> pager.getAdapter().getItemCount() == 11);
        assertEquals("制造业的数字化", ((TextView) home.findViewById(R.id.tv_item_ma_title)).getText().toString());
    }

    @Test
    public void issuePagesJumpByTheirLinksGoBackToTheDirectoryAndShare() throws Exception {
        HomeActivity home = openTab();
        RecyclerViewPager covers = home.findViewById(R.id.rv_magazine_hor);
        covers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_magazine).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        MagazineDetailAct detail = Robolectric.buildActivity(MagazineDetailAct.class, opened).setup().get();
        RecyclerViewPager pager = detail.findViewById(R.id.rv_detail);
        // The cover page, the directory and the issue's three documents.
        assertEquals(5, pager.getAdapter().getItemCount());
        String cover = shadowOf(page(pager, 0)).getLastLoadedUrl();
        // The cover page loads the issue's page address with is_app=1 appended.
        assertEquals(Backend.server.base + "special/show/page/11?is_app=1", cover);

        // A link to another host leaves the pager where it was.
        tap(page(pager, 0), "https://elsewhere.example/");
        assertEquals(0, pager.getCurrentPosition());
        // The cover page's first link leads to the directory at position 1.
        tap(page(pager, 0), links(fetch(cover)).get(0));
        assertEquals(1, pager.getCurrentPosition());
        String directory = shadowOf(page(pager, 1)).getLastLoadedUrl();
        List<String> documents = links(fetch(directory));
        assertEquals(3, documents.size());
        // With the cover at 0 and the directory at 1, document i sits at position i + 2, so the
        // second document, at index 1, lands on 3, and that page loads the tapped URL itself.
        tap(page(pager, 1), documents.get(1));
        assertEquals(3, pager.getCurrentPosition());
        assertEquals(documents.get(1), shadowOf(page(pager, 3)).getLastLoadedUrl());
        assertTrue(fetch(documents.get(1)).contains("十个人物"));

        // The share carries the current document's title, text and URL, taken from the page
        // reached above.
        share(detail.findViewById(R.id.share_btn));
        assertTrue(shared(), shared().contains("title=十个人物 text=推动变化的人。 url=" + documents.get(1)));

        // Back from a document returns to the directory at position 1 instead of closing; the back
        // button then finishes the activity.
        detail.onBackPressed();
        assertEquals(1, pager.getCurrentPosition());
        detail.findViewById(R.id.back_btn).performClick();
        assertTrue(detail.isFinishing());

        // Without a cover image the directory is the first page, and the links find their pages.
        MagazineInfo bare = (MagazineInfo) opened.getSerializableExtra("data");
        // Clearing cover_imgurl drops the cover page, so the detail has four pages and each
        // document moves down one position.
        bare.cover_imgurl = null;
        MagazineDetailAct plain = Robolectric.buildActivity(MagazineDetailAct.class,
                new Intent().putExtra("data", bare)).setup().get();
        RecyclerViewPager pages = plain.findViewById(R.id.rv_detail);
        assertEquals(4, pages.getAdapter().getItemCount());
        tap(page(pages, 0), documents.get(1));
        // Document index 1 now sits at position 2, and back returns to the directory at 0.
        assertEquals(2, pages.getCurrentPosition());
        plain.onBackPressed();
        assertEquals(0, pages.getCurrentPosition());
        tap(page(pages, 0), documents.get(0));
        // Tapping the directory's own URL from a document page goes back to position 0.
        tap(page(pages, 1), directory);
        assertEquals(0, pages.getCurrentPosition());
    }

    @Test
    public void aResumeWhileAPageIsPendingDoesNotAskForItAgain() throws Exception {
        HomeActivity home = openTab();
        android.support.v4.app.Fragment tab = home.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        // Two resumes in a row stand for a resume that arrives while a page request is still out.
        tab.onResume();
        tab.onResume();
        // Waiting until the shared OkHttp client has no running calls lets every request finish
        // before the count is read.
        Backend.waitFor(() -> OkHttpClientManager.mOkHttpClient.dispatcher().runningCallsCount() == 0);
        // 11 is the count after one further page of one issue, as the first test shows, so the
        // assertion lets that page be added only once.
        assertEquals(11, ((RecyclerView) home.findViewById(R.id.rv_magazine_hor)).getAdapter().getItemCount());
    }

    @Test
    public void aRecycledCoverShowsNoPictureOfTheIssueBefore() throws Exception {
        RecyclerView pager = openTab().findViewById(R.id.rv_magazine_hor);
        @SuppressWarnings("unchecked")
        BaseRecyclerAdapter<MagazineInfo> adapter = (BaseRecyclerAdapter<MagazineInfo>) pager.getAdapter();
        BaseRecyclerAdapter.RecyclerViewHolder first = (BaseRecyclerAdapter.RecyclerViewHolder) pager.findViewHolderForAdapterPosition(0);
        ImageView cover = first.getView(R.id.iv_magazine);
        // Waits until the first cover shows the bg_img picture, so a picture is in place before
        // the holder is rebound.
        Backend.waitForPicture(cover, R.drawable.bg_img);
        // An issue built with the no-argument constructor replaces the first one, and rebinding
        // the same holder must swap the earlier picture for the app_icon placeholder.
        adapter.getBeans().set(0, new MagazineInfo());
        adapter.onBindViewHolder(first, 0);
        assertEquals(R.drawable.app_icon, shadowOf(cover.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aDragThatTurnsSteepForAMomentStaysHorizontal() throws Exception {
        HomeActivity home = openTab();
        ((RecyclerView) home.findViewById(R.id.rv_magazine_hor)).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.iv_magazine).performClick();
        MagazineDetailAct detail = Robolectric.buildActivity(MagazineDetailAct.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView pager = detail.findViewById(R.id.rv_detail);
        // seen keeps the coordinates of the last event offered to the item touch listener;
        // returning false leaves every event to the pager.
        final float[] seen = new float[2];
        pager.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                seen[0] = e.getX();
                seen[1] = e.getY();
                return false;
            }
        });
        // Right, then steeply down for a moment, then right again.
        float[][] drag = {{100, 100}, {200, 110}, {210, 160}, {300, 120}};
        for (int i = 0; i < drag.length; i++) {
            // The first point is sent as the down and each later one as a move, all at time 0.
            pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    drag[i][0], drag[i][1], 0));
        }
        // The expected values keep the last move's x of 300 but carry the down's y of 100, so the
        // pager must pass the drag to its listeners held level, even through the steep step from
        // (200, 110) to (210, 160).
        assertArrayEquals(new float[]{300, 100}, seen, 0);
    }

    @Test
    public void offlineTabShowsTheCachedFirstPage() throws Exception {
        // The first visit, made while online, fills the cache.
        openTab();
        Backend.offline();
        HomeActivity home = openTab();
        assertEquals(10, ((RecyclerView) home.findViewById(R.id.rv_magazine_hor)).getAdapter().getItemCount());
        // The second visit shows the ten cached issues together with the network-unavailable
        // toast.
        assertEquals("网络不可用，请检查网络连接", ShadowToast.getTextOfLatestToast());
    }
}
