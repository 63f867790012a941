package com.js.schoolapp.mvp.view.acties;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.js.schoolapp.R;
import com.js.schoolapp.mvp.AppBaseActivity;
import com.js.schoolapp.mvp.view.frags.SystemFragment;

/**
 * Hosts SystemFragment in a bare vertical LinearLayout built in code.
 */
public class SystemActivity extends AppBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        // The id is set in code so the fragment transaction can target this layout.
        layout.setId(R.id.container);
        layout.setOrientation(LinearLayout.VERTICAL);
        setContentView(layout);

        // Does not throw if the state has already been saved. A restored activity keeps its own.
        if (savedInstanceState == null)
            getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.container, new SystemFragment(),SystemFragment.class.getName())
                .commitAllowingStateLoss();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With the support back stack empty, back finishes the activity. Otherwise the default
            // back handling pops one entry.
            if(getSupportFragmentManager().getBackStackEntryCount() == 0){
                finish();
            }else{
                super.onBackPressed();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
