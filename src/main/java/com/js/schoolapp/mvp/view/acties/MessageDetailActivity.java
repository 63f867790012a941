/*
 * Shows one message passed in the intent as the serializable "msg" extra. Its title is rendered
 * large, its time small and its content below, all parsed as HTML in a single full-size TextView.
 * It then calls MessagePresenter.requestDetail with the message id. The presenter is released in
 * onDestroy.
 */
package com.js.schoolapp.mvp.view.acties;

import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.js.schoolapp.R;
import com.js.schoolapp.mvp.AppBaseActivity;
import com.js.schoolapp.mvp.entity.MessageEntity;
import com.js.schoolapp.mvp.presenter.MessagePresenter;

public class MessageDetailActivity extends AppBaseActivity {
    MessagePresenter messagePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout parent = new LinearLayout(this);
        parent.setOrientation(LinearLayout.VERTICAL);
        setContentView(parent);
        getLayoutInflater().inflate(R.layout.layout_mvp_toolbar, parent);
        initToolbar(R.id.toolbar, "消息详情", true);
        messagePresenter = new MessagePresenter(getApplication(), this);

        TextView textView = new TextView(this);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        textView.setPadding(30, 30, 30, 30);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        parent.addView(textView);

        if(getIntent()!=null){
            MessageEntity msg = (MessageEntity) getIntent().getSerializableExtra("msg");
            // The title, time and content are joined into HTML markup, so any tags inside them are
            // rendered rather than shown as text.
            textView.setText(Html.fromHtml("<big>"+msg.getTitle()+"</big><br><small>"+msg.getTime()+"</small><br>"+msg.getContent()));
            // The text above is already set from the extra, so this request does not change what
            // is displayed in the shown code.
            messagePresenter.requestDetail(msg.getId());
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        messagePresenter.Destroy();
    }


}
