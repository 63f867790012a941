/*
 * Builds a smart-card form whose mode comes from the "action" argument: with "lost" it shows only
 * a card password field, and with any other value it shows card number and password fields.
 * onViewCreated and each later un-hide call rendTemplate, which clears and rebuilds the content
 * column and sets the toolbar title. The submit button sends the fields to
 * SchoolFunctionPresenter, and requestResult closes the host activity.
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
import com.js.schoolapp.mvp.presenter.SchoolFunctionPresenter;
import com.js.schoolapp.wrapper.InputTextLayout;
import com.scwang.smartrefresh.layout.util.DensityUtil;

public class ReportFragment extends AppBaseFragment {

    SchoolFunctionPresenter schoolFunctionPresenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        schoolFunctionPresenter = new SchoolFunctionPresenter(getActivity().getApplication(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        currentView = new LinearLayout(getContext());
        currentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((LinearLayout) currentView).setOrientation(LinearLayout.VERTICAL);
        inflater.inflate(R.layout.layout_mvp_toolbar, (ViewGroup) currentView);
        // Column that rendTemplate empties and refills; it must exist before createInputTextLayout
        // is called, because that method appends to it.
        content = new LinearLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(DensityUtil.dp2px(10), DensityUtil.dp2px(10), DensityUtil.dp2px(10), DensityUtil.dp2px(10));
        content.setLayoutParams(params);
        content.setOrientation(LinearLayout.VERTICAL);
        ((LinearLayout) currentView).addView(content);
        return currentView;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs the same render path used when the fragment is shown again, so the first display
        // and later displays are built the same way.
        onHiddenChanged(false);
    }

    InputTextLayout pwd;
    InputTextLayout card;
    LinearLayout content;

    private void rendTemplate(boolean lost) {
        // Clearing first stops a second render from stacking a new set of inputs and buttons under
        // the old ones.
        content.removeAllViews();
        if (lost) {
            initToolbar(R.id.toolbar, "智能卡挂失", true);
            // Lost mode leaves card pointing at whatever an earlier render created; the click
            // handler does not read it in this mode.
            pwd = createInputTextLayout("卡密码");
        } else {
            initToolbar(R.id.toolbar, "智能卡解挂", true);
            card = createInputTextLayout("卡号");
            card.setRawInputType(InputType.TYPE_CLASS_NUMBER);
            pwd = createInputTextLayout("卡密码");
        }
        // Applied after either branch, so the password field is masked in both modes.
        pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        pwd.setPasswordVisibilityToggleEnabled(true);
        Button button = new Button(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Raw pixels, unlike the dp2px margins used for content.
        params.setMargins(0, 30, 0, 0);
        button.setLayoutParams(params);
        button.setText("提交");
        button.setTextColor(Color.WHITE);
        button.setBackground(getResources().getDrawable(R.drawable.btn));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // lost is the value captured when this render ran, so after a re-render the new
                // button and its handler always agree on the mode.
                if (lost)
                    schoolFunctionPresenter.requestLostReport(pwd.getText());
                else
                    schoolFunctionPresenter.requestFoundReport(card.getText(), pwd.getText());
            }
        });
        content.addView(button);
    }

    /**
     * Appends to content as a side effect, so the fields appear in the order this method is
     * called, above the button added last.
     */
    public InputTextLayout createInputTextLayout(String hint) {
        InputTextLayout inputTextLayout = new InputTextLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        inputTextLayout.setLayoutParams(params);
        inputTextLayout.setHint(hint);
        inputTextLayout.setSingleLine();
        inputTextLayout.setBackgroundColor(Color.WHITE);
        content.addView(inputTextLayout);
        return inputTextLayout;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // With no arguments nothing is rendered, and only the toolbar is shown.
        if (!hidden && getArguments() != null) {
            rendTemplate(getArguments().getString("action").equals("lost"));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        schoolFunctionPresenter.Destroy();
    }

    public void requestResult() {
        getActivity().finish();
    }
}
