/*
 * Drives the points mall, the points and exchange logs, the message and system-message lists, the
 * user's collected articles, comments, sign-ups and collected meetings, and the push receiver
 * through Robolectric, each test starting logged in through Backend. Screens are built with
 * Robolectric controllers; the intent each screen starts is read from its shadow and used to build
 * the next screen. Backend.waitFor is used wherever a network reply must first reach an adapter, a
 * title or a toast. Several tests switch Backend offline and then resume or refresh, to check that
 * lists empty while held rows keep their own data. Private helpers unwrap header adapters, find
 * fragments, locate rows by their text and replay touch sequences.
 */
package com.mivitec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivitec.activities.AddressActivity;
import com.mivitec.activities.CommentListActivity;
import com.mivitec.activities.MeetingPageActivity;
import com.mivitec.activities.MeetingSignUpActivity;
import com.mivitec.activities.MessagesActivity;
import com.mivitec.activities.MyActiviteActivity;
import com.mivitec.activities.MyArticleActivity;
import com.mivitec.activities.PageInfoActivity;
import com.mivitec.activities.MyIntegralActivity;
import com.mivitec.activities.RecordsActivity;
import com.mivitec.activities.SystemMessageActivity;
import com.mivitec.beans.Goods;
import com.mivitec.beans.InfoEntity;
import com.mivitec.beans.MeetingEntity;
import com.mivitec.beans.PageInfoEntity;
import com.mivitec.customview.PullToRefreshView;
import com.mivitec.customview.SwipCommonListview;
import com.mivitec.fragment.ArticleCollectedFragment;
import com.mivitec.fragment.ArticleCommentFragment;
import com.mivitec.fragment.CollectedFragment;
import com.mivitec.fragment.SignupListFragment;
import com.mivitec.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The me tab's lists against the stand-in server: the points mall, its logs and the exchange, and the
 * system messages.
 */
@RunWith(RobolectricTestRunner.class)
public class MeListsTest {

    /**
     * Runs before every test: Backend must be started before the login, so every test begins as
     * account "1", and one test logs in again as "2".
     */
    @Before
    public void logIn() throws Exception {
        Backend.start();
        Backend.login("1");
    }

    /**
     * Clicks a child of a row that an adapter's getView built, so the row's own listeners fire
     * even though that row is not attached to the list.
     */
    private static void click(View row, int id) {
        row.findViewById(id).performClick();
    }

    /**
     * Waits until the title reads the four-character prefix followed by digits, then parses what
     * follows. For a title "我的积分250", substring(4) gives "250" and the result is 250. The regex
     * guard keeps parseInt away from a title whose balance has not arrived yet.
     */
    private static int balance(MyIntegralActivity mall) throws Exception {
        TextView title = mall.findViewById(R.id.title_tv);
        Backend.waitFor(() -> title.getText().toString().matches("我的积分\\d+"));
        return Integer.parseInt(title.getText().toString().substring(4));
    }

    /**
     * Advances the main looper's clock by ms so that delayed posts, such as those queued by a pull
     * refresh, run. Network replies are still awaited with Backend.waitFor after this.
     */
    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void mallShowsTheBalanceAndPagesTheGoods() throws Exception {
        // setup() takes the activity through create, start and resume, so the first balance and
        // goods requests are already under way here.
        MyIntegralActivity mall = Robolectric.buildActivity(MyIntegralActivity.class).setup().get();
        GridView grid = mall.findViewById(R.id.gridview);
        // The balance itself is not needed; the call only waits until the title has been filled.
        balance(mall);
        Backend.waitFor(() -> grid.getAdapter().getCount() == 4);
        ((Goods) grid.getAdapter().getItem(1)).picture_url = ""; // 保温杯's cell shown again for 帆布包 without a cover
        // Builds row 0 with its cover, then reuses that view for row 1, whose picture_url was just
        // emptied; the reused cell must fall back to the placeholder, not keep row 0's cover.
        MeetingTest.recycledRowDropsThePicture((BaseAdapter) grid.getAdapter(), R.id.cover_iv);
        // Passing the real pull view asks for the next page; idle lets any delay posted by the
        // refresh run before the wait sees two more goods appended, four becoming six.
        mall.onFooterRefresh((PullToRefreshView) mall.findViewById(R.id.main_pull_refresh_view));
        idle(1000);
        Backend.waitFor(() -> grid.getAdapter().getCount() == 6);
    }

