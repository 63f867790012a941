package com.js.schoolapp.mvp;

import android.app.ProgressDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

/**
 * Base of the app's screens: the toolbar as support action bar, a progress dialog and toasts for
 * the presenters.
 */
public class AppBaseActivity extends AppCompatActivity implements AnchorView {

    ProgressDialog progressDialog;

    /**
     * The toolbar must already be in the content view (layout_mvp_toolbar inflated into the root).
     * The back arrow finishes the screen.
     */
    public void initToolbar(int toolbarId, String title, boolean showBack) {
        Toolbar toolbar = findViewById(toolbarId);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(showBack);
        if (showBack) {
            // Set after setSupportActionBar, which installs its own navigation listener.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    public void showProgress(String msg) {
        if (isFinishing()) return;
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    @Override
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void Toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
