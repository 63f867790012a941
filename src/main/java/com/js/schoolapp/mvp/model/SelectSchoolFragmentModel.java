/*
 * Gets a one-time device location through the AMap client and requests school details.
 * RequestForLocation replaces any earlier client, sets up a single high-accuracy fix and starts
 * it, and the result goes to the caller's listener. Destroy releases the client after the last
 * request. HttpRequestForSchoolInfo is a separate dealGet call for BaseUrl.
 */
package com.js.schoolapp.mvp.model;

import android.content.Context;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.JsonObject;
import com.js.schoolapp.api.MyTreeMap;
import com.js.schoolapp.api.dealGet;
import com.js.schoolapp.mvp.OkHttpClientUtils;

import retrofit2.Callback;

public class SelectSchoolFragmentModel {

    /**
     * The only client the class tracks; it is null until the first location request.
     */
    private AMapLocationClient locationClient;

    public SelectSchoolFragmentModel() {
    }

    public void RequestForLocation(Context context, AMapLocationListener locationListener){
        // A new client is created on every call. It is kept, so the next call and Destroy release
        // it.
        Destroy();
        locationClient=new AMapLocationClient(context);
        AMapLocationClientOption locationClientOption=new AMapLocationClientOption();
        // Asks for a single fix, so the client reports one location to the listener rather than a
        // stream.
        locationClientOption.setOnceLocation(true);
        locationClient.setLocationListener(locationListener);
        locationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationClientOption.setInterval(2000);
        locationClient.setLocationOption(locationClientOption);
        // Started only after the listener and options are in place, so the first fix uses them.
        locationClient.startLocation();//启动定位
    }

    /**
     * Stops and releases the last location client.
     */
    public void Destroy(){
        if (locationClient != null) locationClient.onDestroy();
    }

    /**
     * 请求学校详细信息
     * @param callback
     */
    public void HttpRequestForSchoolInfo(Context context,String BaseUrl, String RequestUrl, MyTreeMap<String, Object> map, Callback<JsonObject> callback){
        OkHttpClientUtils.Builder(context)
                .build(BaseUrl,dealGet.class)
                .response(RequestUrl,map)
                .enqueue(callback);
    }
}