    @Test
    public void exchangeTakesThePointsAndShowsInTheExchangeLog() throws Exception {
        // The controller is kept so that the mall can be paused and resumed after the exchange,
        // which reloads the balance.
        ActivityController<MyIntegralActivity> controller = Robolectric.buildActivity(MyIntegralActivity.class).setup();
        MyIntegralActivity mall = controller.get();
        GridView grid = mall.findViewById(R.id.gridview);
        // The balance before the exchange is kept to derive the expected title: with 250 points, a
        // 100-point item leaves the title as the prefix followed by 150.
        int before = balance(mall);
        Backend.waitFor(() -> grid.getAdapter().getCount() == 4);
        // 笔记本, 100 points
        click(grid.getAdapter().getView(2, null, grid), R.id.exchange_btn);
        // The exchange button opens the address screen rather than exchanging at once; its intent,
        // which carries the goods, is used to build that screen.
        Intent started = shadowOf(mall).getNextStartedActivity();
        assertEquals(AddressActivity.class.getName(), started.getComponent().getClassName());

        AddressActivity address = Robolectric.buildActivity(AddressActivity.class, started).setup().get();
        TextView title = address.findViewById(R.id.title_tv);
        // The address screen's title shows the goods' name once its details have loaded; the form
        // is filled only after that.
        Backend.waitFor(() -> "笔记本".equals(title.getText().toString()));
        ((EditText) address.findViewById(R.id.person_edt)).setText("张三");
        ((EditText) address.findViewById(R.id.phone_edt)).setText("13800000001");
        ((EditText) address.findViewById(R.id.address_edt)).setText("北京市朝阳区1号");
        // With all three fields filled, the submit is accepted and the screen finishes once the
        // server replies.
        address.findViewById(R.id.exchange_tv).performClick();
        Backend.waitFor(address::isFinishing);

        // The resume path reloads the balance, so the title must show the old balance less the 100
        // points spent.
        controller.pause().resume();
        TextView mallTitle = mall.findViewById(R.id.title_tv);
        Backend.waitFor(() -> mallTitle.getText().toString().equals("我的积分" + (before - 100)));

        // The exchange log and the points log are the same RecordsActivity; its title tells which
        // log the started intent asked for.
        mall.findViewById(R.id.exchange_lay).performClick();
        RecordsActivity log = Robolectric.buildActivity(RecordsActivity.class, shadowOf(mall).getNextStartedActivity())
                .setup().get();
        assertEquals("兑换记录", ((TextView) log.findViewById(R.id.title_tv)).getText().toString());
        ListView list = log.findViewById(R.id.curlistview);
        Backend.waitFor(() -> list.getAdapter().getCount() > 0);
        // Row 0 is built fresh; its content must include the delivery address entered above and
        // its amount must show the points taken, with a minus sign.
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(((TextView) row.findViewById(R.id.content_tv)).getText().toString().contains("北京市朝阳区1号"));
        assertEquals("-100", ((TextView) row.findViewById(R.id.interval_tv)).getText().toString());
    }

    @Test
    public void exchangeIsRefusedWithTooFewPointsOrNoAddress() throws Exception {
        MyIntegralActivity mall = Robolectric.buildActivity(MyIntegralActivity.class).setup().get();
        GridView grid = mall.findViewById(R.id.gridview);
        balance(mall);
        // The 1000-point ticket is on page two, as the sixth goods at index 5, so a footer refresh
        // is needed before clicking it.
        mall.onFooterRefresh((PullToRefreshView) mall.findViewById(R.id.main_pull_refresh_view));
        idle(1000);
        Backend.waitFor(() -> grid.getAdapter().getCount() == 6);
        // 会议门票, 1000 points
        click(grid.getAdapter().getView(5, null, grid), R.id.exchange_btn);
        // The balance check happens before any screen opens: the toast is already there without
        // waiting, and no intent has been started.
        assertEquals("积分不足", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mall).getNextStartedActivity());

