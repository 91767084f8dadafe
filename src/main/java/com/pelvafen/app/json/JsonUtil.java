/*
 * Converts objects to and from JSON text through Gson, building a new Gson instance on every call.
 */
package com.pelvafen.app.json;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonUtil {

    public static String toJson2(Object src) {
        return new Gson().toJson(src);
    }

    public static <T> T fromJson2(String json, Type type) {
        return new Gson().fromJson(json, type);
    }

}
