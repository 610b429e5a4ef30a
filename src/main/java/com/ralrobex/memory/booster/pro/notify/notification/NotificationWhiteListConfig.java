/*
 * An API request for the "config/notifyWhiteLists" endpoint. request sends the query-parameter
 * JSON through ApiClient with a d_2 converter, and parseResponse turns the reply into the value
 * returned by the framework. parseRequest builds no payload and always returns null.
 */
package com.ralrobex.memory.booster.pro.notify.notification;

import android.content.Context;

import com.fw.basemodules.net.ApiClient;
import com.fw.basemodules.net.ApiRequest;

import d.a.a.a_2;
import d.a.c.a.d_2;
import d.a.c.a.l;

public final class NotificationWhiteListConfig extends ApiRequest {

    @Override
    protected final Object parseRequest(a_2 request, final String[] errorMsg) {
        return null;
    }

    @Override
    protected final Object parseResponse(l response, final String raw, final String[] errorMsg) {
        // A null response or a null value gives null; otherwise the value is cast to String, which
        // throws ClassCastException if it is another type.
        Object entry = null;
        if (response != null) {
            final String json = (String) response.a();
            if (json != null) {
                entry = json;
            }
        }
        return entry;
    }

    public NotificationWhiteListConfig(Context context) {
        super(context, "config/notifyWhiteLists");
    }

    @Override
    protected final l request(final String requestURL, final String queryParamJson, final String... paramsNames) {
        ApiClient client = ApiClient.create(this.context, "http://api.memoryapp.example");
        client.converter = new d_2();
        return client.params(queryParamJson).execute();
    }
}
