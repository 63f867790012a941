/*
 * Builds a feedback screen in code: a toolbar, a card holding a multi-line text field, and a
 * submit button stacked in a vertical LinearLayout kept in currentView. Submit hands the text to
 * SystemViewPresenter.requestFeedBack, and onPostResult leaves the screen. The presenter is
 * created in onCreate and released in onDestroy.
 */
package com.js.schoolapp.mvp.view.frags;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.js.schoolapp.R;
import com.js.schoolapp.mvp.AppBaseFragment;
import com.js.schoolapp.mvp.presenter.SystemViewPresenter;
import com.js.schoolapp.wrapper.InputTextLayout;

public class FeedBackFragment extends AppBaseFragment {
    SystemViewPresenter systemViewPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, before onCreateView wires the button that uses it.
        systemViewPresenter = new SystemViewPresenter(
                getActivity().getApplication(),
                this
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        currentView = new LinearLayout(getActivity());
        ((LinearLayout) currentView).setOrientation(LinearLayout.VERTICAL);

        // Inflating into currentView attaches the toolbar as its first child, which initToolbar
        // then finds by id.
        inflater.inflate(R.layout.layout_mvp_toolbar, (ViewGroup) currentView);
        initToolbar(R.id.toolbar, "意见反馈", true);

        CardView cardView = new CardView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are in raw pixels, not dp.
        layoutParams.setMargins(30, 30, 30, 30);
        cardView.setLayoutParams(layoutParams);
        ((LinearLayout) currentView).addView(cardView);


        final InputTextLayout inputTextLayout = new InputTextLayout(getContext());
        // Shares the card's params object, so the field also gets 30 px margins inside the card.
        inputTextLayout.setLayoutParams(layoutParams);
        inputTextLayout.setHint("输入您宝贵的建议或意见");
        inputTextLayout.setMinLines(5);
        inputTextLayout.setMaxLines(10);
        inputTextLayout.setPasswordVisibilityToggleEnabled(true);
        inputTextLayout.setCounterMaxLength(150);

        // Top gravity keeps typed text at the top of the five-line box.
        inputTextLayout.setTextGravity(Gravity.TOP);
        cardView.addView(inputTextLayout);




        Button button = new Button(getContext());
        LinearLayout.LayoutParams layoutParamsBtn = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsBtn.setMargins(30, 0, 30, 0);
        button.setLayoutParams(layoutParamsBtn);
        button.setText("提交");
        button.setTextColor(Color.WHITE);
        button.setBackground(getResources().getDrawable(R.drawable.btn));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is read when the button is tapped and passed to the presenter as is.
                systemViewPresenter.requestFeedBack(inputTextLayout.getText());
            }
        });

        ((LinearLayout) currentView).addView(button);

        return currentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        systemViewPresenter.Destroy();
    }

    /**
     * Leaves the screen through the base class's onBackPressed.
     */
    public void onPostResult() {
        onBackPressed();
    }
}
