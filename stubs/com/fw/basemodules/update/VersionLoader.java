// Replaces the maker's com.fw.basemodules.update.VersionLoader: asks the maker's API (update/version) for the newest version; null when none is known.
package com.fw.basemodules.update;

import android.content.Context;

import com.fw.basemodules.model.VersionInfo;
import com.fw.basemodules.net.ApiClient;
import com.fw.basemodules.net.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

import d.a.a.a_2;
import d.a.c.a.d_2;
import d.a.c.a.l;

public final class VersionLoader extends ApiRequest {
    private VersionLoader(Context context) {
        super(context, "update/version");
    }

    public static VersionLoader from(Context context) {
        return new VersionLoader(context.getApplicationContext());
    }

    public VersionInfo load() {
        return (VersionInfo) request();
    }

    @Override
    protected Object parseRequest(a_2 request, String[] errorMsg) {
        return null;
    }

    /** Reads {"data": {"versionName", "versionCode", "changes", "sizeText", "cancelText", "apkUrl", "downloaded"}}. */
    @Override
    protected Object parseResponse(l response, String raw, String[] errorMsg) {
        if (raw == null) {
            return null;
        }
        try {
            JSONObject data = new JSONObject(raw).getJSONObject("data");
            VersionInfo info = new VersionInfo();
            info.versionName = data.optString("versionName");
            info.versionCode = data.optInt("versionCode");
            info.changes = data.optString("changes");
            info.sizeText = data.optString("sizeText");
            info.cancelText = data.optString("cancelText");
            info.apkUrl = data.optString("apkUrl");
            info.downloaded = data.optBoolean("downloaded");
            return info;
        } catch (JSONException e) {
            errorMsg[0] = e.getMessage();
            return null;
        }
    }

    @Override
    protected l request(String requestURL, String queryParamJson, String... paramsNames) {
        ApiClient client = ApiClient.create(context, null);
        client.converter = new d_2();
        return client.params(queryParamJson).execute();
    }
}
