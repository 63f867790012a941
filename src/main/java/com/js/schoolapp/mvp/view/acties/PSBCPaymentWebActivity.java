package com.js.schoolapp.mvp.view.acties;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.js.schoolapp.R;
import com.js.schoolapp.mvp.AppBaseActivity;
import com.js.schoolapp.mvp.presenter.RechargePresenter;

import java.nio.charset.Charset;

/**
 * Postal Savings Bank payment (card service target "psbcpay2"): asks api/psbcpay2 for the signed
 * request and the bank's address, then posts the one to the other in a WebView.
 */
public class PSBCPaymentWebActivity extends AppBaseActivity {

    WebView webView;
    RechargePresenter rechargePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        setContentView(layout);
        getLayoutInflater().inflate(R.layout.layout_mvp_toolbar, layout);
        initToolbar(R.id.toolbar, getIntent().getStringExtra("title"), true);

        webView = new WebView(this);
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        layout.addView(webView);

        rechargePresenter = new RechargePresenter(getApplication(), this);
        rechargePresenter.requestForPSCBPay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        rechargePresenter.Destroy();
    }

    /**
     * Called by RechargePresenter with data.req and data.url: req is the POST body as given.
     */
    public void requestResultForUrl(String req, String url) {
        webView.postUrl(url, req.getBytes(Charset.forName("UTF-8")));
    }
}
