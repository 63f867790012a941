/*
 * Hosts the query screens as fragments in one vertical container with no toolbar of its own. A
 * fresh start adds QueryMenuFragment. The back key pops the fragment back stack until it is empty
 * and then finishes the activity.
 */
package com.js.schoolapp.mvp.view.acties;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.js.schoolapp.R;
import com.js.schoolapp.mvp.AppBaseActivity;
import com.js.schoolapp.mvp.view.frags.QueryMenuFragment;

/**
 * MVP:V层
 */

public class QueryActivity extends AppBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setId(R.id.container);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        setContentView(linearLayout);

        // Only a fresh start adds the menu fragment, tagged with its class name. A recreated
        // activity gets its fragments back from the manager, so adding it again would put in a
        // second copy.
        if (savedInstanceState == null)
            getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.container, new QueryMenuFragment(),
                        QueryMenuFragment.class.getName())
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
