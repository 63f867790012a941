/*
 * Shows a menu page with two rows under a toolbar that has an empty title. Each row swaps in
 * ReportFragment in R.id.container and passes an "action" argument of "lost" or "found" to pick
 * that form's mode.
 */
package com.js.schoolapp.mvp.view.frags;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.js.schoolapp.R;
import com.js.schoolapp.mvp.AppBaseFragment;
import com.js.schoolapp.wrapper.ListItemView;
import com.scwang.smartrefresh.layout.util.DensityUtil;

public class ReportMenuFragment extends AppBaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        currentView = new LinearLayout(getContext());
        currentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((LinearLayout) currentView).setOrientation(LinearLayout.VERTICAL);
        inflater.inflate(R.layout.layout_mvp_toolbar, (ViewGroup) currentView);
        initToolbar(R.id.toolbar, "", true);
        // createItem appends to currentView, so it must run after currentView is built; rows
        // appear in call order below the toolbar.
        createItem("挂失").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle args = new Bundle();
                args.putString("action", "lost");
                // ReportFragment treats only "lost" specially, and every other action value gets
                // the card-number form.
                changeFragment(R.id.container, ReportFragment.class, args);
            }
        });
        createItem("解挂").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle args = new Bundle();
                args.putString("action", "found");
                changeFragment(R.id.container, ReportFragment.class, args);
            }
        });

        return currentView;
    }

    /**
     * Each row is 50dp tall with a 1dp top margin, which leaves a thin gap between rows.
     */
    public ListItemView createItem(String title) {
        ListItemView listItemView = new ListItemView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(50));
        params.setMargins(0, DensityUtil.dp2px(1), 0, 0);
        listItemView.setLayoutParams(params);
        listItemView.setTitle(title);
        listItemView.setRightIcon(R.drawable.ic_chevron_right_black_24dp);
        ((ViewGroup) currentView).addView(listItemView);
        return listItemView;
    }
}
