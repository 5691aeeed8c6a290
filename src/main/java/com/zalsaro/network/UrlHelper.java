/*
 * Holds a request path and an ordered set of form parameters. getUrl leaves absolute http/https
 * addresses unchanged and puts HSApplication.getServerUrl in front of anything else. getBody
 * URL-encodes the values in insertion order for HttpHelper.request.
 */
package com.zalsaro.network;

import com.zalsaro.HSApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求地址和参数；相对地址(如 qrcode/scan)接在服务器地址之后
 */
public class UrlHelper {
    private String url;
    /**
     * LinkedHashMap keeps parameters in the order added. Re-adding a key replaces its value but
     * keeps its first position.
     */
    private final Map<String, String> params = new LinkedHashMap<>();

    public UrlHelper(String url) {
        this.url = url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return HSApplication.getServerUrl() + url;
    }

    public void addParam(String key, String value) {
        // null is stored as an empty string, so getBody never encodes null.
        params.put(key, value == null ? "" : value);
    }

    public void addParam(String key, int value) {
        params.put(key, String.valueOf(value));
    }

    public void clearParams() {
        params.clear();
    }

    // 地址中"?"之后的参数，值未解码
    public Map<String, String> getQueryParams() {
        Map<String, String> query = new LinkedHashMap<>();
        int index = url.indexOf('?');
        if (index != -1) {
            // For "scan?code=x&t=&k", this gives code→"x" and t→"". "k" has no '=' and is skipped,
            // as is any pair that starts with '='.
            for (String pair : url.substring(index + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return query;
    }

    public String getBody() {
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                // Only values are encoded; keys are written as they are.
                body.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "utf-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this rethrow turns a checked exception that cannot
            // occur into an unchecked one.
            throw new IllegalStateException(e);
        }
        return body.toString();
    }
}
