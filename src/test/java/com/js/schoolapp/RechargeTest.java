/*
 * Drives the card service's recharge channels and the rural-bank contract flow under Robolectric
 * against AppHost's server. Tests log in, reach the recharge screen through the helpers, pick a
 * channel and amount with submit(), then check the toast, the started payment activity, or the
 * bank page that the WebView loads or posts to. PostingWebView shadows every WebView so posted
 * forms are recorded, and page() fetches the same URL from the server to read the payment state
 * shown there. The home and cards fields hold the screens the latest helper reached, and
 * StandInServer.bankPaid is a static switch each test that sets it resets in finally.
 */
package com.js.schoolapp;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.js.schoolapp.mvp.view.acties.ABPaymentWebActivity;
import com.js.schoolapp.mvp.view.acties.CCBPaymentWebActivity;
import com.js.schoolapp.mvp.view.acties.ContractActivity;
import com.js.schoolapp.mvp.view.acties.HomeActivity;
import com.js.schoolapp.mvp.view.acties.MemberCenterActivity;
import com.js.schoolapp.mvp.view.acties.PSBCPaymentWebActivity;
import com.js.schoolapp.mvp.view.acties.QueryActivity;
import com.js.schoolapp.mvp.view.acties.RechargeActivity;
import com.js.schoolapp.mvp.view.acties.RechargeResultActivity;
import com.js.schoolapp.mvp.view.acties.SchoolFunctionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stub.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A phone-sized screen, so that the recharge screen's channel list has room. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = RechargeTest.PostingWebView.class)
public class RechargeTest {

    /** Robolectric's WebView records loadUrl but not postUrl; this records both. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Both stay null until postUrl runs, which is what the PSBC test waits on.
         */
        String url, post;

