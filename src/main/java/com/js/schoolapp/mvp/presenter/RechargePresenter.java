/*
 * Drives the recharge screens: each request method reads stored member values such as ID, SCODE
 * and TOKEN from MemberTable, builds a MyTreeMap of parameters, and sends it through RechargeModel
 * with an anonymous Retrofit callback that hides progress and routes the JSON reply back to the
 * view. The view field is cast to RechargeActivity in requestForRecharge and requestBaseConfig and
 * to PSBCPaymentWebActivity in requestForPSCBPay, so each method must be called from a presenter
 * built with that activity. Every callback checks view for null before touching it.
 * requestBaseConfig stores per-channel payment flags in ConfigTable, and requestForRecharge
 * dispatches the reply on the chosen channel.
 */
package com.js.schoolapp.mvp.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.js.schoolapp.R;
import com.js.schoolapp.api.MyTreeMap;
import com.js.schoolapp.mvp.AnchorView;
import com.js.schoolapp.mvp.GlobalUtils;
import com.js.schoolapp.mvp.db.ConfigTable;
import com.js.schoolapp.mvp.db.MemberTable;
import com.js.schoolapp.mvp.model.RechargeModel;
import com.js.schoolapp.mvp.view.acties.PSBCPaymentWebActivity;
import com.js.schoolapp.mvp.view.acties.RechargeActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RechargePresenter extends BasePresenter{

    /**
     * Used by all three requests; requestForPSCBPay also posts through HttpRequestForRecharge, and
     * the channel constants compared in requestForRecharge are read from it.
     */
    RechargeModel rechargeModel;

    public RechargePresenter(Context context, AnchorView view) {
        this.context = context;
        this.view = view;
        this.rechargeModel = new RechargeModel();
    }

    // Reads the value of a query parameter from the url
    public String getValueByName(String url, String name){
        // Stays empty when no parameter matches.
        String value = "";
        // With no "?" indexOf gives -1, so substring(0) parses the whole url. Example: for
        // "a?x=1&TOKEN=ab" the pieces are "x=1" and "TOKEN=ab", and the second yields "ab".
        int position = url.indexOf("?");
        String[] params = url.substring(position + 1).split("&");
        for (String param:params){
            if(param.contains(name)){
                value = param.replace(name + "=", "");
                break;
            }
        }

        return value;
    }

    /**
     * Checks the amount, posts the recharge parameters, and on a reply with code HTTP_CODE_CORRECT
     * and data.state 1 hands the result to the RechargeActivity method for the channel.
     */
    public void requestForRecharge(String channel,String paymentType,String password,String orderAmount, String ordersn){
        if(view == null)return;
        // An empty amount returns before any progress is shown, so only the button needs
        // restoring.
        if(orderAmount.isEmpty()){
            view.Toast("请输入充值金额");
            ((RechargeActivity)view).setButton(true);
            return;
        }
        view.showProgress("");

        final MyTreeMap myTreeMap = new MyTreeMap()
                .puts("sys_id", MemberTable.Builder().by(context).read("ID",""))
                .puts("card_id", MemberTable.Builder().by(context).read("CARD_NO",""))
                .puts("orderamount", orderAmount)
                .puts("channel", channel.replaceAll("_app",""))
                .puts("paymenttype", paymentType)
                .puts("remark", ordersn)
                .token((String) MemberTable.Builder().by(context).read("SCODE",""))
                .puts("ts", GlobalUtils.timestamp());
        // pwd is sent only when a password was entered.
        if(!TextUtils.isEmpty(password))myTreeMap.puts("pwd",password);
        // Comes after every puts call, including the optional pwd.
        myTreeMap.getSignMap((String) MemberTable.Builder().by(context).read("TOKEN","")
                );
        rechargeModel.HttpRequestForRecharge(
                context,
                GlobalUtils.HOST(),
                GlobalUtils.ApiName(GlobalUtils.API.RECHARGE),
                myTreeMap.AesCodeByPost(),
                new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if(view == null)return;
                        else{
                            // The button is restored before parsing, so a reply that fails to
                            // parse still leaves it enabled.
                            view.hideProgress();
                            ((RechargeActivity)view).setButton(true);
                        }

                        // A null body, which Retrofit returns for non-2xx responses, or a missing
                        // key ends in the catch, which toasts the network error.
                        try {
                            JsonObject jsonObject = response.body();
                            if (jsonObject.get("code").getAsInt() == GlobalUtils.HTTP_CODE_CORRECT) {
                                // A state other than 1, or a channel matching none of the four
                                // constants, calls no handler but still reaches the msg toast
                                // below.
                                if(jsonObject.getAsJsonObject("data").get("state").getAsInt() == 1) {
                                    // channel is compared in its original form, so an _app channel
                                    // reaches its own branch even though the server got it without
                                    // the suffix. The rural-commercial branch reads no url and
                                    // passes back the amount the user entered.
                                    if(channel.equals(rechargeModel.PAYMENT_CHANNEL_AGRICULTURAL)){
                                        String url = jsonObject.getAsJsonObject("data").get("url").getAsString();
                                        ((RechargeActivity)view).agriculturalResultForUrl( url );
                                    }else if(channel.equals(rechargeModel.PAYMENT_CHANNEL_AGRICULTURAL_APP)){
                                        String url = jsonObject.getAsJsonObject("data").get("url").getAsString();
                                        // Only the TOKEN query parameter of the returned url is
                                        // passed on, not the url itself.
                                        String token = getValueByName(url,"TOKEN");
                                        ((RechargeActivity)view).agriculturalResultForApp( token );
                                    }else if(channel.equals(rechargeModel.PAYMENT_CHANNEL_RURALCOMMERCIAL)){
                                        ((RechargeActivity)view).ruralcommercialResult( orderAmount );
                                    }else if(channel.equals(rechargeModel.PAYMENT_CHANNEL_CCB)){
                                        String url = jsonObject.getAsJsonObject("data").get("url").getAsString();
                                        ((RechargeActivity)view).ccbResultForUrl(url);
                                    }
                                }
                            } else if (jsonObject.get("code").getAsInt() == GlobalUtils.HTTP_CODE_ERROR_TOKEN) {
                                // After the forced logout the server msg is still toasted.
                                forceLogout();
                            }
                            // Runs for every code, including 200 after the dispatch. A missing msg
                            // ends in the catch.
                            view.Toast( response.body().get("msg").getAsString() );
                        } catch (Exception ignore) {
                            view.Toast(context.getString(R.string.http_error));
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable ignore) {
                        // Same cleanup as a reply, but always shows the generic network error.
                        if(view != null) {
                            view.hideProgress();
                            ((RechargeActivity)view).setButton(true);
                            view.Toast(context.getString(R.string.http_error));
                        }
                    }
                });
    }

    /**
     * Requests the PSBC payment data; only sys_id, SCODE and ts are sent, and unlike
     * requestForRecharge there is no amount check and no button to restore.
     */
    public void requestForPSCBPay(){
        if(view == null)return;
        view.showProgress("");

        final MyTreeMap myTreeMap = new MyTreeMap()
                .puts("sys_id", MemberTable.Builder().by(context).read("ID",""))
                .token((String) MemberTable.Builder().by(context).read("SCODE",""))
                .puts("ts", GlobalUtils.timestamp());
        myTreeMap.getSignMap((String) MemberTable.Builder().by(context).read("TOKEN",""));
        rechargeModel.HttpRequestForRecharge(
                context,
                GlobalUtils.HOST(),
                GlobalUtils.ApiName(GlobalUtils.API.PSCBPAY),
                myTreeMap.AesCodeByPost(),
                new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if(view == null)return;
                        else{
                            view.hideProgress();
                        }
                        try {
                            // The code is not checked. Missing data, req or url ends in the catch,
                            // which toasts the network error.
                            JsonObject jsonObject = response.body();
                            // Both req and url must be present; they are passed to
                            // requestResultForUrl together.
                            String req = jsonObject.getAsJsonObject("data").get("req").getAsString();
                            String returl = jsonObject.getAsJsonObject("data").get("url").getAsString();
                            ((PSBCPaymentWebActivity)view).requestResultForUrl( req ,returl );
                        } catch (Exception ignore) {
                            view.Toast(context.getString(R.string.http_error));
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable ignore) {
                        if(view != null) {
                            view.hideProgress();
                            view.Toast(context.getString(R.string.http_error));
                        }
                    }
                });
    }

    /**
     * The request goes out even when view is null, but a null view at reply time discards the
     * reply without saving anything.
     */
    public void requestBaseConfig(){
        if(view != null)view.showProgress("");
        String token = (String) MemberTable.Builder().by(context).read("TOKEN","");
        // LOGIN_STATE is sent as "1" or "0". The chain ends with AesCodeByGet, and that result is
        // what HttpRequestForBaseConfig receives, unlike the other requests, which pass
        // AesCodeByPost output.
        final MyTreeMap myTreeMap = new MyTreeMap()
                .puts("state", (boolean)MemberTable.Builder().by(context).read("LOGIN_STATE", false)?"1":"0")
                .puts("uuid", ConfigTable.Builder().by(context).read("UUID",""))
                .puts("ts",GlobalUtils.timestamp())
                .getSignMap(token)
                .AesCodeByGet();

        rechargeModel.HttpRequestForBaseConfig(
                context,
                GlobalUtils.HOST(),
                GlobalUtils.ApiName(GlobalUtils.API.BASE_CONFIG),
                myTreeMap,
                new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if(view == null)return;
                        else view.hideProgress();
                        try {
                            Log.e("school", "onResponse1: " + response.body().toString());
                                // Any other code leaves ConfigTable unchanged and shows nothing.
                                if (response.body().get("code").getAsInt() == GlobalUtils.HTTP_CODE_CORRECT) {
                                    JsonObject data = response.body().getAsJsonObject("data").getAsJsonObject("payment");
                                    // Each flag is saved under its own key, with 0 passed to
                                    // getIntValue as the fallback.
                                    ConfigTable.Builder().by(context).save("AGRICULTURAL", getIntValue(data, "agricultural", 0));
                                    ConfigTable.Builder().by(context).save("AGRICULTURAL_APP", getIntValue(data, "agricultural_app", 0));
                                    ConfigTable.Builder().by(context).save("RURALCOMMERCIAL", getIntValue(data, "ruralcommercial", 0));
                                    // requestResultForMethods is called only after all four saves.
                                    ConfigTable.Builder().by(context).save("ccbpay", getIntValue(data, "ccbpay", 0));
                                    ((RechargeActivity) RechargePresenter.this.view).requestResultForMethods();

                            }
                        }catch (Exception e){
                            // Failures here are only logged; unlike onFailure, the user sees no
                            // toast.
                            Log.e("school", "onResponse: " + e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable ignore) {
                        if(view == null)return;
                        else view.hideProgress();
                        // Reached only with a non-null view, after progress is hidden.
                        view.Toast(context.getResources().getString(R.string.http_error));
                    }
                });
    }
}
