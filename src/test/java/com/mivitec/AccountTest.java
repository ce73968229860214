/*
 * Robolectric tests that drive the account screens and HomeActivity's me tab against a local
 * server reached through Backend. Backend.start runs before each test. Backend.login puts a user
 * into the app's stored state. Backend.server exposes the server's user records, the SMS codes it
 * recorded and its file addresses, and Backend.waitFor holds a test until an asynchronous reply
 * has made a condition true. Robolectric records started activities rather than launching them, so
 * screens are chained by taking each started intent and building the next activity from it.
 * Results of local checks are read from the latest toast at once; server messages are awaited
 * through toast().
 */
package com.mivitec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivitec.activities.AccountActivity;
import com.mivitec.activities.BindActivity;
import com.mivitec.activities.BoundLoginActivity;
import com.mivitec.activities.ChangePhoneActivity;
import com.mivitec.activities.CityChooseActivity;
import com.mivitec.activities.CollegeWebActivity;
import com.mivitec.activities.EditInfoActivity;
import com.mivitec.activities.HomeActivity;
import com.mivitec.activities.LoginActivity;
import com.mivitec.activities.MessagesActivity;
import com.mivitec.activities.MyActiviteActivity;
import com.mivitec.activities.MyArticleActivity;
import com.mivitec.activities.MyBusinessCardActivity;
import com.mivitec.activities.MyIntegralActivity;
import com.mivitec.activities.ReSetPwdActivity;
import com.mivitec.activities.RegistActivity;
import com.mivitec.activities.SetNewPhoneActivity;
import com.mivitec.activities.SetPwdActivity;
import com.mivitec.activities.SettingActivity;
import com.mivitec.activities.SuggestActivity;
import com.mivitec.appupdate.activityUpdate.UpdateActivity;
import com.mivitec.beans.WeixinInfo;
import com.mivitec.http.OkHttpClientManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The account screens and the me tab against the stand-in server. uid 1 is left as it is for the
 * other areas; uid 2 has its password reset, uid 3 is edited and bound to WeChat.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void start() throws Exception {
        Backend.start();
    }

    // --- the me tab

    @Test
    public void meTabShowsTheUserWithTheBadgeAndEachRowOpensItsScreen() throws Exception {
        // The badge sums the user's smessage_num and comment_num and shows 9+ above 9. For
        // example, 4 and 3 show 7, while 6 and 5 show 9+.
        Backend.login("3");
        HomeActivity home = meTab().get();
        assertEquals(Backend.server.user("3").getString("nickname"), text(home, R.id.my_nick));
        int unread = Backend.server.user("3").getIntValue("smessage_num") + Backend.server.user("3").getIntValue("comment_num");
        assertEquals(unread > 9 ? "9+" : "" + unread, text(home, R.id.msgnum_tv));
        assertEquals(View.VISIBLE, home.findViewById(R.id.msgnum_tv).getVisibility());
        // The eight rows and the screens they must open are paired by index.
        int[] rows = {R.id.lay0, R.id.lay1, R.id.lay2, R.id.lay3, R.id.lay4, R.id.lay5, R.id.lay6, R.id.lay7};
        Class<?>[] screens = {AccountActivity.class, MessagesActivity.class, MyIntegralActivity.class,
                MyArticleActivity.class, MyBusinessCardActivity.class, MyActiviteActivity.class, SettingActivity.class,
                CollegeWebActivity.class};
        Intent next = null;
        for (int i = 0; i < rows.length; i++) {
            home.findViewById(rows[i]).performClick();
            // getNextStartedActivity consumes the intent, so each pass sees only the screen its
            // own click started.
            next = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
        // next now holds the last row's intent, which must also carry the page title and address
        // extras for CollegeWebActivity.
        assertEquals("云服务导航", next.getStringExtra("Text"));
        assertEquals("http://cloud.portal.example/", next.getStringExtra("wurl"));
    }

    @Test
    public void meTabAsksToLogInFirst() throws Exception {
        // There is no Backend.login here, so the tab shows its logged-out state.
        HomeActivity home = meTab().get();
        assertEquals("未登录", text(home, R.id.my_nick));
        assertEquals("点击登录", text(home, R.id.state_tv));
        home.findViewById(R.id.lay0).performClick();
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The account row opens login without vfcode, so the default -1 comes back, while row lay2
        // sets vfcode 1. The login test shows that vfcode 1 makes login finish without opening
        // HomeActivity.
        assertEquals(-1, login.getIntExtra("vfcode", -1));
        home.findViewById(R.id.lay2).performClick();
        login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(1, login.getIntExtra("vfcode", -1));
    }

    @Test
    public void logoutInTheSettingsLeavesTheMeTabLoggedOut() throws Exception {
        Backend.login("1");
        // A stored head picture address gives the later check its meaning: after logout the image
        // must fall back to the default resource.
        user().edit().putString("headimgurl", Backend.server.file("cover.png")).commit();
        ActivityController<HomeActivity> controller = meTab();
        HomeActivity home = controller.get();
        home.findViewById(R.id.lay6).performClick();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, started(home)).setup().get();
        settings.findViewById(R.id.logout_btn).performClick();
        assertTrue(settings.isFinishing());
        // The tab is checked after a pause and resume of the home screen, once the settings screen
        // has cleared the login.
        controller.pause().resume();
        assertFalse(user().getBoolean("islogin", false));
        assertEquals("未登录", text(home, R.id.my_nick));
        assertEquals(R.drawable.unlogout_user_head,
                shadowOf(((android.widget.ImageView) home.findViewById(R.id.my_img)).getDrawable()).getCreatedFromResId());
    }

    // --- log in, register, reset

    @Test
    public void loginSavesTheUserAndOpensHomeOrResumesTheCaller() throws Exception {
        // With no vfcode, a successful login starts HomeActivity and stores the login flag and
        // profile.
        LoginActivity login = logIn(new Intent(), "123456");
        assertEquals(HomeActivity.class.getName(), started(login).getComponent().getClassName());
        assertTrue(user().getBoolean("islogin", false));
        assertEquals("张三", user().getString("nickname", ""));

        // With vfcode 1 the login still finishes, which logIn waits for, but no screen is started.
        LoginActivity again = logIn(new Intent().putExtra("vfcode", 1), "123456");
        assertNull(shadowOf(again).peekNextStartedActivity());
    }

    @Test
    public void loginRefusesABadPhoneAndShowsTheServersMessage() throws Exception {
        // The first three messages come from local checks and are read at once. The wrong-password
        // message comes from the server and is awaited.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.lg_btn).performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.phoneedt, "12345678901");
        type(login, R.id.pwdedt, "123456");
        login.findViewById(R.id.lg_btn).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.phoneedt, "13800000001");
        type(login, R.id.pwdedt, "");
        login.findViewById(R.id.lg_btn).performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        // A refused login leaves the login screen open.
        type(login, R.id.pwdedt, "wrong");
        login.findViewById(R.id.lg_btn).performClick();
        toast("密码错误");
        assertFalse(login.isFinishing());
    }

    @Test
    public void registerAFreeNumberWithTheSmsCodeAndLandAtHome() throws Exception {
        // Flag 0 is what the register screen passes to SetPwdActivity. The helper also waits until
        // the server has recorded an SMS code for the number.
        SetPwdActivity setPwd = setPwdFrom(RegistActivity.class, "13900000011", "0");
        // The code the server recorded for the number is typed back, as a user would from the SMS.
        type(setPwd, R.id.verifinum, Backend.server.smsCodes.get("13900000011"));
        type(setPwd, R.id.password1, "abc123");
        type(setPwd, R.id.password2, "abc123");
        setPwd.findViewById(R.id.next_btn).performClick();
        assertEquals(HomeActivity.class.getName(), started(setPwd).getComponent().getClassName());
        assertEquals("13900000011", user().getString("mobile", ""));
        // The new uid is read from the stored login, and the server's record for it must hold the
        // chosen password.
        assertEquals("abc123", Backend.server.user(user().getString("uid", "")).getString("password"));
    }

    @Test
    public void registerRefusesATakenNumberUnequalPasswordsAndAWrongCode() throws Exception {
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        type(regist, R.id.phoneedt, "13800000001");
        // A number the server already has is refused before any code screen opens.
        regist.findViewById(R.id.next_btn).performClick();
        toast("该手机号已注册");

        SetPwdActivity setPwd = setPwdFrom(RegistActivity.class, "13900000012", "0");
        // A wrong code is typed so the two later failures can be told apart. The password mismatch
        // is caught locally first, and only matching passwords reach the server, which then
        // rejects the code.
        type(setPwd, R.id.verifinum, "000000");
        type(setPwd, R.id.password1, "abc123");
        type(setPwd, R.id.password2, "abc124");
        setPwd.findViewById(R.id.next_btn).performClick();
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(setPwd, R.id.password2, "abc123");
        setPwd.findViewById(R.id.next_btn).performClick();
        toast("验证码错误");
    }

    @Test
    public void theCodeCanBeSentAgainBySmsOrVoiceAfterAMinute() throws Exception {
        SetPwdActivity setPwd = setPwdFrom(RegistActivity.class, "13900000013", "0");
        TextView resend = setPwd.findViewById(R.id.resend_tv);
        TextView voice = setPwd.findViewById(R.id.voice_tv);
        // Both resend links start disabled while the first code's countdown runs.
        assertFalse(resend.isClickable() || voice.isClickable());
        // Advancing the main looper's clock past 60 seconds lets the countdown finish without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(resend.isClickable() && voice.isClickable());
        // The recorded code is removed first, so the wait below can only pass once the voice
        // request has made the server record a new one.
        Backend.server.smsCodes.remove("13900000013");
        voice.performClick();
        Backend.waitFor(() -> Backend.server.smsCodes.containsKey("13900000013"));
        // Sending again restarts the countdown, which disables both links.
        assertFalse(resend.isClickable() || voice.isClickable());
    }

    @Test
    public void resetThePasswordOfARegisteredNumber() throws Exception {
        // Flag 1 marks the reset path, and this number belongs to uid 2.
        SetPwdActivity setPwd = setPwdFrom(ReSetPwdActivity.class, "13800000002", "1");
        type(setPwd, R.id.verifinum, Backend.server.smsCodes.get("13800000002"));
        type(setPwd, R.id.password1, "654321");
        type(setPwd, R.id.password2, "654321");
        setPwd.findViewById(R.id.next_btn).performClick();
        // A reset lands on LoginActivity rather than HomeActivity.
        assertEquals(LoginActivity.class.getName(), started(setPwd).getComponent().getClassName());
        assertEquals("654321", Backend.server.user("2").getString("password"));

        ReSetPwdActivity reset = Robolectric.buildActivity(ReSetPwdActivity.class).setup().get();
        type(reset, R.id.phoneedt, "13900000099");
        // The server refuses an unknown number with its own message.
        reset.findViewById(R.id.next_btn).performClick();
        toast("没有此用户");
    }

    // --- WeChat

    @Test
    public void weChatSignInIsRefusedByTheStandIn() throws Exception {
        // Tapping the WeChat button here ends in a failure toast at once and starts no screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.weixin_btn).performClick();
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void weChatProfileMakesANewAccount() throws Exception {
        // WeChat's own profile server, answered here.
        OkHttpClient original = OkHttpClientManager.mOkHttpClient;
        // The interceptor answers only requests to the WeChat API host, returning a fixed profile;
        // every other request goes on to the server. The field is public and static, so the swap
        // reaches every screen until it is restored.
        OkHttpClientManager.mOkHttpClient = original.newBuilder().addInterceptor(chain ->
                !chain.request().url().host().equals("api.weixin.qq.com") ? chain.proceed(chain.request())
                        : new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200)
                        .message("OK").body(ResponseBody.create(MediaType.parse("application/json"),
                                "{\"openid\":\"wx-new\",\"nickname\":\"微信用户\",\"headimgurl\":\""
                                        + Backend.server.file("cover.png") + "\"}")).build()).build();
        try {
            Intent intent = new Intent().putExtra("openid", "wx-new").putExtra("access_token", "token");
            BoundLoginActivity bound = Robolectric.buildActivity(BoundLoginActivity.class, intent).setup().get();
            // The nickname appears only after the profile reply, so the test waits for it.
            Backend.waitFor(() -> "微信用户".equals(text(bound, R.id.wx_nick)));
            // The old-account button leads to binding. The new-account button creates an account
            // from the profile and logs in with its nickname.
            bound.findViewById(R.id.old_btn).performClick();
            assertEquals(BindActivity.class.getName(), started(bound).getComponent().getClassName());
            bound.findViewById(R.id.new_btn).performClick();
            assertEquals(HomeActivity.class.getName(), started(bound).getComponent().getClassName());
            assertEquals("微信用户", user().getString("nickname", ""));
        } finally {
            // Restored in finally, so a failing assertion cannot leave later tests on the
            // intercepted client.
            OkHttpClientManager.mOkHttpClient = original;
        }
    }

    @Test
    public void bindAttachesWeChatToAnAccountAndBackCloses() throws Exception {
        // A profile built by hand and passed as the weixininfo extra, with an empty head picture
        // address.
        WeixinInfo info = new WeixinInfo();
        info.openid = "wx-bind";
        info.nickname = "微信王五";
        info.headimgurl = "";
        Intent intent = new Intent().putExtra("weixininfo", info);
        BindActivity back = Robolectric.buildActivity(BindActivity.class, intent).setup().get();
        // This first instance only checks that back finishes the screen; a fresh instance is built
        // for binding.
        back.findViewById(R.id.back_btn).performClick();
        assertTrue(back.isFinishing());

        BindActivity bind = Robolectric.buildActivity(BindActivity.class, intent).setup().get();
        type(bind, R.id.phoneedt, "13800000003");
        type(bind, R.id.password, "bad");
        bind.findViewById(R.id.bind_btn).performClick();
        // With the wrong password the server refuses and the screen stays open.
        toast("手机号或密码错误");
        type(bind, R.id.password, "123456");
        bind.findViewById(R.id.bind_btn).performClick();
        assertEquals(HomeActivity.class.getName(), started(bind).getComponent().getClassName());
        assertEquals("3", user().getString("uid", ""));
        // Binding logs in as the number's owner, uid 3, and records the openid on that server
        // record.
        assertEquals("wx-bind", Backend.server.user("3").getString("openid"));
    }

    // --- my account (uid 3)

    @Test
    public void accountShowsTheUserFromTheServer() throws Exception {
        AccountActivity account = account();
        // Both fields must match the server record that account() waited for.
        assertEquals(Backend.server.user("3").getString("mobile"), text(account, R.id.phone_tv));
        assertEquals(Backend.server.user("3").getString("nickname"), text(account, R.id.nicktv_tv));
    }

    @Test
    public void accountChangesTheNickname() throws Exception {
        AccountActivity account = account();
        account.findViewById(R.id.nick_lay).performClick();
        // EditInfoActivity is built from the row's intent, and it finishes once the server has
        // accepted the name.
        EditInfoActivity edit = Robolectric.buildActivity(EditInfoActivity.class, started(account)).setup().get();
        type(edit, R.id.medit, "小五");
        edit.findViewById(R.id.confirm_btn).performClick();
        Backend.waitFor(edit::isFinishing);
        assertEquals("小五", Backend.server.user("3").getString("nickname"));
        // onResume is called directly so the account screen shows the updated state again.
        account.onResume();
        assertEquals("小五", text(account, R.id.nicktv_tv));
    }

    @Test
    public void accountChangesTheSex() throws Exception {
        AccountActivity account = account();
        account.findViewById(R.id.sex_lay).performClick();
        // The dialog's girl button must show the female label and store sex as 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.girl_btn).performClick();
        Backend.waitFor(() -> "女".equals(text(account, R.id.sex_tv)));
        assertEquals("0", user().getString("sex", ""));
    }

    @Test
    public void accountChangesTheCity() throws Exception {
        AccountActivity account = account();
        account.findViewById(R.id.city_lay).performClick();
        // The request intent is kept because receiveResult must be given that same intent to route
        // the result back.
        Intent request = started(account);
        CityChooseActivity choose = Robolectric.buildActivity(CityChooseActivity.class, request).setup().get();
        ListView list = choose.findViewById(R.id.country_lvcountry);
        // Choosing list position 2 picks some city. Its name is read from the result rather than
        // fixed in the test.
        list.performItemClick(null, 2, 2);
        String city = shadowOf(choose).getResultIntent().getStringExtra("city");
        // Feeding the chooser's result back to the account screen is what triggers the save on the
        // server.
        shadowOf(account).receiveResult(request, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        Backend.waitFor(() -> city.equals(text(account, R.id.city_tv)));
        assertEquals(city, Backend.server.user("3").getString("city"));
    }

    @Test
    public void accountUploadsTheAvatarFromTheAlbum() throws Exception {
        AccountActivity account = account();
        account.findViewById(R.id.facelay).performClick();
        // The sheet's second child is the album choice, and it must start an ACTION_PICK intent.
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((ViewGroup) sheet.findViewById(R.id.sLayout_content)).getChildAt(1).performClick();
        Intent pick = started(account);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "head.jpg");
        // A copy of a server file is written to the cache as the picked image, and its file URI is
        // returned as the pick result.
        Files.write(image.toPath(), Files.readAllBytes(new File("stubs/server/files/cover.png").toPath()));
        shadowOf(account).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        Backend.waitFor(() -> !user().getString("headimgurl", "").isEmpty());
        // The saved address must point into the server's heads folder, with a name that starts
        // with uid 3.
        assertTrue(user().getString("headimgurl", "").startsWith(Backend.server.base + "files/heads/3-"));
    }

    @Test
    public void accountChangesThePhoneWithACodeSentToTheNewNumber() throws Exception {
        AccountActivity account = account();
        account.findViewById(R.id.phone_lay).performClick();
        ChangePhoneActivity change = Robolectric.buildActivity(ChangePhoneActivity.class, started(account)).setup().get();
        // Typing the current number is refused locally, before any request.
        type(change, R.id.phoneedt, user().getString("mobile", ""));
        change.findViewById(R.id.next_btn).performClick();
        assertEquals("新输入与旧手机号不同的号码", ShadowToast.getTextOfLatestToast());
        type(change, R.id.phoneedt, "13900000033");
        change.findViewById(R.id.next_btn).performClick();
        SetNewPhoneActivity set = Robolectric.buildActivity(SetNewPhoneActivity.class, started(change)).setup().get();
        // Moving to the code screen is what sends the SMS to the new number, so the test waits for
        // its code.
        Backend.waitFor(() -> Backend.server.smsCodes.containsKey("13900000033"));
        type(set, R.id.verifinum, Backend.server.smsCodes.get("13900000033"));
        set.findViewById(R.id.next_btn).performClick();
        Backend.waitFor(set::isFinishing);
        assertEquals("13900000033", Backend.server.user("3").getString("mobile"));
        account.onResume();
        assertEquals("13900000033", text(account, R.id.phone_tv));
    }

    @Test
    public void accountTakesAnInviteCodeOnce() throws Exception {
        AccountActivity account = account();
        account.findViewById(R.id.invite_btn).performClick();
        // An empty code is refused locally. A wrong code, the right code and a second attempt are
        // each answered by the server.
        assertEquals("请输入邀请码", ShadowToast.getTextOfLatestToast());
        type(account, R.id.invitat_code_tv, "C3D4E5");
        account.findViewById(R.id.invite_btn).performClick();
        toast("邀请码不正确");
        type(account, R.id.invitat_code_tv, "B2C3D4");
        account.findViewById(R.id.invite_btn).performClick();
        toast("邀请成功，获得50积分");
        // The 50 points are stored under the creadits key.
        assertEquals("50", user().getString("creadits", ""));
        account.findViewById(R.id.invite_btn).performClick();
        toast("您已经填写过邀请码");
    }

    // --- settings, feedback, update

    @Test
    public void settingsListTheServersPagesEachOpeningItsPage() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ViewGroup rows = settings.findViewById(R.id.con_lay);
        // The rows come from the server, so the test waits until all four are added. Row 1 is the
        // agreement page.
        Backend.waitFor(() -> rows.getChildCount() == 4);
        rows.getChildAt(1).performClick();
        Intent page = started(settings);
        assertEquals(CollegeWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("用户协议", page.getStringExtra("Text"));
        assertEquals(Backend.server.file("agreement.html"), page.getStringExtra("wurl"));
    }

    @Test
    public void versionCheckOpensTheUpdaterWithTheNewApk() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // row finds a settings row by its visible name rather than by its position.
        row(settings, "检查更新").performClick();
        Intent update = started(settings);
        assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
        assertEquals(Backend.server.file("mivitec-1.7.apk"), update.getStringExtra("url"));
        // The description keeps the server's ## separators for the updater to turn into line
        // breaks.
        assertTrue(update.getStringExtra("desc").contains("##"));
    }

    @Test
    public void feedbackNeedsAValidEmail() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        row(settings, "意见反馈").performClick();
        SuggestActivity suggest = Robolectric.buildActivity(SuggestActivity.class, started(settings)).setup().get();
        type(suggest, R.id.suggest_content, "希望增加夜间模式");
        type(suggest, R.id.emailedt, "not-an-email");
        suggest.findViewById(R.id.subbmit_btn).performClick();
        // An address that is not in email form is refused locally and the screen stays open. A
        // valid address is submitted and the screen finishes.
        assertEquals("请输入正确的邮箱", ShadowToast.getTextOfLatestToast());
        assertFalse(suggest.isFinishing());
        type(suggest, R.id.emailedt, "reader@example.com");
        suggest.findViewById(R.id.subbmit_btn).performClick();
        assertEquals("反馈已提交", ShadowToast.getTextOfLatestToast());
        assertTrue(suggest.isFinishing());
    }

    @Test
    public void updateDownloadsTheApkAndHandsItToTheInstaller() throws Exception {
        // The storage is marked mounted so the updater can write into its external files folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent intent = new Intent().putExtra("url", Backend.server.file("mivitec-1.7.apk")).putExtra("desc", "一##二");
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
        // Each ## in the description becomes a blank line, so a##b shows a, then an empty line,
        // then b.
        assertEquals("一\n\n二", text(update, R.id.desc_tv));
        Intent install = started(update);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file handed to the installer must have the same length as the served APK and sit at
        // the updater's temp file path.
        assertEquals(new File("stubs/server/files/mivitec-1.7.apk").length(), new File(install.getData().getPath()).length());
        assertEquals(new File(update.getExternalFilesDir(null), "updateTempFile.apk").getPath(), install.getData().getPath());
        assertEquals("下载进度100%", text(update, R.id.result));
    }

    @Test
    public void cancelStopsTheDownload() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch cancelled = new CountDownLatch(1);
        byte[] apk = Files.readAllBytes(new File("stubs/server/files/mivitec-1.7.apk").toPath());
        // The route holds the download until the test cancels, for up to 5 seconds, so the cancel
        // lands while the request is in flight.
        Backend.server.route("files/slow.apk", req -> {
            asked.countDown();
            cancelled.await(5, TimeUnit.SECONDS);
            return apk;
        });
        Intent intent = new Intent().putExtra("url", Backend.server.file("slow.apk"));
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
        // Waiting on asked makes sure the request has reached the server before cancel is tapped.
        assertTrue(asked.await(5, TimeUnit.SECONDS));
        update.findViewById(R.id.btn_cancle).performClick();
        // Releasing the route afterwards lets the held reply complete, so the checks show that a
        // late reply installs nothing.
        cancelled.countDown();
        Thread.sleep(500);
        Backend.waitFor(() -> true);
        assertTrue(update.isFinishing());
        assertNull(shadowOf(update).peekNextStartedActivity());
        // File.length is 0 for a missing file as well, so this accepts either no temp file or an
        // empty one.
        assertEquals(0, new File(update.getExternalFilesDir(null), "updateTempFile.apk").length());
    }

    // --- helpers

    private static ActivityController<HomeActivity> meTab() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // The static tag is cleared after setup and before the click, so the wait below can only
        // pass on the change this click makes, not on a value left by an earlier test.
        HomeActivity.currFragTag = "";
        controller.get().findViewById(R.id.btn_setting).performClick();
        Backend.waitFor(() -> "我".equals(HomeActivity.currFragTag));
        return controller;
    }

    private static LoginActivity logIn(Intent intent, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        type(login, R.id.phoneedt, "13800000001");
        type(login, R.id.pwdedt, password);
        login.findViewById(R.id.lg_btn).performClick();
        // Returns once the login screen finishes. The refusal test shows that a failed login keeps
        // it open.
        Backend.waitFor(login::isFinishing);
        return login;
    }

    // The number screen (RegistActivity or ReSetPwdActivity) opens SetPwdActivity, which asks for a code.
    private static SetPwdActivity setPwdFrom(Class<? extends Activity> screen, String phone, String flag)
            throws Exception {
        // first is the phone-number screen. Its next button must start SetPwdActivity with the
        // expected Flag.
        Activity first = Robolectric.buildActivity(screen).setup().get();
        type(first, R.id.phoneedt, phone);
        first.findViewById(R.id.next_btn).performClick();
        Intent next = started(first);
        assertEquals(flag, next.getStringExtra("Flag"));
        SetPwdActivity setPwd = Robolectric.buildActivity(SetPwdActivity.class, next).setup().get();
        // Returns only once the server holds a code for the phone, so callers can type it in.
        Backend.waitFor(() -> Backend.server.smsCodes.containsKey(phone));
        return setPwd;
    }

    private static AccountActivity account() throws Exception {
        Backend.login("3");
        // Blanking the stored nickname makes the wait below pass only after the server's profile
        // has filled the field.
        user().edit().putString("nickname", "").commit();
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        Backend.waitFor(() -> !text(account, R.id.nicktv_tv).isEmpty());
        return account;
    }

    private static android.view.View row(SettingActivity settings, String name) {
        ViewGroup rows = settings.findViewById(R.id.con_lay);
        int i = 0;
        // Walks the rows until the name_tv text matches, so callers must ask for a row that
        // exists.
        while (!name.equals(((TextView) rows.getChildAt(i).findViewById(R.id.name_tv)).getText().toString())) {
            i++;
        }
        return rows.getChildAt(i);
    }

    private static Intent started(Activity activity) throws Exception {
        // Waits for the next started intent and then consumes it, so each call returns a different
        // intent.
        Backend.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void toast(String text) throws Exception {
        // Waits until the latest toast has this text; used for messages that come after a server
        // reply.
        Backend.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static SharedPreferences user() {
        // The UserInfo preferences file, opened with mode 0 (private), is where these tests read
        // the app's stored login.
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", 0);
    }
}
