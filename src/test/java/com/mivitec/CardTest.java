/*
 * Drives the business-card screens through Robolectric against the local server that Backend
 * starts. Each test builds its activities, clicks views, and polls the main looper until server
 * replies show up in the UI. Under Robolectric a started activity is only recorded, not run, so
 * tests build each editor from the recorded intent and use saveInto to hand its result back to the
 * screen that asked for it. Most tests call Backend.login first, because the stored user decides
 * which account the screens load. Tests that add entries or toggle follows undo them before
 * ending, since the server data is shared across tests.
 */
package com.mivitec;

import static com.mivitec.FilesTest.rows;
import static com.mivitec.MeListsTest.touch;
import static com.mivitec.NewsTest.latestPopup;
import static com.mivitec.NewsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mivitec.activities.CardResultActivity;
import com.mivitec.activities.CardSearchActivity;
import com.mivitec.activities.EditCardActivity;
import com.mivitec.activities.EditEduExpeActivity;
import com.mivitec.activities.EditFaceActivity;
import com.mivitec.activities.EditJobExpeActivity;
import com.mivitec.activities.EditProgectActivity;
import com.mivitec.activities.HomeActivity;
import com.mivitec.activities.LoginActivity;
import com.mivitec.activities.MailListActivity;
import com.mivitec.activities.MyBusinessCardActivity;
import com.mivitec.activities.PersonCardActivity;
import com.mivitec.activities.RecentVisitsActivity;
import com.mivitec.common.Constant;
import com.mivitec.http.OkHttpClientManager;
import com.mivitec.utils.Des3;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * The business-card tab (名片) against the stand-in server, logged in as account "1" (张三). Tests that
 * change the shared server data put it back, so each sees the seed of data/card.json.
 */
@RunWith(RobolectricTestRunner.class)
public class CardTest {

