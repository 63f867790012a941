/*
 * Lets the user pick a school from two lists and hands the choice back to the caller as an
 * activity result. On each resume it checks both location permissions. Once they are granted it
 * asks the presenter for location. Otherwise it requests them, and a refusal shows a dialog
 * offering system settings or exit. rendNearSchoolListView and rendAllSchoolListView swap in new
 * data: the near list shows at most five rows, and the full list shows letter headers. Each search
 * edit goes to the presenter, and tapping any real row ends in selectResult.
 */
package com.js.schoolapp.mvp.view.acties;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.js.schoolapp.R;
import com.js.schoolapp.mvp.AppBaseActivity;
import com.js.schoolapp.mvp.entity.SchoolEntity;
import com.js.schoolapp.mvp.presenter.SelectSchoolPresenter;
import com.js.schoolapp.widget.MyListView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SelectSchoolActivity extends AppBaseActivity {

    public final static int Request_Code = 1;
    /**
     * Result code that selectResult sets together with the school and school_id extras.
     */
    public final static int Result_Code = 2;

    MyListView nearListView;
    MyListView AllListView;

    SelectSchoolPresenter selectSchoolPresenter;

    RefreshLayout refreshLayout;

    ArrayAdapter<SchoolEntity> nearAdapter;
    DataAdapter allAdapter;

    /**
     * The rend methods replace these references rather than filling them, so each adapter draws
     * from whatever list was last passed in.
     */
    ArrayList<SchoolEntity> nearSchoolModelArrayList = new ArrayList<>();
    ArrayList<SchoolEntity> allSchoolModelArrayList = new ArrayList<>();
    SearchView searchView;
    AlertDialog alertDialog;

    /**
     * Request code matched in onRequestPermissionsResult; results under any other code are ignored
     * there.
     */
    private final int PERMISSIONS_REQUEST_CODE = 125;
    private String[] NeedsPermission = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mvp_select_school);
        initToolbar(R.id.toolbar,"选择单位",true);

        selectSchoolPresenter = new SelectSchoolPresenter(getApplication(),this);

        refreshLayout = findViewById(R.id.refreshLayout);
        // Only pull-down refresh is used. Its listener reruns onResume, so a refresh repeats the
        // permission check and the location request. The spinner stops in rendAllSchoolListView or
        // when permission is refused.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                onResume();
            }
        });

        searchView = findViewById(R.id.searchView);
        searchView.setQueryHint("输入单位名字");
        // Expands the search field at once and then drops focus, so the screen opens with the
        // field open but unfocused.
        searchView.onActionViewExpanded();
        searchView.setIconified(false);
        searchView.clearFocus();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every edit is forwarded to the presenter, including clearing the text. Returning
                // false keeps the default handling.
                selectSchoolPresenter.requestSearchViewResult(newText);
                return false;
            }
        });

        nearListView = findViewById(R.id.near);
        // Resource id 0 is never inflated, because getView builds its own TextView for every row.
        nearAdapter =new ArrayAdapter<SchoolEntity>(SelectSchoolActivity.this,0){

            @Override
            public boolean isEmpty() {
                return nearSchoolModelArrayList.isEmpty();
            }

            @Override
            public int getCount() {
                // One placeholder row when empty, otherwise at most five: 8 schools give 5 rows, 3
                // give 3, none give 1.
                return isEmpty()?1:(nearSchoolModelArrayList.size()>5?5:nearSchoolModelArrayList.size());
            }

            @Nullable
            @Override
            public SchoolEntity getItem(int position) {
                // getView calls this only when the list is non-empty, so the placeholder row never
                // reaches it.
                return nearSchoolModelArrayList.get(position);
            }

            @NonNull
            @Override
            public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                // A fresh TextView is built for each row instead of reusing convertView, so no
                // state carries over between rows.
                TextView textView = new TextView(getContext());
                textView.setPadding(30,30,30,30);
                if(isEmpty()){
                    textView.setText(getResources().getString(R.string.none_data));
                    textView.setGravity(Gravity.CENTER);
                }else {
                    textView.setText(getItem(position).getName());
                    textView.setGravity(Gravity.LEFT);
                }
                return textView;
            }
        };
        nearListView.setAdapter(nearAdapter);
        nearListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Keeps a tap on the placeholder row from looking up an entity that does not
                // exist.
                if(!nearSchoolModelArrayList.isEmpty())
                selectResult(nearAdapter.getItem(position).getSchool_id(),nearAdapter.getItem(position).getName());
            }
        });



        AllListView = findViewById(R.id.all);
         allAdapter = new DataAdapter();
        AllListView.setAdapter(allAdapter);
        AllListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // BaseAdapter.isEmpty is getCount() == 0, so before setmDatas runs no row exists
                // and getItem is never reached on a null list.
                if(!allAdapter.isEmpty())
                    selectResult(allAdapter.getItem(position).getSchool_id(),allAdapter.getItem(position).getName());
            }
        });


    }
    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables focus on each resume, after onCreate cleared it.
        searchView.setFocusable(true);
        searchView.setFocusableInTouchMode(true);

        // Collect only the permissions not yet granted. Location is requested directly only when
        // both are already granted; while the refusal dialog shows, nothing is asked again.
        ArrayList<String> permissions = new ArrayList<>();
        for (String permission:NeedsPermission){
            if(ActivityCompat.checkSelfPermission(this, permission) !=PackageManager.PERMISSION_GRANTED){
                permissions.add(permission);
            }
        }
        if(permissions.size()>0){
            // A request goes out only when something is missing; location itself is asked for only
            // in the else branch.
            if (alertDialog == null || !alertDialog.isShowing()) requestGroupPermission(permissions);
        }else{
            selectSchoolPresenter.requestLocation();
        }



    }

    /**
     * Copies the list into the array form that requestPermissions takes.
     */
    private void requestGroupPermission(ArrayList<String> permissions){
        String[] req = new String[permissions.size()];
        permissions.toArray(req);
        ActivityCompat.requestPermissions(this, req,PERMISSIONS_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CODE: {
                // An empty grantResults, which Android delivers when the request is interrupted,
                // counts as refused.
                boolean result = grantResults.length > 0;
                if (grantResults.length > 0) {
                    for (int i : grantResults) {
                        // Any denial shows the dialog.
                        if (i != PackageManager.PERMISSION_GRANTED) {
                            result = false;
                            break;
                        }
                    }
                }
                if (!result) {
                    // Stops a pull-down spinner, because no location request follows a refusal.
                    refreshLayout.finishRefresh();
                    alertDialog = new AlertDialog.Builder(this)
                                    .setMessage("应用需获取设备GPS位置才能正常运行，请前往设置开启权限，谢谢合作!")
                                    .setPositiveButton("前往系统设置", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Opens this app's details page in system settings.
                                            // Returning from it resumes the activity, and onResume
                                            // checks the permissions again.
                                            Intent localIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            localIntent.setData(Uri
                                                    .fromParts("package",getPackageName(), null));
                                            startActivityForResult(localIntent, 9999);
                                        }
                                    })
                                    .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Ends the whole process, not just this activity.
                                            System.exit(0);
                                        }
                                    })
                                    .show();

                } else {
                    selectSchoolPresenter.requestLocation();
                }
                return;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the presenter after the activity's own teardown.
        selectSchoolPresenter.Destroy();
    }

    public void rendNearSchoolListView(ArrayList<SchoolEntity> arrayList){
        // Only the field changes. The anonymous adapter reads it on every getCount and getView
        // call, so notifying is enough to redraw.
        nearSchoolModelArrayList = arrayList;
        nearAdapter.notifyDataSetChanged();
    }
    public void rendAllSchoolListView(ArrayList<SchoolEntity> arrayList){
        allSchoolModelArrayList = arrayList;
        // DataAdapter keeps its own reference and rebuilds its header marks, so it must get the
        // list before the notify.
        allAdapter.setmDatas(arrayList);
        allAdapter.notifyDataSetChanged();
        // Finishes only a refresh already in progress, so a load that was not started by pull-down
        // leaves the layout alone.
        if (refreshLayout.getState()==RefreshState.Refreshing) {
            refreshLayout.finishRefresh();
        }
    }
    public void selectResult(String id,String name){
        Intent intent = new Intent();
        // The caller reads the name under "school" and the id under "school_id".
        intent.putExtra("school",name).putExtra("school_id",id);
        setResult(Result_Code, intent);
        // Leaves this screen with the result set just above.
        this.onBackPressed();
    }

    /**
     * Adapter for the full list. A letter header appears only on the first school of each sort
     * letter, found through marks.
     */
    class DataAdapter extends BaseAdapter
    {
        /**
         * Maps each sort letter, as a string, to the 1-based position of its first school.
         */
        private Map<String, Integer> marks;
        private ArrayList<SchoolEntity> mDatas;

        DataAdapter()
        {
            marks = new HashMap<>();
        }

        public void setmDatas(ArrayList<SchoolEntity> mDatas) {
            this.mDatas = mDatas;
            // positions of a previous list no longer apply
            marks.clear();
            // Letters A, A, B give {A:1, B:3}, so rows 0 and 2 show headers; a repeated letter
            // keeps its first position.
            for(int i = 0; i < mDatas.size(); i++)
            {
                if (marks.get(String.valueOf(mDatas.get(i).getSortLetters())) == null)
                {
                    marks.put(String.valueOf(mDatas.get(i).getSortLetters()), i + 1);
                }
            }
        }

        @Override
        public int getCount()
        {

            // Zero until setmDatas has run, which keeps getItem and getView from touching a null
            // list.
            return mDatas == null ? 0 : mDatas.size();
        }


        @Override
        public SchoolEntity getItem(int position)
        {

            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            if (convertView == null)
            {
                // Inflated without a parent. The holder caches both TextViews so recycled rows
                // skip findViewById.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.school_list_item, null);
                holder = new ViewHolder();
                holder.data = convertView.findViewById(R.id.list_item_name);
                holder.sortKey = convertView.findViewById(R.id.list_item_head);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.data.setText(mDatas.get(position).getName());
            // Compares with the 1-based mark. Recycled views may still show an old header, so the
            // else must hide it explicitly.
            if(marks.get(String.valueOf(mDatas.get(position).getSortLetters())) == position + 1)
            {
                holder.sortKey.setText(String.valueOf(mDatas.get(position).getSortLetters()));
                holder.sortKey.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.sortKey.setVisibility(View.GONE);
            }
            return convertView;
        }

        class ViewHolder
        {
            TextView data; //　标题部分
            TextView sortKey; // 分组首字母
        }
    }

}
