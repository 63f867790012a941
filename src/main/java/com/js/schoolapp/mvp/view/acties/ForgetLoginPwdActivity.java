package com.js.schoolapp.mvp.view.acties;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.js.schoolapp.R;
import com.js.schoolapp.mvp.AppBaseActivity;
import com.js.schoolapp.mvp.view.frags.ForgetLoginPwdFragment;

public class ForgetLoginPwdActivity extends AppBaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout linearLayout = new LinearLayout(this);
        // The id lets the fragment transaction below add into this layout. The toolbar is inflated
        // first, so the fragment appears beneath it.
        linearLayout.setId( R.id.container);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        setContentView(linearLayout);

        getLayoutInflater().inflate(R.layout.layout_mvp_toolbar, linearLayout);
        initToolbar(R.id.toolbar, "忘记密码", true);

        // Allows the commit even if state has already been saved, so it does not throw. A restored
        // activity keeps its own.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.container, new ForgetLoginPwdFragment(), ForgetLoginPwdFragment.class.getName()).commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // With the support back stack empty, the activity finishes; otherwise the default back
            // handling pops one entry.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0)
                finish();
            else
                super.onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
