// Stand-in for the maker's config server that NotificationWhiteListConfig asks (config/notifyWhiteLists): listens on loopback only and
// answers with the list in a data file (notify_white_lists.json here), encoded so that StringCodec.decode(answer, -15) gives it back.
package com.fw.basemodules.net;

import com.fw.basemodules.utils.StringCodec;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class ConfigServer {
    private final HttpServer server;
    private final File dataFile;

    private ConfigServer(File dataFile) throws IOException {
        this.dataFile = dataFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    /** Starts on a free loopback port; dataFile holds {"list": [...], "timeOut": ms}. */
    public static ConfigServer start(File dataFile) throws IOException {
        return new ConfigServer(dataFile);
    }

    /** The value for ApiClient's fw.api.base system property. */
    public String baseAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        byte[] out = new byte[0];
        try {
            String api = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).optString("api");
            if ("config/notifyWhiteLists".equals(api)) {
                String json = "{\"data\":" + new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8).trim() + "}";
                // shifting by +15 is what the app's shift by -15 undoes
                out = new StringCodec().decode(json, 15).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        exchange.sendResponseHeaders(out.length > 0 ? 200 : 404, out.length > 0 ? out.length : -1);
        OutputStream body = exchange.getResponseBody();
        body.write(out);
        body.close();
    }
}
