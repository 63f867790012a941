/*
 * Builds a registration form entirely in code and sends its values to RegisterPresenter when the
 * submit button is pressed. The unit comes back from SelectSchoolActivity through
 * onActivityResult, which also sets school_id. Sex is picked in a dialog, and the mobile number
 * and its code come from VerifyCodeLayout, which asks VerifyCodePresenter for a code. Both
 * presenters are created in onCreate before any listener can fire, and they are released in
 * onDestroy. requestCodeResult starts the code countdown, and onRegisterResult leaves the screen.
 */
package com.js.schoolapp.mvp.view.acties;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.js.schoolapp.R;
import com.js.schoolapp.mvp.AppBaseActivity;
import com.js.schoolapp.mvp.db.ConfigTable;
import com.js.schoolapp.mvp.presenter.RegisterPresenter;
import com.js.schoolapp.mvp.presenter.VerifyCodePresenter;
import com.js.schoolapp.mvp.view.DividerItemView;
import com.js.schoolapp.mvp.view.VerifyCodeLayout;
import com.js.schoolapp.wrapper.InputTextLayout;
import com.js.schoolapp.wrapper.ListItemView;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class RegisterActivity extends AppBaseActivity {

    /**
     * Input fields whose text is read only when submit is clicked; nothing is checked or cached as
     * the user types.
     */
    InputTextLayout uIDLayout, nameLayout, identityLayout,pwdLayout,cPwdLayout;

    RegisterPresenter registerPresenter;
    VerifyCodePresenter verifyCodePresenter;
    VerifyCodeLayout verifyCodeLayout;
    /**
     * These rows use their title as the chosen value, and submit reads getTitle, so a row never
     * picked sends its label ("选择单位" or "性别") as it stands.
     */
    ListItemView schoolItemView,sex;
    /**
     * Stays null until SelectSchoolActivity returns Result_Code with data; it is passed to the
     * presenter as it is, even when null.
     */
    String school_id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout contentRAct = new LinearLayout(this);
        contentRAct.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        contentRAct.setOrientation(LinearLayout.VERTICAL);
        // The toolbar is inflated into contentRAct after setContentView, so it becomes the first
        // child and sits above the scroll view added below.
        setContentView(contentRAct);
        getLayoutInflater().inflate(R.layout.layout_mvp_toolbar,contentRAct);
        initToolbar(R.id.toolbar,"用户注册",true);

        // Both presenters hold this activity and must exist before the click listeners built below
        // can run.
        registerPresenter=new RegisterPresenter(getApplication(),this);
        verifyCodePresenter=new VerifyCodePresenter(getApplication(),this);

        NestedScrollView nestedScrollView = new NestedScrollView(this);
        // This padding is in raw pixels, while the row heights below go through DensityUtil.dp2px.
        nestedScrollView.setPadding(30,30,30,30);
        nestedScrollView.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        contentRAct.addView(nestedScrollView);

        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        nestedScrollView.addView(rootLayout);


        schoolItemView = new ListItemView(this);
        schoolItemView.setBackgroundColor(Color.TRANSPARENT);
        // Fixed 50dp row height converted to pixels for the current screen density.
        LinearLayout.LayoutParams gridParam = new LinearLayout.LayoutParams(MATCH_PARENT, DensityUtil.dp2px(50));
        schoolItemView.setLayoutParams(gridParam);
        schoolItemView.setTitle("选择单位");
        schoolItemView.setRightIcon(R.drawable.ic_chevron_right_black_24dp);
        schoolItemView.setPadding(0,0,20,0);
        schoolItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chosen unit comes back in onActivityResult under the same Request_Code.
                startActivityForResult(new Intent(RegisterActivity.this,SelectSchoolActivity.class), SelectSchoolActivity.Request_Code);
            }
        });
        rootLayout.addView(schoolItemView);
        rootLayout.addView(new DividerItemView(this, Color.GRAY, MATCH_PARENT, DensityUtil.dp2px(1)));


        uIDLayout =  new InputTextLayout(this);
        uIDLayout.setSingleLine();
        LinearLayout.LayoutParams lpUID = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        uIDLayout.setLayoutParams(lpUID);
        uIDLayout.setHint("输入编号");
        uIDLayout.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        uIDLayout.setInnerPadding(30,30,30,30);
        rootLayout.addView(uIDLayout);

        nameLayout =  new InputTextLayout(this);
        nameLayout.setSingleLine();
        LinearLayout.LayoutParams lpName = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        nameLayout.setLayoutParams(lpName);
        nameLayout.setHint("姓名");
        nameLayout.setInnerPadding(30,30,30,30);
        rootLayout.addView(nameLayout);

        sex = new ListItemView(this);
        sex.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout.LayoutParams grSex = new LinearLayout.LayoutParams(MATCH_PARENT, DensityUtil.dp2px(50));
        sex.setLayoutParams(grSex);
        sex.setTitle("性别");
        sex.setRightIcon(R.drawable.ic_chevron_right_black_24dp);
        sex.setPadding(0,0,20,0);
        sex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setTitle("选择性别");
                // Declared final so the inner listener can read it; which indexes this array, so 0
                // gives "男" and 1 gives "女".
                final String[] options = { "男", "女" };
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Writing the choice into the title is what makes it reach
                        // requestRegister.
                        sex.setTitle(options[which]);

                    }
                });

                builder.show();
            }
        });
        rootLayout.addView(sex);
        rootLayout.addView(new DividerItemView(this, Color.GRAY, MATCH_PARENT, DensityUtil.dp2px(1)));

        identityLayout =  new InputTextLayout(this);
        identityLayout.setSingleLine();
        identityLayout.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        LinearLayout.LayoutParams lpID = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        identityLayout.setLayoutParams(lpID);
        identityLayout.setHint("身份证号码");
        identityLayout.setInnerPadding(30,30,30,30);
        rootLayout.addView(identityLayout);

        pwdLayout =  new InputTextLayout(this);
        pwdLayout.setSingleLine();
        // Text class combined with the password variation hides the characters, and the toggle set
        // next lets the user reveal them.
        pwdLayout.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        pwdLayout.setPasswordVisibilityToggleEnabled(true);
        LinearLayout.LayoutParams lpPwd = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        pwdLayout.setLayoutParams(lpPwd);
        pwdLayout.setHint("新密码");
        pwdLayout.setInnerPadding(30,30,30,30);
        rootLayout.addView(pwdLayout);

        cPwdLayout =  new InputTextLayout(this);
        cPwdLayout.setSingleLine();
        cPwdLayout.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        cPwdLayout.setPasswordVisibilityToggleEnabled(true);
        LinearLayout.LayoutParams lpConPwd = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        cPwdLayout.setLayoutParams(lpConPwd);
        cPwdLayout.setHint("确认新密码");
        cPwdLayout.setInnerPadding(30,30,30,30);
        rootLayout.addView(cPwdLayout);


        verifyCodeLayout = new VerifyCodeLayout(this);
        // Passes 0 as the fallback for VERIFY_INTERVAL, and the result sets the countdown length
        // used by startTimer.
        int verifyInterval = (Integer) ConfigTable.Builder().by(getApplication()).read("VERIFY_INTERVAL", 0);
        verifyCodeLayout.setMaxInterval(verifyInterval);

        verifyCodeLayout.onlyNumberCode(true);
        verifyCodeLayout.setOnRequestMobileCodeClickListener(new VerifyCodeLayout.onRequestMobileCodeClickListener() {
            // Only asks for a code for the typed mobile, with the purpose "regist"; the countdown
            // starts later, in requestCodeResult.
            @Override
            public void onClick(String mobile) {
                //请求mobile验证码
                verifyCodePresenter.requestVerifyCode(mobile,"regist");
            }
        });
        rootLayout.addView(verifyCodeLayout);

        Button registerBt = new Button(this);
        registerBt.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        registerBt.setText("提交");
        registerBt.setTextColor(Color.WHITE);
        registerBt.setBackground(getResources().getDrawable(R.drawable.btn));
        registerBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All ten values are read at click time and passed without any checks, so an unset
                // school_id goes through as null.
                registerPresenter.requestRegister(school_id,schoolItemView.getTitle(),uIDLayout.getText(),
                        nameLayout.getText(),sex.getTitle(),identityLayout.getText(),
                        pwdLayout.getText(),cPwdLayout.getText(),
                        verifyCodeLayout.getMobile(),verifyCodeLayout.getMobileCode());
            }
        });
        rootLayout.addView(registerBt);


    }

    //Activity回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Accepts the result only when both the request and result codes match and data is
        // non-null; a cancelled pick keeps the earlier unit and id.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SelectSchoolActivity.Request_Code){//选择学校回调
            if (resultCode == SelectSchoolActivity.Result_Code){
                if (data!=null){
                    school_id = data.getStringExtra("school_id");
                    schoolItemView.setTitle(data.getStringExtra("school"));
                }
            }
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Both presenters are released here, after the activity's own teardown.
        registerPresenter.Destroy();
        verifyCodePresenter.Destroy();

    }


    public void requestCodeResult() {
        // Guards against a call before onCreate has built the layout.
        if (verifyCodeLayout!=null){
            verifyCodeLayout.startTimer();
        }
    }

    //注册成功
    public void onRegisterResult() {
        // Treats a successful registration like the back key, so the screen closes and returns to
        // the one that opened it.
        onBackPressed();
    }
}
