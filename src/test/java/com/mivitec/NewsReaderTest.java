/*
 * Exercises the two article reader screens, the comment list, the article push and the article
 * search under Robolectric, with Backend started before each test and Backend.login used where a
 * signed-in user is needed. Readers are built from an Intent holding an InfoEntity under
 * "CurrentEntity": launch only builds the screen, while reader also waits until the comment count
 * text and pageinfo are filled. Commenting always goes through a popup box: comment taps
 * wping_edit, then send fills and sends whatever popup was shown last, so send must follow the tap
 * that opens the box. Outcomes are read from started Intents, toasts and bound views, usually
 * after Backend.waitFor has seen the condition hold.
 */
package com.mivitec;

import static com.mivitec.NewsTest.latestPopup;
import static com.mivitec.NewsTest.row;
import static com.mivitec.NewsTest.shareByWeixin;
import static com.mivitec.FilesTest.rows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivitec.activities.ArticleListActivity;
import com.mivitec.activities.CommentListActivity;
import com.mivitec.activities.InfoSearchActivity;
import com.mivitec.activities.LoginActivity;
import com.mivitec.activities.PageInfoActivity;
import com.mivitec.activities.PageInfoWebActivity;
import com.mivitec.activities.PersonCardActivity;
import com.mivitec.activities.ShowWebImageActivity;
import com.mivitec.beans.InfoEntity;
import com.mivitec.common.PushDemoReceiver;
import com.mivitec.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/**
 * The article readers, the comments and the article search against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsReaderTest {

    @Before
    public void start() throws Exception {
        // Runs before each test; the logins, loads and waits below all go through Backend, so it
        // has to be started first.
        Backend.start();
    }

    @Test
    public void readerShowsTheArticleAndItsImagesLargeAndTheAuthorsColumn() throws Exception {
        Backend.login("1");
        PageInfoActivity reader = reader(PageInfoActivity.class, "301");
        WebView web = reader.findViewById(R.id.wb);
        // The article body reaches the WebView through loadDataWithBaseURL, so the last such call
        // must carry the title of article 301.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("新能源汽车销量创新高"));

        // The page calls the bridge only through methods marked for JavaScript.
        Object bridge = shadowOf(web).getJavascriptInterface("Androidscript");
        assertTrue(bridge.getClass().getMethod("openImage", String.class)
                .isAnnotationPresent(android.webkit.JavascriptInterface.class));
        assertTrue(bridge.getClass().getMethod("doheadclick")
                .isAnnotationPresent(android.webkit.JavascriptInterface.class));
        // Article 301 holds these two images in page order; opening the second must hand the
        // viewer both URLs and start on it, so the one-based indicator reads "2/2".
        String first = Backend.server.file("news_1.png");
        String second = Backend.server.file("news_head.png");
        // The bridge is typed Object here, so its methods are reached and called through
        // reflection, as the page's script would call them.
        bridge.getClass().getMethod("openImage", String.class).invoke(bridge, second);
        Intent large = shadowOf(reader).getNextStartedActivity();
        assertArrayEquals(new String[]{first, second}, large.getStringArrayExtra("urls"));
        ShowWebImageActivity viewer = Robolectric.buildActivity(ShowWebImageActivity.class, large).setup().get();
        assertEquals("2/2", ((TextView) viewer.findViewById(R.id.indicator)).getText().toString());

        // The author's head opens that author's column; article 301 belongs to editor 11.
        bridge.getClass().getMethod("doheadclick").invoke(bridge);
        Intent column = shadowOf(reader).getNextStartedActivity();
        assertEquals(ArticleListActivity.class.getName(), column.getComponent().getClassName());
        assertEquals("11", column.getStringExtra("editor_id"));
    }

    @Test
    public void aReaderLeftAndComeBackToResumesItsPage() {
        // Built by hand rather than through reader because only the lifecycle matters here, not a
        // loaded page.
        InfoEntity entity = new InfoEntity();
        entity.document_id = "301";
        ActivityController<PageInfoActivity> page = Robolectric.buildActivity(PageInfoActivity.class,
                new Intent().putExtra("CurrentEntity", entity)).setup();
        // The activity's pause and resume must be passed on to the WebView, whose shadow records
        // both calls.
        page.pause().resume();
        ShadowWebView web = shadowOf((WebView) page.get().findViewById(R.id.wb));
        assertTrue(web.wasOnPauseCalled() && web.wasOnResumeCalled());
    }

    @Test
    public void imageListEndsOnAnImageTagCutShort() {
        // The last img tag lacks its closing '>', yet its src is still collected, and nothing else
        // is: the list holds exactly that one URL.
        assertEquals(Arrays.asList("http://h/1.png"), Utils.getHtmlImages("<p>图</p><img src=\"http://h/1.png\""));
    }

    @Test
    public void anArticlePushOpensAfterAPushOfAnotherKind() throws Exception {
        // A push of another type goes first, so the article push is checked to still open the
        // reader after a different payload was handled.
        push("{\"type\":\"notice\",\"content\":\"{}\"}");
        push("{\"type\":\"doc\",\"content\":\"{\\\"document_id\\\":\\\"301\\\"}\"}");
        // The reader is started after the receiver returns, so the test waits until the
        // application records a started activity.
        Backend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PageInfoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("301", ((InfoEntity) opened.getSerializableExtra("CurrentEntity")).document_id);
    }

    @Test
    public void readerCollectsUncollectsCommentsAndShares() throws Exception {
        Backend.login("1");
        PageInfoActivity reader = reader(PageInfoActivity.class, "308");
        collectTwice(reader);

        // The count is read before commenting, so after one accepted comment it must be one
        // higher, e.g. "4" becomes "5"; the refused empty comment must not add to it.
        int count = Integer.parseInt(reader.pageinfo.comment);
        comment(reader, "");
        // The expected toast text ends with a space, and the comparison is exact.
        assertEquals("内容不能为空！ ", ShadowToast.getTextOfLatestToast());
        comment(reader, "值得一读");
        Backend.waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(String.valueOf(count + 1), reader.pageinfo.comment);

        // The comment icon opens the comment list for this article.
        reader.findViewById(R.id.pl_iv).performClick();
        Intent comments = shadowOf(reader).getNextStartedActivity();
        assertEquals(CommentListActivity.class.getName(), comments.getComponent().getClassName());

        // shareByWeixin itself asserts that the share board shows and then closes.
        shareByWeixin(reader.findViewById(R.id.share_btn));
    }

    @Test
    public void readerSendsTheLoggedOutToLoginAndShowsAFailedLoad() throws Exception {
        // No login in this test, so collecting must send the user to LoginActivity with vfcode 1
        // instead of reaching the server.
        PageInfoActivity reader = reader(PageInfoActivity.class, "302");
        reader.findViewById(R.id.collect_iv).performClick();
        Intent login = shadowOf(reader).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(1, login.getIntExtra("vfcode", 0));

        // Document 999 has no article; the failed load is only reported by toast, which the test
        // waits for.
        launch(PageInfoActivity.class, "999");
        Backend.waitFor(() -> "文章不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void readersWithoutTheirArticleSendNothingAndOpenNothing() throws Exception {
        Backend.login("1");
        // The same checks run for both reader types, one after the other.
        for (Class<? extends Activity> type : Arrays.asList(PageInfoActivity.class, PageInfoWebActivity.class)) {
            launch(type, null); // no id to encode: no request goes out
            Activity reader = launch(type, "999");
            Backend.waitFor(() -> "文章不存在".equals(ShadowToast.getTextOfLatestToast()));
            // With no article loaded, the collect, write-comment and comment-list taps must
            // neither open the comment box nor start any screen.
            for (int id : new int[] {R.id.collect_iv, R.id.wping_edit, R.id.pl_iv}) {
                reader.findViewById(id).performClick();
            }
            assertNull(latestPopup());
            assertNull(shadowOf(reader).getNextStartedActivity());
            // Clears the toasts so the next type's wait cannot be met by a toast left from this
            // round.
            ShadowToast.reset();
        }
    }

    @Test
    public void secondReaderShowsTheAuthorCollectsCommentsAndOpensTheColumn() throws Exception {
        Backend.login("1");
        PageInfoWebActivity reader = reader(PageInfoWebActivity.class, "302");
        // The second reader puts the author's nick and the title of article 302 into its own
        // TextViews.
        assertEquals("能源周刊", ((TextView) reader.findViewById(R.id.my_nick)).getText().toString());
        assertEquals("光伏装机量持续增长", ((TextView) reader.findViewById(R.id.content_title)).getText().toString());
        collectTwice(reader);
        comment(reader, "写得清楚");
        Backend.waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        // The author's head opens the column of article 302's author, editor 12.
        reader.findViewById(R.id.user_head).performClick();
        assertEquals("12", shadowOf(reader).getNextStartedActivity().getStringExtra("editor_id"));
    }

    @Test
    public void commentsListWriteReplyAndOpenTheCommentersCard() throws Exception {
        Backend.login("1");
        PageInfoActivity reader = reader(PageInfoActivity.class, "301");
        // Tapping the comment count starts CommentListActivity; that very Intent is replayed to
        // build the list screen.
        reader.findViewById(R.id.ping_num).performClick();
        CommentListActivity comments = Robolectric.buildActivity(CommentListActivity.class,
                shadowOf(reader).getNextStartedActivity()).setup().get();
        final ListView list = comments.findViewById(R.id.pl_listview);
        Backend.waitFor(() -> list.getAdapter().getCount() >= 1);

        comment(comments, "第一条");
        // The new comment comes back at data row 0, above the ones already loaded.
        Backend.waitFor(() -> "第一条".equals(text(row(list, 0), R.id.pingcontent)));
        row(list, 0).findViewById(R.id.huifu_btn).performClick();
        // Lets the main looper run so the reply box opened by huifu_btn is the latest popup before
        // send looks it up.
        shadowOf(Looper.getMainLooper()).idle();
        send("回复一下");
        Backend.waitFor(() -> "回复一下".equals(text(row(list, 0), R.id.pingcontent)));
        // A reply shows its parent as the parent commenter's name, a space and the parent text;
        // user "1" is 张三.
        assertEquals("张三 第一条", text(row(list, 0), R.id.parentcontent));
        assertEquals("张三", text(row(list, 0), R.id.pingName));

        row(list, 0).findViewById(R.id.face).performClick();
        // The row starts the card through the application context, so the application's shadow
        // holds the Intent, not the activity's.
        Intent card = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PersonCardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("1", card.getStringExtra("Pid"));
    }

    @Test
    public void searchFindsArticlesByKeywordAndRefusesAnEmptyOne() throws Exception {
        Backend.login("1");
        InfoSearchActivity search = Robolectric.buildActivity(InfoSearchActivity.class).setup().get();
        // An empty keyword is refused with a toast and no search is sent.
        search.findViewById(R.id.search_btn).performClick();
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());

        ((EditText) search.findViewById(R.id.search_et)).setText(" 汽车 ");
        search.findViewById(R.id.search_btn).performClick();
        final ListView list = search.findViewById(R.id.result_listview);
        Backend.waitFor(() -> rows(list) == 3);
        // The pull header and the load-more footer open nothing.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, list.getCount() - 1, 0);
        assertNull(shadowOf(search).getNextStartedActivity());
        // Position 1 is the first article after the pull header, document 308.
        list.performItemClick(null, 1, 0);
        assertEquals("308", ((InfoEntity) shadowOf(search).getNextStartedActivity().getSerializableExtra("CurrentEntity")).document_id);
    }

    /**
     * documentId may be null, giving an entity with no id; the screen is run through the whole
     * setup lifecycle before it is returned.
     */
    private static <T extends Activity> T launch(Class<T> type, String documentId) {
        InfoEntity entity = new InfoEntity();
        entity.document_id = documentId;
        Intent intent = new Intent();
        intent.putExtra("CurrentEntity", entity);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A reader with its article loaded. */
    private static <T extends Activity> T reader(Class<T> type, String documentId) throws Exception {
        // The load is finished only when both the comment count text is non-empty and pageinfo is
        // set; either alone is not enough.
        final T reader = launch(type, documentId);
        Backend.waitFor(() -> ((TextView) reader.findViewById(R.id.ping_num)).getText().length() > 0
                && pageLoaded(reader));
        return reader;
    }

    private static boolean pageLoaded(Activity reader) {
        // The two reader classes each have their own pageinfo field, so the type picks the cast;
        // any other Activity would fail with ClassCastException.
        return reader instanceof PageInfoActivity ? ((PageInfoActivity) reader).pageinfo != null
                : ((PageInfoWebActivity) reader).pageinfo != null;
    }

    /** Collects the article and takes it back: the icon and the server's word follow each turn. */
    private static void collectTwice(Activity reader) throws Exception {
        final ImageView collect = reader.findViewById(R.id.collect_iv);
        collect.performClick();
        Backend.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // The icon's drawable must come from collect_p after collecting and from collect_n after
        // taking it back.
        assertEquals(R.drawable.collect_p, shadowOf(collect.getDrawable()).getCreatedFromResId());
        // Lets two seconds of main-looper time pass between the taps, running any main-thread task
        // due within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        collect.performClick();
        Backend.waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.collect_n, shadowOf(collect.getDrawable()).getCreatedFromResId());
    }

    /** A pass-through payload as the push SDK hands it to the app. */
    private static void push(String payload) {
        Bundle extras = new Bundle();
        // The receiver gets action 10001 with the payload as bytes; getBytes uses the platform
        // charset, and the payloads here are ASCII.
        extras.putInt("action", 10001);
        extras.putByteArray("payload", payload.getBytes());
        // Calls onReceive directly on a new receiver with the application context; no broadcast is
        // sent.
        new PushDemoReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent().putExtras(extras));
    }

    /** Opens the comment box, types and sends. */
    private static void comment(Activity screen, String content) {
        screen.findViewById(R.id.wping_edit).performClick();
        send(content);
    }

    /** Types in the open comment box and sends. */
    private static void send(String content) {
        // Relies on the comment or reply box being the most recent popup; an earlier popup shown
        // later would be filled instead.
        View box = latestPopup().getContentView();
        ((EditText) box.findViewById(R.id.edit_huiping_content)).setText(content);
        box.findViewById(R.id.send_btn).performClick();
    }

    private static String text(View row, int id) {
        // Only valid for ids that name a TextView inside the row, otherwise the cast fails.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
