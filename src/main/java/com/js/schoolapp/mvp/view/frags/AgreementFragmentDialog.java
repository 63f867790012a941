/*
 * Full-screen dialog that downloads the agreement text, shows it as HTML in a WebView, and offers
 * an agree button. onCreateView inflates the layout. onViewCreated sends a GET carrying a
 * timestamp and fills the WebView when the reply code matches. onActivityCreated stretches the
 * window to the screen. Tapping agree dismisses the dialog and reports true to the listener
 * registered through setOnClickListener.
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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

public class AgreementFragmentDialog extends DialogFragment{

    WebView webView;
    ProgressBar progressBar;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the dialog exists, so its window attributes can be set to the full screen
        // width and height.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = DensityUtils.getScreenW(getActivity());
        params.height=DensityUtils.getScreenH(getActivity());
        getDialog().getWindow().setAttributes(params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_agreement,null);
        webView = view.findViewById(R.id.webView);
        TextView agree = view.findViewById(R.id.agree);
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The dialog is dismissed before the listener hears true; no path here reports
                // false.
                onClickListener.onClick(true);
            }
        });
        progressBar = view.findViewById(R.id.progress);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The request carries only the timestamp parameter. The builder chain names the host, the
        // API interface and the endpoint before enqueueing.
        OkHttpClientUtils.Builder(getActivity().getApplication())
                .build(GlobalUtils.HOST(), dealGet.class)
                .response(GlobalUtils.ApiName(GlobalUtils.API.AGREEMENT),
                        new MyTreeMap()
                                .puts("ts",GlobalUtils.timestamp())
                                .AesCodeByGet())
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        try {

                            // Content is shown only for code 200. A missing body or field throws,
                            // toasts the network error and leaves the page blank. The progress bar
                            // is hidden in every case.
                            if (response.body().get("code").getAsInt()==GlobalUtils.HTTP_CODE_CORRECT) {

                                String val = response.body().getAsJsonObject("data").get("content").getAsString();

                                // Loads the returned string as UTF-8 HTML with about:blank as
                                // base. A non-matching code falls through without a toast.
                                webView.loadDataWithBaseURL("about:blank", val, "text/html", "utf-8", null);

                            }

                        }catch (Exception e){
                            Toast.makeText(webView.getContext(), R.string.http_error, Toast.LENGTH_SHORT).show();
                        }finally {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        // A transport failure only hides the progress bar, with no message.
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

    onClickListener onClickListener;

    public void setOnClickListener(AgreementFragmentDialog.onClickListener onClickListener) {
        // Only the first listener is kept; later calls are ignored.
        if (this.onClickListener == null) {
            this.onClickListener = onClickListener;
        }
    }

    public interface onClickListener{
        /**
         * The agree button calls this with true.
         */
        void onClick(boolean isAgree);
    }
}
