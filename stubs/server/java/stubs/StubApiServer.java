/*
 * Stub of the app's API server (api.vendor.example and install.example), which can't be reached
 * here. Started in-process by the tests and the start command on 127.0.0.1.
 *   GET /reload/2: the server list of stubs/servers.json, encrypted as the server's protocol
 *     says (AES/CBC/PKCS5Padding under the project's key, a fresh random IV per request): the
 *     ciphertext's raw bytes as the body, the IV in the Enciv header. A request whose rgn is
 *     listed in restricted_rgn gets 404 with X-API-Service-Unavailable: geo-restricted.
 *     Servers marked "listen" get the port of a TCP listener the stub opens; the others a port
 *     where nothing listens.
 *   GET /install_callback: records the query and answers 200, or the status set for failures.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StubApiServer {
    /**
     * The project's key, as SecurityManager holds it.
     */
    private static final String KEY = "Qm7vT2xLp9RzK4cW8nHs3JdY6bFa1GeU";
    private static final String IV_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private final HttpServer mServer;
    private final List<ServerSocket> mListeners = new ArrayList<>();
    private final String mServerList;
    private final List<String> mRestrictedRegions = new ArrayList<>();
    private final List<String> mInstallCallbacks = Collections.synchronizedList(new ArrayList<>());
    private volatile int mInstallCallbackStatus = 200;

    public StubApiServer() throws IOException {
        JsonObject data = JsonParser.parseReader(new InputStreamReader(
                StubApiServer.class.getResourceAsStream("/stubs/servers.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement rgn : data.getAsJsonArray("restricted_rgn")) {
            mRestrictedRegions.add(rgn.getAsString());
        }
        JsonArray regions = data.getAsJsonArray("ss");
        for (JsonElement region : regions) {
            for (JsonElement server : region.getAsJsonObject().getAsJsonArray("s")) {
                JsonObject s = server.getAsJsonObject();
                s.addProperty("r", s.remove("listen").getAsBoolean() ? openListener() : closedPort());
            }
        }
        JsonObject response = new JsonObject();
        response.addProperty("error", 0);
        response.add("ss", regions);
        mServerList = response.toString();

        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/reload/2", this::handleReload);
        mServer.createContext("/install_callback", this::handleInstallCallback);
        mServer.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /**
     * The queries of the install callbacks received, oldest first.
     */
    public List<String> getInstallCallbacks() {
        return new ArrayList<>(mInstallCallbacks);
    }

    /**
     * The status the install callback answers with; 500 for the failure path.
     */
    public void setInstallCallbackStatus(int status) {
        mInstallCallbackStatus = status;
    }

    public void stop() {
        mServer.stop(0);
        for (ServerSocket listener : mListeners) {
            try {
                listener.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void handleReload(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String rgn = queryParameter(query, "rgn");
        if (rgn != null && mRestrictedRegions.contains(rgn)) {
            exchange.getResponseHeaders().add("X-API-Service-Unavailable", "geo-restricted");
            send(exchange, 404, new byte[0]);
            return;
        }
        String iv = randomIv();
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            byte[] body = cipher.doFinal(mServerList.getBytes(StandardCharsets.UTF_8));
            exchange.getResponseHeaders().add("Enciv", iv);
            send(exchange, 200, body);
        } catch (Exception e) {
            send(exchange, 500, new byte[0]);
        }
    }

    private void handleInstallCallback(HttpExchange exchange) throws IOException {
        mInstallCallbacks.add(exchange.getRequestURI().getRawQuery());
        send(exchange, mInstallCallbackStatus, new byte[0]);
    }

    static String queryParameter(String query, String name) {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return pair.substring(eq + 1);
            }
        }
        return null;
    }

    static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String randomIv() {
        SecureRandom random = new SecureRandom();
        StringBuilder iv = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            iv.append(IV_CHARS.charAt(random.nextInt(IV_CHARS.length())));
        }
        return iv.toString();
    }

    /**
     * A TCP listener that accepts and closes connections, as a reachable VPN server would answer
     * the core service's test.
     */
    private int openListener() throws IOException {
        ServerSocket listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        mListeners.add(listener);
        Thread thread = new Thread(() -> {
            while (!listener.isClosed()) {
                try (Socket socket = listener.accept()) {
                    InputStream ignored = socket.getInputStream();
                } catch (IOException ignored) {
                }
            }
        }, "stub-vpn-server");
        thread.setDaemon(true);
        thread.start();
        return listener.getLocalPort();
    }

    /**
     * A port that was free a moment ago, where nothing listens.
     */
    private static int closedPort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }
}