        @Implementation
        protected void postUrl(String url, byte[] data) {
            this.url = url;
            // The posted bytes are decoded as UTF-8 so they can be compared as text and posted
            // again unchanged.
            post = new String(data, StandardCharsets.UTF_8);
        }
    }

    /**
     * Set by login(); cards is set by cardService() or by the member-centre payRural().
     */
    private HomeActivity home;
    private SchoolFunctionActivity cards;

    @Before
    public void startServer() throws Exception {
        AppHost.startServer();
    }

    private void login(String school, String name, String account, String pwd) {
        home = AppHost.launch();
        AppHost.login(home, school, name, account, pwd);
    }

    /** Member 1's card service, with the card info loaded. */
    private void cardService() {
        login("1001", "中原实验学校", "20230001", "123456");
        AppHost.openMenu(home, "校园卡");
        cards = AppHost.follow(home, SchoolFunctionActivity.class);
        // Waiting for member 1's card number ensures the card info has loaded before any button on
        // the screen is used.
        AppHost.shows(cards, "卡号：10010001");
    }

    private RechargeActivity recharge() {
        cardService();
        AppHost.clickText(cards, "校园卡充值");
        return AppHost.follow(cards, RechargeActivity.class);
    }

    /** Picks the channel row, types the amount (unless null) and taps submit. */
    private static void submit(RechargeActivity r, String channel, String amount) {
        ListView list = AppHost.find(r.getWindow().getDecorView(), ListView.class);
        AppHost.waitFor("the channel rows", () -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each channel row is a TextView matched by its exact text; rows that do not match are
            // left alone.
            if (((TextView) list.getChildAt(i)).getText().toString().equals(channel)) {
                // Item id is passed equal to the position.
                list.performItemClick(list.getChildAt(i), i, i);
                int at = i;
                // The end drawable (index 2 of the relative drawables) appears only on the
                // selected row; at copies i for the lambda.
                AppHost.waitFor("the check mark", () -> ((TextView) list.getChildAt(at)).getCompoundDrawablesRelative()[2] != null);
            }
        }
        // A null amount leaves the field as it is, so an amount picked from the preset grid is
        // kept.
        if (amount != null) {
            AppHost.findAll(r.getWindow().getDecorView(), EditText.class).get(0).setText(amount);
        }
        AppHost.clickText(r, "提交");
    }

    /** Submits the rural channel with the pay password typed into its dialog. */
    private static void payRural(RechargeActivity r, String amount, String pwd) {
        submit(r, "河南农信金燕卡", amount);
        // The rural channel opens an AlertDialog whose pwd field takes the pay password.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.pwd)).setText(pwd);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static PostingWebView web(Activity a) {
        // Shadow.extract yields a PostingWebView because the class config installs that shadow for
        // WebView.
        return Shadow.extract(AppHost.find(a.getWindow().getDecorView(), WebView.class));
    }

    /** The stand-in bank's page at url (posted to when post is given). */
    private static String page(String url, String post) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Without post the request is a GET; setDoOutput and writing the body make it a POST.
        if (post != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(post.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void bankCardChannelsOpenTheirBankPagesWhichSayUnpaid() throws Exception {
        RechargeActivity r = recharge();
        submit(r, "中国农业银行卡", "50");
        String url = web(AppHost.follow(r, ABPaymentWebActivity.class)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(AppHost.server.url() + "pay/abc?TOKEN="));
        // The bank page shows the amount 50.00 and an unpaid result.
        assertTrue(page(url, null).contains("金额：￥50.00</p><p id=\"result\">支付结果：未支付"));

        AppHost.back(r);
        GridView cells = AppHost.find(r.getWindow().getDecorView(), GridView.class);
        // Picking grid cell 1 with no typed amount gives a CCB page showing 20.00.
        cells.performItemClick(cells.getChildAt(1), 1, 1);
        submit(r, "中国建设银行", null);
        url = web(AppHost.follow(r, CCBPaymentWebActivity.class)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(AppHost.server.url() + "pay/ccb?order="));
        assertTrue(page(url, null).contains("金额：￥20.00</p><p id=\"result\">支付结果：未支付"));
    }

    @Test
    public void bankAppChannelSaysTheAppIsMissingAndAnEmptyAmountIsRefused() throws Exception {
        RechargeActivity r = recharge();
        // An empty amount is refused before any request is made.
        submit(r, "农行掌银", "");
        AppHost.toast("请输入充值金额");
        // Only the next recharge request fails; the third submit then reaches the bank-app check
        // and is refused because the app is missing.
        AppHost.server.faultNext("api/recharge");
        submit(r, "农行掌银", "10");
        AppHost.toast(AppHost.NETWORK_ERROR);
        submit(r, "农行掌银", "10");
        AppHost.toast("没安装农行掌银，或已安装农行掌银版本不支持");
    }

    @Test
    public void withNoChannelSwitchedOnSubmitIsRefused() throws Exception {
        for (String c : new String[]{"agricultural", "agricultural_app", "ruralcommercial", "ccbpay"}) {
            // Setting 0 for each of the four channels switches them all off on the server.
            AppHost.server.setPayment(c, 0);
        }
        RechargeActivity r = recharge();
        AppHost.toast("未读取任何支付方式");
        // The amount is filled so that the refusal can only come from the missing channel.
        AppHost.findAll(r.getWindow().getDecorView(), EditText.class).get(0).setText("10");
        AppHost.clickText(r, "提交");
        AppHost.toast("未选择支付方式");
    }

    @Test
    public void ruralChannelAsksThePayPasswordAndRechargesOnceTheBankDebitIsPaid() throws Exception {
        RechargeActivity r = recharge();
        // An empty pay password is refused, and submit must be enabled again afterwards.
        payRural(r, "35", "");
        AppHost.toast("请输入支付密码");
        AppHost.waitFor("提交 given back", () -> AppHost.viewWithText(r, "提交").isEnabled());
        submit(r, "河南农信金燕卡", "35");
        // Cancelling the password dialog must also give submit back.
        ShadowDialog.getLatestDialog().cancel();
        AppHost.waitFor("提交 given back", () -> AppHost.viewWithText(r, "提交").isEnabled());
        payRural(r, "35", "888888");
        // While bankPaid is false the bank reports the debit as unpaid and no recharge is made.
        AppHost.toast("银行扣款未成功：未支付");
        try {
            StandInServer.bankPaid = true;
            payRural(r, "35", "888888");
            RechargeResultActivity result = AppHost.follow(r, RechargeResultActivity.class);
            // The result text joins the amount and the success line with three newlines.
            assertTrue(AppHost.texts(result).contains("￥35\n\n\n恭喜充值成功!!!"));
            result.finish();
        } finally {
            StandInServer.bankPaid = false;
        }
        r.finish();
        AppHost.back(cards);
        AppHost.clickText(cards, "查询");
        QueryActivity query = AppHost.follow(cards, QueryActivity.class);
        AppHost.clickText(query, "充值记录");
        // The paid recharge then appears in the card's recharge records.
        AppHost.shows(query, "￥35.00");
    }

    @Test
    public void psbcPagePostsTheServersRequestToTheBankPageWhichSaysUnpaid() throws Exception {
        cardService();
        // Only the next PSBC request fails, so the first screen is finished once the network error
        // toast has appeared and the second one posts.
        AppHost.server.faultNext("api/psbcpay2");
        AppHost.clickText(cards, "邮储银行缴费");
        AppHost.follow(cards, PSBCPaymentWebActivity.class).finish();
        AppHost.toast(AppHost.NETWORK_ERROR);
        AppHost.back(cards);
        AppHost.clickText(cards, "邮储银行缴费");
        PostingWebView web = web(AppHost.follow(cards, PSBCPaymentWebActivity.class));
        AppHost.waitFor("the post to the bank", () -> web.url != null);
        assertEquals(AppHost.server.url() + "pay/psbc", web.url);
        // The body the app posts starts with "req=Q".
        assertTrue(web.post, web.post.startsWith("req=Q"));
        // Posting that same body to the bank page shows an unpaid result.
        assertTrue(page(web.url, web.post).contains("<p id=\"result\">支付结果：未支付"));
    }

    @Test
    public void contractSignAndDissolveMoveTheBadgeAndOpenTheRuralChannel() throws Exception {
        // Member 2, who starts unsigned.
        login("1002", "郑州理工学院", "20230002", "abc123");
        AppHost.openMenu(home, "个人中心");
        MemberCenterActivity member = AppHost.follow(home, MemberCenterActivity.class);
        AppHost.waitFor("the badge 未签约", () -> AppHost.texts(member).contains("未签约"));
        // Before signing, a rural payment is refused with a prompt to sign first.
        payRural(member, "您尚未签约农商行代扣，请先签约");

        ContractActivity contract = contract(member, "签约", "6228480000000000022");
        AppHost.clickText(contract, "提交");
        AppHost.toast("请阅读并勾选约束条例");
        // An ID number differing from the valid one only in its last digit is refused as badly
        // formed.
        AppHost.fields(contract).get(1).setText("410105199203152465");
        AppHost.clickText(contract, "提交");
        AppHost.toast("身份证非法格式");
        AppHost.fields(contract).get(1).setText("410105199203152464");
        CheckBox box = AppHost.find(contract.getWindow().getDecorView(), CheckBox.class);
        // Only the next agreement request fails, so the first tick of the box shows a network
        // error.
        AppHost.server.faultNext("api/ruralcommercial_agreement");
        box.performClick();
        AppHost.toast(AppHost.NETWORK_ERROR);
        ((DialogFragment) contract.getFragmentManager().findFragmentByTag("EditNameDialog")).getView().findViewById(R.id.agree).performClick();
        box.performClick();
        AppHost.pump(100);
        DialogFragment agreement = (DialogFragment) contract.getFragmentManager().findFragmentByTag("EditNameDialog");
        WebView page = AppHost.find(agreement.getView(), WebView.class);
        AppHost.waitFor("the agreement", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("农商行代扣协议"));
        agreement.getView().findViewById(R.id.agree).performClick();
        // Agreeing in the dialog is what leaves the box checked.
        assertTrue(box.isChecked());
        // Only the next contract request fails, so the second submit signs.
        AppHost.server.faultNext("api/rcb_contract_req");
        AppHost.clickText(contract, "提交");
        AppHost.toast(AppHost.NETWORK_ERROR);
        AppHost.clickText(contract, "提交");
        AppHost.waitFor("the contract to be signed", contract::isFinishing);
        AppHost.toast("签约成功");
        AppHost.back(member);
        AppHost.waitFor("the badge 已签约", () -> AppHost.texts(member).contains("已签约"));
        // Once signed, the rural payment reaches the bank, which reports it unpaid.
        payRural(member, "银行扣款未成功：未支付");

        // Dissolving with an account that differs from the signed one is refused until the signed
        // account is entered.
        contract = contract(member, "解约", "6228480000000000099");
        AppHost.clickText(contract, "提交");
        AppHost.toast("信息与签约信息不符");
        AppHost.fields(contract).get(2).setText("6228480000000000022");
        AppHost.clickText(contract, "提交");
        AppHost.waitFor("the contract to be dissolved", contract::isFinishing);
        AppHost.toast("解约成功");
        AppHost.back(member);
        AppHost.waitFor("the badge 未签约", () -> AppHost.texts(member).contains("未签约"));
    }

    /** Member 2 pays 10 through the rural channel from the member centre's card service, then returns there. */
    private void payRural(MemberCenterActivity member, String answer) {
        AppHost.clickText(member, "校园卡服务");
        cards = AppHost.follow(member, SchoolFunctionActivity.class);
        AppHost.shows(cards, "卡号：10020001");
        AppHost.clickText(cards, "校园卡充值");
        RechargeActivity r = AppHost.follow(cards, RechargeActivity.class);
        // Always pays 10 with the password 666666, so only the expected answer toast differs
        // between calls.
        payRural(r, "10", "666666");
        AppHost.toast(answer);
        r.finish();
        cards.finish();
        AppHost.back(member);
    }

    /** Opens the member centre's contract row, then the menu entry, and fills the form as member 2. */
    private ContractActivity contract(MemberCenterActivity member, String action, String account) {
        AppHost.clickText(member, "农商行代扣签约");
        // The contract screen is recreated at once, and exactly one fragment must remain.
        ContractActivity contract = AppHost.recreate(AppHost.follow(member, ContractActivity.class));
        assertEquals(1, contract.getSupportFragmentManager().getFragments().size());
        AppHost.spansScreen(contract, action);
        AppHost.clickText(contract, action);
        // The three-field form appears only after the action is chosen; fields 0, 1 and 2 take the
        // name, ID number and account.
        AppHost.waitFor("the form", () -> AppHost.fields(contract).size() == 3);
        AppHost.fields(contract).get(0).setText("李四");
        AppHost.fields(contract).get(1).setText("410105199203152464");
        AppHost.fields(contract).get(2).setText(account);
        return contract;
    }
}