        // The address screen is built directly with a goods id instead of from the mall, and only
        // the person field is filled, so the submit must be refused.
        Intent intent = new Intent().putExtra("shop_id", "3");
        AddressActivity address = Robolectric.buildActivity(AddressActivity.class, intent).setup().get();
        ((EditText) address.findViewById(R.id.person_edt)).setText("张三");
        address.findViewById(R.id.exchange_tv).performClick();
        assertEquals("请填写收货人、电话和地址", ShadowToast.getTextOfLatestToast());
        // The screen stays open after the refusal so the user can finish the form.
        assertTrue(!address.isFinishing());
    }

    @Test
    public void pointsLogListsThePoints() throws Exception {
        MyIntegralActivity mall = Robolectric.buildActivity(MyIntegralActivity.class).setup().get();
        // The points-log entry opens the same RecordsActivity as the exchange log, but its title
        // must name the points log.
        mall.findViewById(R.id.jifen_lay).performClick();
        RecordsActivity log = Robolectric.buildActivity(RecordsActivity.class, shadowOf(mall).getNextStartedActivity())
                .setup().get();
        assertEquals("积分记录", ((TextView) log.findViewById(R.id.title_tv)).getText().toString());
        ListView list = log.findViewById(R.id.curlistview);
        // Account 1 has at least two points records on the first page.
        Backend.waitFor(() -> list.getAdapter().getCount() >= 2);
    }

    @Test
    public void offlineResumeEmptiesTheMallAndAHeldCellExchangesItsOwnGoods() throws Exception {
        ActivityController<MyIntegralActivity> controller = Robolectric.buildActivity(MyIntegralActivity.class).setup();
        MyIntegralActivity mall = controller.get();
        GridView grid = mall.findViewById(R.id.gridview);
        balance(mall);
        Backend.waitFor(() -> grid.getAdapter().getCount() == 4);
        // The cell is built while online and held outside the grid; it keeps the goods it was
        // bound to after the adapter changes.
        View cell = grid.getAdapter().getView(2, null, grid); // 笔记本
        Backend.offline();
        // Resuming offline empties the mall; the tap lets the grid react to the changed adapter
        // before the check that it shows no cells.
        controller.pause().resume();
        touch(grid, 0);
        assertEquals(0, grid.getChildCount());
        // The held cell still starts the address screen for goods "3", the id it was bound to, not
        // whatever sits at that position now.
        click(cell, R.id.exchange_btn);
        assertEquals("3", shadowOf(mall).getNextStartedActivity().getStringExtra("shop_id"));
    }

    @Test
    public void pointsLogShowsEachRecordOnceWhenReloadsOverlap() throws Exception {
        // Account "2" has four records on its first page and one more on the next, which the
        // counts below depend on.
        Backend.login("2");
        ActivityController<RecordsActivity> controller = Robolectric.buildActivity(RecordsActivity.class,
                new Intent().putExtra("Code", 0)).setup();
        RecordsActivity log = controller.get();
        ListView list = log.findViewById(R.id.curlistview);
        // A first page of four records must be shown before the overlapping reloads.
        Backend.waitFor(() -> list.getAdapter().getCount() == 4);
        // pulled twice: the second reload starts before the first one's reply
        log.onHeaderRefresh(null);
        // The second header refresh starts before the first reply arrives; both replies land, and
        // the count must stay at 4, not 8, so a reload replaces the rows rather than appending.
        log.onHeaderRefresh(null);
        idle(1000);
        Backend.waitFor(() -> list.getAdapter().getCount() == 4);
        // A footer refresh appends the next page, so four rows become five.
        log.onFooterRefresh(null);
        idle(1000);
        Backend.waitFor(() -> list.getAdapter().getCount() == 5);
        // Resuming reloads the first page; after the tap the list must be back to four rows,
        // without the fifth from page two.
        controller.pause().resume();
        touch(list, 0);
        Backend.waitFor(() -> list.getAdapter().getCount() == 4);
    }

    /** A finger on the second row shown that moves by dy and lifts: 0 taps the row, else drags the list. */
    static void touch(AbsListView list, int dy) {
        // Needs at least two children laid out; the second child is used so the finger lands below
        // the first one shown.
        View row = list.getChildAt(1);
        // x is three quarters of the width, so with a width of 480 the finger is at x 360; y is
        // the middle of the row.
        float x = list.getWidth() * 3 / 4f;
        float y = row.getTop() + row.getHeight() / 2f;
        // All four events share one down time and event time.
        long t = android.os.SystemClock.uptimeMillis();
        // Each pair is an action and a vertical offset: down at 0, a move to half of dy, a move to
        // dy, and up at dy; with dy 0 all four fall on one point, which the list takes as a tap.
        for (float[] move : new float[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, dy / 2f},
                {MotionEvent.ACTION_MOVE, dy}, {MotionEvent.ACTION_UP, dy}}) {
            // The action is stored as a float in the table and cast back to int for
            // MotionEvent.obtain.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) move[0], x, y + move[1], 0));
        }
    }

    @Test
    public void offlineLoadsOnWorkerThreadsShowTheNetworkToast() throws Exception {
        // The first load ran online during setup; going offline afterwards means only the footer
        // load below fails.
        MyActiviteActivity mine = Robolectric.buildActivity(MyActiviteActivity.class).setup().get();
        Backend.offline();
        CollectedFragment collected = fragment(mine, CollectedFragment.class);
        collected.onFooterRefresh((PullToRefreshView) collected.getView().findViewById(R.id.main_pull_refresh_view));
        idle(1000);
        // The failing load runs on a worker thread, so the toast is awaited instead of being
        // checked at once.
        Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("网络不可用，请检查网络连接", ShadowToast.getTextOfLatestToast());

        // Clearing the last toast keeps the next wait from passing on the toast just checked.
        ShadowToast.reset();
        // A records screen started offline fails its first load and must show the same network
        // toast.
        Robolectric.buildActivity(RecordsActivity.class, new Intent().putExtra("Code", 0)).setup();
        Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("网络不可用，请检查网络连接", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void systemMessagesListAndDeleteTheFirst() throws Exception {
        SystemMessageActivity sys = Robolectric.buildActivity(SystemMessageActivity.class).setup().get();
        ListView list = sys.findViewById(R.id.curlistview);
        // Unwrapping the header adapter makes counts and positions exclude the list's header rows.
        Adapter rows = rows(list);
        Backend.waitFor(() -> rows.getCount() == 3);
        // A swipe to the left opens the first row on its delete button.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // Measuring and laying out the list at 480 by 800 gives its rows real positions for the
        // touch events that follow.
        list.layout(0, 0, 480, 800);
        // Child index of the first data row: header count less the first visible position; with
        // one header and the list at the top, that is child 1.
        View shown = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        float y = shown.getTop() + shown.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        // The x values 400, 300, 200 and 200 at the row's middle make a 200-pixel drag to the
        // left.
        for (float[] move : new float[][] {{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 300},
                {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 200}}) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) move[0], move[1], y, 0));
        }
        // After the swipe the row is scrolled by exactly the width of its right-hand view, that
        // is, fully open on the delete button.
        assertEquals(((SwipCommonListview) list).getRightViewWidth(), shown.getScrollX());

        // A fresh view of row 0 is built to read its text and to click its delete button.
        View first = rows.getView(0, null, list);
        String text = ((TextView) first.findViewById(R.id.content_tv)).getText().toString();
        // item_right is the delete button; after the server deletes, the list reloads with two
        // rows.
        click(first, R.id.item_right);
        Backend.waitFor(() -> rows.getCount() == 2);

        // A new screen loads from the server again, so neither of its two rows may carry the
        // deleted message's text.
        SystemMessageActivity again = Robolectric.buildActivity(SystemMessageActivity.class).setup().get();
        ListView list2 = again.findViewById(R.id.curlistview);
        Adapter rows2 = rows(list2);
        Backend.waitFor(() -> rows2.getCount() == 2);
        for (int i = 0; i < 2; i++) {
            View row = rows2.getView(i, null, list2);
            assertTrue(!text.equals(((TextView) row.findViewById(R.id.content_tv)).getText().toString()));
        }
    }

    private static Adapter rows(ListView list) {
        // Throws ClassCastException unless the list has a header or footer, since the adapter is
        // wrapped only then.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first fragment of the given type held by the screen's support fragment manager,
     * or fails the test with an AssertionError if none is held.
     */
    private static <T extends Fragment> T fragment(FragmentActivity screen, Class<T> type) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type + " not shown");
    }

    private static ListView listOf(FragmentActivity screen, Class<? extends Fragment> type) {
        // Each of these fragments holds its list under R.id.info_listview; getView is non-null
        // only once the fragment's view has been created.
        return fragment(screen, type).getView().findViewById(R.id.info_listview);
    }

    /** The index of the first row whose view id shows the text, or -1. */
    private static int find(ListView list, Adapter rows, int id, String shown) {
        for (int i = 0; i < rows.getCount(); i++) {
            // Each row is built fresh without a convert view, so the index is an adapter position;
            // callers add any header offset themselves.
            if (text(rows.getView(i, null, list), id).equals(shown)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void messagesOpenTheArticleCommentsDeleteTheFirstAndLeadToSystemMessages() throws Exception {
        MessagesActivity messages = Robolectric.buildActivity(MessagesActivity.class).setup().get();
        ListView list = messages.findViewById(R.id.curlistview);
        Adapter rows = rows(list);
        // Three messages are expected on the first page.
        Backend.waitFor(() -> rows.getCount() == 3);
        View first = rows.getView(0, null, list);
        assertTrue(text(first, R.id.content_tv).contains("自动驾驶进入城市道路"));
        // item_left is the row's body; it opens the comment list with the article's page info,
        // whose document id is 303.
        click(first, R.id.item_left);
        Intent comments = shadowOf(messages).getNextStartedActivity();
        assertEquals(CommentListActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("303", ((PageInfoEntity) comments.getSerializableExtra("pageinfo")).document_id);

        // item_right deletes the message; after the reply, the next message moves up to row 0.
        click(first, R.id.item_right);
        Backend.waitFor(() -> rows.getCount() == 2);
        assertTrue(text(rows.getView(0, null, list), R.id.content_tv).contains("光伏装机量持续增长"));

        // the pull header is row 0, msg_head row 1
        click(list.getAdapter().getView(1, null, list), R.id.itlay);
        // The msg_head row leads to the system messages screen.
        assertEquals(SystemMessageActivity.class.getName(),
                shadowOf(messages).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myArticlesListTheCollectedOnesAndMyComments() throws Exception {
        // The reader is opened on article 305 and collects it first, so the collected list is not
        // empty.
        InfoEntity entity = new InfoEntity();
        entity.document_id = "305";
        PageInfoActivity reader = Robolectric.buildActivity(PageInfoActivity.class,
                new Intent().putExtra("CurrentEntity", entity)).setup().get();
        // pageinfo is filled when the article's details arrive; the collect click needs it.
        Backend.waitFor(() -> reader.pageinfo != null);
        reader.findViewById(R.id.collect_iv).performClick();
        Backend.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

        MyArticleActivity mine = Robolectric.buildActivity(MyArticleActivity.class).setup().get();
        ListView collected = listOf(mine, ArticleCollectedFragment.class);
        Backend.waitFor(() -> rows(collected).getCount() > 0);
        // The pull header and the load-more footer open nothing.
        collected.performItemClick(null, 0, 0);
        // The last list position is the load-more footer.
        collected.performItemClick(null, collected.getCount() - 1, 0);
        assertNull(shadowOf(mine).getNextStartedActivity());
        // find gives an adapter position; adding 1 skips the pull header to get the list position.
        collected.performItemClick(null, find(collected, rows(collected), R.id.c_title, "储能电站并网运行") + 1, 0);
        Intent opened = shadowOf(mine).getNextStartedActivity();
        assertEquals(PageInfoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("305", ((InfoEntity) opened.getSerializableExtra("CurrentEntity")).document_id);

        // button_signup switches this screen to the comments fragment, whose list is then read.
        mine.findViewById(R.id.button_signup).performClick();
        ListView comments = listOf(mine, ArticleCommentFragment.class);
        Backend.waitFor(() -> rows(comments).getCount() > 0);
        assertTrue(find(comments, rows(comments), R.id.content_tv, "销量数据很有参考价值") >= 0);
    }

    @Test
    public void collectedArticlesDoNotShowTheNewsStreamCache() throws Exception {
        // Seeds the cached news-stream JSON, which the collected list must not show when its own
        // load fails offline.
        Utils.getCacheSP(RuntimeEnvironment.getApplication()).edit().putString("InfoStramList_Json",
                "{\"code\":10000,\"data\":[{\"type\":\"document\",\"document_id\":\"1\",\"title\":\"流\"}],"
                        + "\"is_last_page\":true}").commit();
        Backend.offline();
        MyArticleActivity mine = Robolectric.buildActivity(MyArticleActivity.class).setup().get();
        // Once the offline toast is shown, the collected list must still be empty.
        Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(0, rows(listOf(mine, ArticleCollectedFragment.class)).getCount());
    }

    @Test
    public void myActivitiesListSignUpsAndCollectedMeetings() throws Exception {
        // A uid of its own: the sign-up form leaves the user's details on the server, which would turn
        // account 1's first sign-up elsewhere into a one-tap one.
        com.mivitec.beans.UserInfo user = new com.mivitec.beans.UserInfo();
        user.uid = "801";
        // Saving this user makes uid 801 the logged-in user for the rest of the test.
        Utils.saveUserinfoToSP(RuntimeEnvironment.getApplication(), user);
        // Signs up for meeting 204 through the form, which finishes once the server accepts it.
        MeetingSignUpActivity form = Robolectric.buildActivity(MeetingSignUpActivity.class,
                new Intent().putExtra("meeting_id", "204").putExtra("partway", "1")).setup().get();
        ((EditText) form.findViewById(R.id.name_edt)).setText("张三");
        ((EditText) form.findViewById(R.id.mobile_edt)).setText("13800000001");
        ((EditText) form.findViewById(R.id.email_edt)).setText("zhang@mail.example");
        ((EditText) form.findViewById(R.id.place_edt)).setText("北京");
        ((EditText) form.findViewById(R.id.commpany_edt)).setText("某公司");
        ((EditText) form.findViewById(R.id.job_edt)).setText("经理");
        form.findViewById(R.id.submmit_btn).performClick();
        Backend.waitFor(form::isFinishing);

        MeetingEntity entity = new MeetingEntity();
        entity.meeting_id = "205";
        Intent intent = new Intent().putExtra("CurrentEntity", entity);
        MeetingPageActivity page = Robolectric.buildActivity(MeetingPageActivity.class, intent).setup().get();
        // getMeetingInfo is static and kept between pages, so the wait checks the id as well as
        // non-null.
        Backend.waitFor(() -> MeetingPageActivity.getMeetingInfo() != null
                && "205".equals(MeetingPageActivity.getMeetingInfo().meeting_id));
        // Collecting meeting 205 makes it appear in the collected fragment below.
        page.findViewById(R.id.collect_lay).performClick();
        Backend.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

        MyActiviteActivity mine = Robolectric.buildActivity(MyActiviteActivity.class).setup().get();
        // These fragment lists are not header-wrapped here, so find reads the list's own adapter
        // and its index is also the click position.
        ListView signups = listOf(mine, SignupListFragment.class);
        Backend.waitFor(() -> find(signups, signups.getAdapter(), R.id.title, "汽车零部件展") >= 0);
        signups.performItemClick(null, find(signups, signups.getAdapter(), R.id.title, "汽车零部件展"), 0);
        Intent opened = shadowOf(mine).getNextStartedActivity();
        assertEquals(MeetingPageActivity.class.getName(), opened.getComponent().getClassName());
        // The sign-up row opens the meeting page for the meeting signed up for above.
        assertEquals("204", ((MeetingEntity) opened.getSerializableExtra("CurrentEntity")).meeting_id);

        // button_collection switches this screen to the collected-meetings fragment.
        mine.findViewById(R.id.button_collection).performClick();
        ListView collected = listOf(mine, CollectedFragment.class);
        Backend.waitFor(() -> find(collected, collected.getAdapter(), R.id.title, "光伏产业年会") >= 0);
        collected.performItemClick(null, find(collected, collected.getAdapter(), R.id.title, "光伏产业年会"), 0);
        assertEquals("205", ((MeetingEntity) shadowOf(mine).getNextStartedActivity()
                .getSerializableExtra("CurrentEntity")).meeting_id);

        // A refresh offline empties the list, and it still lays out.
        Backend.offline();
        CollectedFragment meetings = fragment(mine, CollectedFragment.class);
        // A header refresh while offline empties the list.
        meetings.onHeaderRefresh((PullToRefreshView) meetings.getView().findViewById(R.id.main_pull_refresh_view));
        // 1100 ms lets the refresh's delayed work run; afterwards the list lays out with no
        // children.
        idle(1100);
        assertEquals(0, collected.getChildCount());
    }

    @Test
    public void pushReceiverSendsTheClientIdOnceAndOpensPushedPages() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String action = "com.igexin.sdk.action.com.mivitec";
        // Action 10002 carries a client id, which the receiver keeps in the ClientSP preferences.
        app.sendBroadcast(new Intent(action).putExtra("action", 10002).putExtra("clientid", "cid-1"));
        android.content.SharedPreferences client = Utils.getKeySP(app, "ClientSP");
        Backend.waitFor(() -> "cid-1".equals(client.getString("clientid", null)));
        app.sendBroadcast(new Intent(action).putExtra("action", 10002).putExtra("clientid", "cid-2"));
        // A second client id arrives; the sleep lets any worker finish and idle(0) runs posted
        // main tasks, after which the first id must still be stored.
        Thread.sleep(300);
        idle(0);
        assertEquals("cid-1", client.getString("clientid", null));

        // Action 10001 carries a UTF-8 JSON payload; a doc payload opens PageInfoActivity with the
        // pushed document id.
        String doc = "{\"type\":\"doc\",\"content\":{\"type\":\"document\",\"document_id\":\"301\"}}";
        app.sendBroadcast(new Intent(action).putExtra("action", 10001).putExtra("payload", doc.getBytes("UTF-8"))
                .putExtra("taskid", "t1").putExtra("messageid", "m1"));
        // The receiver starts the page from the application context, so the application's shadow
        // holds the intent; peek waits without consuming it.
        Backend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PageInfoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("301", ((InfoEntity) opened.getSerializableExtra("CurrentEntity")).document_id);

        // A meeting payload opens MeetingPageActivity with the pushed meeting id.
        String meeting = "{\"type\":\"meeting\",\"content\":{\"meeting_id\":\"201\"}}";
        app.sendBroadcast(new Intent(action).putExtra("action", 10001).putExtra("payload", meeting.getBytes("UTF-8"))
                .putExtra("taskid", "t2").putExtra("messageid", "m2"));
        Backend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MeetingPageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("201", ((MeetingEntity) opened.getSerializableExtra("CurrentEntity")).meeting_id);
    }
}
