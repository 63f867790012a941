package com.js.schoolapp.utils;

import com.google.gson.Gson;

public class JsonUtils {

    private static final Gson gson = new Gson();

    /**
     * Gson binds the JSON keys to the fields of clazz by name. Callers cast the result.
     */
    public static Object Json2Object(String json, Class<?> clazz) {
        return gson.fromJson(json, clazz);
    }
}
