// Replaces the maker's com.fw.basemodules.net.ApiRequest: one call to the maker's API, sent as {"api": name, "data": ...}.
package com.fw.basemodules.net;

import android.content.Context;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import d.a.a.a_2;
import d.a.c.a.l;

public abstract class ApiRequest {
    protected final Context context;
    protected final String api;

    protected ApiRequest(Context context, String api) {
        this.context = context;
        this.api = api;
    }

    /** Sends the request through request(...) and returns what parseResponse makes of the answer; null on failure. */
    public Object request() {
        String[] errorMsg = new String[1];
        try {
            Object data = parseRequest(new a_2(api), errorMsg);
            String query = new JSONObject().put("api", api).put("data", data == null ? JSONObject.NULL : data).toString();
            l response = request(api, query);
            return parseResponse(response, response == null ? null : new String(response.bytes, StandardCharsets.UTF_8), errorMsg);
        } catch (Exception e) {
            return null;
        }
    }

    protected abstract Object parseRequest(a_2 request, String[] errorMsg);

    protected abstract Object parseResponse(l response, String raw, String[] errorMsg);

    protected abstract l request(String requestURL, String queryParamJson, String... paramsNames);
}
