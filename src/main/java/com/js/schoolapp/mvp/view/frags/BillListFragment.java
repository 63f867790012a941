/*
 * Shows one month of transactions at a time, with a month bar, pull-to-refresh and load-more
 * paging. The month text in dateTv is what drives everything: the arrow handlers parse it, shift
 * the shared calendar and call setDateTv, which shows the new month and asks QueryPresenter for a
 * "refresh" page from offset "0". The presenter answers through onRefreshResult, which replaces
 * the list, or onLoadMoreResult, which appends to it. Both store the more flag and set index to
 * the list size, and the next load-more sends that index as its offset. hideProgress ends
 * whichever refresh-layout animation is still running.
 */
package com.js.schoolapp.mvp.view.frags;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.js.schoolapp.R;
import com.js.schoolapp.mvp.AppBaseFragment;
import com.js.schoolapp.mvp.entity.TransactionEntity;
import com.js.schoolapp.mvp.presenter.QueryPresenter;
import com.js.schoolapp.widget.MyListView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class BillListFragment extends AppBaseFragment {
    TextView dateTv;
    /**
     * Shared by both arrow handlers and by onViewCreated. It is set to the current time in
     * onCreateView, so it must not be used before the view is built.
     */
    private Calendar calendar=null;
    /**
     * Used to display the month and to cut both sides of the right-arrow comparison down to year
     * and month.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
    ArrayAdapter<TransactionEntity> adapter;
    RefreshLayout refreshLayout;
    /**
     * The adapter reads this field directly. onRefreshResult swaps in the list object it receives,
     * and onLoadMoreResult appends to whichever list is held at that moment.
     */
    ArrayList<TransactionEntity> transactionEntities=new ArrayList<>();
    /**
     * Set only by the result callbacks. While it is false, which includes the time before any
     * result arrives, load-more sends no request.
     */
    boolean more;
    /**
     * Paging offset kept as a string. For example, a refresh that returns 20 rows sets it to "20",
     * and a load-more that adds 10 more sets it to "30".
     */
    String index = "0";
    QueryPresenter queryPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the view because setDateTv, run from onViewCreated, already calls it. It
        // is released in onDestroy.
        queryPresenter=new QueryPresenter(getActivity().getApplication(),this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root is built in code, and children stack in the order they are added: toolbar, then
        // month bar, then the refresh layout.
        currentView=new LinearLayout(getContext());
        currentView.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        ((LinearLayout)currentView).setOrientation(LinearLayout.VERTICAL);
        inflater.inflate(R.layout.layout_mvp_toolbar,(ViewGroup)currentView);
        initToolbar(R.id.toolbar,"流水账",true);
        // Starts at the current month. onViewCreated displays it and triggers the first load.
        calendar=Calendar.getInstance();
        calendar.setTime(new Date());

        //月份选择栏
        ViewGroup.MarginLayoutParams params1 = new ViewGroup.MarginLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout monthBar=new RelativeLayout(getContext());
        // Elevation is only set on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            monthBar.setElevation(4f);
        }
        monthBar.setBackgroundColor(Color.WHITE);
        monthBar.setLayoutParams(params1);
        ((LinearLayout)currentView).addView(monthBar);

        //设置日期
        dateTv = new TextView(getContext());
        // The label spans the full bar with centered text. The left arrow, which gets no layout
        // params, sits at the bar's start, and the right arrow is aligned to the parent's right
        // edge.
        RelativeLayout.LayoutParams params2_5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params2_5.addRule(RelativeLayout.CENTER_VERTICAL);
        dateTv.setLayoutParams(params2_5);
        dateTv.setPadding(30,30,30,30);
        dateTv.setGravity(Gravity.CENTER);
        dateTv.getPaint().setFakeBoldText(true);
        monthBar.addView(dateTv);

        ImageView left = new ImageView(getContext());
        left.setPadding(30,30,30,30);
        left.setImageDrawable(getResources().getDrawable(R.drawable.ic_chevron_left_black_24dp));
        monthBar.addView(left);

        //上一月份
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{

                // The month comes from the displayed text rather than from calendar. If parsing
                // fails the exception is swallowed and the month stays as it was. Calendar.add
                // rolls the year, so January goes back to December of the year before.
                SimpleDateFormat simpleDateFormat= new SimpleDateFormat("yyyy-MM");
                Date date=simpleDateFormat.parse(dateTv.getText().toString().trim());
                calendar.setTime(date);
                calendar.add(Calendar.MONTH,-1);
                setDateTv(calendar);
                }catch (Exception e){
                }
            }
        });

        ImageView right = new ImageView(getContext());
        right.setPadding(30,30,30,30);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        right.setLayoutParams(params2);
        right.setImageDrawable(getResources().getDrawable(R.drawable.ic_chevron_right_black_24dp));
        monthBar.addView(right);

        //下个月（不超过当前月份）
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current month is the upper limit for moving forward.
                Calendar c=Calendar.getInstance();
                c.setTime(new Date());
                try{
                    SimpleDateFormat simpleDateFormat= new SimpleDateFormat("yyyy-MM");
                    Date date=simpleDateFormat.parse(dateTv.getText().toString().trim());
                    calendar.setTime(date);
                    // Both sides are formatted to yyyy-MM, so the day and time are ignored. The
                    // month only advances when the shown month is strictly earlier (-1). An equal
                    // month returns 0 and stays put, and so does a failed parse inside
                    // compare_date.
                    if(compare_date(format.format(calendar.getTime()), format.format(c.getTime()),"yyyy-MM") == -1){
                        calendar.add(Calendar.MONTH,+1);
                        setDateTv(calendar);
                    }
                }catch (ParseException e){
                    e.printStackTrace();
                }

            }
        });

        // Inflated last, so it sits below the month bar. It must contain the refreshLayout and
        // nestedScrollView ids looked up below.
        inflater.inflate(R.layout.swiperlayout_for_mvp, (ViewGroup)currentView);
        refreshLayout=currentView.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(true);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull always restarts paging for the shown month from offset "0".
                index = "0";
                queryPresenter.requestBillList("refresh",dateTv.getText().toString().trim(),"0");
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                // When no more rows are expected, no request is sent. After 500 ms hideProgress
                // ends the loading animation and a toast is shown.
                if(more) {
                    queryPresenter.requestBillList("loadmore",dateTv.getText().toString().trim(),index);
                }else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            Toast(getResources().getString(R.string.no_more));
                        }
                    }, 500);
                }
            }
        });

        MyListView listView=new MyListView(getContext());
        // Resource 0 and ArrayAdapter's own storage are never used. All of count, getItem and
        // isEmpty read the transactionEntities field, so a replaced list shows up on
        // notifyDataSetChanged.
        listView.setAdapter(adapter = new ArrayAdapter<TransactionEntity>(getContext(),0) {
            @Override
            public int getCount() {
                // An empty list still reports one row so the placeholder can be drawn. getView
                // checks isEmpty before calling getItem.
                return isEmpty() ? 1 :transactionEntities.size();
            }

            @Override
            public boolean isEmpty() {
                return transactionEntities.isEmpty();
            }

            @Nullable
            @Override
            public TransactionEntity getItem(int position) {
                return transactionEntities.get(position);
            }

            @NonNull
            @Override
            public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {

                if (convertView==null){
                    // Rows are recycled, so each branch below sets both the placeholder and the
                    // content visibility.
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_bill_item, null);
                }

                if (isEmpty()){
                    convertView.findViewById(R.id.none).setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.layout).setVisibility(View.GONE);
                }else {

                    convertView.findViewById(R.id.none).setVisibility(View.GONE);
                    convertView.findViewById(R.id.layout).setVisibility(View.VISIBLE);
                    try {
                        // Expects "yyyy-MM-dd HH:mm:ss" and shows the day of the month, then the
                        // time on a new line with no zero padding (09:05:03 shows as 9:5:3). If
                        // parsing fails, the time text is left as the view already had it.
                        Calendar calendar = Calendar.getInstance();
                        String timeString = getItem(position).getTime();
                        SimpleDateFormat s=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        java.util.Date date= s.parse(timeString);
                        calendar.setTime(date);
                        ((TextView)convertView.findViewById(R.id.time)).setText(calendar.get(Calendar.DAY_OF_MONTH)+"日"+"\n"+calendar.get(Calendar.HOUR_OF_DAY)+":"+calendar.get(Calendar.MINUTE)+":"+calendar.get(Calendar.SECOND));
                    }catch (Exception ignored){}

                    // State "0" shows the amount in red, and any other state shows it in green.
                    // The amount is drawn large above the entry text.
                    if(getItem(position).getState().equals("0")){
                        ((TextView)convertView.findViewById(R.id.text)).setText(Html.fromHtml( "<big> <font color=red>" + getItem(position).getQuota() + "</font></big><br>" + getItem(position).getText()));
                    }else {
                        ((TextView)convertView.findViewById(R.id.text)).setText(Html.fromHtml( "<big> <font color=green>" + getItem(position).getQuota() + "</font></big><br>" + getItem(position).getText()));
                    }
                }
                return convertView;
            }
        });
        // The list is placed inside the scroll view that comes from the refresh layout resource.
        NestedScrollView nestedScrollView=currentView.findViewById(R.id.nestedScrollView);
        nestedScrollView.addView(listView);
        return currentView;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first month is shown and the first refresh is requested only here, after dateTv
        // exists.
        setDateTv(calendar);
    }

    /**
     * Every month change goes through here. It resets paging and asks for a fresh page, so the
     * list is replaced through onRefreshResult.
     */
    private void setDateTv( Calendar c){

        String s=format.format(c.getTime());
        dateTv.setText(s);
        index = "0";
        queryPresenter.requestBillList("refresh",s,"0");
    }

    /**
     * Parses both strings with Pattern and compares their millisecond times, returning 1, -1 or 0.
     * If either string fails to parse, the trace is printed and 0 is returned, the same result as
     * equal.
     */
    public int compare_date(String DATE1, String DATE2, String Pattern) {

        DateFormat df = new SimpleDateFormat(Pattern);
        try {
            Date dt1 = df.parse(DATE1);
            Date dt2 = df.parse(DATE2);
            if (dt1.getTime() > dt2.getTime()) {
                return 1;
            } else if (dt1.getTime() < dt2.getTime()) {
                return -1;
            } else {
                return 0;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return 0;
    }

    @Override
    public void hideProgress() {
        super.hideProgress();
        // Each state is checked on its own, so this ends either a refresh or a load-more. It is
        // also used by the delayed no-more path.
        if (refreshLayout.getState()== RefreshState.Refreshing){
            refreshLayout.finishRefresh();
        }
        if (refreshLayout.getState()== RefreshState.Loading){
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the presenter created in onCreate.
        queryPresenter.Destroy();
    }

    /**
     * Takes the received list as the new backing list. If it is empty, index keeps its previous
     * value, which setDateTv and the refresh listener have already set to "0".
     */
    public void onRefreshResult(boolean more, ArrayList<TransactionEntity> transactionEntities) {

        this.more=more;
        this.transactionEntities=transactionEntities;
        if (!this.transactionEntities.isEmpty()){
            index=this.transactionEntities.size()+"";
        }
        adapter.notifyDataSetChanged();

    }

    /**
     * Appends the page to the held list. For example, 20 existing rows plus 10 new ones set index
     * to "30".
     */
    public void onLoadMoreResult(boolean more, ArrayList<TransactionEntity> entities) {

        this.more=more;
        this.transactionEntities.addAll(entities);
        if (!this.transactionEntities.isEmpty()){
            index=this.transactionEntities.size()+"";
        }
        adapter.notifyDataSetChanged();
    }
}
