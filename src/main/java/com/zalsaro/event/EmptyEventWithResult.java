/*
 * Carries the server's JSON reply unchanged in a public final field.
 */
package com.zalsaro.event;

import com.zalsaro.network.JsonObject;

/**
 * 服务器提示对话框弹出时发出，带服务器返回的结果
 */
public class EmptyEventWithResult {
    public final JsonObject result;

    public EmptyEventWithResult(JsonObject result) {
        this.result = result;
    }
}
