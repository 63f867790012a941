package com.js.schoolapp.mvp.view.acties;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.js.schoolapp.R;
import com.js.schoolapp.mvp.AppBaseActivity;
import com.js.schoolapp.mvp.view.frags.ModifyMobileFirstStepFragment;

/**
 * MVP:V层
 */
public class ModifyMobileActivity extends AppBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout linearLayout = new LinearLayout(this);
        // The root carries the container id, so the first step fragment is added into it below the
        // toolbar.
        linearLayout.setId(R.id.container);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        setContentView(linearLayout);
        getLayoutInflater().inflate(R.layout.layout_mvp_toolbar, linearLayout);
        initToolbar(R.id.toolbar,getIntent().getStringExtra("title"),true);

        // commitAllowingStateLoss does not throw if the state was already saved, but the addition
        // may then be lost. A restored activity keeps its own fragments.
        if (savedInstanceState == null)
            getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.container, new ModifyMobileFirstStepFragment(),
                        ModifyMobileFirstStepFragment.class.getName())
                .commitAllowingStateLoss();

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back pops one entry from the support back stack through the default back handling. With
        // nothing to pop, the activity finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                finish();
            } else {
                super.onBackPressed();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
