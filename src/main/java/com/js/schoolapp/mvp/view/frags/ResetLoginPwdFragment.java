/*
 * Shows a new-password field, a confirm field and a submit button, with no toolbar. The system id
 * comes from the "sys_id" argument and stays null without arguments. Submitting passes the id and
 * both raw field values to PwdAffairPresenter, and the screen does no check of its own.
 * onResetLoginPwdResult closes the host activity.
 */
package com.js.schoolapp.mvp.view.frags;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.js.schoolapp.R;
import com.js.schoolapp.mvp.AppBaseFragment;
import com.js.schoolapp.mvp.presenter.PwdAffairPresenter;
import com.js.schoolapp.wrapper.InputTextLayout;
import com.scwang.smartrefresh.layout.util.DensityUtil;

public class ResetLoginPwdFragment extends AppBaseFragment {

    String id;
    PwdAffairPresenter loginPwdAffairPresenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginPwdAffairPresenter = new PwdAffairPresenter(getActivity().getApplication(), this);
        if (getArguments() != null)
            id = getArguments().getString("sys_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        currentView = new LinearLayout(getContext());
        // Padding is in raw pixels, while the button margins below go through dp2px.
        currentView.setPadding(30, 30, 30, 30);
        ((LinearLayout) currentView).setOrientation(LinearLayout.VERTICAL);
        // Both inputs are appended by createPasswordInput before the button, which fixes the
        // top-to-bottom order.
        final InputTextLayout newPwd = createPasswordInput("新密码");
        final InputTextLayout confirmPwd = createPasswordInput("确认新密码");
        Button button = new Button(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(DensityUtil.dp2px(10), DensityUtil.dp2px(10), DensityUtil.dp2px(10), DensityUtil.dp2px(10));
        button.setLayoutParams(params);
        button.setText("提交");
        button.setTextColor(Color.WHITE);
        button.setBackground(getResources().getDrawable(R.drawable.btn));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both texts go unchanged to the presenter; any matching or length rule must be
                // applied there.
                loginPwdAffairPresenter.requestResetLoginPwd(id, newPwd.getText(), confirmPwd.getText());
            }
        });
        ((LinearLayout) currentView).addView(button);
        return currentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        loginPwdAffairPresenter.Destroy();
    }

    /**
     * Appends to currentView, so it must only be called after currentView has been set in
     * onCreateView.
     */
    public InputTextLayout createPasswordInput(String hint) {
        InputTextLayout inputTextLayout = new InputTextLayout(getContext());
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(50));
        inputTextLayout.setLayoutParams(params1);
        inputTextLayout.setHint(hint);
        inputTextLayout.setSingleLine();
        inputTextLayout.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        inputTextLayout.setPasswordVisibilityToggleEnabled(true);
        ((LinearLayout) currentView).addView(inputTextLayout);
        return inputTextLayout;
    }

    public void onResetLoginPwdResult() {
        getActivity().finish();
    }
}
