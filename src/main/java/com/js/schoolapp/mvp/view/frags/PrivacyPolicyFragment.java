/*
 * Shows the privacy policy as a full page: a toolbar above a WebView whose HTML is fetched from
 * the server each time the view is created. The request is a GET to api/privacy_policy with a
 * timestamp parameter. Its response's data.content is loaded straight into the WebView.
 */
package com.js.schoolapp.mvp.view.frags;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.js.schoolapp.R;
import com.js.schoolapp.api.MyTreeMap;
import com.js.schoolapp.api.dealGet;
import com.js.schoolapp.mvp.AppBaseFragment;
import com.js.schoolapp.mvp.GlobalUtils;
import com.js.schoolapp.mvp.OkHttpClientUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PrivacyPolicyFragment extends AppBaseFragment {

    WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The toolbar is inflated into the root first, so the vertical layout places it above the
        // WebView.
        currentView = new LinearLayout(getActivity());
        ((LinearLayout)currentView).setOrientation(LinearLayout.VERTICAL);
        inflater.inflate(R.layout.layout_mvp_toolbar, (ViewGroup)currentView);
        initToolbar(R.id.toolbar,"隐私政策", true);

        webView = new WebView(getContext());
        // MATCH_PARENT height lets the WebView fill the rest of the screen below the toolbar.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);

        ((ViewGroup)currentView).addView(webView);

        // The request goes out inside onCreateView, so each time the view is rebuilt the policy is
        // fetched again.
        OkHttpClientUtils.Builder(getActivity().getApplication())
                .build(GlobalUtils.HOST(), dealGet.class)
                .response("api/privacy_policy", new MyTreeMap().puts("ts", GlobalUtils.timestamp()).AesCodeByGet())
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                        // Only a body code of 200 loads content. On any other code, an error status
                        // or a failed call, the page stays blank.
                        if (response.body() != null && response.body().get("code").getAsInt() == GlobalUtils.HTTP_CODE_CORRECT){
                            // data.content has to be a string. If it is missing, getAsString
                            // throws inside the callback, because this version has no try/catch.
                            String policyContent = response.body().getAsJsonObject("data").get("content").getAsString();
                            webView.loadDataWithBaseURL(
                                    "about:blank",
                                    policyContent,
                                    "text/html",
                                    "utf-8",
                                    null);
                        }

                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {

                    }
                });


        return currentView;
    }

}
