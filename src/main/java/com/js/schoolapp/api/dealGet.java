package com.js.schoolapp.api;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * GET service: url is relative to the base URL, the map (normally only "s") goes as query
 * parameters.
 */
public interface dealGet {

    @GET
    Call<JsonObject> response(@Url String url, @QueryMap Map<String, Object> map);
}
