/*
 * Shows the list of manual entries: onCreateView builds a toolbar and a 20 dp spacer,
 * onViewCreated asks SystemViewPresenter for the list, and rendList appends one tappable row per
 * entry. Each row keeps its entry map as its tag, and a tap opens ManualPageFragment in the
 * container with that entry's ID and Title.
 */
package com.js.schoolapp.mvp.view.frags;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.js.schoolapp.R;
import com.js.schoolapp.mvp.AppBaseFragment;
import com.js.schoolapp.mvp.presenter.SystemViewPresenter;
import com.js.schoolapp.mvp.view.DividerItemView;
import com.js.schoolapp.wrapper.ListItemView;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.util.ArrayList;
import java.util.TreeMap;

public class ManualListFragment extends AppBaseFragment {
    SystemViewPresenter systemViewPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        systemViewPresenter = new SystemViewPresenter(
                getActivity().getApplication(),
                this
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        currentView = new LinearLayout(getActivity());
        ((LinearLayout) currentView).setOrientation(LinearLayout.VERTICAL);

        inflater.inflate(R.layout.layout_mvp_toolbar, (ViewGroup) currentView);
        initToolbar(R.id.toolbar, "使用手册", true);
        ((LinearLayout) currentView).addView(new DividerItemView(getContext(), Color.TRANSPARENT, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(20)));


        return currentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requested only once the view exists, because rendList adds rows to currentView.
        systemViewPresenter.requestManualList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        systemViewPresenter.Destroy();
    }

    /**
     * Each map must hold "Title" or toString throws. Rows are appended below existing children, so
     * a second call adds a second set of rows.
     */
    public void rendList(ArrayList<TreeMap<String, String>> entities) {
        for (TreeMap<String, String> treeMap : entities) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(50));
            // The 1 dp bottom margin leaves a thin gap between rows.
            layoutParams.setMargins(0, 0, 0, DensityUtil.dp2px(1));
            ListItemView listItemView = new ListItemView(getContext());
            listItemView.setLayoutParams(layoutParams);
            listItemView.setTitle(treeMap.get("Title").toString());
            listItemView.setRightIcon(getResources().getDrawable(R.drawable.ic_chevron_right_black_24dp));
            // The tag carries the row's own entry to the click handler.
            listItemView.setTag(treeMap);
            listItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view.getTag() != null) {
                        Bundle bundle = new Bundle();
                        // raw map: the parsed "ID" value is a Double at runtime
                        TreeMap map = (TreeMap) view.getTag();
                        // Example: an ID of 12.0 becomes 12 and is passed as "12"; the cast throws
                        // if the value is not a Double.
                        bundle.putString("ID", new Integer(((Double) map.get("ID")).intValue()).toString());
                        bundle.putString("Title", map.get("Title").toString());
                        // ManualPageFragment reads ID and Title from these arguments.
                        changeFragment(R.id.container, ManualPageFragment.class, bundle);
                    }
                }
            });
            ((LinearLayout) currentView).addView(listItemView);
        }
    }
}
