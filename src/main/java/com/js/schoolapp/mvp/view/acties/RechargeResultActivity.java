/*
 * Shows a confirmation screen titled 充值结果. Below the toolbar, one centered text gives the amount
 * from the quota extra in large red type, followed by a success message.
 */
package com.js.schoolapp.mvp.view.acties;

import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.js.schoolapp.R;
import com.js.schoolapp.mvp.AppBaseActivity;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

public class RechargeResultActivity extends AppBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        setContentView(linearLayout);
        getLayoutInflater().inflate(R.layout.layout_mvp_toolbar, linearLayout);
        initToolbar(R.id.toolbar, "充值结果", true);
        TextView textView = new TextView(this);
        textView.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        textView.setGravity(Gravity.CENTER);
        // The extra is concatenated as it is, so a missing quota shows as ￥null. Html.fromHtml
        // turns the tags into styled text.
        textView.setText(Html.fromHtml("<big><font color=red>￥" + getIntent().getStringExtra("quota") + "</font></big><br><br><br>" + "恭喜充值成功!!!"));
        linearLayout.addView(textView);
    }
}
