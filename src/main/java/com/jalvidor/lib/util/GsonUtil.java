package com.jalvidor.lib.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * One shared Gson for turning JSON into objects and back.
 */
public final class GsonUtil {

    private static final Gson GSON = new Gson();

    private GsonUtil() {
    }

    /**
     * Throws JsonSyntaxException when the text is not valid JSON for the class.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static <T> List<T> fromJson2List(String json, Class<T> clazz) {
        return GSON.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
    }

    public static String fromList2Json(List<?> list) {
        return GSON.toJson(list);
    }

    /**
     * The value under key of a JSON object: a string value as its text, any other value as its
     * JSON. Null when the key is absent or JSON null.
     */
    public static String getJsonByKey(String json, String key) {
        JsonObject object = new JsonParser().parse(json).getAsJsonObject();
        JsonElement value = object.get(key);
        if (value == null || value.isJsonNull()) {
            return null;
        }
        if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
            return value.getAsString();
        }
        return value.toString();
    }
}
