/*
 * Stand-in for the app's backend, which can't be had here. One small HTTP server on this machine:
 * the JVM's proxy settings send every http:// request of the app to it, whatever host the app
 * names; it routes by path, serves files by path from its data folder, and encrypts every reply
 * the way BookUtils.decryptJson decrypts it. The app's https:// hosts reach it through a tunnel
 * that answers with the server's own certificate (made by the build). Started in-process with
 * start(), or on its own with main().
 */
package com.renvevik.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class AppServer {
    /** The server's copy of the key in BookUtils. */
    private static final String KEY = "suny100renvevik!";
    private static final Gson GSON = new Gson();

    /** Answers one request with the reply object to encrypt. */
    public interface Endpoint {
        Object handle(Request request);
    }

    /** The parameters of one request, from its query and form body, and its cookies. */
    public static class Request {
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, String> cookies = new HashMap<>();
        /** Whether it came through the TLS tunnel (an https:// address), and by which method. */
        public boolean secure;
        public String method;
        private String newSession;

        public String get(String name) {
            return params.get(name);
        }

        /** Starts a session: the reply sets it as the JSESSIONID cookie. */
        public void setSession(String sessionId) {
            newSession = sessionId;
        }
    }

    private static final Map<String, Endpoint> ENDPOINTS = new HashMap<>();
    private static HttpServer server;
    private static ServerSocket tlsFront;
    /** The local ports of the tunnel's connections to the HTTP server, while they are open. */
    private static final java.util.Set<Integer> TLS_PORTS = java.util.concurrent.ConcurrentHashMap.newKeySet();
    private static final File dataDir = new File(System.getProperty("server.data", "stubs/server/data"));

    /** Guards what the endpoints keep; apart from start and stop, which must not wait on a request. */
    private static final Object STATE = new Object();
    /** Objects put into the object store (OSS), by path. */
    private static final Map<String, byte[]> OBJECTS = new HashMap<>();

    static {
        load();
    }

    /** Routes the endpoints, each starting from its seed data. */
    private static void load() {
        Ads.register();
        Accounts.register();
        News.register();
        Points.register();
        Library.register();
        Games.register();
        Books.register();
        Questions.register();
        Shows.register();
        Store.register();
    }

    /** Puts the server's state back to the seed data, as at a fresh start. */
    public static void reset() {
        synchronized (STATE) {
            OBJECTS.clear();
            load();
        }
    }

    static void route(String path, Endpoint endpoint) {
        ENDPOINTS.put(path, endpoint);
    }

    /** Starts the server (once) on a free port of this machine and points the JVM's proxy at it. */
    public static synchronized int start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", AppServer::serve);
            server.start();
            startTlsFront();
        }
        int port = server.getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("http.nonProxyHosts", "");
        return port;
    }

    public static synchronized boolean isRunning() {
        return server != null;
    }

    public static void stop() {
        HttpServer running;
        synchronized (AppServer.class) {
            running = server;
            server = null;
        }
        if (running != null) {
            running.stop(0);
            try {
                tlsFront.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Takes https CONNECT requests: answers the TLS with its own key and passes the plain requests on. */
    private static void startTlsFront() throws IOException {
        SSLContext ssl;
        char[] password = "stand-in".toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("server.keystore", "target/stand-in.p12"))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, password);
            ssl = SSLContext.getInstance("TLS");
            ssl.init(factory.getKeyManagers(), null, null);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        ServerSocket front = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        int httpPort = server.getAddress().getPort();
        Thread accept = new Thread(() -> {
            while (!front.isClosed()) {
                try {
                    Socket client = front.accept();
                    new Thread(() -> tunnel(client, ssl, httpPort)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
        tlsFront = front;
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(front.getLocalPort()));
    }

    private static void tunnel(Socket client, SSLContext ssl, int httpPort) {
        try (Socket connection = client) {
            InputStream in = connection.getInputStream();
            StringBuilder head = new StringBuilder();
            while (!head.toString().endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) return;
                head.append((char) b);
            }
            OutputStream out = connection.getOutputStream();
            out.write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            SSLSocket tls = (SSLSocket) ssl.getSocketFactory().createSocket(connection, null, connection.getPort(), true);
            tls.setUseClientMode(false);
            try (Socket plain = new Socket(InetAddress.getLoopbackAddress(), httpPort)) {
                TLS_PORTS.add(plain.getLocalPort());
                try {
                    Thread up = pipe(tls.getInputStream(), plain.getOutputStream());
                    pipe(plain.getInputStream(), tls.getOutputStream()).join();
                    up.join(1000);
                } finally {
                    TLS_PORTS.remove(plain.getLocalPort());
                }
            }
        } catch (IOException | InterruptedException ignored) {
        }
    }

    private static Thread pipe(InputStream from, OutputStream to) {
        Thread thread = new Thread(() -> {
            try {
                from.transferTo(to);
                to.close();
            } catch (IOException ignored) {
            }
        });
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    public static void main(String[] args) throws IOException {
        System.out.println("stand-in server on 127.0.0.1:" + start());
    }

    static JsonElement seed(String name) {
        try (Reader reader = Files.newBufferedReader(new File(dataDir, name).toPath(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        } catch (IOException e) {
            throw new IllegalStateException("no seed data " + name, e);
        }
    }

    /** A reply with the given error code and text, and the fields to add. */
    public static Map<String, Object> reply(int errorCode, String errorInfo) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("errorCode", errorCode);
        map.put("errorInfo", errorInfo);
        return map;
    }

    public static String encrypt(String json) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(json.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            Endpoint endpoint = ENDPOINTS.get(uri.getPath());
            if (endpoint != null) {
                Request request = new Request();
                request.secure = TLS_PORTS.contains(exchange.getRemoteAddress().getPort());
                request.method = exchange.getRequestMethod();
                parseForm(uri.getRawQuery(), request.params);
                byte[] bytes = readAll(exchange.getRequestBody());
                String body = new String(bytes, StandardCharsets.UTF_8);
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.startsWith("multipart/form-data")) {
                    parseMultipart(new String(bytes, StandardCharsets.ISO_8859_1), type.substring(type.indexOf("boundary=") + 9), request.params);
                } else if (!body.startsWith("{")) {
                    parseForm(body, request.params);
                }
                for (String cookie : exchange.getRequestHeaders().getOrDefault("Cookie", List.of())) {
                    for (String part : cookie.split(";")) {
                        String[] pair = part.trim().split("=", 2);
                        if (pair.length == 2) request.cookies.put(pair[0], pair[1]);
                    }
                }
                Object result;
                synchronized (STATE) {
                    result = endpoint.handle(request);
                }
                if (request.newSession != null) {
                    exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + request.newSession + "; Path=/");
                }
                send(exchange, 200, encrypt(GSON.toJson(result)).getBytes(StandardCharsets.UTF_8));
            } else if ("PUT".equals(exchange.getRequestMethod())) {
                byte[] object = readAll(exchange.getRequestBody());
                synchronized (STATE) {
                    OBJECTS.put(uri.getPath(), object);
                }
                exchange.getResponseHeaders().add("ETag", "\"" + Integer.toHexString(java.util.Arrays.hashCode(object)) + "\"");
                send(exchange, 200, new byte[0]);
            } else if (OBJECTS.containsKey(uri.getPath())) {
                send(exchange, 200, OBJECTS.get(uri.getPath()));
            } else {
                File file = new File(new File(dataDir, "files"), uri.getPath());
                if (file.isFile() && file.getCanonicalPath().startsWith(dataDir.getCanonicalPath())) {
                    send(exchange, 200, Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, new byte[0]);
                }
            }
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /**
     * Reads a multipart form, given as one char a byte: text parts as UTF-8 parameters, and each file part into the object store
     * under questions/, its key added to the part's parameter ("a|b").
     */
    private static void parseMultipart(String body, String boundary, Map<String, String> into) {
        for (String part : body.split("--" + boundary)) {
            int end = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (end < 0 || nameAt < 0 || nameAt > end) continue;
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String value = part.substring(end + 4, part.length() - 2);
            if (part.lastIndexOf("filename=\"", end) >= 0) {
                String key = UUID.randomUUID() + ".jpg";
                OBJECTS.put("/questions/" + key, value.getBytes(StandardCharsets.ISO_8859_1));
                value = into.containsKey(name) ? into.get(name) + "|" + key : key;
            } else {
                value = new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            }
            into.put(name, value);
        }
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String part : text.split("&")) {
            String[] pair = part.split("=", 2);
            into.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8),
                    pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
        }
    }
}
