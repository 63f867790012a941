package com.js.schoolapp;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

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
import com.js.schoolapp.mvp.view.frags.SetCardPwdFragment;
import com.js.schoolapp.mvp.view.frags.VerifyCardPwdFragment;
import com.js.schoolapp.wrapper.InputTextLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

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
        SchoolFunctionActivity card = cardService();
        assertTrue(AppHost.texts(card).containsAll(Arrays.asList("绑定校园卡", "修改卡密码", "校园卡充值", "挂失/解挂", "查询", "邮储银行缴费")));
        tap(card, "状态：正常");
        CardListActivity list = AppHost.follow(card, CardListActivity.class);
        AppHost.waitFor("the card list", () -> mainCard(list).startsWith("卡号：10010001"));
        tap(list, "卡号：10010001");
        assertEquals("该卡已是主卡", ShadowToast.getTextOfLatestToast());
        // 10010002 becomes the main card, then 10010001 again (as the other tests expect)
        for (String id : new String[]{"10010002", "10010001"}) {
            tap(list, "卡号：" + id);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppHost.waitFor("main card " + id, () -> mainCard(list).startsWith("卡号：" + id));
        }
    }

    @Test
    public void bindingACardWithoutPasswordSetsOne() throws Exception {
        SchoolFunctionActivity card = cardService();
        tap(card, "绑定校园卡");
        BoundCardActivity bind = AppHost.follow(card, BoundCardActivity.class);
        submit(bind, "10010004");
        AppHost.waitFor("the set password form", () -> top(bind) instanceof SetCardPwdFragment);
        submit(bind, "444444", "444445");
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        submit(bind, "444444", "444444");
        AppHost.toast("绑定成功");
        assertTrue(bind.isFinishing());
        AppHost.back(card);
        tap(card, "状态：正常");
        CardListActivity list = AppHost.follow(card, CardListActivity.class);
        AppHost.waitFor("the new card listed", () -> AppHost.texts(list).stream().anyMatch(t -> t.startsWith("卡号：10010004")));
    }

    @Test
    public void bindingRefusesAnUnknownCardAndAWrongCardPassword() throws Exception {
        SchoolFunctionActivity card = cardService();
        tap(card, "绑定校园卡");
        BoundCardActivity bind = AppHost.follow(card, BoundCardActivity.class);
        submit(bind, "19999999");
        AppHost.toast("卡号不存在");
        submit(bind, "10010003");
        AppHost.waitFor("the verify password form", () -> top(bind) instanceof VerifyCardPwdFragment);
        submit(bind, "000000");
        AppHost.toast("卡密码错误");
        // the right one binds the card and goes back to the number form (the closed form toasts nothing)
        submit(bind, "333333");
        AppHost.toast("绑定成功");
        AppHost.waitFor("the card number form again", () -> top(bind) instanceof BoundCardFragment);
        submit(bind, "10010003");
        AppHost.toast("该卡已绑定");
    }

    @Test
    public void modifyCardPasswordChecksTheOldOne() throws Exception {
        SchoolFunctionActivity card = cardService();
        tap(card, "修改卡密码");
        ModifyCardPwdActivity modify = AppHost.follow(card, ModifyCardPwdActivity.class);
        submit(modify, "000000", "654321", "654321");
        AppHost.toast("原卡密码错误");
        assertFalse(modify.isFinishing());
        submit(modify, "111111", "654321", "654321");
        AppHost.toast("卡密码已修改");
        assertTrue(modify.isFinishing());
        // the new password is the one the server now checks: changing it back restores the seed
        AppHost.back(card);
        tap(card, "修改卡密码");
        ModifyCardPwdActivity again = AppHost.follow(card, ModifyCardPwdActivity.class);
        submit(again, "654321", "111111", "111111");
        AppHost.toast("卡密码已修改");
    }

    @Test
    public void reportLostAndFoundChangesTheCardState() throws Exception {
        SchoolFunctionActivity card = cardService();
        ReportActivity lost = report(card, "挂失");
        submit(lost, "000000");
        AppHost.toast("卡密码错误");
        submit(lost, "111111");
        AppHost.toast("挂失成功");
        assertTrue(lost.isFinishing());
        AppHost.back(card);
        AppHost.shows(card, "状态：挂失\n卡号：10010001");
        ReportActivity found = report(card, "解挂");
        submit(found, "10010001", "111111");
        AppHost.toast("解挂成功");
        AppHost.back(card);
        AppHost.shows(card, "状态：正常\n卡号：10010001");
    }

    @Test
    public void queryPagesRecordsAndBillsAndShowsTheBalance() throws Exception {
        SchoolFunctionActivity card = cardService();
        tap(card, "查询");
        QueryActivity query = AppHost.follow(card, QueryActivity.class);

        tap(query, "充值记录");
        AppHost.waitFor("a page of records", () -> rows(query).size() == 10);
        pullUpUntil(query, "more records", () -> last(rows(query)).contains("流水号:RC000001"));
        AppHost.find(screen(query), Toolbar.class).getMenu().performIdentifierAction(2, 0); // 未领取
        AppHost.waitFor("the records not collected", () -> last(rows(query)).contains("流水号:RC000003"));
        assertTrue(rows(query).stream().allMatch(r -> r.contains("未领取")));
        query.onBackPressed();

        tap(query, "流水账");
        AppHost.waitFor("a page of this month's bills", () -> rows(query).size() == 10);
        pullUpUntil(query, "the rest of the month", () -> rows(query).size() == 13);
        Calendar month = Calendar.getInstance();
        month.add(Calendar.MONTH, -1);
        View shown = withText(screen(query), new SimpleDateFormat("yyyy-MM").format(Calendar.getInstance().getTime()));
        ((ViewGroup) shown.getParent()).getChildAt(1).performClick(); // the month bar's left arrow
        AppHost.shows(query, new SimpleDateFormat("yyyy-MM").format(month.getTime()));
        AppHost.waitFor("last month's bills", () -> rows(query).size() == 3);
        query.onBackPressed();

        tap(query, "余额");
        AppHost.waitFor("the balance", () -> withText(screen(query), "余额：￥125.50") != null);
        tap(query, "充值");
        assertTrue(query.isFinishing());
        AppHost.follow(query, RechargeActivity.class);
    }

    /** Logs in as member 1 and opens 校园卡 from the home menu, once its card row has loaded. */
    private static SchoolFunctionActivity cardService() throws Exception {
        AppHost.startServer();
        HomeActivity home = AppHost.launch();
        AppHost.login(home, "1001", "中原实验学校", "20230001", "123456");
        AppHost.openMenu(home, "校园卡");
        SchoolFunctionActivity card = AppHost.follow(home, SchoolFunctionActivity.class);
        AppHost.shows(card, "状态：正常\n卡号：10010001");
        return card;
    }

    private static ReportActivity report(SchoolFunctionActivity card, String action) {
        tap(card, "挂失/解挂");
        ReportActivity report = AppHost.follow(card, ReportActivity.class);
        tap(report, action);
        AppHost.waitFor("the report form", () -> top(report) instanceof ReportFragment);
        return report;
    }

    private static String mainCard(Activity list) {
        List<String> texts = AppHost.texts(list);
        int badge = texts.indexOf("主卡");
        return badge > 0 ? texts.get(badge - 1) : "";
    }

    /** The fragment on top of the activity's support back stack (null when it hosts none). */
    private static Fragment top(AppCompatActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (!fragments.get(i).isHidden()) {
                return fragments.get(i);
            }
        }
        return null;
    }

    /** What the user sees: the top fragment's view, or the activity's window. */
    private static View screen(Activity activity) {
        Fragment top = activity instanceof AppCompatActivity ? top((AppCompatActivity) activity) : null;
        return top != null && top.getView() != null ? top.getView() : activity.getWindow().getDecorView();
    }

    /** Waits for the shown view whose text starts with the given one and clicks it. */
    private static void tap(Activity activity, String text) {
        View[] found = new View[1];
        AppHost.waitFor(text, () -> (found[0] = withText(screen(activity), text)) != null);
        View view = found[0];
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Types the values into the shown form's fields in order and taps 提交. */
    private static void submit(Activity activity, String... values) {
        List<InputTextLayout> fields = AppHost.findAll(screen(activity), InputTextLayout.class);
        for (int i = 0; i < values.length; i++) {
            fields.get(i).getEditText().setText(values[i]);
        }
        tap(activity, "提交");
    }

    /** The texts of the shown list's rows. */
    private static List<String> rows(Activity activity) {
        ListView list = AppHost.find(screen(activity), ListView.class);
        List<String> rows = new ArrayList<>();
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            rows.add(String.join(" ", AppHost.texts(list.getAdapter().getView(i, null, list))));
        }
        return rows;
    }

    private static String last(List<String> rows) {
        return rows.isEmpty() ? "" : rows.get(rows.size() - 1);
    }

    /** Swipes up on the shown list, as a user does to reach its end and load more, until done. */
    private static void pullUpUntil(Activity activity, String what, java.util.function.BooleanSupplier done) {
        SmartRefreshLayout layout = AppHost.find(screen(activity), SmartRefreshLayout.class);
        AppHost.waitFor(what, () -> done.getAsBoolean() || layout.getState() == RefreshState.None && swipeUp(layout));
    }

    private static boolean swipeUp(View view) {
        float x = view.getWidth() / 2f, y = view.getHeight() - 10;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 220, MotionEvent.ACTION_UP, x, y - 400, 0));
        return false;
    }
}
