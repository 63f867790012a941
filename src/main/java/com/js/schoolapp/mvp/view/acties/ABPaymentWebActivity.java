/*
 * Shows a bank payment page. It builds a vertical layout with the toolbar on top and a full-size
 * WebView below, then loads the URL passed as the "url" extra. The toolbar title comes from
 * title(), which a subclass overrides to name its bank.
 */
package com.js.schoolapp.mvp.view.acties;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.js.schoolapp.R;
import com.js.schoolapp.mvp.AppBaseActivity;

/**
 * Agricultural Bank payment page: loads the "url" extra (from api/recharge) in a WebView.
 */
public class ABPaymentWebActivity extends AppBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        setContentView(layout);
        // Inflated into the layout before initToolbar, because initToolbar looks the toolbar up in
        // the content view.
        getLayoutInflater().inflate(R.layout.layout_mvp_toolbar, layout);
        initToolbar(R.id.toolbar, title(), true);

        WebView webView = new WebView(this);
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        webView.getSettings().setJavaScriptEnabled(true);
        // Keeps the bank's redirects inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        layout.addView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    /**
     * Package-private so that CCBPaymentWebActivity can override it.
     */
    String title() {
        return "农行支付";
    }
}
