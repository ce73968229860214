/*
 * Exercises the home screen's meetings tab and the meeting page, sign-up, search and submission
 * screens through Robolectric, against Backend. Tab tests open HomeActivity, switch to the 会议 tab
 * and wait on Backend.waitFor until rows, toasts or loaded meeting info appear. Intents each
 * screen starts are read from shadows to build the next screen, and filter pickers hand their
 * picks back to the home screen through receiveResult. MeetingPageActivity.getMeetingInfo is
 * static and outlives a page, so page waits also check the meeting id. recycledRowDropsThePicture
 * is static so MeListsTest can reuse it for the goods grid.
 */
package com.mivitec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivitec.activities.CityChooseActivity;
import com.mivitec.activities.DayAndClassActivity;
import com.mivitec.activities.HomeActivity;
import com.mivitec.activities.LoginActivity;
import com.mivitec.activities.MeetingOnlineActivity;
import com.mivitec.activities.MeetingPageActivity;
import com.mivitec.activities.MeetingSearchActivity;
import com.mivitec.activities.MeetingSignUpActivity;
import com.mivitec.activities.MeetingSubmmitActivity;
import com.mivitec.adapter.MeetingListAdapter;
import com.mivitec.beans.MeetingEntity;
import com.mivitec.common.Constant;
import com.mivitec.customview.CommonListView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The meetings tab (会议) against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingTest {

    /**
     * Set by openTab and read by rows, rowTitle, tap and filter, so those helpers need openTab to
     * have run first.
     */
    private HomeActivity home;
    private CommonListView list;

    @Before
    public void setUp() throws Exception {
        // Backend is started but no one is logged in; tests that need an account log in
        // themselves, and the login-prompt test relies on there being none.
        Backend.start();
    }

    /** Opens the home screen on the 会议 tab and waits for its first page. */
    private void openTab() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // btn_message selects the meetings tab; the static currFragTag confirms the switch before
        // the list is read.
        home.findViewById(R.id.btn_message).performClick();
        Backend.waitFor(() -> "会议".equals(HomeActivity.currFragTag));
        list = home.findViewById(R.id.info_listview);
        Backend.waitFor(() -> rows() > 0);
    }

    /** Meeting rows: the list less its two headers and the footer. */
    private int rows() {
        // Subtracts the two header rows and the footer: with eight adapter items, rows() is 5.
        return list.getAdapter().getCount() - 3;
    }

    private String rowTitle(int i) {
        // i + 2 skips the two headers; concatenating with "" turns the CharSequence into a String.
        return "" + ((TextView) list.getAdapter().getView(i + 2, null, list).findViewById(R.id.title)).getText();
    }

    private Intent tap(View v) {
        v.performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    /** Starts the filter screen a tab view opens, picks a row and hands its result back. */
    private void filter(int viewId, Class<? extends Activity> screen, int row, int found) throws Exception {
        home.findViewById(viewId).performClick();
        // The picker is started for a result, so its reply can be handed back to the home screen
        // below.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(screen, started.intent).setup().get();
        ListView rows = picker.findViewById(R.id.country_lvcountry);
        // Clicks the picker's child at that row; the picker must finish at once with its pick.
        rows.performItemClick(rows.getChildAt(row), row, row);
        assertTrue(picker.isFinishing());
        // Handing back the result makes the tab reload, and the wait expects exactly found
        // meetings.
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        Backend.waitFor(() -> rows() == found);
    }

    @Test
    public void listPagesSlidesRefreshAndOpensAMeeting() throws Exception {
        openTab();
        // The first page holds five meetings.
        assertEquals(5, rows());
        TextView slideTitle = home.findViewById(R.id.above_text);
        assertEquals("新能源汽车峰会", slideTitle.getText().toString());
        // The slides turn by themselves and the info bar follows them.
        Backend.waitFor(() -> "储能技术论坛".equals(slideTitle.getText().toString()));
        // Load more: the footer asks for page 2, the last one.
        ((View) home.findViewById(R.id.load_more).getParent()).performClick();
        // The footer asks for page 2, which adds two meetings, five becoming seven.
        Backend.waitFor(() -> rows() == 7);
        Backend.waitFor(() -> "已加载全部".equals(((TextView) home.findViewById(R.id.load_more)).getText().toString()));
        // Pull to refresh, from the top of the list: back to the first page.
        list.scrollListBy(-10000);
        // Idling lets the scroll to the top settle before the pull starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long t = SystemClock.uptimeMillis();
        // A down at y 0 and a move to y 3000 pull far down from the top; the release refreshes to
        // the first page, so seven rows become five.
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 3000, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 3000, 0));
        Backend.waitFor(() -> rows() == 5);
        // A row and a slide open the meeting's page.
        list.performItemClick(null, 2, 0);
        // Position 2, the first row after the two headers, opens meeting 203.
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(MeetingPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("203", ((MeetingEntity) page.getExtras().getSerializable("CurrentEntity")).meeting_id);
        android.widget.Gallery slides = home.findViewById(R.id.image_wall_gallery);
        // The slide at position 1 opens meeting 202.
        slides.performItemClick(null, 1, 1);
        assertEquals("202", ((MeetingEntity) shadowOf(home).getNextStartedActivity().getExtras()
                .getSerializable("CurrentEntity")).meeting_id);
        // The header row outside the slides and the load-more footer open nothing.
        list.performItemClick(null, 1, 0);
        // The last position is the load-more footer, which must start nothing.
        list.performItemClick(null, list.getCount() - 1, 0);
        assertNull(shadowOf(home).getNextStartedActivity());
        // Leaving the tab stops the slides' timer.
        home.findViewById(R.id.btn_files).performClick();
        // Idling runs the tab switch's posted work; the static topTimer is null once the slides
        // have stopped.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Constant.topTimer);
    }

    @Test
    public void filtersSearchAndSubmitAskToLogInFirst() throws Exception {
        openTab();
        // Without a login, each of these five controls starts LoginActivity with vfcode 1 instead
        // of its own screen.
        for (int id : new int[]{R.id.city_tv, R.id.time_tv, R.id.class_tv, R.id.search_btn, R.id.submitt_tv}) {
            Intent login = tap(home.findViewById(id));
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            assertEquals(1, login.getIntExtra("vfcode", 0));
        }
    }

    @Test
    public void filtersByCityDateAndClass() throws Exception {
        Backend.login("1");
        openTab();
        // City row 1 narrows to two meetings; row 0 restores five; time row 2 gives three; class
        // row 2 leaves one.
        filter(R.id.city_tv, CityChooseActivity.class, 1, 2);
        assertEquals("北京", ((TextView) home.findViewById(R.id.city_tv)).getText().toString());
        filter(R.id.city_tv, CityChooseActivity.class, 0, 5);
        assertEquals("全国", ((TextView) home.findViewById(R.id.city_tv)).getText().toString());
        filter(R.id.time_tv, DayAndClassActivity.class, 2, 3);
        assertEquals("最近一周", ((TextView) home.findViewById(R.id.time_tv)).getText().toString());
        filter(R.id.class_tv, DayAndClassActivity.class, 2, 1);
        assertEquals("能源", ((TextView) home.findViewById(R.id.class_tv)).getText().toString());
        // The one meeting left after the class filter is the 储能技术论坛 meeting.
        assertEquals("储能技术论坛", rowTitle(0));
    }

    @Test
    public void searchFindsMeetingsAndSaysWhenNothingIsFound() throws Exception {
        Backend.login("1");
        openTab();
        Intent intent = tap(home.findViewById(R.id.search_btn));
        MeetingSearchActivity search = Robolectric.buildActivity(MeetingSearchActivity.class, intent).setup().get();
        ListView results = search.findViewById(R.id.result_listview);
        ((EditText) search.findViewById(R.id.search_et)).setText("汽车");
        search.findViewById(R.id.search_btn).performClick();
        // Searching for "汽车" gives three results, and the first one opens a meeting page.
        Backend.waitFor(() -> results.getCount() == 3);
        results.performItemClick(null, 0, 0);
        assertEquals(MeetingPageActivity.class.getName(),
                shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        ((EditText) search.findViewById(R.id.search_et)).setText("没有这个会议");
        search.findViewById(R.id.search_btn).performClick();
        // A search with no results shows the not-found toast and empties the earlier results.
        Backend.waitFor(() -> "未搜索到相关会议".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, results.getCount());
    }

    /** A row that shows the first entry's picture, recycled for the second, which has none. */
    static void recycledRowDropsThePicture(BaseAdapter adapter, int imageId) throws Exception {
        // Row 0 is built with no convert view and no parent, and the test waits on its picture
        // load.
        View row = adapter.getView(0, null, null);
        ImageView image = row.findViewById(imageId);
        Backend.waitForPicture(image, R.drawable.bg_img);
        // The row is reused as the convert view for position 1, which has no picture, so its image
        // must be reset to bg_img.
        adapter.getView(1, row, null);
        assertEquals(R.drawable.bg_img, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aRecycledRowShowsNoCoverOfTheMeetingBefore() throws Exception {
        MeetingEntity covered = new MeetingEntity();
        // Only the first entry gets a cover file from Backend's server; the second, left empty,
        // must show the placeholder.
        covered.picture_url = Backend.server.file("cover.png");
        recycledRowDropsThePicture(new MeetingListAdapter(RuntimeEnvironment.getApplication(),
                Arrays.asList(covered, new MeetingEntity())), R.id.face_cover);
    }

    /**
     * Puts the entity into a Bundle under "CurrentEntity", the key the page reads; only meeting_id
     * is set.
     */
    private static Intent pageIntent(String id) {
        MeetingEntity entity = new MeetingEntity();
        entity.meeting_id = id;
        Bundle extras = new Bundle();
        extras.putSerializable("CurrentEntity", entity);
        return new Intent().putExtras(extras);
    }

    private MeetingPageActivity openPage(String id) throws Exception {
        final MeetingPageActivity page = Robolectric.buildActivity(MeetingPageActivity.class, pageIntent(id)).setup().get();
        // The wait also needs mtitle, because the page's detail views appear only after the
        // details load.
        Backend.waitFor(() -> MeetingPageActivity.getMeetingInfo() != null
                && id.equals(MeetingPageActivity.getMeetingInfo().meeting_id)
                && page.findViewById(R.id.mtitle) != null);
        return page;
    }

    @Test
    public void pageShowsItsTabsCollectsOpensTheSceneAndShares() throws Exception {
        Backend.login("1");
        MeetingPageActivity page = openPage("201");
        assertEquals("新能源汽车峰会", ((TextView) page.findViewById(R.id.mtitle)).getText().toString());
        assertEquals("地点：北京国家会议中心", ((TextView) page.findViewById(R.id.mtplace)).getText().toString());
        // The second tab's web view appears only after the click, so the test waits for wb2 before
        // reading the HTML it loaded.
        page.findViewById(R.id.top2).performClick();
        Backend.waitFor(() -> page.findViewById(R.id.wb2) != null);
        assertEquals("<p>第一天 开幕式</p>",
                shadowOf((WebView) page.findViewById(R.id.wb2)).getLastLoadDataWithBaseURL().data);
        page.findViewById(R.id.top3).performClick();
        // The guests tab's list appears after the click; two guests are expected.
        Backend.waitFor(() -> page.findViewById(R.id.gust_listview) != null);
        ListView guests = page.findViewById(R.id.gust_listview);
        assertEquals(2, guests.getCount());
        assertEquals("李四", ((TextView) guests.getAdapter().getView(0, null, guests).findViewById(R.id.hname)).getText().toString());

        // The first click collects and shows the pressed icon; the second click cancels the
        // collection.
        page.findViewById(R.id.collect_lay).performClick();
        Backend.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.icon_collect_p, shadowOf(((android.widget.ImageView) page.findViewById(R.id.collect_iv)).getDrawable()).getCreatedFromResId());
        page.findViewById(R.id.collect_lay).performClick();
        Backend.waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));

        // Before signing up, the button reads on-site attendance; scene_lay opens the online page,
        // which loads meeting.html from Backend's server.
        assertEquals("现场参会", ((TextView) page.findViewById(R.id.scene_ok)).getText().toString());
        page.findViewById(R.id.scene_lay).performClick();
        Intent online = shadowOf(page).getNextStartedActivity();
        assertEquals(MeetingOnlineActivity.class.getName(), online.getComponent().getClassName());
        MeetingOnlineActivity web = Robolectric.buildActivity(MeetingOnlineActivity.class, online).setup().get();
        assertEquals(Backend.server.file("meeting.html"),
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        // Sharing uses the same Weixin check as the news pages.
        NewsTest.shareByWeixin(page.findViewById(R.id.share_btn));
    }

    @Test
    public void aPageOpenedOfflineShowsNoEarlierMeetingAndCollectsOnceOnline() throws Exception {
        Backend.login("1");
        // Opening 201 online first fills the static meeting info, so the null check below shows
        // that the offline page cleared it.
        openPage("201");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network info is saved before going offline so it can be restored later.
        NetworkInfo network = cm.getActiveNetworkInfo();
        Backend.offline();
        MeetingPageActivity page = Robolectric.buildActivity(MeetingPageActivity.class, pageIntent("202")).setup().get();
        assertNull(MeetingPageActivity.getMeetingInfo());
        // Restoring the network makes the page's collect click reach the server without rebuilding
        // the page.
        shadowOf(cm).setActiveNetworkInfo(network);
        page.findViewById(R.id.collect_lay).performClick();
        Backend.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.icon_collect_p, shadowOf(((android.widget.ImageView) page.findViewById(R.id.collect_iv)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void signUpWithTheFormThenInOneTap() throws Exception {
        Backend.login("1");
        MeetingPageActivity page = openPage("202");
        // The server has no details for account 1 yet, so sign-up opens the form for meeting 202.
        page.findViewById(R.id.button_signup).performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(MeetingSignUpActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("202", intent.getStringExtra("meeting_id"));
        MeetingSignUpActivity form = Robolectric.buildActivity(MeetingSignUpActivity.class, intent).setup().get();
        // The name comes prefilled from the saved user info.
        assertEquals("张三", ((EditText) form.findViewById(R.id.name_edt)).getText().toString());
        ((EditText) form.findViewById(R.id.mobile_edt)).setText("12345");
        // A five-digit phone number is refused before any request.
        form.findViewById(R.id.submmit_btn).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.mobile_edt)).setText("13800000001");
        ((EditText) form.findViewById(R.id.email_edt)).setText("zhang@");
        // An address without a domain is refused, again before any request.
        form.findViewById(R.id.submmit_btn).performClick();
        assertEquals("请输入正确的邮箱", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.email_edt)).setText("zhang@mail.example");
        ((EditText) form.findViewById(R.id.commpany_edt)).setText("某公司");
        ((EditText) form.findViewById(R.id.job_edt)).setText("经理");
        // With all fields valid, the form finishes once the server accepts the sign-up.
        form.findViewById(R.id.submmit_btn).performClick();
        Backend.waitFor(form::isFinishing);
        assertEquals("会议提交成功", ShadowToast.getTextOfLatestToast());

        // The server now knows the user's details: another meeting is signed up for in one tap.
        MeetingPageActivity next = openPage("206");
        // No screen is started: the sign-up happens in place, and the button then reads signed up.
        next.findViewById(R.id.button_signup).performClick();
        assertNull(shadowOf(next).getNextStartedActivity());
        Backend.waitFor(() -> "报名成功".equals(ShadowToast.getTextOfLatestToast())
                && "已报名".equals(((TextView) next.findViewById(R.id.scene_ok)).getText().toString()));
        // A second sign-up is refused and the reply says why.
        next.findViewById(R.id.button_signup).performClick();
        // A repeat sign-up is refused, and the toast shows the server's reason.
        Backend.waitFor(() -> "您已报名".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void submitsAMeetingAndRefusesABadSite() throws Exception {
        Backend.login("1");
        openTab();
        // After login, submitt_tv opens the meeting submission form.
        Intent intent = tap(home.findViewById(R.id.submitt_tv));
        MeetingSubmmitActivity form = Robolectric.buildActivity(MeetingSubmmitActivity.class, intent).setup().get();
        ((EditText) form.findViewById(R.id.title_edt)).setText("电池材料研讨会");
        ((EditText) form.findViewById(R.id.http_edt)).setText("电池会议");
        ((EditText) form.findViewById(R.id.digest_edt)).setText("电池材料的最新进展");
        // A site that is not a URL is refused before any request.
        form.findViewById(R.id.submmit_btn).performClick();
        assertEquals("请输入正确的官网地址", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.http_edt)).setText("http://battery.example");
        // With an http URL the form is accepted and finishes once the server replies.
        form.findViewById(R.id.submmit_btn).performClick();
        Backend.waitFor(form::isFinishing);
        assertEquals("会议提交成功", ShadowToast.getTextOfLatestToast());
    }
}
