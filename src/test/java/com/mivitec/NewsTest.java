/*
 * Drives the news tab of HomeActivity and the column screen ArticleListActivity under Robolectric.
 * openNews builds HomeActivity and waits until HomeActivity.currFragTag is "新闻"; page then finds
 * the view of one child page of InfoFragment, so home must be set first. List contents are counted
 * with FilesTest.rows and read through row, which skips header views, or through footer for the
 * last adapter view. row, footer, latestPopup and shareByWeixin are package-visible and also used
 * by NewsReaderTest.
 */
package com.mivitec;

import static com.mivitec.FilesTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mivitec.activities.ArticleListActivity;
import com.mivitec.activities.CollegeWebActivity;
import com.mivitec.activities.HomeActivity;
import com.mivitec.activities.InfoSearchActivity;
import com.mivitec.activities.LoginActivity;
import com.mivitec.activities.PageInfoActivity;
import com.mivitec.beans.InfoEntity;
import com.mivitec.common.Constant;
import com.mivitec.customview.MyGallery;
import com.mivitec.fragment.InfoFragment;
import com.mivitec.fragment.InfoSeletedFragment;
import com.mivitec.fragment.InfoSpecialColumnFragment;
import com.mivitec.fragment.InfoStramFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The news tab (新闻) from HomeActivity against the stand-in server: its three pages and where their rows lead.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * Set by openNews; page reads its fragments, so tests that use page call openNews first.
     */
    private HomeActivity home;

    @Before
    public void start() throws Exception {
        // Each test relies on Backend being started before any screen loads.
        Backend.start();
    }

    @Test
    public void newsIsTheFirstTabAndItsPagesSwitchByButtonsAndSwipes() throws Exception {
        openNews();
        ViewPager pager = home.findViewById(R.id.groupager);
        // The radio buttons and the pager stay in step both ways: a button picks page 1, and
        // moving the pager to page 2 checks special_rb.
        home.findViewById(R.id.flow_rb).performClick();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2);
        assertEquals(R.id.special_rb, ((RadioGroup) home.findViewById(R.id.radiogroup)).getCheckedRadioButtonId());
    }

    @Test
    public void searchAsksForLoginFirstThenOpensTheSearch() throws Exception {
        openNews();
        // Signed out, the search button leads to login with vfcode 1; once signed in, the same
        // button opens the search screen.
        home.findViewById(R.id.search_btn).performClick();
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(1, login.getIntExtra("vfcode", 0));
        Backend.login("1");
        home.findViewById(R.id.search_btn).performClick();
        assertEquals(InfoSearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void featuredListPagesByCursorAndItsCarouselTurns() throws Exception {
        openNews();
        final ListView list = page(InfoSeletedFragment.class).findViewById(R.id.info_listview);
        // 5 documents and the list advert; the carousel header and the pull header come first.
        Backend.waitFor(() -> rows(list) == 6);
        // The footer asks for the page after the last cursor; it adds two rows, 6 becoming 8.
        footer(list).performClick();
        Backend.waitFor(() -> rows(list) == 8);
        assertEquals(8, rows(list));

        MyGallery gallery = page(InfoSeletedFragment.class).findViewById(R.id.image_wall_gallery);
        // The carousel starts on slide 0 and moves to slide 1 on its own, which the wait observes.
        assertEquals(0, gallery.getSelectedItemPosition());
        Backend.waitFor(() -> gallery.getSelectedItemPosition() == 1);

        // A refresh offline keeps the rows shown; leaving the tab stops the carousel's timer.
        Backend.offline();
        FilesTest.pullDown(list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The offline refresh must leave all 8 rows in place.
        assertEquals(8, rows(list));
        home.findViewById(R.id.btn_files).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Switching to the files tab must leave Constant.topTimer2 cleared.
        assertNull(Constant.topTimer2);
    }

    @Test
    public void featuredRowsAndSlidesOpenTheReaderOrTheAdvert() throws Exception {
        openNews();
        final ListView list = page(InfoSeletedFragment.class).findViewById(R.id.info_listview);
        Backend.waitFor(() -> rows(list) == 6);
        // Positions count the carousel and pull headers, so position 2 is the first document, 308,
        // and position 3 the advert row.
        list.performItemClick(null, 2, 0);
        Intent reader = shadowOf(home).getNextStartedActivity();
        assertEquals(PageInfoActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("308", ((InfoEntity) reader.getSerializableExtra("CurrentEntity")).document_id);
        list.performItemClick(null, 3, 0);
        Intent advert = shadowOf(home).getNextStartedActivity();
        assertEquals(CollegeWebActivity.class.getName(), advert.getComponent().getClassName());
        assertEquals("新能源汽车展", advert.getStringExtra("Text"));
        // The advert opens CollegeWebActivity with its title in "Text" and its page in "wurl".
        assertTrue(advert.getStringExtra("wurl").endsWith("files/news_advert.html"));

        MyGallery gallery = page(InfoSeletedFragment.class).findViewById(R.id.image_wall_gallery);
        // Slide 0 is document 301 and opens the reader; slide 2 is a web slide, opened here to
        // check the title it shows.
        gallery.performItemClick(null, 0, 0);
        assertEquals("301", ((InfoEntity) shadowOf(home).getNextStartedActivity().getSerializableExtra("CurrentEntity")).document_id);
        gallery.performItemClick(null, 2, 0);
        CollegeWebActivity slide = Robolectric.buildActivity(CollegeWebActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("年度汽车论坛", ((TextView) slide.findViewById(R.id.title_tv)).getText().toString());
    }

    @Test
    public void streamListsEveryDocumentAndOpensTheReader() throws Exception {
        openNews();
        home.findViewById(R.id.flow_rb).performClick();
        final ListView list = page(InfoStramFragment.class).findViewById(R.id.info_listview);
        // Only one header precedes the rows here, so position 1 is already document 308 and
        // position 2 the advert, which opens CollegeWebActivity.
        Backend.waitFor(() -> rows(list) == 6);
        list.performItemClick(null, 1, 0);
        assertEquals("308", ((InfoEntity) shadowOf(home).getNextStartedActivity().getSerializableExtra("CurrentEntity")).document_id);
        list.performItemClick(null, 2, 0);
        assertEquals(CollegeWebActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void columnsShowFollowedThenSuggestedWithUnreadCounts() throws Exception {
        Backend.login("1");
        openNews();
        home.findViewById(R.id.special_rb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final ListView list = page(InfoSpecialColumnFragment.class).findViewById(R.id.info_listview);
        Backend.waitFor(() -> rows(list) == 3);
        // Each section's title is shown on its first row: the followed section has one column and
        // the suggested section two.
        View followed = row(list, 0);
        assertEquals("我关注的", ((TextView) followed.findViewById(R.id.t_title)).getText().toString());
        assertEquals("汽车观察", ((TextView) followed.findViewById(R.id.sourcename)).getText().toString());
        View suggested = row(list, 1);
        assertEquals("推荐专栏", ((TextView) suggested.findViewById(R.id.t_title)).getText().toString());
        // Nobody has read 科技前沿's two articles.
        View unread = row(list, 2);
        assertEquals("科技前沿", ((TextView) unread.findViewById(R.id.sourcename)).getText().toString());
        assertEquals("2", ((TextView) unread.findViewById(R.id.msgnum_tv)).getText().toString());

        // Position 1 counts the list header, so this taps the first data row and opens the column
        // of editor 11.
        list.performItemClick(null, 1, 0);
        Intent column = shadowOf(home).getNextStartedActivity();
        assertEquals(ArticleListActivity.class.getName(), column.getComponent().getClassName());
        assertEquals("11", column.getStringExtra("editor_id"));
    }

    @Test
    public void columnPageFollowsUnfollowsSharesAndOpensArticles() throws Exception {
        Backend.login("1");
        ArticleListActivity column = Robolectric.buildActivity(ArticleListActivity.class,
                new Intent().putExtra("editor_id", "12")).setup().get();
        final ListView list = column.findViewById(R.id.info_listview);
        Backend.waitFor(() -> rows(list) == 3);
        // Adapter position 0, not row, is read here: the column's own header with the author's
        // name.
        TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.uname);
        assertEquals("能源周刊", name.getText().toString());

        // Following flips the text to "已关注" and a second tap flips it back; one second of looper
        // time passes between the taps.
        final TextView follow = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.follow_btn);
        assertEquals("+关注", follow.getText().toString());
        follow.performClick();
        Backend.waitFor(() -> "已关注".equals(follow.getText().toString()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        follow.performClick();
        Backend.waitFor(() -> "+关注".equals(follow.getText().toString()));

        // The share button only shows the board here; nothing on it is tapped.
        column.findViewById(R.id.share_btn).performClick();
        assertTrue(latestPopup().isShowing());

        // Position 1 is the first article of column 12, document 308.
        list.performItemClick(null, 1, 0);
        assertEquals("308", ((InfoEntity) shadowOf(column).getNextStartedActivity().getSerializableExtra("CurrentEntity")).document_id);
    }

    private void openNews() throws InterruptedException {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The tab is ready only once the home screen has set currFragTag to the news tag.
        Backend.waitFor(() -> "新闻".equals(HomeActivity.currFragTag));
    }

    /** The view of the news page of this class. */
    private View page(Class<? extends Fragment> type) {
        // Looks among the news fragment's child pages and returns the view of the first one of
        // that class; no match fails the test with an AssertionError.
        InfoFragment news = (InfoFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        for (Fragment fragment : news.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(type + " not shown");
    }

    /** A data row, bound as the list shows it. */
    static View row(ListView list, int index) {
        // Adds the header count, so index 0 is the first data row; with a null convertView this
        // binds a fresh view, not the one on screen.
        return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
    }

    static View footer(ListView list) {
        // The last adapter position, which on these lists is the load-more footer.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    static PopupWindow latestPopup() {
        // Asked through the application's shadow, so a popup from any screen counts; null when
        // none has been shown.
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps a share button, then WeChat on the board it shows; the board closes. */
    static void shareByWeixin(View button) {
        button.performClick();
        assertTrue(latestPopup().isShowing());
        latestPopup().getContentView().findViewById(R.id.weixin_iv).performClick();
        // Choosing WeChat must close the board, so the same popup then reports it is not showing.
        assertFalse(latestPopup().isShowing());
    }
}