    /**
     * Runs before every test. Backend.start only creates the server and sets its base URL property
     * on the first call of the whole run, so later calls reuse the same server and its data.
     */
    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    /**
     * setup() runs the whole create, start, resume and visible lifecycle, so views can be found
     * and clicked as soon as this returns.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Uses a plain explicit intent with no extras, for screens that need nothing from their
     * caller.
     */
    private static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /**
     * Robolectric keeps started intents in a queue and this call takes one off it, so calls read
     * launches in the order they happened. If nothing was started, getNextStartedActivity returns
     * null and getComponent throws.
     */
    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Searches from the window's decor view, so any id in the activity's whole layout is found.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Returns null instead of failing when the id is not under root, so waitFor conditions can
     * poll before a row or view exists.
     */
    private static String text(View root, int id) {
        TextView view = root.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /** Opens the date popup of a time field and takes the date shown, the year wheel turned back first. */
    private static void pickDate(Activity activity, int layId, int yearsBack) {
        // The click opens a date popup. latestPopup is read straight after it, so it is the popup
        // that click opened.
        activity.findViewById(layId).performClick();
        View year = latestPopup().getContentView().findViewById(R.id.year);
        // One wheel row is taken as a seventh of the year wheel's laid-out height. Before layout
        // it falls back to 32 scaled pixels: at a density of 1, three years back gives a drag of 3
        // * 32 + 1 = 97 px.
        float rowHeight = year.getHeight() > 0 ? year.getHeight() / 7f : 32 * activity.getResources().getDisplayMetrics().scaledDensity;
        // A down, move, up sequence at x 0 drags the year wheel downward by yearsBack rows plus
        // one pixel, so the distance is just over a whole number of rows.
        year.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 10, 0));
        year.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 10 + rowHeight * yearsBack + 1, 0));
        year.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 10 + rowHeight * yearsBack + 1, 0));
        // Done takes whatever the wheels show, which is why the year is turned before confirming.
        latestPopup().getContentView().findViewById(R.id.areapop_done).performClick();
    }

    /**
     * Sets the end date with the popup's now button. The job editor then shows it as 至今, as the
     * work test checks when reopening.
     */
    private static void pickNow(Activity activity) {
        activity.findViewById(R.id.endtime_lay).performClick();
        latestPopup().getContentView().findViewById(R.id.areapop_now).performClick();
    }

    /** Saves an editor and hands its result back to the card editor that started it. */
    private static void saveInto(EditCardActivity card, IntentForResult started, final Activity editor, int saveId)
            throws Exception {
        // The editor finishes only after its click has been handled asynchronously. The wait idles
        // the main looper while polling isFinishing, so a save that is refused never finishes and
        // ends in Backend's 30-second timeout.
        editor.findViewById(saveId).performClick();
        Backend.waitFor(() -> editor.isFinishing());
        // Delivers the editor's result code and intent to the card editor under the request it was
        // started with, so the card editor's onActivityResult runs and updates its lists.
        shadowOf(card).receiveResult(started.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    /**
     * Posts a form straight to the server without any screen. Fields alternate name and value:
     * ("uid", "3", "page", "1") gives the fields uid and page. Each value goes through Des3.encode
     * while names stay plain. An odd count throws ArrayIndexOutOfBoundsException on the last name.
     */
    private static JSONObject post(String path, String... fields) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], Des3.encode(fields[i + 1]));
        }
        Request request = new Request.Builder().url(Backend.server.base + path).post(form.build()).build();
        // Runs synchronously on the test thread through the app's own OkHttp client, then parses
        // the reply body with fastjson.
        return JSONObject.parseObject(OkHttpClientManager.mOkHttpClient.newCall(request).execute().body().string());
    }

    /**
     * Without a stored user, the card tab shows its login prompt in place of the scroll view, and
     * the prompt's button starts LoginActivity. Robolectric gives each test a fresh application
     * and preferences, so no earlier login is stored.
     */
    @Test
    public void cardTabLoggedOutAsksToLogIn() {
        HomeActivity home = start(HomeActivity.class);
        home.findViewById(R.id.btn_contacts).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // currFragTag is static, so it is read from the class itself once the click has been idled
        // through.
        assertEquals("名片", HomeActivity.currFragTag);
        assertEquals(View.VISIBLE, home.findViewById(R.id.unlogin_lay).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.mscrollview).getVisibility());
        home.findViewById(R.id.lg_btn).performClick();
        assertEquals(LoginActivity.class.getName(), started(home));
    }

    /**
     * Before the activity starts, a cached card reply is seeded with code 10000, an empty msg and
     * no data key. Opening the tab must still work and leave the name empty.
     */
    @Test
    public void aCachedReplyWithoutACardOpensTheTab() {
        // commit writes synchronously, so the value is in place before HomeActivity reads its
        // cache.
        com.mivitec.utils.Utils.getCacheSP(RuntimeEnvironment.getApplication()).edit()
                .putString("CardInfo_Json", "{\"code\":10000,\"msg\":\"\"}").commit();
        HomeActivity home = start(HomeActivity.class);
        home.findViewById(R.id.btn_contacts).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(home, R.id.uname));
    }

    @Test
    public void cardTabShowsMyCardAndSharesIt() throws Exception {
        Backend.login("1");
        HomeActivity home = start(HomeActivity.class);
        home.findViewById(R.id.btn_contacts).performClick();
        // The name only appears after the card reply arrives, so the rest of the card is read
        // after this wait.
        Backend.waitFor(() -> "张三".equals(text(home, R.id.uname)));
        assertEquals("星辰科技  产品经理", text(home, R.id.ujob));
        // The seed card has two work entries and one education. The first work row's project name
        // is read from its row view.
        assertEquals(2, rows((ListView) home.findViewById(R.id.joblistview)));
        assertEquals("名片改版", text(row((ListView) home.findViewById(R.id.joblistview), 0), R.id.pname));
        assertEquals(1, rows((ListView) home.findViewById(R.id.edulistview)));
        assertEquals(View.VISIBLE, home.findViewById(R.id.u_civ3).getVisibility());

        // The share popup closes once a share target is chosen.
        home.findViewById(R.id.share_btn).performClick();
        PopupWindow share = latestPopup();
        assertTrue(share.isShowing());
        share.getContentView().findViewById(R.id.weixin_iv).performClick();
        assertFalse(share.isShowing());

        // Each click queues one launch and started takes it off at once, so every check reads the
        // launch of the click just before it.
        home.findViewById(R.id.search_btn).performClick();
        assertEquals(CardSearchActivity.class.getName(), started(home));
        home.findViewById(R.id.edit_btn).performClick();
        assertEquals(EditCardActivity.class.getName(), started(home));
        home.findViewById(R.id.visits_tv).performClick();
        assertEquals(RecentVisitsActivity.class.getName(), started(home));
        // Clicking u_civ1 starts an activity with Pid 2.
        home.findViewById(R.id.u_civ1).performClick();
        assertEquals("2", shadowOf(home).getNextStartedActivity().getStringExtra("Pid"));
    }

    /**
     * The basics editor opens pre-filled and takes a city from the city picker's result. It then
     * takes a picture from the camera and from the album, each followed by a crop. After saving,
     * the card editor shows the new city and the server serves the new head image.
     */
    @Test
    public void editCardChangesTheBasicsCityAndAvatar() throws Exception {
        Backend.login("1");
        EditCardActivity card = start(EditCardActivity.class);
        Backend.waitFor(() -> "张三".equals(text(card, R.id.uname)));
        card.findViewById(R.id.facelay).performClick();
        // This recorded request serves twice: its intent builds the face editor, and saveInto uses
        // it to route the result back.
        IntentForResult faceStart = shadowOf(card).getNextStartedActivityForResult();
        EditFaceActivity face = start(EditFaceActivity.class, faceStart.intent);
        assertEquals("产品经理", text(face, R.id.position_edt));

        face.findViewById(R.id.city_lay).performClick();
        IntentForResult city = shadowOf(face).getNextStartedActivityForResult();
        // The face editor passes ActCode 1 to the city picker. The picker's reply is faked with
        // only a city extra.
        assertEquals(1, city.intent.getIntExtra("ActCode", 0));
        shadowOf(face).receiveResult(city.intent, Activity.RESULT_OK, new Intent().putExtra("city", "上海"));

        face.findViewById(R.id.b_img).performClick();
        latestPopup().getContentView().findViewById(R.id.takepic_btn).performClick();
        IntentForResult camera = shadowOf(face).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // A camera result without data leads to a crop request whose data is the file at
        // Constant.ImgPath.
        shadowOf(face).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        assertEquals(Uri.fromFile(new File(Constant.ImgPath)),
                shadowOf(face).getNextStartedActivityForResult().intent.getData());
        face.findViewById(R.id.b_img).performClick();
        latestPopup().getContentView().findViewById(R.id.album_btn).performClick();
        IntentForResult album = shadowOf(face).getNextStartedActivityForResult();
        // An album pick returns a content URI, after which the face editor requests the crop
        // action. The crop result carries the bitmap itself in its data extra.
        shadowOf(face).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/7")));
        IntentForResult crop = shadowOf(face).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        shadowOf(face).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)));

        saveInto(card, faceStart, face, R.id.save_tv);
        assertEquals("上海", text(card, R.id.ucity));
        // The head URL contains the uid 1 followed by a dash. Fetching it returns a non-empty
        // body, which shows the upload reached the server.
        String head = shadowOf(face).getResultIntent().getStringExtra("headimgurl");
        assertTrue(head, head.contains("api/persons/head/1-"));
        assertTrue(OkHttpClientManager.mOkHttpClient.newCall(new Request.Builder().url(head).build()).execute()
                .body().bytes().length > 0);

        // the seed's basics back for the other tests
        face = start(EditFaceActivity.class, faceStart.intent);
        ((TextView) face.findViewById(R.id.city_tv)).setText("北京");
        // Saving again with 北京, the seed's city, puts the shared server data back for the other
        // tests.
        saveInto(card, faceStart, face, R.id.save_tv);
        assertEquals("北京", text(card, R.id.ucity));
    }

    @Test
    public void editCardAddsAndDeletesAWork() throws Exception {
        Backend.login("1");
        EditCardActivity card = start(EditCardActivity.class);
        ListView works = card.findViewById(R.id.joblistview);
        // The seed has two works. Waiting for both makes sure the list is loaded before a third is
        // added.
        Backend.waitFor(() -> rows(works) == 2);
        card.findViewById(R.id.addjob_btn).performClick();
        IntentForResult add = shadowOf(card).getNextStartedActivityForResult();
        EditJobExpeActivity job = start(EditJobExpeActivity.class, add.intent);
        // A new entry opens without its delete section.
        assertEquals(View.GONE, job.findViewById(R.id.delete_lay).getVisibility());
        ((EditText) job.findViewById(R.id.commpany_edt)).setText("青松会展");
        ((EditText) job.findViewById(R.id.position_edt)).setText("顾问");
        job.findViewById(R.id.city_lay).performClick();
        IntentForResult city = shadowOf(job).getNextStartedActivityForResult();
        shadowOf(job).receiveResult(city.intent, Activity.RESULT_OK, new Intent().putExtra("city", "成都"));
        // The begin date is three years back and the end date is now, so the start comes before
        // the end and the save is accepted.
        pickDate(job, R.id.begintime_lay, 3);
        pickNow(job);
        saveInto(card, add, job, R.id.save_tv);
        assertEquals(3, rows(works));
        // The new entry is appended as the third row, its company and position joined by one
        // space.
        assertEquals("青松会展 顾问", text(row(works, 2), R.id.jobname));

        // The idle lets any main-thread work queued by the arrow click run before the started
        // request is read.
        row(works, 2).findViewById(R.id.arrow_lay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult edit = shadowOf(card).getNextStartedActivityForResult();
        job = start(EditJobExpeActivity.class, edit.intent);
        assertEquals("至今", text(job, R.id.endtime_tv));
        // Deleting also goes through saveInto, because the editor finishes the same way and the
        // card editor updates its list from that result.
        saveInto(card, edit, job, R.id.delete_btn);
        assertEquals(2, rows(works));
    }

    @Test
    public void aDateRangeWhoseStartIsNotBeforeItsEndIsRefused() {
        Backend.login("1");
        // Built directly with the addnew extra set to 1 rather than from a card editor, since this
        // test never gets past saving.
        EditJobExpeActivity job = start(EditJobExpeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditJobExpeActivity.class).putExtra("addnew", 1));
        ((EditText) job.findViewById(R.id.commpany_edt)).setText("青松会展");
        ((EditText) job.findViewById(R.id.position_edt)).setText("顾问");
        ((TextView) job.findViewById(R.id.city_tv)).setText("成都");
        pickDate(job, R.id.begintime_lay, 3);
        // The end picker, confirmed untouched, takes the date its wheels still show.
        job.findViewById(R.id.endtime_lay).performClick();
        latestPopup().getContentView().findViewById(R.id.areapop_done).performClick();
        // Begin and end hold the same date, and equal dates are refused. The toast below shows
        // this, and the editor stays open.
        assertEquals(text(job, R.id.begintime_tv), text(job, R.id.endtime_tv));
        job.findViewById(R.id.save_tv).performClick();
        assertEquals("时间设置有误", ShadowToast.getTextOfLatestToast());
        assertFalse(job.isFinishing());
    }

    @Test
    public void editCardAddsAndDeletesAProjectOfAWork() throws Exception {
        Backend.login("1");
        EditCardActivity card = start(EditCardActivity.class);
        ListView works = card.findViewById(R.id.joblistview);
        Backend.waitFor(() -> rows(works) == 2);
        // The add-project button sits inside the first work row, so the project belongs to that
        // work.
        row(works, 0).findViewById(R.id.addprogect_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult add = shadowOf(card).getNextStartedActivityForResult();
        EditProgectActivity project = start(EditProgectActivity.class, add.intent);
        // The project editor names its work as company and position joined by one space.
        assertEquals("星辰科技 产品经理", text(project, R.id.jobexpe_tv));
        ((EditText) project.findViewById(R.id.progectname_edt)).setText("名片搜索");
        pickDate(project, R.id.begintime_lay, 2);
        pickNow(project);
        saveInto(card, add, project, R.id.save_tv);
        // Projects are child views of a LinearLayout inside the work row, not list rows. The
        // seed's one project plus the new one makes two.
        LinearLayout projects = row(works, 0).findViewById(R.id.projectslay);
        assertEquals(2, projects.getChildCount());
        assertEquals("名片搜索", text(projects.getChildAt(1), R.id.pname));

        projects.getChildAt(1).findViewById(R.id.project_lay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult edit = shadowOf(card).getNextStartedActivityForResult();
        project = start(EditProgectActivity.class, edit.intent);
        saveInto(card, edit, project, R.id.delete_btn);
        // The work row is looked up again, since the list may have rebuilt its rows after the
        // delete.
        assertEquals(1, ((LinearLayout) row(works, 0).findViewById(R.id.projectslay)).getChildCount());
    }

    @Test
    public void editCardAddsAndDeletesAnEducation() throws Exception {
        Backend.login("1");
        EditCardActivity card = start(EditCardActivity.class);
        ListView edus = card.findViewById(R.id.edulistview);
        Backend.waitFor(() -> rows(edus) == 1);
        card.findViewById(R.id.addedu_btn).performClick();
        IntentForResult add = shadowOf(card).getNextStartedActivityForResult();
        EditEduExpeActivity edu = start(EditEduExpeActivity.class, add.intent);
        ((EditText) edu.findViewById(R.id.shcool_edt)).setText("清华大学");
        ((EditText) edu.findViewById(R.id.education_edt)).setText("硕士");
        ((EditText) edu.findViewById(R.id.major_edt)).setText("管理");
        pickDate(edu, R.id.begintime_lay, 4);
        pickNow(edu);
        saveInto(card, add, edu, R.id.save_tv);
        assertEquals(2, rows(edus));

        // A null view is enough for performItemClick. Position 1 is the education just added, and
        // it opens for editing.
        edus.performItemClick(null, 1, 0);
        IntentForResult edit = shadowOf(card).getNextStartedActivityForResult();
        edu = start(EditEduExpeActivity.class, edit.intent);
        assertEquals("清华大学", text(edu, R.id.shcool_edt));
        saveInto(card, edit, edu, R.id.delete_btn);
        assertEquals(1, rows(edus));
    }

    @Test
    public void searchFindsPeopleToFollowAndOpenInPlace() throws Exception {
        Backend.login("1");
        CardSearchActivity search = start(CardSearchActivity.class);
        // An empty keyword is refused with a toast, before anything is started.
        search.findViewById(R.id.search_btn).performClick();
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.search_et)).setText("星辰");
        search.findViewById(R.id.search_btn).performClick();
        Intent found = shadowOf(search).getNextStartedActivity();
        assertEquals("星辰", found.getStringExtra("KeyWord"));

        // The result screen is built from the intent the search screen queued, so it carries the
        // KeyWord extra.
        CardResultActivity result = start(CardResultActivity.class, found);
        ListView list = result.findViewById(R.id.result_listview);
        Backend.waitFor(() -> rows(list) == 1);
        assertEquals("王五", text(row(list, 0), R.id.name));
        // The seed has 王五 already followed. Cancelling shows the follow button, and following
        // again restores the seed state for later tests.
        row(list, 0).findViewById(R.id.attent_cancle_btn).performClick();
        Backend.waitFor(() -> row(list, 0).findViewById(R.id.attent_btn).getVisibility() == View.VISIBLE);
        row(list, 0).findViewById(R.id.attent_btn).performClick();
        Backend.waitFor(() -> row(list, 0).findViewById(R.id.attent_cancle_btn).getVisibility() == View.VISIBLE);

        // The first result opens 王五's card, which is account 3.
        list.performItemClick(null, 0, 0);
        Intent card = shadowOf(result).getNextStartedActivity();
        assertEquals(PersonCardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("3", card.getStringExtra("Pid"));
    }

    @Test
    public void mailListShowsWhoIsOnTheAppAndInvitesTheOthers() throws Exception {
        // Logged out, the mail-list entry leads to login. After Backend.login, the same click
        // opens MailListActivity.
        CardSearchActivity search = start(CardSearchActivity.class);
        search.findViewById(R.id.maillay).performClick();
        assertEquals(LoginActivity.class.getName(), started(search));
        Backend.login("1");
        search.findViewById(R.id.maillay).performClick();
        assertEquals(MailListActivity.class.getName(), started(search));

        // The contacts permission is granted, and the phone contacts provider answers with a fixed
        // cursor of two entries.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        RoboCursor contacts = new RoboCursor();
        contacts.setColumnNames(Arrays.asList(Phone.DISPLAY_NAME, Phone.NUMBER));
        contacts.setResults(new Object[][] {{"李四", "138-0000-0002"}, {"老同学", "139 1234 5678"}});
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(Phone.CONTENT_URI, contacts);
        MailListActivity mail = start(MailListActivity.class);
        ListView list = mail.findViewById(R.id.country_lvcountry);
        Backend.waitFor(() -> rows(list) == 2);
        // The first contact is already a member, so its button reads 已加入 and is disabled.
        Button member = row(list, 0).findViewById(R.id.invite_btn);
        assertEquals("已加入", member.getText().toString());
        assertFalse(member.isEnabled());
        // Spaces are stripped from the displayed number: 139 1234 5678 becomes 13912345678.
        assertEquals("13912345678", text(row(list, 1), R.id.phone_tv));
        row(list, 1).findViewById(R.id.invite_btn).performClick();
        // The wait lasts until the server's reply has been toasted. Only then does the button read
        // 已邀请.
        Backend.waitFor(() -> "邀请已发送".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已邀请", text(row(list, 1), R.id.invite_btn));
    }

    @Test
    public void personCardShowsSomeonesCardRecordsTheVisitAndFollows() throws Exception {
        Backend.login("1");
        PersonCardActivity person = start(PersonCardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PersonCardActivity.class).putExtra("Pid", "3"));
        Backend.waitFor(() -> "王五".equals(text(person, R.id.uname)));
        assertEquals("星辰科技  设计师", text(person, R.id.ujob));
        // 王五 starts out followed. The two clicks unfollow and then follow again, leaving the seed
        // unchanged.
        assertEquals("取消关注", text(person, R.id.attent_btn));
        person.findViewById(R.id.attent_btn).performClick();
        Backend.waitFor(() -> "关注".equals(text(person, R.id.attent_btn)));
        person.findViewById(R.id.attent_btn).performClick();
        Backend.waitFor(() -> "取消关注".equals(text(person, R.id.attent_btn)));
        // Opening the card records a visit. Asking the server for account 3's visitors returns
        // account 1, the logged-in user, first.
        JSONObject visits = post("api/persons/visitmes", "uid", "3", "page", "1");
        assertEquals("1", visits.getJSONObject("data").getJSONArray("visitmes").getJSONObject(0).getString("uid"));
    }

    @Test
    public void myBusinessCardsArePagedMarkUpdatesAndOpenACard() throws Exception {
        Backend.login("1");
        // The controller is kept so the screen can be paused and resumed at the end.
        ActivityController<MyBusinessCardActivity> controller = Robolectric.buildActivity(MyBusinessCardActivity.class).setup();
        MyBusinessCardActivity mine = controller.get();
        ListView list = mine.findViewById(R.id.recent_listview);
        // The first page holds five cards. The view for the adapter's last position loads more
        // when clicked, after which six rows show.
        Backend.waitFor(() -> rows(list) == 5);
        ListAdapter all = list.getAdapter();
        all.getView(all.getCount() - 1, null, list).performClick();
        Backend.waitFor(() -> rows(list) == 6);
        // Only 李四's row shows the update mark. The row's name is the assertion message, so a
        // failure says which row.
        for (int i = 0; i < 6; i++) {
            View row = row(list, i);
            assertEquals(text(row, R.id.name), "李四".equals(text(row, R.id.name)) ? View.VISIBLE : View.GONE,
                    row.findViewById(R.id.hasupdate).getVisibility());
        }
        // Row 5's head has loaded. Rebinding that row for position 0 must reset its image to the
        // default head.
        recycledRowDropsTheHead(list, 5, 0); // 李四's row shown again for 周九

        list.performItemClick(null, 0, 0);
        Intent card = shadowOf(mine).getNextStartedActivity();
        assertEquals(PersonCardActivity.class.getName(), card.getComponent().getClassName());
        assertFalse(card.getStringExtra("Pid").isEmpty());
        mine.findViewById(R.id.add_btn).performClick();
        assertEquals(CardSearchActivity.class.getName(), started(mine));
        resumeWhileShown(controller, list);
    }

    /** Resumes the screen and drags its list while the reload runs; page 1 comes back. */
    private static void resumeWhileShown(ActivityController<?> screen, ListView list) throws Exception {
        // Pausing and resuming reloads the list. The sleep lets the reload's worker thread start,
        // then the drag by -200 px runs while it is loading, and the list must settle on page
        // one's five rows.
        screen.pause().resume();
        Thread.sleep(300); // the reload's worker thread runs
        touch(list, -200);
        Backend.waitFor(() -> rows(list) == 5);
    }

    @Test
    public void recentVisitorsArePagedFollowedAndOpenTheirCard() throws Exception {
        Backend.login("1");
        ActivityController<RecentVisitsActivity> controller = Robolectric.buildActivity(RecentVisitsActivity.class).setup();
        RecentVisitsActivity visits = controller.get();
        ListView list = visits.findViewById(R.id.recent_listview);
        Backend.waitFor(() -> rows(list) == 5);
        // A null argument is enough for onFooterRefresh to ask for the next page. Idling for a
        // second lets any delayed main-thread work run.
        visits.onFooterRefresh(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Page two adds two visitors to the first five, and the seventh is 吴十.
        Backend.waitFor(() -> rows(list) == 7);
        assertEquals("吴十", text(row(list, 6), R.id.name));
        row(list, 6).findViewById(R.id.attent_btn).performClick();
        Backend.waitFor(() -> row(list, 6).findViewById(R.id.attent_cancle_btn).getVisibility() == View.VISIBLE);
        row(list, 6).findViewById(R.id.attent_cancle_btn).performClick();
        // Two cancels are sent before any reply. The wait is on the OkHttp dispatcher having no
        // running calls, and afterwards the follow button must show, so the double cancel ends
        // unfollowed.
        row(list, 6).findViewById(R.id.attent_cancle_btn).performClick(); // again before the first reply
        Backend.waitFor(() -> OkHttpClientManager.mOkHttpClient.dispatcher().runningCallsCount() == 0);
        assertEquals(View.VISIBLE, row(list, 6).findViewById(R.id.attent_btn).getVisibility());

        list.performItemClick(null, 0, 0);
        Intent card = shadowOf(visits).getNextStartedActivity();
        assertEquals(PersonCardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("2", card.getStringExtra("Pid"));
        resumeWhileShown(controller, list);
    }

    /** A row whose head has loaded, shown again for the card at index to, which has none. */
    private static void recycledRowDropsTheHead(ListView list, int from, int to) throws Exception {
        // waitForPicture polls until the head no longer shows the default drawable, which means a
        // picture has loaded.
        View row = row(list, from);
        ImageView head = row.findViewById(R.id.imgiv);
        Backend.waitForPicture(head, R.drawable.default_user_head);
        // Passing the row as convertView makes the adapter reuse it for position to.
        // getHeaderViewsCount is added because adapter positions count header views.
        list.getAdapter().getView(list.getHeaderViewsCount() + to, row, list);
        assertEquals(R.drawable.default_user_head, shadowOf(head.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void recentVisitorsOfflineSayWhyFromTheMainThread() throws Exception {
        Backend.login("1");
        // With no active network, opening the screen must toast net_not_ailable. waitFor idles the
        // main looper so the toast posted there is recorded.
        Backend.offline();
        start(RecentVisitsActivity.class);
        String offline = RuntimeEnvironment.getApplication().getString(R.string.net_not_ailable);
        Backend.waitFor(() -> offline.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void refusedFormsAndRefusedRepliesShowTheirMessage() throws Exception {
        Backend.login("1");
        EditFaceActivity face = start(EditFaceActivity.class);
        ((EditText) face.findViewById(R.id.commpany_edt)).setText("星辰科技");
        // Only the company is filled in, so the save stops at the empty name with 姓名不能为空.
        face.findViewById(R.id.save_tv).performClick();
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());

        // a card that is not there: its follow button does nothing
        PersonCardActivity gone = start(PersonCardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PersonCardActivity.class).putExtra("Pid", "99"));
        // Account 99 has no card, and the server's 名片不存在 message is toasted. The follow click
        // after it must not throw.
        Backend.waitFor(() -> "名片不存在".equals(ShadowToast.getTextOfLatestToast()));
        gone.findViewById(R.id.attent_btn).performClick();

        // logged out, a search still lists people but following is refused by the server
        RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().clear().commit();
        // Clearing the UserInfo preferences logs out. A search for 蓝海 still lists two people.
        CardResultActivity result = start(CardResultActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CardResultActivity.class).putExtra("KeyWord", "蓝海"));
        ListView list = result.findViewById(R.id.result_listview);
        Backend.waitFor(() -> rows(list) == 2);
        recycledRowDropsTheHead(list, 0, 1); // 李四's row shown again for 周九
        row(list, 0).findViewById(R.id.attent_btn).performClick();
        // Following is refused with 请先登录 once the reply arrives, and the follow button stays
        // visible.
        Backend.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.attent_btn).getVisibility());
    }
}
