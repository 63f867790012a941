/*
 * Drives the contract screen: it tells the view whether the member has the commercial flag, and it
 * submits signing or dissolution requests. Both requests check the form fields in order and stop
 * at the first failure with a toast, then build a signed map from the member's stored ID, school
 * number and codes and send it through ContractModel as an encoded POST. The view is reached by
 * reflection through methods named initView and requestResult that its own class must declare,
 * because getDeclaredMethod does not search superclasses. Signing and dissolution differ in the
 * type value, the endpoint and the agreement check, which only signing has.
 */
package com.js.schoolapp.mvp.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.js.schoolapp.R;
import com.js.schoolapp.api.MyTreeMap;
import com.js.schoolapp.mvp.AnchorView;
import com.js.schoolapp.mvp.GlobalUtils;
import com.js.schoolapp.mvp.db.MemberTable;
import com.js.schoolapp.mvp.model.ContractModel;
import com.js.schoolapp.utils.StringUtils;

import java.lang.reflect.Method;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContractPresenter extends BasePresenter {
    private ContractModel model;

    public ContractPresenter(Context context, AnchorView view) {
        this.context = context;
        this.view = view;
        model = new ContractModel();
    }

    public void requestTemplate() {
        if (view == null) return;
        // The flag is read with default 0, so a member without it counts as not commercial; only a
        // stored value of 1 passes true to initView.
        int iCreditCommercial = (int) MemberTable.Builder().by(context).read("RURALCOMMERCIAL", 0);

        try {
            // Class.forName on the view's own class name yields its runtime class, and
            // getDeclaredMethod finds initView(boolean) only if that class declares it; when the
            // method is absent, inherited or throws, the empty catch leaves the view unchanged.
            Class ObjectClass = Class.forName(view.getClass().getName());
            Method ObjectMethod = ObjectClass.getDeclaredMethod("initView",boolean.class);
            ObjectMethod.invoke(view,iCreditCommercial == 1);
        } catch (Exception e) {
        }
    }

    //签约：新增0解约：1
    public void requestSign(String name, String idCard, String CardNo, boolean committed) {
        if (view == null) return;

        if (TextUtils.isEmpty(name)) {
            view.Toast("姓名不能为空");
            return;
        }
        if (TextUtils.isEmpty(idCard)) {
            view.Toast("身份证不能为空");
            return;
        }
        // The ID number's format is left to StringUtils.checkCertificateNum, which runs only after
        // the empty check, so an empty field gets its own message.
        if (!StringUtils.checkCertificateNum(idCard)) {
            view.Toast("身份证非法格式");
            return;
        }
        if (TextUtils.isEmpty(CardNo)) {
            view.Toast("银行卡号不能为空");
            return;
        }
        // The agreement box is checked last, so a user with several problems sees only the first
        // one in this order.
        if (!committed) {
            view.Toast("请阅读并勾选约束条例");
            return;
        }

        view.showProgress("");

        // This map matches the dissolution map except that type is 0 here and 1 there; token is
        // given the stored SCODE, getSignMap the stored TOKEN, and AesCodeByPost encodes the
        // result for a POST body.
        MyTreeMap sortMap = new MyTreeMap()
                .puts("sys_id", MemberTable.Builder().by(context).read("ID", ""))
                .puts("name", name)
                .puts("school_id", MemberTable.Builder().by(context).read("SCHOOL_NO", ""))
                .puts("id", idCard)
                .puts("account", CardNo)
                .puts("type", 0)
                .token((String) MemberTable.Builder().by(context).read("SCODE", ""))
                .puts("ts", GlobalUtils.timestamp())
                .getSignMap((String) MemberTable.Builder().by(context).read("TOKEN", ""));
        model.HttpRequestForSignContract(context,
                GlobalUtils.HOST(), GlobalUtils.ApiName(GlobalUtils.API.SIGN_CONTRACT),
                sortMap.AesCodeByPost(), new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (view == null) return;
                        view.hideProgress();
                        try {
                            if (response.body().get("code").getAsInt() == GlobalUtils.HTTP_CODE_CORRECT) {
                                // Success needs both code equal to HTTP_CODE_CORRECT and
                                // data.state equal to 1; only then is the view's declared
                                // no-argument requestResult invoked by reflection.
                                if (response.body().getAsJsonObject("data").get("state").getAsInt()==1){
                                    Class ObjectClass = Class.forName(view.getClass().getName());
                                    Method ObjectMethod = ObjectClass.getDeclaredMethod("requestResult");
                                    ObjectMethod.invoke(view);
                                }
                            } else if (response.body().get("code").getAsInt() == GlobalUtils.HTTP_CODE_ERROR_TOKEN){
                                forceLogout();
                            }
                            // Runs for every code, including 200 with state other than 1; a body
                            // without msg ends in the catch, which toasts the network error.
                            view.Toast(response.body().get("msg").getAsString());
                        } catch (Exception e) {
                            // Reached on a null body, a missing code, data, state or msg field, a
                            // reflection failure, or an exception thrown by requestResult; all of
                            // these show the same network-error text.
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

    /**
     * Same validation and request flow as requestSign, without the agreement check; type 1 and the
     * dissolution endpoint tell the server to dissolve.
     */
    public void requestDissolution(String name, String idCard, String CardNo) {
        if (view == null) return;

        if (TextUtils.isEmpty(name)) {
            view.Toast("姓名不能为空");
            return;
        }
        if (TextUtils.isEmpty(idCard)) {
            view.Toast("身份证不能为空");
            return;
        }
        if (!StringUtils.checkCertificateNum(idCard)) {
            view.Toast("身份证非法格式");
            return;
        }
        if (TextUtils.isEmpty(CardNo)) {
            view.Toast("银行卡号不能为空");
            return;
        }


        view.showProgress("");

        MyTreeMap sortMap = new MyTreeMap()
                .puts("sys_id", MemberTable.Builder().by(context).read("ID", ""))
                .puts("name", name)
                .puts("school_id", MemberTable.Builder().by(context).read("SCHOOL_NO", ""))
                .puts("id", idCard)
                .puts("account", CardNo)
                .puts("type", 1)
                .token((String) MemberTable.Builder().by(context).read("SCODE", ""))
                .puts("ts", GlobalUtils.timestamp())
                .getSignMap((String) MemberTable.Builder().by(context).read("TOKEN", ""));
        model.HttpRequestForDissolutionContract(context,
                GlobalUtils.HOST(), GlobalUtils.ApiName(GlobalUtils.API.DISSOLUTION_CONTRACT),
                sortMap.AesCodeByPost(), new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (view == null) return;
                        view.hideProgress();
                        try {
                            if (response.body().get("code").getAsInt() == GlobalUtils.HTTP_CODE_CORRECT) {
                                // Same two-level success test as for signing: state 1 invokes
                                // requestResult, while any other state leads only to the server's
                                // message.
                                if (response.body().getAsJsonObject("data").get("state").getAsInt()==1){
                                    Class ObjectClass = Class.forName(view.getClass().getName());
                                    Method ObjectMethod = ObjectClass.getDeclaredMethod("requestResult");
                                    ObjectMethod.invoke(view);
                                }
                            } else if (response.body().get("code").getAsInt() == GlobalUtils.HTTP_CODE_ERROR_TOKEN){
                                forceLogout();
                            }
                            // Shown for every response code, so after a successful dissolution the
                            // user also sees the server's msg text.
                            view.Toast(response.body().get("msg").getAsString());
                        } catch (Exception e) {
                            view.Toast(context.getString(R.string.http_error));
                        }
                    }

                    // Transport failures reported by Retrofit end here with the same network-error
                    // toast as a malformed reply.
                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        if (view == null) return;
                        view.hideProgress();
                        view.Toast(context.getString(R.string.http_error));
                    }
                });
    }
}
