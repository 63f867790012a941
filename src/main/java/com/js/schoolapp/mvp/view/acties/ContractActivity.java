/*
 * Hosts ContractMenuFragment in a RelativeLayout container and sends the back key through the
 * fragment back stack.
 */
package com.js.schoolapp.mvp.view.acties;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.js.schoolapp.R;
import com.js.schoolapp.mvp.AppBaseActivity;
import com.js.schoolapp.mvp.view.frags.ContractMenuFragment;

public class ContractActivity extends AppBaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout container = new RelativeLayout(this);
        container.setId(R.id.container);
        setContentView(container);

        // The menu fragment is added only on a fresh start; after recreation the fragment manager
        // restores it, so adding it again would create a duplicate.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                .add(R.id.container, new ContractMenuFragment(), ContractMenuFragment.class.getName())
                .commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With the support back stack empty, the activity finishes. Otherwise onBackPressed
            // pops its top fragment. The key is always consumed.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                finish();
            } else {
                super.onBackPressed();
            }
            return true;
        }
        // Keys other than back keep their default handling.
        return super.onKeyDown(keyCode, event);
    }
}
