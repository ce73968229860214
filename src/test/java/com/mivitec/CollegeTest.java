/*
 * Drives the College tab end to end under Robolectric: opening it from the home screen, paging its
 * list, opening an entry in the web page activity, and searching by two tag groups. Each test
 * starts Backend first, and the activities built here load their data from it, so the conditions
 * given to Backend.waitFor are what let the assertions see loaded rows. Helpers from FilesTest,
 * NewsTest and MeetingTest are reused, since the tabs share the same list ids and row patterns.
 */
package com.mivitec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mivitec.activities.CollegeSearchActivity;
import com.mivitec.activities.CollegeTagActivity;
import com.mivitec.activities.CollegeWebActivity;
import com.mivitec.activities.HomeActivity;
import com.mivitec.adapter.CollegeListAdapter;
import com.mivitec.beans.CollegeEntity;
import com.mivitec.tagwidget.TagListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * The College tab (学院): the paged list, a page read and shared, and the search by 分类 and 行业.
 */
@RunWith(RobolectricTestRunner.class)
public class CollegeTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one finds the backend up before any activity asks it for
        // data.
        Backend.start();
    }

    @Test
    public void browseThenReadAndShareAPage() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btn_college).performClick();
        // The switch is awaited through the home activity's static fragment tag before the list is
        // read.
        Backend.waitFor(() -> "学院".equals(HomeActivity.currFragTag));
        ListView list = home.findViewById(R.id.files_listview);
        // The first page holds five entries and the single load-more adds a sixth, so 6 shows that
        // the second page arrived.
        Backend.waitFor(() -> FilesTest.rows(list) == 5);
        FilesTest.loadMore(list);
        Backend.waitFor(() -> FilesTest.rows(list) == 6);

        // Position 1 is the first entry after the pull header at position 0.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(CollegeWebActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("财务管理基础", open.getStringExtra("Text"));
        // The page address travels in the "wurl" extra, and the activity built below must load
        // exactly that address.
        assertEquals(Backend.server.file("college.html"), open.getStringExtra("wurl"));

        // Robolectric records started activities rather than launching them, so the activity is
        // built from the captured intent, and the controller is kept to drive its lifecycle.
        ActivityController<CollegeWebActivity> page = Robolectric.buildActivity(CollegeWebActivity.class, open).setup();
        CollegeWebActivity web = page.get();
        ShadowWebView view = shadowOf((android.webkit.WebView) web.findViewById(R.id.webview));
        assertEquals(Backend.server.file("college.html"), view.getLastLoadedUrl());
        // leaving the page pauses its WebView; coming back resumes it
        page.pause().resume();
        assertTrue(view.wasOnPauseCalled() && view.wasOnResumeCalled());
        NewsTest.shareByWeixin(web.findViewById(R.id.share_btn));
        // No toast after the share means the activity reported no failure.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRecycledRowShowsNoPictureOfTheEntryBefore() throws Exception {
        CollegeEntity pictured = new CollegeEntity();
        pictured.picstr = Backend.server.file("cover.png");
        // The helper is given one entry with a picture and one without, plus the id of the row's
        // image view to check.
        MeetingTest.recycledRowDropsThePicture(new CollegeListAdapter(RuntimeEnvironment.getApplication(),
                Arrays.asList(pictured, new CollegeEntity())), R.id.mface);
    }

    @Test
    public void searchByCategoryAndIndustry() throws Exception {
        CollegeTagActivity tags = Robolectric.buildActivity(CollegeTagActivity.class).setup().get();
        ViewGroup groups = tags.findViewById(R.id.fenzulay);
        // The tag activity adds one group per category, so two groups mean both 分类 and 行业 have
        // loaded.
        Backend.waitFor(() -> groups.getChildCount() == 2);
        tags.findViewById(R.id.sure_btn).performClick();
        // Confirming with nothing chosen gives only this toast; a search needs a condition first.
        assertEquals("请输入正确搜索条件", ShadowToast.getTextOfLatestToast());

        // 管理 among 分类, 金融 among 行业
        ((TagListView) groups.getChildAt(0).findViewById(R.id.tgview)).getChildAt(0).performClick();
        ((TagListView) groups.getChildAt(1).findViewById(R.id.tgview)).getChildAt(1).performClick();
        tags.findViewById(R.id.sure_btn).performClick();
        Intent search = shadowOf(tags).getNextStartedActivity();
        // The expected extras are the chosen ids, each followed by a comma, so a single pick ends
        // in one trailing comma; the Files search expects its tag id without one.
        assertEquals("1,", search.getStringExtra("Fenlei"));
        assertEquals("2,", search.getStringExtra("Hangye"));

        CollegeSearchActivity results = Robolectric.buildActivity(CollegeSearchActivity.class, search).setup().get();
        ListView list = results.findViewById(R.id.result_listview);
        Backend.waitFor(() -> FilesTest.rows(list) == 2);
        // The pull header and the load-more footer open nothing.
        list.performItemClick(null, 0, 0);
        // getCount() includes the header and footer, so the last position is the load-more footer;
        // one check of the next started activity covers both clicks.
        list.performItemClick(null, list.getCount() - 1, 0);
        assertNull(shadowOf(results).getNextStartedActivity());
        // Only a real row opens an entry, and it carries the same title as in the browse test.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("财务管理基础", shadowOf(results).getNextStartedActivity().getStringExtra("Text"));
    }
}
