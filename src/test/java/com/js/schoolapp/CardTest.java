/*
 * Drives the card screens end to end through AppHost. Each test starts a fresh server, logs in
 * through the login screen, opens 校园卡 from the home menu, then taps, types and waits as a user
 * would, checking toasts, shown texts and which fragment or activity is on top. The private
 * helpers at the bottom read state back off the screen: the row before the 主卡 badge, the shown
 * list's rows as strings, and the path through the 挂失/解挂 menu. Several tests recreate an activity
 * right after following it and expect exactly one fragment, so a rotation must not stack a second
 * form.
 */
package com.js.schoolapp;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.js.schoolapp.mvp.view.acties.BoundCardActivity;
import com.js.schoolapp.mvp.view.acties.CardListActivity;
import com.js.schoolapp.mvp.view.acties.HomeActivity;
import com.js.schoolapp.mvp.view.acties.ModifyCardPwdActivity;
import com.js.schoolapp.mvp.view.acties.QueryActivity;
import com.js.schoolapp.mvp.view.acties.RechargeActivity;
import com.js.schoolapp.mvp.view.acties.ReportActivity;
import com.js.schoolapp.mvp.view.acties.SchoolFunctionActivity;
import com.js.schoolapp.mvp.view.frags.BoundCardFragment;
import com.js.schoolapp.mvp.view.frags.ReportFragment;
import com.js.schoolapp.mvp.view.frags.ReportMenuFragment;
import com.js.schoolapp.mvp.view.frags.SetCardPwdFragment;
import com.js.schoolapp.mvp.view.frags.VerifyCardPwdFragment;
import com.js.schoolapp.wrapper.InputTextLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The card jobs, from the app's start, logged in as member 1 (main card 10010001, password 111111). */
@RunWith(RobolectricTestRunner.class)
public class CardTest {

    @Test
    public void cardServiceShowsTheCardAndChangesTheMainCard() throws Exception {
        HomeActivity home = AppHost.loginAsMemberOne();
        // The next get_cardinfo request fails, so the card screen first shows the network error
        // toast instead of the card.
        AppHost.server.faultNext("api/get_cardinfo");
        AppHost.openMenu(home, "校园卡");
        SchoolFunctionActivity card = AppHost.follow(home, SchoolFunctionActivity.class);
        AppHost.toast(AppHost.NETWORK_ERROR);
        // The resumed screen is expected to ask for the card info again, and this time the answer
        // gets through.
        AppHost.controller(card).pause().resume();
        AppHost.shows(card, "状态：正常\n卡号：10010001");
        // All six card service entries must be on screen; containsAll ignores their order.
        assertTrue(AppHost.texts(card).containsAll(Arrays.asList("绑定校园卡", "修改卡密码", "校园卡充值", "挂失/解挂", "查询", "邮储银行缴费")));
        AppHost.clickText(card, "状态：正常");
        CardListActivity list = AppHost.follow(card, CardListActivity.class);
        // mainCard returns "" until the badge appears, so this waits through the list's load.
        AppHost.waitFor("the card list", () -> mainCard(list).startsWith("卡号：10010001"));
        AppHost.clickText(list, "卡号：10010001");
        // This is read straight after the click with no wait, so tapping the card that is already
        // main answers with a toast and sends no request.
        assertEquals("该卡已是主卡", ShadowToast.getTextOfLatestToast());
        // Tapping another card opens a confirm dialog; its positive button asks for the change,
        // and the wait then watches the 主卡 badge move to the row of the new card.
        AppHost.clickText(list, "卡号：10010002");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor("main card 10010002", () -> mainCard(list).startsWith("卡号：10010002"));
    }

    @Test
    public void bindingACardWithoutPasswordSetsOne() throws Exception {
        SchoolFunctionActivity card = cardService();
        AppHost.clickText(card, "绑定校园卡");
        // Recreating right after the follow acts like a rotation, and the count below checks that
        // it leaves one form rather than two.
        BoundCardActivity bind = AppHost.recreate(AppHost.follow(card, BoundCardActivity.class));
        assertEquals(1, bind.getSupportFragmentManager().getFragments().size());
        // A single value fills only the first shown field, the card number.
        AppHost.submit(bind, "10010004");
        // A card without a password leads to the set-password form, whose fields must be masked.
        AppHost.waitFor("the set password form", () -> AppHost.top(bind) instanceof SetCardPwdFragment);
        assertMasked(bind);
        AppHost.submit(bind, "444444", "444445");
        // The mismatch toast is read with no wait, so this check happens before any request.
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        AppHost.submit(bind, "444444", "444444");
        // AppHost.toast waits for the toast, then clears the shown toasts so a later wait can't
        // match an old one.
        AppHost.toast("绑定成功");
        assertTrue(bind.isFinishing());
        // The binding screen is finishing, so the stopped card screen is restarted and resumed, as
        // Android would after the top one closes.
        AppHost.back(card);
        AppHost.clickText(card, "状态：正常");
        CardListActivity list = AppHost.follow(card, CardListActivity.class);
        // The list has to be opened again to show the newly bound card.
        AppHost.waitFor("the new card listed", () -> AppHost.texts(list).stream().anyMatch(t -> t.startsWith("卡号：10010004")));
    }

