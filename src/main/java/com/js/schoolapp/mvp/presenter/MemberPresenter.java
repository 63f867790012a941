/*
 * Drives the member-centre screens: it reads the login flag, filters the member menu, and fetches,
 * saves and logs out the member profile through MemberCenterModel. Each request follows the same
 * path: read the ID, SCODE and TOKEN values from MemberTable, build a MyTreeMap with a timestamp,
 * pass its AesCodeByPost form to the model, then handle the Retrofit callback. A callback writes
 * results back into MemberTable and hands them to the view through reflection. The view may become
 * null while a request is in flight, so every callback checks it before touching the UI.
 */
package com.js.schoolapp.mvp.presenter;

import android.content.Context;

import com.google.gson.JsonObject;
import com.js.schoolapp.R;
import com.js.schoolapp.api.MyTreeMap;
import com.js.schoolapp.mvp.AnchorView;
import com.js.schoolapp.mvp.GlobalUtils;
import com.js.schoolapp.mvp.Storage;
import com.js.schoolapp.mvp.db.ConfigTable;
import com.js.schoolapp.mvp.db.MemberTable;
import com.js.schoolapp.mvp.entity.MenuEntity;
import com.js.schoolapp.mvp.model.MemberCenterModel;
import com.js.schoolapp.mvp.view.acties.EditMemberInfoActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Works on the context and view fields set in BasePresenter; the view methods called by reflection
 * must exist on the concrete view class, or those calls are silently skipped.
 */
public class MemberPresenter extends BasePresenter {

    /**
     * Created once in the constructor and shared by the info, save and logout requests.
     */
    private MemberCenterModel model;

    /**
     * Both base fields must be set before any request, since every method reads MemberTable
     * through context and guards on view.
     */
    public MemberPresenter(Context context, AnchorView view) {
        super.context = context;
        super.view = view;

        model = new MemberCenterModel();
    }

    /**
     * Returns false when LOGIN_STATE was never stored; the stored value is cast to Boolean, so it
     * must have been saved as a Boolean.
     */
    public boolean checkLogin() {
        return (Boolean) MemberTable.Builder().by(context).read("LOGIN_STATE", false);
    }

    /**
     * Loads the MEMBER_MENU list from ConfigTable, drops hidden entries and the setting and logout
     * targets, and passes what is left to the view's initView(ArrayList).
     */
    public void initView() {
        ArrayList<MenuEntity> menuEntities = ConfigTable.Builder().by(context).readJsonToArray("MEMBER_MENU", MenuEntity.class);
        Iterator<MenuEntity> iterator = menuEntities.iterator();
        while (iterator.hasNext()) {
            MenuEntity menuEntity = iterator.next();
            // The continue is needed because a second iterator.remove() on the same element would
            // throw IllegalStateException.
            if (menuEntity.getHide() == 1) {
                iterator.remove();
                continue;
            }
            // Example: of the targets "profile", "setting" and "logout", all visible, only
            // "profile" reaches the view.
            if (menuEntity.getTarget().equals("setting") || menuEntity.getTarget().equals("logout"))
                iterator.remove();
        }

        if (view != null) {
            try {
                // getDeclaredMethod only finds methods declared on the view's own runtime class,
                // not inherited ones, and a lookup or invoke failure is swallowed, so the menu is
                // simply not shown.
                Method method = Class.forName(view.getClass().getName()).getDeclaredMethod("initView", ArrayList.class);
                method.invoke(view, menuEntities);
            } catch (Exception unused) {
            }
        }
    }

    /**
     * Fetches the profile, caches each field in MemberTable, then asks the view to render avatar,
     * name and mobile.
     */
    public void requestMemberInfo() {
        if (view != null) {

            view.showProgress("");
            // sys_id comes from the stored ID, the token from SCODE, and getSignMap is keyed with
            // the stored TOKEN; any missing value falls back to an empty string.
            MyTreeMap params = new MyTreeMap()
                    .puts("sys_id", MemberTable.Builder().by(context).read("ID", ""))
                    .token((String) MemberTable.Builder().by(context).read("SCODE", ""))
                    .puts("ts", GlobalUtils.timestamp())
                    .getSignMap((String) MemberTable.Builder().by(context).read("TOKEN", ""));

            model.HttpRequestForMemberInfo(context, GlobalUtils.HOST(),
                    GlobalUtils.ApiName(GlobalUtils.API.MEMBER_INFO),
                    params.AesCodeByPost(),
                    new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            if (view != null) {
                                view.hideProgress();
                                try {
                                    JsonObject body = response.body();
                                    // A null body (for example an HTTP error status) or a missing
                                    // "code" throws here and ends in the http_error toast below.
                                    if (body.get("code").getAsInt() == GlobalUtils.HTTP_CODE_CORRECT) {
                                        JsonObject rdata = body.getAsJsonObject("data");
                                        MemberTable.Builder().by(context).save("REGISTER_ID", rdata.get("regist_id").getAsString());
                                        MemberTable.Builder().by(context).save("NAME", rdata.get("user_name").getAsString());
                                        MemberTable.Builder().by(context).save("SEX", rdata.get("sex").getAsString());
                                        MemberTable.Builder().by(context).save("MOBILE", rdata.get("mobile").getAsString());
                                        MemberTable.Builder().by(context).save("IDENTITY", rdata.get("id").getAsString());
                                        MemberTable.Builder().by(context).save("SCHOOL_NAME", rdata.get("school").getAsString());
                                        MemberTable.Builder().by(context).save("SCHOOL_NO", rdata.get("school_id").getAsString());
                                        MemberTable.Builder().by(context).save("AVATAR", rdata.get("avatar").getAsString());
                                        // RURALCOMMERCIAL is stored as an int while the other
                                        // fields are stored as strings; a missing field in data
                                        // throws before the view is updated.
                                        MemberTable.Builder().by(context).save("RURALCOMMERCIAL", rdata.get("ruralcommercial").getAsInt());

                                        // The view must declare rendMemberInfo(String, String,
                                        // String), taking the avatar, name and mobile in that
                                        // order.
                                        Method method = Class.forName(view.getClass().getName()).getDeclaredMethod("rendMemberInfo", String.class, String.class, String.class);
                                        method.invoke(view, rdata.get("avatar").getAsString(), rdata.get("user_name").getAsString(), rdata.get("mobile").getAsString());
                                    } else if (body.get("code").getAsInt() == GlobalUtils.HTTP_CODE_ERROR_TOKEN) {
                                        // Any code other than the success and token-error codes
                                        // only shows the server message.
                                        forceLogout();
                                    }
                                    // The server message is shown for every code, including
                                    // success.
                                    view.Toast(body.get("msg").getAsString());
                                } catch (Exception unused) {
                                    // Covers parse errors as well as reflection failures, so a
                                    // view without rendMemberInfo also gets the http_error toast
                                    // after the data has been saved.
                                    view.Toast(context.getString(R.string.http_error));
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            // Network or conversion failures leave MemberTable unchanged.
                            if (view != null) {
                                view.hideProgress();
                                view.Toast(context.getResources().getString(R.string.http_error));
                            }
                        }
                    });
        }
    }

