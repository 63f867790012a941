package com.js.schoolapp.mvp.view.acties;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.js.schoolapp.R;
import com.js.schoolapp.mvp.AppBaseActivity;
import com.js.schoolapp.mvp.view.frags.ReportMenuFragment;

//挂失
public class ReportActivity extends AppBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        RelativeLayout rootLayout = new RelativeLayout(this);
        // The id gives the fragment transaction below a container to add into.
        rootLayout.setId(R.id.container);
        setContentView(rootLayout);

        // The menu fragment is tagged with its class name. A commit that allows state loss does
        // not throw if state is already saved. A restored activity keeps its own.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.container,new ReportMenuFragment(),ReportMenuFragment.class.getName()).commitAllowingStateLoss();

    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //监听Activity上的返回键，实现Fragment堆栈退出
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Pops the support back stack through the default back handling; when there is nothing
            // to pop, the activity finishes.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                finish();
            } else {
                super.onBackPressed();
            }
            // Returning true consumes the back key so the default handling does not run again.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
