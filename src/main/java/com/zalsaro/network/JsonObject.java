/*
 * Wraps an org.json JSONObject with getters that fall back instead of throwing. Absent keys give
 * an empty string, 0, the given default or null, and the "list" array comes back as wrapped items.
 */
package com.zalsaro.network;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 服务器返回的json
 */
public class JsonObject {
    private final JSONObject json;

    public JsonObject(JSONObject json) {
        this.json = json;
    }

    public String get(String key) {
        // Both an absent key and a JSON null give an empty string.
        return json.isNull(key) ? "" : json.optString(key);
    }

    public int getInt(String key) {
        return json.optInt(key);
    }

    public boolean getBool(String key, boolean defaultValue) {
        return json.optBoolean(key, defaultValue);
    }

    public JsonObject getJsonObject(String key) {
        JSONObject obj = json.optJSONObject(key);
        return obj == null ? null : new JsonObject(obj);
    }

    /**
     * 列表数据，在"list"中
     */
    public List<JsonObject> getList() {
        List<JsonObject> list = new ArrayList<>();
        JSONArray array = json.optJSONArray("list");
        // A missing or non-array "list" gives an empty list rather than null.
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(new JsonObject(array.optJSONObject(i)));
        }
        return list;
    }

    public int length() {
        return json.length();
    }

    public Iterator<String> keys() {
        return json.keys();
    }

    public Object opt(String key) {
        return json.opt(key);
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
