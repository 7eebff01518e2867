/*
 * Stateless parsing helpers around one shared Gson instance that do not throw on unparsable text.
 * One copies chosen top-level fields out of a JSON object; the other binds text to a given type.
 * Failure shows only in the result, as an empty map or null, so callers test the result instead of
 * catching exceptions.
 */
package com.game.sdk.util.okhttputils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Gson 解析工具
 */
public class GsonUtil {
    private static final Gson gson = new Gson();

    private GsonUtil() {
    }

    /**
     * 取出 JSON 对象中给定的顶层字段。字符串值仍为 String，其它值为 Gson 解析出的对象（Map、List、Double、Boolean）。
     * 文本不是 JSON 对象（如密文）时返回空 Map。
     */
    public static Map<String, Object> getValuesForKeys(String json, String[] keys) {
        Map<String, Object> result = new HashMap<>();
        JsonObject object;
        try {
            JsonElement element = JsonParser.parseString(json);
            if (!element.isJsonObject()) {
                return result;
            }
            object = element.getAsJsonObject();
        } catch (Exception e) {
            return result;
        }
        for (String key : keys) {
            // Null or absent keys are skipped, so the map can hold fewer entries than keys. A key
            // whose value is JSON null is still stored, with a null value.
            if (key == null || !object.has(key)) {
                continue;
            }
            JsonElement value = object.get(key);
            if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
                result.put(key, value.getAsString());
            } else {
                result.put(key, gson.fromJson(value, Object.class));
            }
        }
        return result;
    }

    /**
     * 按 type 解析，解析不成该类型时返回 null
     */
    public static <T> T getObjectOrListFromGson(String json, Type type) {
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }
}
