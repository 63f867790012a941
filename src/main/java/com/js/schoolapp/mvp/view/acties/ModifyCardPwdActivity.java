/*
 * Builds a form that changes the meal-card password. A white box holds three masked fields for the
 * old, new and confirmed password, with a submit button below the box. On click, the three texts
 * go unchanged to SchoolFunctionPresenter.requestModifyCardPwd. requestResult and forceLogout both
 * leave through the back handling.
 */
package com.js.schoolapp.mvp.view.acties;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.js.schoolapp.R;
import com.js.schoolapp.mvp.AppBaseActivity;
import com.js.schoolapp.mvp.presenter.SchoolFunctionPresenter;
import com.js.schoolapp.wrapper.InputTextLayout;
import com.scwang.smartrefresh.layout.util.DensityUtil;

/**
 * 修改饭卡密码
 */
public class ModifyCardPwdActivity extends AppBaseActivity {
    /**
     * Holds the three password fields. It must exist before createPasswordInput runs, because
     * that method adds to it.
     */
    LinearLayout currentView;
    SchoolFunctionPresenter schoolFunctionPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout parent = new LinearLayout(this);
        parent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        parent.setOrientation(LinearLayout.VERTICAL);
        setContentView(parent);
        getLayoutInflater().inflate(R.layout.layout_mvp_toolbar, parent);
        initToolbar(R.id.toolbar, getIntent().getStringExtra("title"), true);
        schoolFunctionPresenter = new SchoolFunctionPresenter(getApplication(), this);

        // Created and added before the fields, because createPasswordInput puts each field into
        // it.
        currentView = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(30, 30, 30, 30);
        currentView.setLayoutParams(layoutParams);
        currentView.setOrientation(LinearLayout.VERTICAL);
        currentView.setBackgroundColor(Color.WHITE);
        parent.addView(currentView);

        // The fields appear in call order: old, new, confirm.
        InputTextLayout oldPwd = createPasswordInput("旧密码");
        InputTextLayout newPwd = createPasswordInput("新密码");
        InputTextLayout confirmPwd = createPasswordInput("确认新密码");

        Button button = new Button(this);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 10 dp on the sides and bottom and none on top, so the button sits directly under the
        // white box.
        layoutParams1.setMargins(DensityUtil.dp2px(10), 0, DensityUtil.dp2px(10), DensityUtil.dp2px(10));
        button.setLayoutParams(layoutParams1);
        button.setText("提交");
        button.setTextColor(Color.WHITE);

        button.setBackground(getResources().getDrawable(R.drawable.btn));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The texts are read at click time and passed in the order old, new, confirm. No
                // check is made here.
                schoolFunctionPresenter.requestModifyCardPwd(oldPwd.getText(), newPwd.getText(), confirmPwd.getText());
            }
        });
        parent.addView(button);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        schoolFunctionPresenter.Destroy();
    }

    /**
     * Each call adds one 50 dp single-line password field with a visibility toggle to currentView
     * and returns it so its text can be read later.
     */
    public InputTextLayout createPasswordInput(String label) {
        InputTextLayout inputLayout = new InputTextLayout(this);
        inputLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(50)));
        inputLayout.setHint(label);
        inputLayout.setSingleLine();
        inputLayout.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        inputLayout.setPasswordVisibilityToggleEnabled(true);

        currentView.addView(inputLayout);
        return inputLayout;
    }

    /**
     * Closes the form through the back handling.
     */
    public void requestResult() {
        onBackPressed();
    }

    public void forceLogout() {
        onBackPressed();
    }

}
