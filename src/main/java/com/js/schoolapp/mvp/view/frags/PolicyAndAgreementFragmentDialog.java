/*
 * Shows a full-screen dialog that asks the user to accept the privacy policy and service
 * agreement, then reports the answer through a callback. Its layout has two panes. The message
 * pane carries the agree and cancel buttons, and the web pane shows a document. Tapping a document
 * link swaps to the web pane and fetches that document's HTML from the server, and back swaps to
 * the message pane again. Agree and cancel both dismiss the dialog before they report true or
 * false to the listener.
 */
package com.js.schoolapp.mvp.view.frags;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.js.schoolapp.R;
import com.js.schoolapp.api.MyTreeMap;
import com.js.schoolapp.api.dealGet;
import com.js.schoolapp.mvp.GlobalUtils;
import com.js.schoolapp.mvp.OkHttpClientUtils;
import com.js.schoolapp.utils.DensityUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PolicyAndAgreementFragmentDialog extends DialogFragment {

    /**
     * The web pane (webClient, holding webView) and the message pane (msg) share the screen, and
     * only one of them is visible at a time.
     */
    WebView webView;
    FrameLayout webClient;
    LinearLayout msg;
    ProgressBar progressBar;

    /**
     * Only the first listener passed to setOnClickListener is kept.
     */
    onClickListener onClickListener;


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The window is resized here, not in onCreateView, because the dialog's window is ready to
        // change by this point. Its width and height are set to the screen's size.
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        lp.width = DensityUtils.getScreenW(getActivity());
        lp.height = DensityUtils.getScreenH(getActivity());


        getDialog().getWindow().setAttributes(lp);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with a null parent, so the layout's root layout parameters are not applied.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_policy_agreement,null);
        webView = view.findViewById(R.id.webView);
        webClient = view.findViewById(R.id.webClient);
        msg = view.findViewById(R.id.msg);

        TextView cancel = view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PolicyAndAgreementFragmentDialog.this.dismiss();
                // false means the user declined.
                onClickListener.onClick(false);
            }
        });

        TextView agree = view.findViewById(R.id.agree);
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PolicyAndAgreementFragmentDialog.this.dismiss();
                // true means the user agreed.
                onClickListener.onClick(true);
            }
        });


        TextView policy = view.findViewById(R.id.policy);
        policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // INVISIBLE keeps the message pane's space in the layout while the web pane covers
                // it.
                webClient.setVisibility(View.VISIBLE);
                msg.setVisibility(View.INVISIBLE);
                // Fetches again on every tap; earlier content stays in the WebView until the new
                // response replaces it.
                showPolicy();
            }
        });

        TextView service = view.findViewById(R.id.service);
        service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webClient.setVisibility(View.VISIBLE);
                msg.setVisibility(View.INVISIBLE);
                showService();
            }
        });

        TextView back = view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to the agree/cancel pane and leaves the last document loaded in the
                // WebView.
                webClient.setVisibility(View.INVISIBLE);
                msg.setVisibility(View.VISIBLE);
            }
        });

        progressBar = view.findViewById(R.id.progress);


        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
    }

    /**
     * Sends a GET to api/privacy_policy whose only parameter is a "ts" timestamp, encoded by
     * AesCodeByGet. Only a body code equal to HTTP_CODE_CORRECT loads data.content into the
     * WebView as UTF-8 HTML, with about:blank as its base.
     */
    private void showPolicy(){

        OkHttpClientUtils.Builder(getActivity().getApplication())
                .build(GlobalUtils.HOST(), dealGet.class)
                .response("api/privacy_policy", new MyTreeMap().puts("ts", GlobalUtils.timestamp()).AesCodeByGet())
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // A null body or a missing field throws; the exception is caught and the
                        // page is left as it was.
                        try {
                            if (response.body().get("code").getAsInt() == GlobalUtils.HTTP_CODE_CORRECT){
                                String policyContent = response.body().getAsJsonObject("data").get("content").getAsString();
                                webView.loadDataWithBaseURL(
                                        "about:blank",
                                        policyContent,
                                        "text/html",
                                        "utf-8",
                                        null);
                            }

                        }catch (Exception e){

                        }finally {
                            // Runs whatever the outcome, so the spinner hides on success, on a
                            // wrong code and on a parse error.
                            progressBar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        // A failed call hides the spinner too and shows no message.
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Works the same way as showPolicy, but fetches from api/service_agreement.
     */
    private void showService(){

        OkHttpClientUtils.Builder(getActivity().getApplication())
                .build(GlobalUtils.HOST(), dealGet.class)
                .response("api/service_agreement", new MyTreeMap().puts("ts", GlobalUtils.timestamp()).AesCodeByGet())
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        try {
                            if (response.body().get("code").getAsInt() == GlobalUtils.HTTP_CODE_CORRECT){
                                String serviceContent = response.body().getAsJsonObject("data").get("content").getAsString();
                                webView.loadDataWithBaseURL(
                                        "about:blank",
                                        serviceContent,
                                        "text/html",
                                        "utf-8",
                                        null);
                            }

                        }catch (Exception e){

                        }finally {
                            progressBar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                    }
                });

    }

    public void setOnClickListener(PolicyAndAgreementFragmentDialog.onClickListener listener){
        // Any later call is ignored once a listener is set, so the first caller keeps the
        // callback.
        if (this.onClickListener == null)
        {
            this.onClickListener = listener;
        }


    }

    public interface onClickListener{
        /**
         * isSelected is true for agree and false for cancel.
         */
        void onClick(boolean isSelected);
    }

}
