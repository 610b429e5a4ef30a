// Replaces the maker's com.fw.basemodules.net.ApiClient: posts a JSON request over HttpURLConnection. The address is the system property
// fw.api.base (tests set it to a loopback ConfigServer); the address the caller gives is never called, and with the property unset nothing is sent.
package com.fw.basemodules.net;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import d.a.c.a.d_2;
import d.a.c.a.l;

public final class ApiClient {
    public static final String BASE_PROPERTY = "fw.api.base";
    public d_2 converter;
    private String params;

    public static ApiClient create(Context context, String baseAddress) {
        return new ApiClient();
    }

    public ApiClient params(String json) {
        params = json;
        return this;
    }

    /** Returns null when no address is set, on failure, or on an answer other than 2xx. */
    public l execute() {
        String base = System.getProperty(BASE_PROPERTY);
        if (base == null) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(base).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write((params == null ? "" : params).getBytes(StandardCharsets.UTF_8));
            out.close();
            int code = conn.getResponseCode();
            if (code / 100 != 2) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) != -1; ) {
                buf.write(chunk, 0, n);
            }
            in.close();
            byte[] body = buf.toByteArray();
            return new l(code, body, converter == null ? body : converter.a(body));
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
