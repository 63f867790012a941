/*
 * Fetches one article for display: after checking the id, it builds a signed parameter map that
 * carries either the logged-in member's ID or the device UUID from config storage, sends it
 * through ArticleModel, and hands the parsed entity back to the view. Destroy in BasePresenter may
 * clear the view, so both callbacks return early when it is null.
 */
package com.js.schoolapp.mvp.presenter;

import android.content.Context;

import com.google.gson.JsonObject;
import com.js.schoolapp.R;
import com.js.schoolapp.api.MyTreeMap;
import com.js.schoolapp.mvp.AnchorView;
import com.js.schoolapp.mvp.GlobalUtils;
import com.js.schoolapp.mvp.db.ConfigTable;
import com.js.schoolapp.mvp.db.MemberTable;
import com.js.schoolapp.mvp.entity.ArticleEntity;
import com.js.schoolapp.mvp.model.ArticleModel;
import com.js.schoolapp.mvp.view.acties.ArticleActivity;
import com.js.schoolapp.utils.JsonUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ArticlePresenter extends BasePresenter {
    private ArticleModel model;

    public ArticlePresenter(Context context, AnchorView view) {
        this.context = context;
        this.view = view;
        model = new ArticleModel();
    }

    /**
     * Reads the stored login flag, defaulting to false when none has been saved; requestArticle
     * calls it twice, once for the key and once for the value, so each choice comes from its own
     * read.
     */
    public boolean checkLogin(){
        return (boolean) MemberTable.Builder().by(context).read("LOGIN_STATE",false);
    }

    public void requestArticle(String article_id) {
        if (view == null) return;

        if (article_id.isEmpty()){
            view.Toast("参数错误");
            return;
        }

        view.showProgress("");

        // A logged-in user is sent as sys_id with the member ID, anyone else as uuid with the UUID
        // from config storage; both are read with an empty-string default.
        String userKey = checkLogin()?"sys_id":"uuid";
        Object userValue = checkLogin()?MemberTable.Builder().by(context).read("ID",""):
                ConfigTable.Builder().by(context).read("UUID","");
        // Parameters and the current timestamp go into MyTreeMap before getSignMap runs with the
        // stored TOKEN, and the result is encoded for a GET request.
        MyTreeMap sortMap = new MyTreeMap()
                .puts(userKey, userValue)
                .puts("id", article_id)
                .puts("ts", GlobalUtils.timestamp())
                .getSignMap((String) MemberTable.Builder().by(context).read("TOKEN", ""));
        model.HttpRequestForArticle(context,
                GlobalUtils.HOST(), GlobalUtils.ApiName(GlobalUtils.API.ARTICLE),
                sortMap.AesCodeByGet(), new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (view == null) return;
                        view.hideProgress();
                        try {
                            // Only the success code reaches the activity; any other code just
                            // dismisses the progress with no message. A missing body, code, data
                            // or fast field throws and is reported as a network error.
                            if (response.body().get("code").getAsInt() == GlobalUtils.HTTP_CODE_CORRECT) {
                                JsonObject dataObject = response.body().getAsJsonObject("data");
                                // The article lives under data.fast, whose JSON text is mapped to
                                // ArticleEntity; the view is cast to ArticleActivity, so a view of
                                // another type throws here and ends in the catch.
                                ArticleEntity articleEntity = (ArticleEntity) JsonUtils.Json2Object(dataObject.get("fast").toString(), ArticleEntity.class);
                                ((ArticleActivity)view).requestResult(articleEntity);
                            }
                        } catch (Exception e) {
                            view.Toast(context.getString(R.string.http_error));
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        if (view == null) return;
                        view.hideProgress();
                        view.Toast(context.getString(R.string.http_error));
                    }
                });
    }
}
