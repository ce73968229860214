/*
 * Exercises the Files tab under Robolectric: the paged list with load-more and pull-to-refresh, a
 * file opened through its info activity into the PDF viewer, the first page shown from cache while
 * offline, and the tag-and-title search. Its static helpers loadMore, openTab, pullDown, rows and
 * rowTitle are also called from the other tab tests, which use the same list ids. Each test starts
 * Backend first, and Backend.offline() is called partway through some tests so that the later
 * steps run without a network.
 */
package com.mivitec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.artifex.mupdf.MyMuPDFActivity;
import com.mivitec.activities.FileInfoActivity;
import com.mivitec.activities.FilesSearchActivity;
import com.mivitec.activities.FilesTagActivity;
import com.mivitec.activities.HomeActivity;
import com.mivitec.tagwidget.TagListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The Files tab (文档): the paged list, the file search, and a file opened in the viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {

    @Before
    public void setUp() throws Exception {
        // Starts the backend before each test, so every activity finds its data source up.
        Backend.start();
    }

    /**
     * The click goes to the parent of load_more, the footer's row view, rather than to the inner
     * view; a list without that view throws a NullPointerException here.
     */
    static void loadMore(ListView list) {
        ((View) list.findViewById(R.id.load_more).getParent()).performClick();
    }

    static HomeActivity openTab() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btn_files).performClick();
        // Idling the main looper runs any work the click queued on the main thread, so the tab's
        // list exists when this returns; its data may still be loading.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return home;
    }

    /** A finger pulling the list down from its top: the first moves bring the header into view. */
    static void pullDown(ListView list) {
        // All events share one timestamp and a fixed x of 10, while y runs from 0 at the down to
        // 1000 at the up in 20 moves of 50 pixels.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
        for (int y = 50; y <= 1000; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 1000, 0));
    }

    /** Rows of the list, less its refresh header and load-more footer. */
    static int rows(ListView list) {
        // getAdapter() returns the wrapping adapter, whose count includes headers and footers, so
        // with one of each a count of 7 gives 5 rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void browsePagesRefreshAndOpenAFileInTheViewer() throws Exception {
        HomeActivity home = openTab();
        ListView list = home.findViewById(R.id.files_listview);
        Backend.waitFor(() -> rows(list) == 5);
        loadMore(list);
        // Waiting for the loading indicator to be gone as well lets the load-more finish before
        // the pull starts, so the two requests do not overlap.
        Backend.waitFor(() -> rows(list) == 6 && list.findViewById(R.id.loading).getVisibility() == View.GONE);
        pullDown(list);
        // A refresh brings the list back to its first page, so the count drops from 6 to 5.
        Backend.waitFor(() -> rows(list) == 5);

        // Positions here include the header row.
        list.performItemClick(list.getChildAt(2), 2, 2);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(FileInfoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("智能网联报告", open.getStringExtra("Text"));

        FileInfoActivity info = Robolectric.buildActivity(FileInfoActivity.class, open).setup().get();
        // The test takes the info activity's finishing as the point where it has started the
        // viewer with the fetched file.
        Backend.waitFor(() -> info.isFinishing());
        Intent viewer = shadowOf(info).getNextStartedActivity();
        assertEquals(MyMuPDFActivity.class.getName(), viewer.getComponent().getClassName());
        // The path is relative to the test's working directory; matching sizes shows that the
        // local copy is complete.
        byte[] served = Files.readAllBytes(new File("stubs/server/files/report.pdf").toPath());
        assertEquals(served.length, new File(viewer.getData().getPath()).length());
    }

    @Test
    public void theCachedFirstPageShowsWhenOffline() throws Exception {
        HomeActivity first = openTab();
        ListView firstList = first.findViewById(R.id.files_listview);
        // The first visit, made online, fills whatever the tab keeps for offline use, and the
        // second visit relies on it.
        Backend.waitFor(() -> rows(firstList) == 5);

        Backend.offline();
        ListView list = openTab().findViewById(R.id.files_listview);
        // There is no wait here: openTab has already idled the main looper, so the cached page
        // must be in the list by then.
        assertEquals(5, rows(list));
        // rowTitle counts the header in its positions, so position 1 is the first file.
        assertEquals("充电设施白皮书", rowTitle(list, 1));
    }

    @Test
    public void offlineLoadMoreOfASearchShowsTheNetworkToastOnTheUiThread() throws Exception {
        List<Throwable> died = new CopyOnWriteArrayList<>();
        // The default handler is swapped so that any uncaught exception on any thread is recorded,
        // and it is restored in finally so later tests keep the usual handler.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> died.add(e));
        try {
            // A title with an empty Tags extra searches by title alone.
            ListView list = Robolectric.buildActivity(FilesSearchActivity.class, new Intent().putExtra("Title", "白皮书").putExtra("Tags", ""))
                    .setup().get().findViewById(R.id.result_listview);
            Backend.waitFor(() -> rows(list) > 0);
            Backend.offline();
            loadMore(list);
            String offline = RuntimeEnvironment.getApplication().getString(R.string.net_not_ailable);
            // The wait ends on either outcome, the toast or a recorded exception, so a failure
            // surfaces through the assertion below, with the exceptions in its message, rather
            // than as a timeout.
            Backend.waitFor(() -> offline.equals(ShadowToast.getTextOfLatestToast()) || !died.isEmpty());
            assertTrue(died.toString(), died.isEmpty());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    static String rowTitle(ListView list, int position) {
        // Building a fresh row with a null convertView reads the title even for a position that is
        // off screen; positions include headers.
        return ((android.widget.TextView) list.getAdapter().getView(position, null, list)
                .findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void searchByTagAndTitleFindsOnlyMatchingFiles() throws Exception {
        FilesTagActivity tags = Robolectric.buildActivity(FilesTagActivity.class).setup().get();
        ViewGroup groups = tags.findViewById(R.id.fenzulay);
        // Both tag groups must be laid out before a tag can be clicked.
        Backend.waitFor(() -> groups.getChildCount() == 2);
        // 能源 (12) in the first group, then the title 白皮书
        ((TagListView) groups.getChildAt(0).findViewById(R.id.tgview)).getChildAt(1).performClick();
        ((EditText) tags.findViewById(R.id.search_et)).setText("白皮书");
        tags.findViewById(R.id.sure_btn).performClick();
        Intent search = shadowOf(tags).getNextStartedActivity();
        assertEquals(FilesSearchActivity.class.getName(), search.getComponent().getClassName());
        // The single chosen tag id goes out with no trailing comma, and the title travels in its
        // own extra.
        assertEquals("12", search.getStringExtra("Tags"));

        FilesSearchActivity results = Robolectric.buildActivity(FilesSearchActivity.class, search).setup().get();
        ListView list = results.findViewById(R.id.result_listview);
        // Three files match both the tag and the title.
        Backend.waitFor(() -> rows(list) == 3);
        // The pull header and the load-more footer open nothing.
        list.performItemClick(null, 0, 0);
        // getCount() includes the header and footer, so this position is the load-more footer.
        list.performItemClick(null, list.getCount() - 1, 0);
        assertNull(shadowOf(results).getNextStartedActivity());
        list.performItemClick(list.getChildAt(1), 1, 1);
        // The opened file's title must match the row clicked, as read back through rowTitle.
        assertEquals(rowTitle(list, 1), shadowOf(results).getNextStartedActivity().getStringExtra("Text"));
    }

    @Test
    public void aSearchWithNoTitleAndNoTagIsRefused() throws Exception {
        FilesTagActivity tags = Robolectric.buildActivity(FilesTagActivity.class).setup().get();
        tags.findViewById(R.id.sure_btn).performClick();
        // With neither a title nor a tag, the toast is the only outcome and no activity starts.
        assertEquals("请输入正确搜索条件", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(tags).getNextStartedActivity());
    }
}