    /**
     * Sends the edited name, sex and id code with the stored school number, plus an optional
     * avatar file, as a multipart request.
     */
    public void requestSaveMemberInfo(File file, String name, String sex, String idCode) {
        if (view != null) {
            view.showProgress("");
            MyTreeMap params = new MyTreeMap()
                    .puts("sys_id", MemberTable.Builder().by(context).read("ID", ""))
                    .puts("user_name", name)
                    .puts("sex", sex)
                    .puts("id", idCode)
                    .puts("school_id", MemberTable.Builder().by(context).read("SCHOOL_NO", ""))
                    .token((String) MemberTable.Builder().by(context).read("SCODE", ""))
                    .puts("ts", GlobalUtils.timestamp())
                    .getSignMap((String) MemberTable.Builder().by(context).read("TOKEN", ""));

            MultipartBody.Part fileRequest = null;
            // A null or missing file sends no file part; the model receives null for it.
            if (file != null && file.exists()) {
                RequestBody requestFile =
                        RequestBody.create(MediaType.parse("multipart/form-data"), file);
                // The server reads the upload from the form field "File" under the file's own
                // name.
                fileRequest = MultipartBody.Part.createFormData("File", file.getName(), requestFile);
            }

            // Only the "s" entry of the AesCodeByPost map is sent, wrapped as a multipart text
            // body.
            String json = params.AesCodeByPost().get("s").toString();
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), json);

            model.HttpRequestForSaveInfo(context, GlobalUtils.HOST(),
                    GlobalUtils.ApiName(GlobalUtils.API.MEMBER_SAVE), requestBody, fileRequest,
                    new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            if (view != null) {
                                view.hideProgress();
                                try {
                                    JsonObject body = response.body();
                                    if (body.get("code").getAsInt() == GlobalUtils.HTTP_CODE_CORRECT) {
                                        JsonObject rdata = body.getAsJsonObject("data");
                                        int state = rdata.get("state").getAsInt();
                                        // Only state 1 counts as success; the view must then be an
                                        // EditMemberInfoActivity, otherwise the cast throws and
                                        // the http_error toast is shown.
                                        if (state == 1) {
                                            //提交成功
                                            ((EditMemberInfoActivity) view).requestResult();
                                        }
                                    } else if (body.get("code").getAsInt() == GlobalUtils.HTTP_CODE_ERROR_TOKEN) {
                                        // This is checked only when the code is not the success
                                        // code.
                                        forceLogout();
                                    }
                                    view.Toast(body.get("msg").getAsString());
                                } catch (Exception unused) {
                                    view.Toast(context.getString(R.string.http_error));
                                }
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

    /**
     * Logout signs only sys_id and the timestamp with TOKEN; unlike the other requests it adds no
     * SCODE token.
     */
    public void requestLogout() {
        if (view != null) {
            view.showProgress("");
            MyTreeMap params = new MyTreeMap()
                    .puts("sys_id", MemberTable.Builder().by(context).read("ID", ""))
                    .puts("ts", GlobalUtils.timestamp())
                    .getSignMap((String) MemberTable.Builder().by(context).read("TOKEN", ""));

            model.HttpRequestForLogout(context, GlobalUtils.HOST(),
                    GlobalUtils.ApiName(GlobalUtils.API.LOGOUT),
                    params.AesCodeByPost(),
                    new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            if (view != null) {
                                view.hideProgress();
                                // Any server response, whatever its code, wipes ConfigTable,
                                // MemberTable and the user cache, so local logout does not depend
                                // on the server accepting it.
                                ConfigTable.Builder().by(context).clear();
                                MemberTable.Builder().by(context).clear();
                                // Writes an empty value to Storage under its user cache file name.
                                Storage.Builder().out(Storage.Builder().mUserCacheFileName, "");
                                try {
                                    // The view must declare a no-argument logoutResult(); if it
                                    // does not, the data is still cleared, but the view gets no
                                    // notice.
                                    Method method = Class.forName(view.getClass().getName()).getDeclaredMethod("logoutResult");
                                    method.invoke(view);
                                } catch (Exception unused) {
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            // A failed request keeps the stored login data, so the user stays
                            // logged in locally.
                            if (view != null) {
                                view.hideProgress();
                                view.Toast(context.getResources().getString(R.string.http_error));
                            }
                        }
                    });
        }
    }

}
