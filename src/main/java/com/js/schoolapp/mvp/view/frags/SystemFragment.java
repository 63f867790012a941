/*
 * Builds the system settings screen in code: a vertical LinearLayout holding a toolbar, the app
 * logo, the version name, a column of menu rows and a logout button that starts hidden. Each menu
 * row carries either a fragment class name or the marker "chk_version" as its tag, and the single
 * onClick handler dispatches on that tag. The screen uses two presenters: one for version checks
 * and the login state, one for logout. They are created in onCreate and released in onDestroy. The
 * public methods upGrade, logoutResult and install start the update download, return to
 * HomeActivity and launch the APK installer.
 */
package com.js.schoolapp.mvp.view.frags;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.js.schoolapp.R;
import com.js.schoolapp.mvp.AppBaseFragment;
import com.js.schoolapp.mvp.db.ConfigTable;
import com.js.schoolapp.mvp.presenter.MemberPresenter;
import com.js.schoolapp.mvp.presenter.SystemViewPresenter;
import com.js.schoolapp.mvp.view.acties.HomeActivity;
import com.js.schoolapp.update.UpdateService;
import com.js.schoolapp.utils.SystemTool;
import com.js.schoolapp.wrapper.ListItemView;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.io.File;

public class SystemFragment extends AppBaseFragment implements View.OnClickListener{
    SystemViewPresenter systemViewPresenter;
    MemberPresenter memberPresenter;
    Button logoutButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both presenters get the Application rather than the Activity, plus this fragment as
        // their view. They must exist before onViewCreated, which asks one of them for the login
        // state.
        systemViewPresenter = new SystemViewPresenter(getActivity().getApplication(), this);
        memberPresenter = new MemberPresenter(getActivity().getApplication(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        // The root is built in code instead of inflated, so every child below is appended in order
        // and the call order sets the on-screen order.
        currentView = new LinearLayout(getActivity());
        ((LinearLayout)currentView).setOrientation(LinearLayout.VERTICAL);
        inflater.inflate(R.layout.layout_mvp_toolbar, (ViewGroup) currentView);
        initToolbar(R.id.toolbar, "系统", true);

        ImageView logoImage = new ImageView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dp2px(100f), DensityUtil.dp2px(100f));
        params.gravity = Gravity.CENTER_HORIZONTAL;
        // These margins are raw pixels, unlike the dp-converted logo size.
        params.setMargins(0, 50, 0, 0);
        logoImage.setImageDrawable(getResources().getDrawable(R.mipmap.ic_launcher));
        logoImage.setLayoutParams(params);
        ((ViewGroup)currentView).addView(logoImage);

        TextView versionLabel = new TextView(getContext());
        versionLabel.setLayoutParams(new LinearLayout.LayoutParams(ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.WRAP_CONTENT));
        versionLabel.setPadding(30,30,30,30);
        versionLabel.setGravity(Gravity.CENTER);
        versionLabel.setText(SystemTool.getAppVersionName(getActivity().getApplication()));
        ((ViewGroup)currentView).addView(versionLabel);

        // Reads the stored version code, defaulting to 0 when none is saved, and shows a badge
        // only if it is strictly greater than the installed code. For example, stored 12 against
        // installed 10 gives a badge; with nothing stored, 0 never exceeds a positive installed
        // code, so the badge is empty.
        int version = (Integer) ConfigTable.Builder().by(getActivity().getApplication()).read("VERSION_CODE", 0);
        ((ViewGroup)currentView).addView(createListMenuItemView("版本检测", "chk_version", version>SystemTool.getAppVersionCode(getActivity().getApplication()) ? "有新版本":"" ,true));
        ((ViewGroup)currentView).addView(createListMenuItemView("使用手册", ManualListFragment.class.getName(),"",true));
        ((ViewGroup)currentView).addView(createListMenuItemView("常见问题", QAFragment.class.getName(), "",true));
        ((ViewGroup)currentView).addView(createListMenuItemView("意见反馈", FeedBackFragment.class.getName(),"",true));
        ((ViewGroup)currentView).addView(createListMenuItemView("关于我们", AboutUsFragment.class.getName(), "",true));
        ((ViewGroup)currentView).addView(createListMenuItemView("隐私政策", PrivacyPolicyFragment.class.getName(), "",true));
        ((ViewGroup)currentView).addView(createListMenuItemView("用户协议", ServicePolicyFragment.class.getName(),"",true));

        logoutButton = new Button(getContext());
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.WRAP_CONTENT);
        params2.setMargins(DensityUtil.dp2px(10f),DensityUtil.dp2px(10f),DensityUtil.dp2px(10f), DensityUtil.dp2px(10f));
        logoutButton.setLayoutParams(params2);
        logoutButton.setText("注销账号");
        logoutButton.setTextColor(Color.WHITE);
        logoutButton.setBackground(getResources().getDrawable(R.drawable.btn));
        logoutButton.setMinHeight(DensityUtil.dp2px(30));
        logoutButton.setPadding(30,30,30,30);
        // Starts hidden; onViewCreated shows it only when the presenter reports a logged-in user.
        logoutButton.setVisibility(View.GONE);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("温馨提示");
                builder.setMessage("是否退出本账号？");
                builder.setNegativeButton("返回", null);

