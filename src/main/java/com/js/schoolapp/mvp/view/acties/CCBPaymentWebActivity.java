package com.js.schoolapp.mvp.view.acties;

/**
 * China Construction Bank payment page: loads the "url" extra (from api/recharge) in a WebView.
 */
public class CCBPaymentWebActivity extends ABPaymentWebActivity {

    @Override
    String title() {
        return "建行支付";
    }
}
