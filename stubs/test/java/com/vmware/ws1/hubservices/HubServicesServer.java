package com.vmware.ws1.hubservices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the hub-services server (its token service and the working-status service), on
 * loopback HTTP. It answers from the request and from the state a test sets: the one-time tokens
 * it accepts, the lifetime of the tokens it issues, and the user's working status.
 * - POST catalog-portal/services/api/authTokens, basic auth, body {token, deviceUdid, deviceType}:
 *   a one-time token that was accepted gives access and refresh tokens, once.
 * - GET catalog-portal/services/api/authTokens with an issued refresh token in the Authentication
 *   header gives new tokens.
 * - GET /ws1workflows/api/v1/users/current/working-status with a live bearer token gives
 *   {status, processing} and Cache-Control max-age.
 * Anything else is refused with 401. It runs on its own loopback HTTP server, or on another
 * stand-in's server (the console's HTTPS one, for the app's own messages).
 */
public final class HubServicesServer implements AutoCloseable {
    private static final Pattern ONE_TIME_TOKEN = Pattern.compile("\"token\"\\s*:\\s*\"([^\"]*)\"");

    private final HttpServer server;
    private final Set<String> oneTimeTokens = ConcurrentHashMap.newKeySet();
    private final Map<String, Long> accessTokens = new ConcurrentHashMap<>();
    private final Set<String> refreshTokens = ConcurrentHashMap.newKeySet();
    public volatile long tokenLifetimeSeconds = 3600;
    public volatile String workingStatus = "WORKING";
    public volatile boolean processing;
    public volatile int maxAgeSeconds = 60;

    public HubServicesServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/catalog-portal/services/api/authTokens", this::tokens);
        server.createContext("/ws1workflows/api/v1/users/current/working-status", this::status);
        server.start();
    }

    /** The same services on another stand-in's server (HTTPS, as the app's own messages ask), at that server's address. */
    public HubServicesServer(BiConsumer<String, HttpHandler> serve) {
        server = null;
        serve.accept("/catalog-portal/services/api/authTokens", this::tokens);
        serve.accept("/ws1workflows/api/v1/users/current/working-status", this::status);
    }

    /** The address to configure the client with. */
    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void acceptOneTimeToken(String token) {
        oneTimeTokens.add(token);
    }

    /** Every access token issued so far is refused from now on; refresh tokens stay good. */
    public void revokeAccessTokens() {
        accessTokens.clear();
    }

    private void tokens(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        boolean granted;
        if ("POST".equals(exchange.getRequestMethod())) {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            Matcher token = ONE_TIME_TOKEN.matcher(body);
            granted = auth != null && auth.startsWith("Basic ") && token.find() && oneTimeTokens.remove(token.group(1));
        } else {
            granted = refreshTokens.contains(String.valueOf(exchange.getRequestHeaders().getFirst("Authentication")));
        }
        if (!granted) {
            answer(exchange, 401, "");
            return;
        }
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, System.currentTimeMillis() + tokenLifetimeSeconds * 1000);
        refreshTokens.add(refresh);
        answer(exchange, 200, "{\"access_token\":\"" + access + "\",\"refresh_token\":\"" + refresh
                + "\",\"token_type\":\"Bearer\",\"expires_in\":" + tokenLifetimeSeconds + "}");
    }

    private void status(HttpExchange exchange) throws IOException {
        String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        Long expiry = auth.startsWith("Bearer ") ? accessTokens.get(auth.substring(7)) : null;
        if (expiry == null || expiry < System.currentTimeMillis()) {
            answer(exchange, 401, "");
            return;
        }
        exchange.getResponseHeaders().add("Cache-Control", "private, max-age=" + maxAgeSeconds);
        answer(exchange, 200, "{\"status\":\"" + workingStatus + "\",\"processing\":" + processing + "}");
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        if (server != null) {
            server.stop(0);
        }
    }
}
