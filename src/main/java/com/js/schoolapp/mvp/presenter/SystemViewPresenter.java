/*
 * Backs the system screens: app update check, stored manual list, manual article fetch, feedback
 * posting and common questions. Every network method follows one pattern: show the spinner, put
 * the stored UUID (or member ID) and a timestamp in a MyTreeMap, sign it with the stored member
 * token, encode it, send it through SystemModel, then read code, data and msg from the JSON reply.
 * Results reach the view through methods found by reflection on its runtime class. The view must
 * therefore declare upGrade, rendList, rendContent or onPostResult itself, with the parameter type
 * each lookup names.
 */
package com.js.schoolapp.mvp.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.js.schoolapp.R;
import com.js.schoolapp.api.MyTreeMap;
import com.js.schoolapp.mvp.AnchorView;
import com.js.schoolapp.mvp.GlobalUtils;
import com.js.schoolapp.mvp.db.ConfigTable;
import com.js.schoolapp.mvp.db.MemberTable;
import com.js.schoolapp.mvp.entity.ArticleEntity;
import com.js.schoolapp.mvp.entity.QAEntity;
import com.js.schoolapp.mvp.model.SystemModel;
import com.js.schoolapp.utils.JsonUtils;
import com.js.schoolapp.utils.SystemTool;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * APP升级
 * 获取手册数据
 * 用户反馈
 * 常见问题
 */

public class SystemViewPresenter extends BasePresenter {

    /**
     * Performs every HTTP call for this presenter.
     */
    private SystemModel model;

    public SystemViewPresenter(Context context, AnchorView view) {
        this.context = context;
        this.view = view;
        model = new SystemModel();
    }

    /**
     * 检查登录状态
     *
     * @return
     */
    public boolean checkLogin() {
        // Reads the stored login flag, which is false when nothing is stored;
        // requestManualContentByID uses it to choose which identifier to send.
        return (boolean) MemberTable.Builder().by(context).read("LOGIN_STATE", false);
    }