    @Test
    public void bindingRefusesAnUnknownCardAndAWrongCardPassword() throws Exception {
        SchoolFunctionActivity card = cardService();
        AppHost.clickText(card, "绑定校园卡");
        BoundCardActivity bind = AppHost.follow(card, BoundCardActivity.class);
        AppHost.submit(bind, "19999999");
        // An unknown number is refused with a toast and leaves the number form up, which is why
        // the next submit reuses it.
        AppHost.toast("卡号不存在");
        AppHost.submit(bind, "10010003");
        // A card that already has a password leads to the verify form instead of the set form.
        AppHost.waitFor("the verify password form", () -> AppHost.top(bind) instanceof VerifyCardPwdFragment);
        assertMasked(bind);
        AppHost.submit(bind, "000000");
        AppHost.toast("卡密码错误");
        // the right one binds the card and goes back to the number form
        AppHost.submit(bind, "333333");
        AppHost.toast("绑定成功");
        AppHost.waitFor("the card number form again", () -> AppHost.top(bind) instanceof BoundCardFragment);
    }

    @Test
    public void modifyCardPasswordChecksTheOldOne() throws Exception {
        SchoolFunctionActivity card = cardService();
        AppHost.clickText(card, "修改卡密码");
        ModifyCardPwdActivity modify = AppHost.follow(card, ModifyCardPwdActivity.class);
        AppHost.submit(modify, "000000", "654321", "654321");
        AppHost.toast("原卡密码错误");
        // A wrong old password leaves the screen open for another try.
        assertFalse(modify.isFinishing());
        AppHost.submit(modify, "111111", "654321", "654321");
        AppHost.toast("卡密码已修改");
        assertTrue(modify.isFinishing());
        // the server now checks the new password
        AppHost.back(card);
        AppHost.clickText(card, "修改卡密码");
        ModifyCardPwdActivity again = AppHost.follow(card, ModifyCardPwdActivity.class);
        // The old password is now 654321; setting 111111 again puts the card back as the class
        // comment states.
        AppHost.submit(again, "654321", "111111", "111111");
        AppHost.toast("卡密码已修改");
    }

    @Test
    public void reportLostAndFoundChangesTheCardState() throws Exception {
        SchoolFunctionActivity card = cardService();
        ReportActivity lost = report(card, "挂失");
        // A wrong card password is refused, and the same form is used again for the right one.
        AppHost.submit(lost, "000000");
        AppHost.toast("卡密码错误");
        AppHost.submit(lost, "111111");
        AppHost.toast("挂失成功");
        assertTrue(lost.isFinishing());
        AppHost.back(card);
        // Once resumed, the card screen has to show the new 挂失 state for the same card.
        AppHost.shows(card, "状态：挂失\n卡号：10010001");
        ReportActivity found = report(card, "解挂");
        // The 解挂 form takes two fields, the card number and then the card password.
        AppHost.submit(found, "10010001", "111111");
        AppHost.toast("解挂成功");
        AppHost.back(card);
        AppHost.shows(card, "状态：正常\n卡号：10010001");
    }

