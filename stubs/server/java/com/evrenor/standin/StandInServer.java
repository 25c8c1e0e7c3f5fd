/*
 * Stand-in for the app's REST server, which is not available: a small HTTP server on loopback,
 * written from the app's callers (bases/SBNetWork, the async tasks and the model parsers).
 * It listens on the port of the system property "evrenor.server" (the same setting SBNetWork
 * reads) and keeps all its state in memory. The catalog comes from stubs/server/data/catalog.json.
 */
package com.evrenor.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class StandInServer {

    public static final String SERVER_URL = System.getProperty("evrenor.server", "http://127.0.0.1:8089").replaceAll("/+$", "");
    static final String CATALOG_PATH = "stubs/server/data/catalog.json";

    private static boolean sRunning = false;

    private StandInServer() {
    }

    /** Starts the server once per class loader; a port already bound by another copy counts as running. */
    public static synchronized void start() {
        if (sRunning) return;
        int port = URI.create(SERVER_URL).getPort();
        try {
            final Api api = new Api(new JSONObject(new String(Files.readAllBytes(Paths.get(CATALOG_PATH)), StandardCharsets.UTF_8)));
            final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port < 0 ? 80 : port), 50);
            server.createContext("/", ex -> handle(api, ex));
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin-server");
                t.setDaemon(true);
                return t;
            }));
            // Started from a daemon thread so that the dispatcher thread is a daemon too and
            // never keeps a test JVM alive.
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
        } catch (BindException e) {
            // Another copy (another class loader or process) already serves this port.
        } catch (Exception e) {
            throw new IllegalStateException("Server stand-in could not start", e);
        }
        sRunning = true;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Server stand-in listening on " + SERVER_URL);
        Thread.currentThread().join();
    }

    private static void handle(Api api, HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            Req req = new Req(ex);
            if (req.path.startsWith("/images/")) {
                out = api.image(req.path.substring("/images/".length()));
                type = "image/png";
            } else if (req.path.equals("/oauth2/authorize")) {
                ex.getResponseHeaders().set("Location", api.authorize(req));
                code = 302;
                out = new byte[0];
            } else {
                out = api.handle(req).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Api.Fail f) {
            code = f.code;
            out = f.body().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            code = 500;
            out = new Api.Fail(500, "server", String.valueOf(e)).body().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** One request: verb, path, decoded query, raw body and the auth token. */
    static final class Req {
        final String method, path, contentType, remote;
        final Map<String, String> query;
        final byte[] body;
        final String token;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod().toUpperCase();
            URI uri = ex.getRequestURI();
            path = uri.getRawPath().replaceAll("/+$", "");
            query = form(uri.getRawQuery());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            contentType = ct == null ? "" : ct.toLowerCase();
            remote = ex.getRemoteAddress().getAddress().getHostAddress();
            try (InputStream in = ex.getRequestBody()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[8192];
                for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
                body = buf.toByteArray();
            }
            String t = query.get("auth_token");
            if (t == null) t = ex.getRequestHeaders().getFirst("X-Auth-Token");
            if (t == null) {
                String h = ex.getRequestHeaders().getFirst("Authorization");
                if (h != null) t = h.replaceFirst("(?i)^(Bearer|Token)\\s+", "");
            }
            token = t == null ? "" : t.trim();
        }

        String q(String key) {
            String v = query.get(key);
            return v == null ? "" : v;
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        JSONObject json() throws Api.Fail {
            String s = text().trim();
            if (s.isEmpty()) return new JSONObject();
            try {
                return new JSONObject(s);
            } catch (Exception e) {
                throw new Api.Fail(400, "body", "The request body is not a JSON object.");
            }
        }

        static Map<String, String> form(String raw) {
            Map<String, String> map = new HashMap<>();
            if (raw == null || raw.isEmpty()) return map;
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                try {
                    String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
                    map.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                } catch (Exception ignored) {
                    // a malformed pair is left out
                }
            }
            return map;
        }
    }

    /** A 16x16 PNG of one solid colour, built in memory. */
    static byte[] solidPng(int rgb) {
        int size = 16;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0, p = 0; y < size; y++) {
            raw[p++] = 0;
            for (int x = 0; x < size; x++) {
                raw[p++] = (byte) (rgb >> 16);
                raw[p++] = (byte) (rgb >> 8);
                raw[p++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        while (!deflater.finished()) idat.write(b, 0, deflater.deflate(b));
        deflater.end();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10}, 0, 8);
        chunk(png, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