    /**
     * APP升级
     */
    public void requestVersion() {
        if (view == null) {
            return;
        }
        view.showProgress("");
        // No version number is sent; the server's vCode is compared with the installed version on
        // the client.
        MyTreeMap param = new MyTreeMap().puts("uuid", ConfigTable.Builder().by(context).read("UUID", ""))
                .puts("ts", GlobalUtils.timestamp());

        String token = (String) MemberTable.Builder().by(context).read("TOKEN", "");
        MyTreeMap signMap = param.getSignMap(token).AesCodeByGet();

        model.HttpRequestForVersion(context, GlobalUtils.HOST(),
                GlobalUtils.ApiName(GlobalUtils.API.VERSION), signMap, new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (view == null) {
                            return;
                        }
                        try {
                            // A missing body or field throws into the catch. A non-success code
                            // shows nothing and only hides the spinner.
                            int code = response.body().get("code").getAsInt();
                            if (code == GlobalUtils.HTTP_CODE_CORRECT) {
                                //vCode
                                JsonObject jsonObject = response.body().getAsJsonObject("data");
                                //用vCode来比较版本号信息
                                int vCode = jsonObject.get("vCode").getAsInt();
                                // Offers an update only when the installed version code is lower.
                                // For example, local 12 against server 13 invokes upGrade, while
                                // 13 against 13 shows the up-to-date toast. The download URL comes
                                // from ConfigTable, not from this reply.
                                if (SystemTool.getAppVersionCode(context) < vCode) {
                                    //不是最新版，通过反射调用View的升级方法
                                    Class<?> aClass = Class.forName(view.getClass().getName());
                                    Method upGrade = aClass.getDeclaredMethod("upGrade", String.class);
                                    upGrade.invoke(view, ConfigTable.Builder().by(context).read("APK_URL", ""));
                                } else {
                                    view.Toast("当前已是最新版本");
                                }
                            }
                        } catch (Exception e) {
                            view.Toast(context.getString(R.string.http_error));
                        } finally {
                            view.hideProgress();
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        if (view != null) {
                            view.hideProgress();
                            view.Toast(context.getString(R.string.http_error));
                        }
                    }
                });
    }


    /**
     * 启动列表，直接从ConfigTable读取手册列表
     */
    public void requestManualList() {
        if (view == null) {
            return;
        }
        try {
            // Makes no network call and shows no spinner. Rows come from JSON stored under
            // BANK_MANUAL as TreeMap items. Any failure, including unreadable JSON or a missing
            // rendList, is swallowed, and nothing is rendered.
            Class<?> aClass = Class.forName(view.getClass().getName());
            Method rendList = aClass.getDeclaredMethod("rendList", ArrayList.class);
            ArrayList<TreeMap> dataList = ConfigTable.Builder().by(context).readJsonToArray("BANK_MANUAL", TreeMap.class);
            rendList.invoke(view, dataList);
        } catch (Exception e) {

        }
    }

    /**
     * 请求手册内容
     *
     * @param id 手册id
     */
    public void requestManualContentByID(String id) {
        if (view == null) {
            return;
        }
        // An empty id stops before the spinner is shown, so there is nothing to hide.
        if (TextUtils.isEmpty(id)) {
            view.Toast("参数错误");
            return;
        }
        view.showProgress("");

        // Logged-in users are identified by member ID under sys_id, and others by device UUID
        // under uuid. checkLogin reads storage again on each of these two calls.
        String key = checkLogin() ? "sys_id" : "uuid";
        Object userValue = checkLogin() ? MemberTable.Builder().by(context).read("ID", "") : ConfigTable.Builder().by(context).read("UUID", "");
        MyTreeMap myTreeMap = new MyTreeMap().puts(key, userValue)
                .puts("id", id)
                .puts("ts", GlobalUtils.timestamp());

        String token = (String) MemberTable.Builder().by(context).read("TOKEN", "");
        MyTreeMap signMap = myTreeMap.getSignMap(token).AesCodeByGet();

        model.HttpRequestForManual(context, GlobalUtils.HOST(),
                GlobalUtils.ApiName(GlobalUtils.API.MANUAL), signMap, new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (view == null) {
                            return;
                        }
                        try {
                            int code = response.body().get("code").getAsInt();
                            if (code == GlobalUtils.HTTP_CODE_CORRECT) {
                                //fast
                                JsonObject jsonObject = response.body().getAsJsonObject("data");
                                // Only the fast object inside data is rendered. If fast is
                                // missing, fast.toString() throws into the catch and the error
                                // toast shows.
                                JsonElement fast = jsonObject.get("fast");

                                ArticleEntity articleEntity = (ArticleEntity) JsonUtils.Json2Object(fast.toString(), ArticleEntity.class);

                                Class<?> aClass = Class.forName(view.getClass().getName());
                                // Resolved with ArticleEntity as the parameter type, so this finds
                                // the single-article rendContent. requestQA resolves rendContent
                                // with ArrayList instead.
                                Method rendContent = aClass.getDeclaredMethod("rendContent", ArticleEntity.class);
                                rendContent.invoke(view, articleEntity);
                            } else if (response.body().get("code").getAsInt() == GlobalUtils.HTTP_CODE_ERROR_TOKEN) {
                                // The token was rejected, so forceLogout from BasePresenter runs,
                                // and the server's msg is still toasted below.
                                forceLogout();
                            }
                            // msg is toasted for every parsed reply, success included. A missing
                            // msg field throws and replaces it with the error toast.
                            view.Toast(response.body().get("msg").getAsString());
                        } catch (Exception e) {
                            view.Toast(context.getString(R.string.http_error));
                        } finally {
                            view.hideProgress();
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        if (view != null) {
                            view.hideProgress();
                            view.Toast(context.getString(R.string.http_error));
                        }
                    }
                });
    }

    /**
     * 用户反馈
     *
     * @param content
     */
    public void requestFeedBack(String content) {
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(content)) {
            view.Toast("请输入您宝贵的意见或建议");
            return;
        }
        view.showProgress("");

        MyTreeMap myTreeMap = new MyTreeMap().puts("uuid", ConfigTable.Builder().by(context).read("UUID", ""))
                .puts("content", content)
                .puts("ts", GlobalUtils.timestamp());

        String token = (String) MemberTable.Builder().by(context).read("TOKEN", "");
        // This is the only request here encoded with AesCodeByPost; the feedback text travels
        // inside the signed map next to the UUID.
        MyTreeMap signMap = myTreeMap.getSignMap(token).AesCodeByPost();

        model.HttpRequestForFeedBack(context, GlobalUtils.HOST(),
                GlobalUtils.ApiName(GlobalUtils.API.FEEDBACK), signMap, new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (view == null) {
                            return;
                        }
                        // The spinner is hidden before parsing and outside a finally block, so it
                        // is already gone if parsing fails.
                        view.hideProgress();
                        JsonObject body = null;
                        try {
                            body = response.body();
                            if (body.get("code").getAsInt() == GlobalUtils.HTTP_CODE_CORRECT) {
                                // Success needs both the success code and state 1 in data; only
                                // then is the no-argument onPostResult invoked.
                                int status = body.getAsJsonObject("data").get("state").getAsInt();
                                //status:1
                                if (status == 1) {
                                    Class<?> aClass = Class.forName(view.getClass().getName());
                                    Method onPostResult = aClass.getDeclaredMethod("onPostResult");
                                    onPostResult.invoke(view);
                                }
                            }
                            // The server message is shown whatever state was, including after
                            // onPostResult.
                            view.Toast(body.get("msg").getAsString());
                        } catch (Exception e) {
                            view.Toast(context.getString(R.string.http_error));
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        if (view != null) {
                            view.hideProgress();
                            view.Toast(context.getString(R.string.http_error));
                        }
                    }
                });
    }

    /**
     * 常见问题
     */
    public void requestQA() {
        if (view == null) {
            return;
        }
        view.showProgress("");

        MyTreeMap myTreeMap = new MyTreeMap().puts("uuid", ConfigTable.Builder().by(context).read("UUID", ""))
                .puts("ts", GlobalUtils.timestamp());

        String token = (String) MemberTable.Builder().by(context).read("TOKEN", "");
        MyTreeMap signMap = myTreeMap.getSignMap(token).AesCodeByGet();

        model.HttpRequestForQA(context, GlobalUtils.HOST(),
                GlobalUtils.ApiName(GlobalUtils.API.QA), signMap, new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (view == null) {
                            return;
                        }
                        try {
                            int code = response.body().get("code").getAsInt();
                            if (code == GlobalUtils.HTTP_CODE_CORRECT) {
                                //data
                                JsonArray jsonArray = response.body().getAsJsonArray("data");
                                ArrayList<QAEntity> qes = new ArrayList<>();
                                // Each element is converted separately, and one failing element
                                // aborts the whole list with the error toast.
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    qes.add((QAEntity) JsonUtils.Json2Object(jsonArray.get(i).toString(), QAEntity.class));
                                }
                                Class<?> aClass = Class.forName(view.getClass().getName());
                                Method rendContent = aClass.getDeclaredMethod("rendContent", ArrayList.class);
                                rendContent.invoke(view, qes);
                            }
                        } catch (Exception e) {
                            view.Toast(context.getString(R.string.http_error));
                        } finally {
                            view.hideProgress();
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        if (view != null) {
                            view.hideProgress();
                            view.Toast(context.getString(R.string.http_error));
                        }
                    }
                });
    }

}
