/*
 * Robolectric tests that drive the account flows through the screens: logging in from the home
 * menu, restoring a session after a restart, registering with an SMS code, choosing a school by
 * location, resetting a forgotten password and being logged out when the server drops a session.
 * Each test begins with AppHost, either loginAsMemberOne or the local start helper, and then
 * clicks and types by visible text and hint. The server's faults, SMS codes and sessions are set
 * through AppHost.server. Results are checked through toasts, finishing activities and the member
 * values read with AppHost.member.
 */
package com.js.schoolapp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.widget.ListAdapter;

import com.js.schoolapp.mvp.Storage;
import com.js.schoolapp.mvp.db.MemberTable;
import com.js.schoolapp.mvp.entity.SchoolEntity;
import com.js.schoolapp.mvp.view.acties.ForgetLoginPwdActivity;
import com.js.schoolapp.mvp.view.acties.HomeActivity;
import com.js.schoolapp.mvp.view.acties.LoginActivity;
import com.js.schoolapp.mvp.view.acties.MemberCenterActivity;
import com.js.schoolapp.mvp.view.acties.RegisterActivity;
import com.js.schoolapp.mvp.view.acties.SelectSchoolActivity;
import com.js.schoolapp.widget.MyListView;
import com.js.schoolapp.wrapper.InputTextLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Application context, used to reach the location manager and to deny permissions in the
     * location tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void loginFromTheHomeMenuOpensTheMemberCentreAfterwards() throws Exception {
        // Logged in, the member-centre menu entry leads to MemberCenterActivity; the logged-out
        // tests follow it to LoginActivity instead.
        HomeActivity home = AppHost.loginAsMemberOne();
        assertEquals(true, AppHost.member("LOGIN_STATE", false));
        AppHost.openMenu(home, "个人中心");
        AppHost.follow(home, MemberCenterActivity.class);
    }

    @Test
    public void loginRefusesMissingFieldsAndAWrongPasswordWithTheServersMessage() throws Exception {
        LoginActivity login = openLogin(start());
        // No school has been picked yet, so the school check fires even though both fields are
        // filled.
        submit(login, "20230001", "123456");
        assertEquals("请选择学校", ShadowToast.getTextOfLatestToast());
        AppHost.pickSchool(login, "1001", "中原实验学校");
        submit(login, "20230001", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // Only the next api/logon call fails, so the same credentials end in the network-error
        // toast and the wrong password then gets the server's own message.
        AppHost.server.faultNext("api/logon");
        submit(login, "20230001", "123456");
        AppHost.toast(AppHost.NETWORK_ERROR);
        submit(login, "20230001", "654321");
        AppHost.toast("密码错误");
        // Neither failure closes the screen or sets the login state.
        assertFalse(login.isFinishing());
        assertEquals(false, AppHost.member("LOGIN_STATE", false));
    }

    @Test
    public void aRestartRestoresTheKeptSessionFromTheUserCache() throws Exception {
        HomeActivity home = AppHost.loginAsMemberOne();
        // Kept so the restored session can be shown to carry this same token and not a newly
        // issued one.
        Object token = AppHost.member("TOKEN", "");
        // A restart in a new process, where only the user cache file keeps the session: the storage
        // singleton is fresh and the preferences are emptied (they would hide whether the file is read).
        ReflectionHelpers.setField(Storage.Builder(), "root", null);
        MemberTable.Builder().by(app).clear();
        HomeActivity again = AppHost.launch();
        // With the preferences cleared, the login state, id 1 and the token can only come back
        // from the user cache file.
        assertEquals(true, AppHost.member("LOGIN_STATE", false));
        assertEquals("1", AppHost.member("ID", ""));
        assertEquals(token, AppHost.member("TOKEN", ""));
        AppHost.openMenu(again, "个人中心");
        AppHost.follow(again, MemberCenterActivity.class);
    }

    @Test
    public void registerWithTheSmsCodeThenLogInWithTheNewAccount() throws Exception {
        LoginActivity login = openLogin(start());
        RegisterActivity register = fillRegister(login);
        // smsCode reads the code the server issued to this mobile for registration, the one
        // fillRegister requested.
        type(register, "手机验证码", AppHost.server.smsCode("13800000009", "regist"));
        AppHost.clickText(register, "提交");
        AppHost.toast("注册成功");
        assertTrue(register.isFinishing());
        AppHost.back(login);
        // The school is picked again on the login screen before the new account's number and
        // password are submitted.
        AppHost.pickSchool(login, "1001", "中原实验学校");
        submit(login, "20239999", "pw1234");
        // waitFor polls until the screen finishes, because the login request completes later.
        AppHost.waitFor("the login to finish", login::isFinishing);
        assertEquals(true, AppHost.member("LOGIN_STATE", false));
    }

    @Test
    public void registerRefusesABadIdNumberAndAWrongCode() throws Exception {
        RegisterActivity register = fillRegister(openLogin(start()));
        type(register, "手机验证码", "12345");
        // The mod 11-2 sum of the first 17 digits with StringUtils' weights is 151, and 151 % 11 =
        // 8 selects check character 4, but this number ends in 5.
        type(register, "身份证号码", "410102199001011235");
        AppHost.clickText(register, "提交");
        assertEquals("非法身份证格式", ShadowToast.getTextOfLatestToast());
        // With the field blank, the next submit reaches the faulted api/regist call, so the form
        // check lets an empty ID number through.
        type(register, "身份证号码", "");
        AppHost.server.faultNext("api/regist");
        AppHost.clickText(register, "提交");
        AppHost.toast(AppHost.NETWORK_ERROR);
        // With no fault left, the server itself rejects the code 12345.
        AppHost.clickText(register, "提交");
        AppHost.toast("验证码错误");
        assertFalse(register.isFinishing());
        // Five codes a day: after each countdown another is sent, until the sixth is refused.
        AppHost.server.faultNext("api/get_vcode");
        // Lets the countdown from fillRegister's request run out so the button can be clicked
        // again.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        AppHost.clickText(register, "点击获取");
        AppHost.toast(AppHost.NETWORK_ERROR);
        // The loop sends four more codes; with the one fillRegister got that makes five, while the
        // faulted request is not counted.
        for (int sent = 1; sent < 5; sent++) {
            AppHost.clickText(register, "点击获取");
            AppHost.toast("验证码已发送");
            ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        }
        AppHost.clickText(register, "点击获取");
        assertEquals("今日获取验证码次数已达上限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selectSchoolListsNearbyAndAllSchoolsSearchesByNameOrPinyinAndHandsTheChoiceBack() throws Exception {
        LoginActivity login = openLogin(start());
        // The first school list request fails, so the lists only fill after a pull reloads them.
        AppHost.server.faultNext("api/get_schoolinfo");
        AppHost.clickText(login, "选择单位");
        SelectSchoolActivity select = AppHost.follow(login, SelectSchoolActivity.class);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(34.80);
        fix.setLongitude(113.66);
        MyListView near = select.findViewById(R.id.near), all = select.findViewById(R.id.all);
        AppHost.waitFor("the location and the failed school list", () -> {
            // The fix is simulated again on each poll, so it reaches the screen's location
            // listener whenever that listener is registered.
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
            return ShadowToast.showedToast(AppHost.NETWORK_ERROR);
        });
        // A 400 pixel pull reloads the lists; it is repeated until the full list holds the three
        // schools.
        AppHost.pull(select, 400, "the school lists", () -> all.getAdapter().getCount() == 3);
        assertEquals(List.of("郑州理工学院", "金水外国语学校", "中原实验学校"), names(near.getAdapter()));
        AppHost.pump(200);
        // pump lets the list draw its rows; the texts then include letter headers, J before the
        // school starting Jin and Z before the two starting Zh, which are not adapter items.
        assertEquals(List.of("J", "金水外国语学校", "Z", "中原实验学校", "郑州理工学院"), AppHost.texts(all));
        SearchView search = select.findViewById(R.id.searchView);
        // The pinyin query matches one school; the next query matches only the two names
        // containing 学校, and the third name, ending in 学院, drops out.
        search.setQuery("zhengzhou", false);
        assertEquals(List.of("郑州理工学院"), names(all.getAdapter()));
        search.setQuery("学校", false);
        assertEquals(List.of("金水外国语学校", "中原实验学校"), names(all.getAdapter()));
        search.setQuery("", false);
        // An empty query brings back all three schools.
        assertEquals(3, all.getAdapter().getCount());
        // Tapping the first nearby school finishes the selection screen with it as the result.
        near.performItemClick(null, 0, 0);
        assertTrue(select.isFinishing());
        // The result is handed to the login screen by hand, since the test does not pass it
        // between activities.
        shadowOf(login).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        AppHost.back(login);
        assertTrue(AppHost.texts(login).contains("郑州理工学院"));
        submit(login, "20230002", "abc123");
        AppHost.waitFor("the login to finish", login::isFinishing);
    }

    @Test
    public void selectSchoolAsksForLocationAgainOnlyAfterTheRefusalIsAnswered() throws Exception {
        LoginActivity login = openLogin(start());
        String[] location = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        // Both location permissions are denied, so the selection screen has to request them.
        shadowOf(app).denyPermissions(location);
        AppHost.clickText(login, "选择单位");
        SelectSchoolActivity select = AppHost.follow(login, SelectSchoolActivity.class);
        // Kept to tell by identity whether a later request is a new one.
        ShadowActivity.PermissionsRequest asked = shadowOf(select).getLastRequestedPermission();
        // The user refuses at the prompt, which closes and resumes the screen under the refusal dialog.
        select.onRequestPermissionsResult(125, location, new int[]{-1, -1});
        Dialog refusal = ShadowDialog.getLatestDialog();
        AppHost.controller(select).pause().resume();
        // The same request object shows that resuming under the refusal dialog did not ask again.
        assertSame(asked, shadowOf(select).getLastRequestedPermission());
        // Closed, the dialog lets a pull ask again; refused again, the pull ends.
        refusal.cancel();
        SmartRefreshLayout pull = select.findViewById(R.id.refreshLayout);
        // A drag down from y 10 to 400 at the centre starts a refresh, which now requests the
        // permissions anew.
        AppHost.drag(pull, pull.getWidth() / 2f, 10, 0, 400);
        assertNotSame(asked, shadowOf(select).getLastRequestedPermission());
        select.onRequestPermissionsResult(125, location, new int[]{-1, -1});
        // None is the state the refresh layout returns to once the pull has ended.
        AppHost.waitFor("the pull to end", () -> pull.getState() == RefreshState.None);
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCodeAndOnlyTheNewOneLogsIn() throws Exception {
        LoginActivity login = openLogin(start());
        AppHost.clickText(login, "忘记密码");
        ForgetLoginPwdActivity forget = AppHost.follow(login, ForgetLoginPwdActivity.class);
        AppHost.pickSchool(forget, "1002", "郑州理工学院");
        type(forget, "输入编号", "20230002");
        type(forget, "手机号码", "13800000002");
        // The reset flow sends its code to this mobile under the purpose forget, which smsCode
        // reads below.
        AppHost.clickText(forget, "点击获取");
        AppHost.toast("验证码已发送");
        type(forget, "手机验证码", "12345");
        AppHost.clickText(forget, "提交");
        AppHost.toast("验证码错误");
        type(forget, "手机验证码", AppHost.server.smsCode("13800000002", "forget"));
        AppHost.clickText(forget, "提交");
        AppHost.toast("验证成功");
        type(forget, "新密码", "new789");
        type(forget, "确认新密码", "new789");
        AppHost.clickText(forget, "提交");
        // Only after the code is accepted are the new password fields filled and submitted.
        AppHost.toast("密码已重置");
        assertTrue(forget.isFinishing());
        AppHost.back(login);
        AppHost.pickSchool(login, "1002", "郑州理工学院");
        // The password used before the reset is now refused.
        submit(login, "20230002", "abc123");
        AppHost.toast("密码错误");
        submit(login, "20230002", "new789");
        AppHost.waitFor("the login to finish", login::isFinishing);
    }

    @Test
    public void aSessionTheServerNoLongerAcceptsRebootsTheAppLoggedOutToHome() throws Exception {
        HomeActivity home = AppHost.loginAsMemberOne();
        AppHost.pump(500);
        // Ends member 1's sessions on the server, so the token the app holds is refused on its
        // next request.
        AppHost.server.endSessions("1");
        AppHost.openMenu(home, "个人中心");
        AppHost.follow(home, MemberCenterActivity.class);
        // The app is restarted through a HomeActivity intent in a new task, together with the
        // REBOOT broadcast checked below.
        Intent next = AppHost.started(HomeActivity.class);
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.js.schoolapp.REBOOT".equals(i.getAction())));
        assertEquals(false, AppHost.member("LOGIN_STATE", false));
        assertEquals("", AppHost.member("TOKEN", ""));
        // The user cache file is emptied too, so a later restart cannot restore the dropped
        // session.
        assertEquals("", Storage.Builder().read(Storage.Builder().mUserCacheFileName));
        // Started from that intent, the new home screen behaves as logged out and sends the menu
        // to LoginActivity.
        HomeActivity fresh = AppHost.start(HomeActivity.class, next);
        AppHost.openMenu(fresh, "个人中心");
        AppHost.follow(fresh, LoginActivity.class);
    }

    @Test
    public void homeReloadsLoggedOutWhenItsBannerRequestGetsCode1000() throws Exception {
        HomeActivity home = AppHost.loginAsMemberOne();
        AppHost.openMenu(home, "个人中心");
        // The member centre is closed at once so going back resumes the home screen.
        AppHost.follow(home, MemberCenterActivity.class).finish();
        AppHost.pump(300);
        // The token before the session ends, to tell the new device secret from it.
        Object session = AppHost.member("TOKEN", "");
        AppHost.server.endSessions("1");
        // Back on the home screen, its banner request meets the ended session.
        AppHost.back(home);
        // HomeViewPresenter wipes the session and calls onResume, which fetches a new device secret.
        AppHost.waitFor("a new device secret", () -> !"".equals(AppHost.member("TOKEN", "")) && !session.equals(AppHost.member("TOKEN", "")));
        assertEquals(false, AppHost.member("LOGIN_STATE", false));
        AppHost.openMenu(home, "个人中心");
        AppHost.follow(home, LoginActivity.class);
    }

    /**
     * Starts the test server and launches the home screen logged out.
     */
    private static HomeActivity start() throws Exception {
        AppHost.startServer();
        return AppHost.launch();
    }

    /**
     * Only works while logged out, when the member-centre entry opens LoginActivity.
     */
    private static LoginActivity openLogin(HomeActivity home) {
        AppHost.openMenu(home, "个人中心");
        return AppHost.follow(home, LoginActivity.class);
    }

    /** Fills the register form (school 1001, number 20239999, mobile 13800000009) and requests the SMS code. */
    private static RegisterActivity fillRegister(LoginActivity login) {
        AppHost.clickText(login, "注册账号");
        RegisterActivity register = AppHost.follow(login, RegisterActivity.class);
        AppHost.pickSchool(register, "1001", "中原实验学校");
        type(register, "输入编号", "20239999");
        type(register, "姓名", "王五");
        AppHost.clickText(register, "性别");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        type(register, "新密码", "pw1234");
        type(register, "确认新密码", "pw1234");
        type(register, "手机号码", "13800000009");
        // Requests the first SMS code, which the register tests count toward the daily limit.
        AppHost.clickText(register, "点击获取");
        AppHost.toast("验证码已发送");
        return register;
    }

    /**
     * Fills both fields before the click, replacing whatever a previous submit typed.
     */
    private static void submit(LoginActivity login, String account, String password) {
        type(login, "输入编号", account);
        type(login, "密码", password);
        AppHost.clickText(login, "登录");
    }

    /** Types into the shown input field with the given hint. */
    private static void type(Activity activity, String hint, String text) {
        // Only shown fields are matched, so hidden fields with the same hint are skipped; the
        // first match gets the text.
        for (InputTextLayout field : AppHost.findAll(activity.getWindow().getDecorView(), InputTextLayout.class)) {
            if (field.isShown() && hint.equals(String.valueOf(field.getHint()))) {
                field.setText(text);
                return;
            }
        }
        // A missing field fails the test here rather than silently typing nothing.
        throw new AssertionError("no field " + hint);
    }

    private static List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each item is cast to SchoolEntity, so this works on the nearby and full lists, whose
            // adapters hold only schools.
            names.add(((SchoolEntity) adapter.getItem(i)).getName());
        }
        return names;
    }
}
