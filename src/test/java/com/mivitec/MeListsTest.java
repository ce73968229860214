package com.mivitec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivitec.activities.AddressActivity;
import com.mivitec.activities.CommentListActivity;
import com.mivitec.activities.MessagesActivity;
import com.mivitec.activities.MyArticleActivity;
import com.mivitec.activities.PageInfoActivity;
import com.mivitec.activities.MyIntegralActivity;
import com.mivitec.activities.RecordsActivity;
import com.mivitec.activities.SystemMessageActivity;
import com.mivitec.beans.InfoEntity;
import com.mivitec.beans.PageInfoEntity;
import com.mivitec.customview.PullToRefreshView;
import com.mivitec.fragment.ArticleCollectedFragment;
import com.mivitec.fragment.ArticleCommentFragment;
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

    @Before
    public void logIn() throws Exception {
        Backend.start();
        Backend.login("1");
    }

    private static void click(View row, int id) {
        row.findViewById(id).performClick();
    }

    private static int balance(MyIntegralActivity mall) throws Exception {
        TextView title = mall.findViewById(R.id.title_tv);
        Backend.waitFor(() -> title.getText().toString().matches("我的积分\\d+"));
        return Integer.parseInt(title.getText().toString().substring(4));
    }

    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void mallShowsTheBalanceAndPagesTheGoods() throws Exception {
        MyIntegralActivity mall = Robolectric.buildActivity(MyIntegralActivity.class).setup().get();
        GridView grid = mall.findViewById(R.id.gridview);
        balance(mall);
        Backend.waitFor(() -> grid.getAdapter().getCount() == 4);
        mall.onFooterRefresh((PullToRefreshView) mall.findViewById(R.id.main_pull_refresh_view));
        idle(1000);
        Backend.waitFor(() -> grid.getAdapter().getCount() == 6);
    }

    @Test
    public void exchangeTakesThePointsAndShowsInTheExchangeLog() throws Exception {
        ActivityController<MyIntegralActivity> controller = Robolectric.buildActivity(MyIntegralActivity.class).setup();
        MyIntegralActivity mall = controller.get();
        GridView grid = mall.findViewById(R.id.gridview);
        int before = balance(mall);
        Backend.waitFor(() -> grid.getAdapter().getCount() == 4);
        // 笔记本, 100 points
        click(grid.getAdapter().getView(2, null, grid), R.id.exchange_btn);
        Intent started = shadowOf(mall).getNextStartedActivity();
        assertEquals(AddressActivity.class.getName(), started.getComponent().getClassName());

        AddressActivity address = Robolectric.buildActivity(AddressActivity.class, started).setup().get();
        TextView title = address.findViewById(R.id.title_tv);
        Backend.waitFor(() -> "笔记本".equals(title.getText().toString()));
        ((EditText) address.findViewById(R.id.person_edt)).setText("张三");
        ((EditText) address.findViewById(R.id.phone_edt)).setText("13800000001");
        ((EditText) address.findViewById(R.id.address_edt)).setText("北京市朝阳区1号");
        address.findViewById(R.id.exchange_tv).performClick();
        Backend.waitFor(address::isFinishing);

        controller.pause().resume();
        TextView mallTitle = mall.findViewById(R.id.title_tv);
        Backend.waitFor(() -> mallTitle.getText().toString().equals("我的积分" + (before - 100)));

        mall.findViewById(R.id.exchange_lay).performClick();
        RecordsActivity log = Robolectric.buildActivity(RecordsActivity.class, shadowOf(mall).getNextStartedActivity())
                .setup().get();
        assertEquals("兑换记录", ((TextView) log.findViewById(R.id.title_tv)).getText().toString());
        ListView list = log.findViewById(R.id.curlistview);
        Backend.waitFor(() -> list.getAdapter().getCount() > 0);
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(((TextView) row.findViewById(R.id.content_tv)).getText().toString().contains("北京市朝阳区1号"));
        assertEquals("-100", ((TextView) row.findViewById(R.id.interval_tv)).getText().toString());
    }

    @Test
    public void exchangeIsRefusedWithTooFewPointsOrNoAddress() throws Exception {
        MyIntegralActivity mall = Robolectric.buildActivity(MyIntegralActivity.class).setup().get();
        GridView grid = mall.findViewById(R.id.gridview);
        balance(mall);
        mall.onFooterRefresh((PullToRefreshView) mall.findViewById(R.id.main_pull_refresh_view));
        idle(1000);
        Backend.waitFor(() -> grid.getAdapter().getCount() == 6);
        // 会议门票, 1000 points
        click(grid.getAdapter().getView(5, null, grid), R.id.exchange_btn);
        assertEquals("积分不足", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mall).getNextStartedActivity());

        Intent intent = new Intent().putExtra("shop_id", "3");
        AddressActivity address = Robolectric.buildActivity(AddressActivity.class, intent).setup().get();
        ((EditText) address.findViewById(R.id.person_edt)).setText("张三");
        address.findViewById(R.id.exchange_tv).performClick();
        assertEquals("请填写收货人、电话和地址", ShadowToast.getTextOfLatestToast());
        assertTrue(!address.isFinishing());
    }

    @Test
    public void pointsLogListsThePoints() throws Exception {
        MyIntegralActivity mall = Robolectric.buildActivity(MyIntegralActivity.class).setup().get();
        mall.findViewById(R.id.jifen_lay).performClick();
        RecordsActivity log = Robolectric.buildActivity(RecordsActivity.class, shadowOf(mall).getNextStartedActivity())
                .setup().get();
        assertEquals("积分记录", ((TextView) log.findViewById(R.id.title_tv)).getText().toString());
        ListView list = log.findViewById(R.id.curlistview);
        Backend.waitFor(() -> list.getAdapter().getCount() >= 2);
    }

    @Test
    public void recordsOfflineShowTheNetworkToast() throws Exception {
        offline();
        Robolectric.buildActivity(RecordsActivity.class, new Intent().putExtra("Code", 0)).setup();
        Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("网络不可用，请检查网络连接", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void systemMessagesListAndDeleteTheFirst() throws Exception {
        SystemMessageActivity sys = Robolectric.buildActivity(SystemMessageActivity.class).setup().get();
        ListView list = sys.findViewById(R.id.curlistview);
        Adapter rows = rows(list);
        Backend.waitFor(() -> rows.getCount() == 3);
        View first = rows.getView(0, null, list);
        String text = ((TextView) first.findViewById(R.id.content_tv)).getText().toString();
        click(first, R.id.item_right);
        Backend.waitFor(() -> rows.getCount() == 2);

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
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static ListView listOf(MyArticleActivity mine, Class<?> type) {
        for (Fragment fragment : mine.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView().findViewById(R.id.info_listview);
            }
        }
        throw new AssertionError(type + " not shown");
    }

    private static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void messagesOpenTheArticleCommentsDeleteTheFirstAndLeadToSystemMessages() throws Exception {
        MessagesActivity messages = Robolectric.buildActivity(MessagesActivity.class).setup().get();
        ListView list = messages.findViewById(R.id.curlistview);
        Adapter rows = rows(list);
        Backend.waitFor(() -> rows.getCount() == 3);
        View first = rows.getView(0, null, list);
        assertTrue(text(first, R.id.content_tv).contains("自动驾驶进入城市道路"));
        click(first, R.id.item_left);
        Intent comments = shadowOf(messages).getNextStartedActivity();
        assertEquals(CommentListActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("303", ((PageInfoEntity) comments.getSerializableExtra("pageinfo")).document_id);

        click(first, R.id.item_right);
        Backend.waitFor(() -> rows.getCount() == 2);
        assertTrue(text(rows.getView(0, null, list), R.id.content_tv).contains("光伏装机量持续增长"));

        // the pull header is row 0, msg_head row 1
        click(list.getAdapter().getView(1, null, list), R.id.itlay);
        assertEquals(SystemMessageActivity.class.getName(),
                shadowOf(messages).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myArticlesListTheCollectedOnesAndMyComments() throws Exception {
        InfoEntity entity = new InfoEntity();
        entity.document_id = "305";
        PageInfoActivity reader = Robolectric.buildActivity(PageInfoActivity.class,
                new Intent().putExtra("CurrentEntity", entity)).setup().get();
        Backend.waitFor(() -> reader.pageinfo != null);
        reader.findViewById(R.id.collect_iv).performClick();
        Backend.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

        MyArticleActivity mine = Robolectric.buildActivity(MyArticleActivity.class).setup().get();
        ListView collected = listOf(mine, ArticleCollectedFragment.class);
        Backend.waitFor(() -> rows(collected).getCount() > 0);
        int at = -1;
        for (int i = 0; i < rows(collected).getCount(); i++) {
            if (text(rows(collected).getView(i, null, collected), R.id.c_title).equals("储能电站并网运行")) {
                at = i;
            }
        }
        collected.performItemClick(null, at + 1, 0);
        Intent opened = shadowOf(mine).getNextStartedActivity();
        assertEquals(PageInfoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("305", ((InfoEntity) opened.getSerializableExtra("CurrentEntity")).document_id);

        mine.findViewById(R.id.button_signup).performClick();
        ListView comments = listOf(mine, ArticleCommentFragment.class);
        Backend.waitFor(() -> rows(comments).getCount() > 0);
        boolean found = false;
        for (int i = 0; i < rows(comments).getCount(); i++) {
            found |= text(rows(comments).getView(i, null, comments), R.id.content_tv).equals("销量数据很有参考价值");
        }
        assertTrue(found);
    }

    @Test
    public void collectedArticlesDoNotShowTheNewsStreamCache() throws Exception {
        Utils.getCahcheSP(RuntimeEnvironment.getApplication()).edit().putString("InfoStramList_Json",
                "{\"code\":10000,\"data\":[{\"type\":\"document\",\"document_id\":\"1\",\"title\":\"流\"}],"
                        + "\"is_last_page\":true}").commit();
        offline();
        MyArticleActivity mine = Robolectric.buildActivity(MyArticleActivity.class).setup().get();
        Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(0, rows(listOf(mine, ArticleCollectedFragment.class)).getCount());
    }
}
