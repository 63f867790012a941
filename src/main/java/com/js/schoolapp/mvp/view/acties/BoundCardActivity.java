package com.js.schoolapp.mvp.view.acties;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.js.schoolapp.R;
import com.js.schoolapp.mvp.AppBaseActivity;
import com.js.schoolapp.mvp.view.frags.BoundCardFragment;

public class BoundCardActivity extends AppBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout container = new LinearLayout(this);
        // The id is required: the transaction below adds the fragment into this container.
        container.setId(R.id.container);
        container.setOrientation(LinearLayout.VERTICAL);
        setContentView(container);

        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, new BoundCardFragment(), BoundCardFragment.class.getName())
                .commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back uses the framework fragment manager. If nothing was popped, the activity
            // finishes. If something was popped, onBackPressed runs as well. Either way the key is
            // consumed.
            if (!getFragmentManager().popBackStackImmediate()) {
                finish();
            } else {
                super.onBackPressed();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
