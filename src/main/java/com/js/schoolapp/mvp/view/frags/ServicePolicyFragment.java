/*
 * Shows a toolbar above a WebView and, each time the view is created, fetches the service
 * agreement with a timestamp parameter. When the response body has a code equal to
 * GlobalUtils.HTTP_CODE_CORRECT, the HTML string at data.content is loaded into the WebView. On a
 * failed call or any other code, the WebView stays empty.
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

public class ServicePolicyFragment extends AppBaseFragment {


    WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        currentView = new LinearLayout(getActivity());
        ((LinearLayout) currentView).setOrientation(LinearLayout.VERTICAL);
        inflater.inflate(R.layout.layout_mvp_toolbar, (ViewGroup) currentView);
        initToolbar(R.id.toolbar, "用户协议", true);

        webView = new WebView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        ((ViewGroup) currentView).addView(webView);

        // The query map holds only the "ts" timestamp, and AesCodeByGet produces what is sent as
        // the GET parameters.
        OkHttpClientUtils.Builder(getActivity().getApplication()).build(GlobalUtils.HOST(), dealGet.class).response("api/service_agreement", new MyTreeMap().puts("ts", GlobalUtils.timestamp()).AesCodeByGet()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // A null body is checked first, and the code check then keeps error responses out
                // of the WebView.
                if (response.body() != null && response.body().get("code").getAsInt() == GlobalUtils.HTTP_CODE_CORRECT) {
                    String data = response.body().getAsJsonObject("data").get("content").getAsString();
                    // Loaded as inline HTML with an about:blank base, so relative links in the
                    // content resolve against no server.
                    webView.loadDataWithBaseURL("about:blank", data, "text/html", "utf-8", null);

                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

            }
        });

        return currentView;
    }
}
