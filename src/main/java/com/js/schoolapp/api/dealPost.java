package com.js.schoolapp.api;

import com.google.gson.JsonObject;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

/**
 * POST service: the map (normally only "s") as form fields, or the encoded parameters as the
 * multipart text part "s" with an optional file part (left out when null).
 */
public interface dealPost {

    @FormUrlEncoded
    @POST
    Call<JsonObject> response(@Url String url, @FieldMap Map<String, Object> map);

    @Multipart
    @POST
    Call<JsonObject> response(@Url String url, @Part("s") RequestBody s, @Part MultipartBody.Part file);
}
