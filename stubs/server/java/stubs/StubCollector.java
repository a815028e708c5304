/*
 * Stub of the ZalmeVio collector, which can't be reached here. Started in-process by the tests
 * and the start command on 127.0.0.1.
 *   POST /v1/track: keeps each event for the run to read and answers {"code":0}.
 *   GET /v1/config: the cloud config of the app id in the app-id header, from
 *     stubs/cloud_config.json, as {"code":0,"data":{...}}; {"code":1001,"msg":"..."} for an
 *     app id it doesn't know.
 */
package stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StubCollector {
    private final HttpServer mServer;
    private final JsonObject mConfigs;
    private final List<JsonObject> mEvents = Collections.synchronizedList(new ArrayList<>());

    public StubCollector() throws IOException {
        mConfigs = JsonParser.parseReader(new InputStreamReader(
                StubCollector.class.getResourceAsStream("/stubs/cloud_config.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/v1/track", this::handleTrack);
        mServer.createContext("/v1/config", this::handleConfig);
        mServer.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /**
     * The events received so far, oldest first.
     */
    public List<JsonObject> getEvents() {
        synchronized (mEvents) {
            return new ArrayList<>(mEvents);
        }
    }

    public void clearEvents() {
        mEvents.clear();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handleTrack(HttpExchange exchange) throws IOException {
        mEvents.add(JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject());
        StubApiServer.send(exchange, 200, "{\"code\":0}".getBytes(StandardCharsets.UTF_8));
    }

    private void handleConfig(HttpExchange exchange) throws IOException {
        String appId = exchange.getRequestHeaders().getFirst("app-id");
        JsonObject answer = new JsonObject();
        if (appId != null && mConfigs.has(appId)) {
            answer.addProperty("code", 0);
            answer.add("data", mConfigs.get(appId));
        } else {
            answer.addProperty("code", 1001);
            answer.addProperty("msg", "unknown app id: " + appId);
        }
        StubApiServer.send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
    }
}