    @Test
    public void queryPagesRecordsAndBillsAndShowsTheBalance() throws Exception {
        SchoolFunctionActivity card = cardService();
        AppHost.clickText(card, "查询");
        QueryActivity query = AppHost.recreate(AppHost.follow(card, QueryActivity.class));
        // One fragment after the recreate means the query menu was not added a second time.
        assertEquals(1, query.getSupportFragmentManager().getFragments().size());

        AppHost.clickText(query, "充值记录");
        // The first page holds ten rows, and more only arrive on pulling up.
        AppHost.waitFor("a page of records", () -> rows(query).size() == 10);
        // A negative dy pulls up from near the bottom to load more; pulling repeats until the last
        // row holds RC000001.
        AppHost.pull(query, -400, "more records", () -> last(rows(query)).contains("流水号:RC000001"));
        // Menu item id 2 on the top fragment's toolbar is the filter named in the trailing
        // comment; every row shown after it must carry that state.
        AppHost.find(AppHost.top(query).getView(), Toolbar.class).getMenu().performIdentifierAction(2, 0); // 未领取
        AppHost.waitFor("the records not collected", () -> last(rows(query)).contains("流水号:RC000003"));
        assertTrue(rows(query).stream().allMatch(r -> r.contains("未领取")));
        // BACK returns from the records to the query menu inside the same activity.
        query.onBackPressed();

        AppHost.clickText(query, "流水账");
        AppHost.waitFor("a page of this month's bills", () -> rows(query).size() == 10);
        // Pulling up loads the rest of this month, thirteen bills in all.
        AppHost.pull(query, -400, "the rest of the month", () -> rows(query).size() == 13);
        Calendar month = Calendar.getInstance();
        // Calendar.add rolls the year when needed, so in January this yields December of the year
        // before.
        month.add(Calendar.MONTH, -1);
        // The month bar is found by its label in the current month's yyyy-MM form.
        View shown = AppHost.viewWithText(query, new SimpleDateFormat("yyyy-MM").format(Calendar.getInstance().getTime()));
        ((ViewGroup) shown.getParent()).getChildAt(1).performClick(); // the month bar's left arrow
        // After the left arrow the label must show last month, with its three bills.
        AppHost.shows(query, new SimpleDateFormat("yyyy-MM").format(month.getTime()));
        AppHost.waitFor("last month's bills", () -> rows(query).size() == 3);
        query.onBackPressed();

        // The next balance request fails, so the first try shows the network error toast.
        AppHost.server.faultNext("api/get_cardbal");
        AppHost.clickText(query, "余额");
        AppHost.toast(AppHost.NETWORK_ERROR);
        // Going back and tapping 余额 again retries the request, which is now answered.
        query.onBackPressed();
        AppHost.clickText(query, "余额");
        AppHost.shows(query, "余额：￥125.50");
        AppHost.clickText(query, "充值");
        // 充值 finishes the query screen at once and starts RechargeActivity, which follow then
        // waits for.
        assertTrue(query.isFinishing());
        AppHost.follow(query, RechargeActivity.class);
    }

    /** Logs in as member 1 and opens 校园卡 from the home menu, once its card row has loaded. */
    private static SchoolFunctionActivity cardService() throws Exception {
        HomeActivity home = AppHost.loginAsMemberOne();
        AppHost.openMenu(home, "校园卡");
        SchoolFunctionActivity card = AppHost.follow(home, SchoolFunctionActivity.class);
        // Waiting for the card row means each test starts with the card info already loaded.
        AppHost.shows(card, "状态：正常\n卡号：10010001");
        return card;
    }

    /** Opens 挂失/解挂 (recreated, as a rotation does), then the action's form, once BACK has left it. */
    private static ReportActivity report(SchoolFunctionActivity card, String action) {
        AppHost.clickText(card, "挂失/解挂");
        ReportActivity report = AppHost.recreate(AppHost.follow(card, ReportActivity.class));
        assertEquals(1, report.getSupportFragmentManager().getFragments().size());
        // The row holding the action's text must span the screen, checked on the clickable row
        // around the text.
        AppHost.spansScreen(report, action);
        AppHost.clickText(report, action);
        AppHost.waitFor("the report form", () -> AppHost.top(report) instanceof ReportFragment);
        // BACK from the form must pop back to the menu fragment without finishing the activity.
        AppHost.pressBack(report);
        AppHost.waitFor("the menu again", () -> AppHost.top(report) instanceof ReportMenuFragment);
        assertFalse(report.isFinishing());
        AppHost.clickText(report, action);
        AppHost.waitFor("the report form", () -> AppHost.top(report) instanceof ReportFragment);
        return report;
    }

    /** The shown password fields hide what is typed. */
    private static void assertMasked(Activity activity) {
        // Only the shown fields are checked; with none shown the loop asserts nothing.
        for (InputTextLayout field : AppHost.fields(activity)) {
            assertTrue(field.getEditText().getTransformationMethod() instanceof PasswordTransformationMethod);
        }
    }

    private static String mainCard(Activity list) {
        List<String> texts = AppHost.texts(list);
        // indexOf gives -1 with no badge, and 0 would leave nothing before it; both give "", so a
        // startsWith wait keeps waiting. With texts ["卡号：10010001…", "主卡"] the badge is at 1 and
        // the card's text is returned.
        int badge = texts.indexOf("主卡");
        return badge > 0 ? texts.get(badge - 1) : "";
    }

    /** The texts of the shown list's rows. */
    private static List<String> rows(Activity activity) {
        // Only the first shown ListView counts, since hidden fragments may keep lists of their
        // own.
        ListView list = AppHost.findAll(activity.getWindow().getDecorView(), ListView.class).stream()
                .filter(View::isShown).findFirst().orElse(null);
        List<String> rows = new ArrayList<>();
        // With no shown list the result is empty; each row comes from the adapter with no reused
        // view, and its shown texts are joined with single spaces.
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            rows.add(String.join(" ", AppHost.texts(list.getAdapter().getView(i, null, list))));
        }
        return rows;
    }

    private static String last(List<String> rows) {
        // An empty list gives "", so contains checks on it fail and the caller keeps waiting.
        return rows.isEmpty() ? "" : rows.get(rows.size() - 1);
    }
}
