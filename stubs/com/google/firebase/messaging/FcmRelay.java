// Stands in for FCM's legacy send endpoint (https://fcm.googleapis.com/fcm/send), which can't be
// reached here: a small HTTP server on this machine's loopback address. start() points the app's
// FcmSender at it through the system property "withu.fcm.url". Each POST must carry an
// Authorization header and a JSON body with "to" (a registration token) and "data" (an object);
// the data payload goes, as a RemoteMessage, to the app's FirebaseMessagingService (the service
// the manifest declares for com.google.firebase.MESSAGING_EVENT) when "to" is this install's token,
// and is kept for that token otherwise (another device), where kept(token) reads it.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public final class FcmRelay {

    /** The setting FcmSender reads; unset, it posts to FCM's own URL. */
    public static final String URL_PROPERTY = "withu.fcm.url";

    private static HttpServer server;
    private static final Map<String, List<Map<String, String>>> KEPT = new HashMap<>();
    private static final AtomicLong MESSAGE_IDS = new AtomicLong(System.currentTimeMillis());

    private FcmRelay() {
    }

    /** Starts the relay once and returns its send URL, which is also set as "withu.fcm.url". */
    public static synchronized String start() throws IOException {
        if (server == null) {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            s.createContext("/fcm/send", FcmRelay::handle);
            s.start();
            server = s;
        }
        String url = "http://" + server.getAddress().getAddress().getHostAddress() + ":"
                + server.getAddress().getPort() + "/fcm/send";
        System.setProperty(URL_PROPERTY, url);
        return url;
    }

    /** Stops the relay and forgets what it kept; FcmSender posts to FCM's own URL again. */
    public static void stop() {
        HttpServer s;
        synchronized (FcmRelay.class) {
            KEPT.clear();
            s = server;
            server = null;
            System.clearProperty(URL_PROPERTY);
        }
        // Outside the lock: stopping waits for a send in flight, which takes the lock to keep its payload.
        if (s != null) s.stop(0);
    }

    /** The data payloads kept for a token that is not this install's, oldest first. */
    public static synchronized List<Map<String, String>> kept(String token) {
        List<Map<String, String>> messages = KEPT.get(token);
        return messages == null ? new ArrayList<>() : new ArrayList<>(messages);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status;
        String reply;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                status = 405;
                reply = "Only POST is accepted.";
            } else if (exchange.getRequestHeaders().getFirst("Authorization") == null
                    || !exchange.getRequestHeaders().getFirst("Authorization").startsWith("key=")) {
                status = 401;
                reply = "The request's Authorization header has no server key.";
            } else {
                JSONObject body = new JSONObject(read(exchange.getRequestBody()));
                Object to = body.opt("to");
                JSONObject data = body.optJSONObject("data");
                if (!(to instanceof String) || ((String) to).isEmpty() || data == null) {
                    status = 400;
                    reply = "The message needs a \"to\" token and a \"data\" object.";
                } else {
                    send((String) to, strings(data));
                    status = 200;
                    reply = new JSONObject()
                            .put("multicast_id", MESSAGE_IDS.incrementAndGet())
                            .put("success", 1).put("failure", 0).put("canonical_ids", 0)
                            .put("results", new org.json.JSONArray().put(new JSONObject()
                                    .put("message_id", "0:" + MESSAGE_IDS.incrementAndGet())))
                            .toString();
                }
            }
        } catch (Exception e) {
            status = 400;
            reply = "JSON_PARSING_ERROR: " + e.getMessage();
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type",
                status == 200 ? "application/json; charset=UTF-8" : "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** FCM data payloads are string to string; nested values arrive as their JSON text. */
    private static Map<String, String> strings(JSONObject data) {
        Map<String, String> map = new LinkedHashMap<>();
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, String.valueOf(data.opt(key)));
        }
        return map;
    }

    private static void send(String token, Map<String, String> data) {
        Context app = FirebaseApp.currentApplication();
        String service = app == null ? null : messagingService(app);
        if (service != null && token.equals(FirebaseMessaging.installToken())) {
            new Handler(Looper.getMainLooper()).post(() -> deliver(app, service, data));
            return;
        }
        synchronized (FcmRelay.class) {
            KEPT.computeIfAbsent(token, t -> new ArrayList<>()).add(data);
        }
    }

    private static String messagingService(Context app) {
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(intent, 0);
        return found == null || found.isEmpty() ? null : found.get(0).serviceInfo.name;
    }

    private static void deliver(Context app, String serviceClass, Map<String, String> data) {
        try {
            FirebaseMessagingService service = (FirebaseMessagingService) Class.forName(serviceClass, true,
                    app.getClassLoader()).getDeclaredConstructor().newInstance();
            service.deliver(app, new RemoteMessage(data, null));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot start " + serviceClass, e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
