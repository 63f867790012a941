/*
 * Builds the login form in code under a toolbar and sends the chosen school id, account and
 * password to LoginViewPresenter. The school row starts SelectSchoolActivity for a result.
 * onActivityResult stores the returned id and shows the school name, so a login can succeed only
 * after a school has been picked. The presenter is created in onCreate and released in onDestroy.
 * It calls back onLoginResult, which closes the screen.
 */
package com.js.schoolapp.mvp.view.acties;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.js.schoolapp.R;
import com.js.schoolapp.mvp.AppBaseActivity;
import com.js.schoolapp.mvp.presenter.LoginViewPresenter;
import com.js.schoolapp.mvp.view.DividerItemView;
import com.js.schoolapp.wrapper.InputTextLayout;
import com.js.schoolapp.wrapper.ListItemView;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * Login screen built in code: school row, account and password, then links to registration and
 * to the forgotten-password screens.
 */
public class LoginActivity extends AppBaseActivity {

    InputTextLayout accountLayout, pwdLayout;
    ListItemView schoolItemView;
    /**
     * Lives as long as the activity. onDestroy calls Destroy on it.
     */
    LoginViewPresenter loginViewPresenter;
    /**
     * Stays null until SelectSchoolActivity returns a selection; the presenter refuses a null id.
     */
    String school_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout contentLAct = new LinearLayout(this);
        contentLAct.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        contentLAct.setOrientation(LinearLayout.VERTICAL);
        setContentView(contentLAct);
        getLayoutInflater().inflate(R.layout.layout_mvp_toolbar, contentLAct);
        initToolbar(R.id.toolbar, "用户登录", true);

        // Created before any view that can call it. The click listeners below use this field.
        loginViewPresenter = new LoginViewPresenter(getApplication(), this);

        NestedScrollView nestedScrollView = new NestedScrollView(this);
        nestedScrollView.setPadding(30, 30, 30, 30);
        nestedScrollView.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        // The scroll view lets the fields scroll into reach on short screens or when the keyboard
        // covers them.
        contentLAct.addView(nestedScrollView);

        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        // A NestedScrollView takes a single direct child, so every row goes into rootLayout
        // instead.
        nestedScrollView.addView(rootLayout);

        schoolItemView = new ListItemView(this);
        schoolItemView.setBackgroundColor(Color.TRANSPARENT);
        // 50dp converted to pixels for the row height. The paddings nearby are raw pixels.
        schoolItemView.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, DensityUtil.dp2px(50)));
        schoolItemView.setTitle("选择单位");
        schoolItemView.setRightIcon(R.drawable.ic_chevron_right_black_24dp);
        schoolItemView.setPadding(0, 0, 20, 0);
        schoolItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 1 is the one onActivityResult checks for the school choice.
                startActivityForResult(new Intent(LoginActivity.this, SelectSchoolActivity.class), SelectSchoolActivity.Request_Code);
            }
        });
        rootLayout.addView(schoolItemView);
        // A 1dp gray line separates the school row from the account field.
        rootLayout.addView(new DividerItemView(this, Color.GRAY, MATCH_PARENT, DensityUtil.dp2px(1)));

        accountLayout = new InputTextLayout(this);
        accountLayout.setSingleLine();
        accountLayout.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        accountLayout.setHint("输入编号");
        accountLayout.setInnerPadding(30, 30, 30, 30);
        rootLayout.addView(accountLayout);

        pwdLayout = new InputTextLayout(this);
        pwdLayout.setSingleLine();
        // The password variation masks the input. The visibility toggle on the next line lets the
        // user unmask it.
        pwdLayout.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        pwdLayout.setPasswordVisibilityToggleEnabled(true);
        pwdLayout.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        pwdLayout.setHint("密码");
        pwdLayout.setInnerPadding(30, 30, 30, 30);
        rootLayout.addView(pwdLayout);

        Button loginBt = new Button(this);
        loginBt.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        loginBt.setText("登录");
        loginBt.setTextColor(Color.WHITE);
        loginBt.setBackground(getResources().getDrawable(R.drawable.btn));
        loginBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field texts are read when the button is clicked, not when the form is built,
                // so the values typed last are the ones sent.
                loginViewPresenter.login(school_id, accountLayout.getText(), pwdLayout.getText());
            }
        });
        rootLayout.addView(loginBt);

        LinearLayout links = new LinearLayout(this);
        links.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        // The two links share one row. Each is half wide because of its layout weight.
        links.addView(createLink("注册账号", RegisterActivity.class));
        links.addView(createLink("忘记密码", ForgetLoginPwdActivity.class));
        rootLayout.addView(links);
    }

    /**
     * A half-width text link that opens the given screen.
     */
    TextView createLink(String text, final Class target) {
        TextView link = new TextView(this);
        // Width 0 with weight 1 makes every link take an equal share of the row's width.
        link.setLayoutParams(new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1));
        link.setPadding(30, 40, 30, 40);
        link.setGravity(Gravity.CENTER);
        link.setText(text);
        link.setTextColor(getResources().getColor(R.color.defColor));
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, target));
            }
        });
        return link;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result is applied only when both the request code and the result code match and data
        // is present. A cancelled or empty pick leaves any earlier school_id and title unchanged.
        if (requestCode == SelectSchoolActivity.Request_Code && resultCode == SelectSchoolActivity.Result_Code && data != null) {//选择学校回调
            // Kept for the login call. The next line only changes what the row displays.
            school_id = data.getStringExtra("school_id");
            schoolItemView.setTitle(data.getStringExtra("school"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the presenter so that it stops acting on this closed screen.
        loginViewPresenter.Destroy();
    }

    /**
     * Looked up by LoginViewPresenter on this class after a successful login; the screen below
     * (Home) reloads as logged in when it resumes.
     */
    public void onLoginResult() {
        // Closing returns to the screen below, which then shows the logged-in state.
        finish();
    }
}