                // Logout is requested only after the user confirms in the dialog. The negative
                // button passes a null listener, so it just closes the dialog.
                builder.setPositiveButton("注销", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        memberPresenter.requestLogout();
                    }
                });
                builder.show();
            }
        });
        ((LinearLayout) currentView).addView(logoutButton);
        return currentView;
    }

    /**
     * The tag is the routing key read by onClick. Rows built with navigate false get no arrow and
     * no listener, so they never reach onClick.
     */
    public ListItemView createListMenuItemView(String title, String className, String badgeText, boolean navigate){
        ListItemView listItemView = new ListItemView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewPager.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(50f));
        // The 1dp bottom margin leaves a thin gap between consecutive rows.
        params.setMargins(0,0,0,DensityUtil.dp2px(1f));
        listItemView.setLayoutParams(params);
        listItemView.setTag(className);
        listItemView.setTitle(title);
        listItemView.setBadge(badgeText);
        listItemView.setPadding(0,0,20,0);

        if(navigate){
            listItemView.setRightIcon(R.drawable.ic_chevron_right_black_24dp);
            listItemView.setOnClickListener(this);
        }

        return listItemView;
    }

    @Override
    public void onClick(View v) {
        // Every row that routes here was built by createListMenuItemView, so its tag is always a
        // non-null string. The "chk_version" tag triggers a version request; any other tag is
        // treated as a fragment class name and shown in R.id.container.
        if(v.getTag().equals("chk_version"))
            systemViewPresenter.requestVersion();
        else
            changeFragment(R.id.container, v.getTag().toString(), null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Evaluated once each time the view is created, so the button reflects the login state at
        // that moment rather than tracking later changes.
        if(systemViewPresenter.checkLogin())
            logoutButton.setVisibility(View.VISIBLE);
        else
            logoutButton.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        memberPresenter.Destroy();
        systemViewPresenter.Destroy();
    }

    public void upGrade(String url){
        // Hands the download to UpdateService through intent extras: action "check", the APK url,
        // and type "back". This method only starts the service and shows a toast.
        getActivity().startService(new Intent(getActivity(), UpdateService.class).putExtra("action", "check").putExtra("apkUrl", url).putExtra("type", "back"));
        Toast("正在下载");
    }

    public void logoutResult(){
        // FLAG_ACTIVITY_CLEAR_TOP clears the activities stacked above an existing HomeActivity in
        // the task, instead of piling another one on top.
        getActivity().startActivity(new Intent(getActivity(), HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    public void install(Context context, String filePath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //android 7.0以上
            File file = new File(filePath);
            // The authority string must match the FileProvider authority declared for the app, or
            // getUriForFile throws IllegalArgumentException.
            Uri apkUri = FileProvider.getUriForFile(context, "com.js.schoolapp.fileprovider", file);
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Lets the installer read the content URI, which it has no permission to open
            // otherwise.
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.setDataAndType(apkUri, "application/vnd.android.package-archive");
            context.startActivity(install);
        } else {
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
            // FLAG_ACTIVITY_NEW_TASK is needed when the context passed in is not an Activity.
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(install);
        }
    }
}
