/*
 * Stand-in for the Kiwi REST server, which is not to be had: a small HTTP server that keeps users,
 * sessions and what they post in memory and answers the paths of the app's common/constant/Path
 * in the JSON shapes the app reads, computed from what was stored and from each request. It runs
 * on the app's default server, http://localhost (port 80). It speaks plain HTTP/1.1 itself, one
 * request a connection, so that header names go out as written ("Set-Cookie").
 */
package com.valritix.kiwi.server;


import com.valritix.kiwi.server.Store.User;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KiwiServer {

    /** One request: its method, path parts, query, headers, body and signed-in user. */
    public static final class Request {
        final String method;
        final URI uri;
        final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        Matcher path;
        final Map<String, String> query = new LinkedHashMap<>();
        byte[] body;
        User user;

        /** Reads the request line, the headers and a body of Content-Length bytes. */
        Request(InputStream input) throws IOException {
            final DataInputStream in = new DataInputStream(input);
            final String[] requestLine = readLine(in).split(" ");
            method = requestLine[0];
            uri = URI.create(requestLine[1]);
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                final int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
            body = new byte[Integer.parseInt(headers.getOrDefault("Content-Length", "0"))];
            in.readFully(body);
            final String rawQuery = uri.getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    final String[] kv = pair.split("=", 2);
                    query.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
                }
            }
        }

        String header(String name) {
            return headers.get(name);
        }

        JSONObject json() throws JSONException {
            try {
                return body.length == 0 ? new JSONObject() : new JSONObject(new String(body, StandardCharsets.UTF_8));
            } catch (JSONException e) {
                throw new HttpError(400, "body is not JSON");
            }
        }

        long id(int group) {
            return Long.parseLong(path.group(group));
        }
    }

    /** An answer: status, JSON body and extra headers. */
    public static final class Response {
        final int status;
        final byte[] body;
        final String contentType;
        final Map<String, String> headers = new LinkedHashMap<>();

        Response(int status, Object json) {
            this(status, json == null ? new byte[0] : json.toString().getBytes(StandardCharsets.UTF_8), "application/json");
        }

        Response(int status, byte[] body, String contentType) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
        }

        Response header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** Ends a request with an HTTP error status. */
    public static final class HttpError extends RuntimeException {
        final int status;

        public HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    interface Handler {
        Response handle(Request request) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final boolean signedIn;
        final Handler handler;

        Route(String method, String path, boolean signedIn, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.signedIn = signedIn;
            this.handler = handler;
        }
    }

    private static KiwiServer running;

    final Store store;
    private final List<Route> routes = new ArrayList<>();
    private final String tenant;
    private final ExecutorService workers = Executors.newCachedThreadPool(runnable -> {
        final Thread thread = new Thread(runnable, "kiwi-server");
        thread.setDaemon(true);
        return thread;
    });

    public KiwiServer(String tenant) {
        this.tenant = tenant;
        this.store = new Store(tenant);
        new AccountPaths(this).register();
        new NearbyPaths(this).register();
        new SocialPaths(this).register();
        new WallPaths(this).register();
        new ActivityPaths(this).register();
    }

    /** The server on port 80 of this machine, started once; its data is emptied on each call. */
    public static synchronized KiwiServer start() throws IOException {
        if (running == null) {
            running = new KiwiServer("");
            running.listen(80);
        }
        running.store.clear();
        return running;
    }

    public Store store() {
        return store;
    }

    void listen(int port) throws IOException {
        final ServerSocket socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        workers.execute(() -> {
            while (true) {
                try {
                    final Socket connection = socket.accept();
                    workers.execute(() -> serve(connection));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    void route(String method, String path, boolean signedIn, Handler handler) {
        routes.add(new Route(method, path, signedIn, handler));
    }

    private void serve(Socket connection) {
        try (Socket open = connection) {
            answer(new Request(new BufferedInputStream(open.getInputStream())), open.getOutputStream());
        } catch (IOException e) {
            // the client went away
        }
    }

    private void answer(Request request, OutputStream out) throws IOException {
        Response response;
        try {
            response = dispatch(request);
        } catch (HttpError e) {
            response = new Response(e.status, e.getMessage().getBytes(StandardCharsets.UTF_8), "text/plain");
        } catch (Exception e) {
            response = new Response(500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
        final StringBuilder head = new StringBuilder("HTTP/1.1 " + response.status + " " + response.status + "\r\n");
        response.header("Content-Type", response.contentType).header("Content-Length", String.valueOf(response.body.length))
                .header("Date", java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME.format(java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC)))
                .header("Connection", "close");
        for (Map.Entry<String, String> header : response.headers.entrySet()) {
            head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        }
        out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
        out.write(response.body);
        out.flush();
    }

    private Response dispatch(Request request) throws Exception {
        final String tenantHeader = request.header("Tenant");
        if (tenantHeader != null && !tenantHeader.trim().equals(tenant)) {
            throw new HttpError(404, "unknown tenant " + tenantHeader);
        }
        final String path = request.uri.getPath();
        boolean pathKnown = false;
        for (Route route : routes) {
            final Matcher matcher = route.path.matcher(path);
            if (!matcher.matches()) {
                continue;
            }
            pathKnown = true;
            if (!route.method.equals(request.method)) {
                continue;
            }
            request.path = matcher;
            if (route.signedIn) {
                request.user = signedInUser(request);
            }
            synchronized (store) {
                return route.handler.handle(request);
            }
        }
        throw new HttpError(pathKnown ? 405 : 404, request.method + " " + path);
    }

    /** The user whose session the Cookie header carries; 401 without a valid one. */
    private User signedInUser(Request request) {
        final String cookies = request.header("Cookie");
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                final String[] kv = cookie.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("session")) {
                    synchronized (store) {
                        final User user = store.sessions.get(kv[1]);
                        if (user != null) {
                            return user;
                        }
                    }
                }
            }
        }
        throw new HttpError(401, "no valid session");
    }

    /** The user of a path's {id}: only the signed-in user may act as themselves. */
    static User self(Request request, int group) {
        if (request.user.id != request.id(group)) {
            throw new HttpError(403, "not this user's path");
        }
        return request.user;
    }

    /** The request, once its {id} is checked to be the signed-in user's. */
    static Request selfRequest(Request request, int group) {
        self(request, group);
        return request;
    }

    static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Basic credentials as {user, password}, or null. */
    static String[] basicCredentials(Request request) {
        final String authorization = request.header("Authorization");
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        final String decoded = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
        final int colon = decoded.indexOf(':');
        return colon < 0 ? null : new String[]{decoded.substring(0, colon), decoded.substring(colon + 1)};
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IOException e) {
            return text;
        }
    }

    private static String readLine(InputStream in) throws IOException {
        final ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new IOException("connection closed");
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("UTF-8");
    }
}
