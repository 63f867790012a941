/*
 * Exercises the member screens end to end: the member centre, editing name, sex, ID number and
 * avatar, changing the mobile number, login and pay passwords, logging out, and extra menu entries
 * from the server. Most tests enter through centre(), which logs in as member 1 and keeps the
 * HomeActivity in a field so later steps can return to it and log in again. Results are checked on
 * screen through AppHost's text helpers, in the stored member record through AppHost.member, and
 * against the server itself by reading the SMS codes it issued, fetching the uploaded avatar or
 * sending it a signed request.
 */
package com.js.schoolapp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.ActionMenuItemView;
import android.widget.EditText;

import com.js.schoolapp.api.MyTreeMap;
import com.js.schoolapp.mvp.GlobalUtils;
import com.js.schoolapp.mvp.Storage;
import com.js.schoolapp.mvp.view.acties.EditMemberInfoActivity;
import com.js.schoolapp.mvp.view.acties.HomeActivity;
import com.js.schoolapp.mvp.view.acties.LoginActivity;
import com.js.schoolapp.mvp.view.acties.MemberCenterActivity;
import com.js.schoolapp.mvp.view.acties.ModifyLoginPwdActivity;
import com.js.schoolapp.mvp.view.acties.ModifyMobileActivity;
import com.js.schoolapp.mvp.view.acties.ModifyPayPwdActivity;
import com.js.schoolapp.mvp.view.acties.SchoolFunctionActivity;
import com.js.schoolapp.mvp.view.acties.SystemActivity;
import com.js.schoolapp.mvp.view.frags.ModifyMobileSecondStepFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MemberTest {
    /**
     * Set by centre() and by the menu test; the password and logout tests go back to this activity
     * once the app restarts home.
     */
    private HomeActivity home;

    @Test
    public void memberCentreShowsTheMemberItsMenuReloadsAndOpensTheSystemPage() throws Exception {
        MemberCenterActivity centre = centre();
        List<String> texts = AppHost.texts(centre);
        // The message carries every shown text, so a failure lists what the centre actually
        // showed.
        assertTrue(texts.toString(), texts.contains("农商行代扣签约") && texts.contains("已签约")
                && texts.contains("修改支付密码") && !texts.contains("设置"));
        // The avatar is kept as a path from the server root with a leading slash, which the avatar
        // test strips before appending it to the server URL.
        assertEquals("/img/avatar1.png", AppHost.member("AVATAR", ""));
        // A positive dy pulls down from the top to reload; pull clears earlier toasts first, so
        // only this reload's 获取成功 ends the wait.
        AppHost.pull(centre, 400, "the reload", () -> ShadowToast.showedToast("获取成功"));
        // The first action item in the centre's toolbar opens the system page.
        AppHost.find(centre.getWindow().getDecorView(), ActionMenuItemView.class).performClick();
        AppHost.follow(centre, SystemActivity.class);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editMemberInfoSavesNameSexIdNumberAndAvatar() throws Exception {
        MemberCenterActivity centre = centre();
        // The member row shows the name over the masked mobile number.
        AppHost.clickText(centre, "张三\n138*****001");
        EditMemberInfoActivity edit = AppHost.follow(centre, EditMemberInfoActivity.class);
        AppHost.clickText(edit, "姓名");
        answer("王五");
        AppHost.clickText(edit, "性别");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        AppHost.clickText(edit, "身份证");
        answer("410102199001011235");
        // The first ID number is refused with a toast read at once, so the row is tapped again for
        // a second number.
        assertEquals("非法身份证格式", ShadowToast.getTextOfLatestToast());
        AppHost.clickText(edit, "身份证");
        answer("410105199203152464");

        // A small real PNG in the cache stands as the gallery's chosen image.
        File image = new File(edit.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // An interrupted permission request (no answers) opens no picker.
        AppHost.clickText(edit, "头像");
        edit.onRequestPermissionsResult(125, new String[0], new int[0]);
        // Drains every activity started so far and checks that none is the image picker.
        for (Intent started; (started = shadowOf(edit).getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_PICK, started.getAction());
        }
        // With CAMERA also granted, the next tap on 头像 is expected to start ACTION_PICK.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AppHost.clickText(edit, "头像");
        // Android's gallery answers the pick with the chosen image.
        Intent pick = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Delivers RESULT_OK with the file's Uri back to the screen, as the gallery would.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));

        AppHost.clickText(edit, "保存");
        AppHost.waitFor("the save", edit::isFinishing);
        // The toast is read only after the screen is finishing, so the save's answer has arrived.
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        AppHost.back(centre);
        AppHost.shows(centre, "王五\n138*****001");
        assertEquals("女", AppHost.member("SEX", ""));
        assertEquals("410105199203152464", AppHost.member("IDENTITY", ""));
        // server.url() ends with a slash, so the stored path's leading one is dropped; the
        // downloaded bytes must equal the file's, so the upload kept the image unchanged.
        try (InputStream in = new URL(AppHost.server.url() + AppHost.member("AVATAR", "").toString().substring(1)).openStream()) {
            assertArrayEquals(Files.readAllBytes(image.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void modifyMobileChecksTheCodeOfTheOldNumberThenSetsTheNewOne() throws Exception {
        MemberCenterActivity centre = centre();
        AppHost.clickText(centre, "修改手机号");
        ModifyMobileActivity mobile = AppHost.recreate(AppHost.follow(centre, ModifyMobileActivity.class));
        // One fragment after the recreate means the first step was not added twice.
        assertEquals(1, mobile.getSupportFragmentManager().getFragments().size());
        AppHost.clickText(mobile, "点击获取");
        String code = sms("13800000001", "verify_mobile");
        // The wrong code is chosen to always differ from the real one; null keeps the first field
        // as it is.
        AppHost.submit(mobile, null, code.equals("000000") ? "111111" : "000000");
        AppHost.toast("验证码错误");
        AppHost.submit(mobile, null, code);
        AppHost.waitFor("the second step", () -> AppHost.top(mobile) instanceof ModifyMobileSecondStepFragment);
        // The second step's first field takes the new number, and its code is sent as
        // modify_mobile rather than verify_mobile.
        AppHost.fields(mobile).get(0).setText("13900000001");
        AppHost.clickText(mobile, "点击获取");
        AppHost.submit(mobile, null, sms("13900000001", "modify_mobile"));
        AppHost.waitFor("the change", mobile::isFinishing);
        AppHost.back(centre);
        // The centre must show the new number, masked the same way.
        AppHost.shows(centre, "张三\n139*****001");
    }

    @Test
    public void modifyLoginPasswordChecksTheOldOneLogsOutAndTheNewOneLogsIn() throws Exception {
        MemberCenterActivity centre = centre();
        AppHost.clickText(centre, "修改登录密码");
        ModifyLoginPwdActivity pwd = AppHost.follow(centre, ModifyLoginPwdActivity.class);
        AppHost.submit(pwd, "654321", "abc999", "abc999");
        // A wrong old password is refused by the server, so the toast is waited for.
        AppHost.toast("原密码错误");
        AppHost.submit(pwd, "123456", "abc999", "abc998");
        // A mismatch is read at once with no wait, so it is refused before any request.
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        AppHost.submit(pwd, "123456", "abc999", "abc999");
        AppHost.toast("密码已修改，请重新登录");
        // After the change the app restarts HomeActivity and the stored member is logged out.
        AppHost.started(HomeActivity.class);
        assertEquals(false, AppHost.member("LOGIN_STATE", false));
        // The home stopped under the centre is resumed, so the login helper can use its menu with
        // the new password.
        AppHost.back(home);
        AppHost.login(home, "1001", "中原实验学校", "20230001", "abc999");
        assertEquals(true, AppHost.member("LOGIN_STATE", false));
    }

    @Test
    public void modifyPayPasswordChecksTheOldOne() throws Exception {
        MemberCenterActivity centre = centre();
        AppHost.clickText(centre, "修改支付密码");
        ModifyPayPwdActivity pay = AppHost.follow(centre, ModifyPayPwdActivity.class);
        // The first change takes 888888 as the current pay password.
        AppHost.submit(pay, "888888", "135790", "135790");
        AppHost.toast("支付密码已修改");
        assertTrue(pay.isFinishing());
        AppHost.back(centre);
        AppHost.clickText(centre, "修改支付密码");
        pay = AppHost.follow(centre, ModifyPayPwdActivity.class);
        // The old pay password is now refused, and the new one from the first change is accepted.
        AppHost.submit(pay, "888888", "246800", "246800");
        AppHost.toast("原支付密码错误");
        AppHost.submit(pay, "135790", "246800", "246800");
        AppHost.toast("支付密码已修改");
    }

    @Test
    public void logoutEndsTheSessionAndReturnsHomeLoggedOut() throws Exception {
        MemberCenterActivity centre = centre();
        // The token is read before logging out, so it can sign a request once the session is over.
        String token = (String) AppHost.member("TOKEN", "");
        AppHost.find(centre.getWindow().getDecorView(), ActionMenuItemView.class).performClick();
        SystemActivity system = AppHost.follow(centre, SystemActivity.class);
        AppHost.clickText(system, "注销账号");
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.started(HomeActivity.class);
        assertEquals(false, AppHost.member("LOGIN_STATE", false));
        // Logging out empties the cached user file as well as the login flag.
        assertEquals("", Storage.Builder().read(Storage.Builder().mUserCacheFileName));
        // The test expects code 1000 in the server's answer to a request signed with the old
        // token.
        assertTrue(memberInfoSignedWith(token).contains("\"code\":1000"));
        AppHost.back(home);
        AppHost.openMenu(home, "个人中心");
        // Logged out, the home menu's 个人中心 leads to the login screen again.
        AppHost.follow(home, LoginActivity.class);
    }

    @Test
    public void menuEntriesWithoutAScreenOpenNothing() throws Exception {
        AppHost.startServer();
        // The extra entries are added before launch so the home menu and the member centre load
        // them.
        AppHost.server.addMenu("index", "新闻", "news");
        AppHost.server.addMenu("member", "我的钱包", "my wallet");
        AppHost.server.addMenu("cardservice", "电费缴纳", "electric_fee");
        home = AppHost.launch();
        AppHost.login(home, "1001", "中原实验学校", "20230001", "123456");
        // No follow comes after these taps; the test passes as long as each tap returns without
        // throwing.
        AppHost.openMenu(home, "新闻");
        AppHost.openMenu(home, "个人中心");
        MemberCenterActivity centre = AppHost.follow(home, MemberCenterActivity.class);
        AppHost.clickText(centre, "我的钱包");
        AppHost.clickText(centre, "校园卡服务");
        SchoolFunctionActivity card = AppHost.follow(centre, SchoolFunctionActivity.class);
        AppHost.clickText(card, "电费缴纳");
    }

    /** From the app's start, logged in as member 1, to the member centre showing the member. */
    private MemberCenterActivity centre() throws Exception {
        // Kept in the field so tests can return home after the app restarts it.
        home = AppHost.loginAsMemberOne();
        AppHost.openMenu(home, "个人中心");
        MemberCenterActivity centre = AppHost.follow(home, MemberCenterActivity.class);
        AppHost.shows(centre, "张三\n138*****001");
        return centre;
    }

    private static String sms(String mobile, String type) {
        // The server records the code only once the app's request arrives, so this waits, then
        // reads it again.
        AppHost.waitFor("the SMS code", () -> AppHost.server.smsCode(mobile, type) != null);
        return AppHost.server.smsCode(mobile, type);
    }

    /** Types into the dialog's field and confirms. */
    private static void answer(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Types into the dialog's first EditText, then confirms with its positive button.
        AppHost.find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work that the confirm posts to the main looper, so the screen has
        // updated before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The server's answer to get_memberinfo for member 1, signed with the given secret. */
    private static String memberInfoSignedWith(String secret) throws Exception {
        // Signs sys_id and a fresh timestamp with the given secret, and keeps the "s" entry of the
        // encoded map as the whole request body.
        String s = new MyTreeMap<String, Object>().puts("sys_id", "1").puts("ts", GlobalUtils.timestamp())
                .getSignMap(secret).AesCodeByPost().get("s").toString();
        HttpURLConnection c = (HttpURLConnection) new URL(AppHost.server.url() + "api/get_memberinfo").openConnection();
        c.setDoOutput(true);
        // Posts it as a form field, URL-encoded in UTF-8, straight to the server without going
        // through the app.
        c.getOutputStream().write(("s=" + URLEncoder.encode(s, "UTF-8")).getBytes("UTF-8"));
        try (InputStream in = c.getInputStream()) {
            // The answer is returned as raw text, so the caller only checks that it contains a
            // code.
            return new String(in.readAllBytes(), "UTF-8");
        }
    }
}
