/*
 * Stand-in for the vendor's account server, which can't be had here: a small HTTP server on
 * loopback that keeps accounts (with their passwords as sent), sessions and each account's last
 * backup in memory, answering only from what it was sent. SyncManager reaches it through the
 * "server" preference. Alone: java stubs/com/jallaren/antivirus/stubs/AccountServer.java [port]
 */
package com.jallaren.antivirus.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AccountServer implements HttpHandler {
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> backups = new ConcurrentHashMap<>();
    private final HttpServer server;

    /** Starts on the loopback port given; 0 takes a free one. */
    public AccountServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    /** The address to put in the "server" preference. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String body = read(exchange.getRequestBody());
        String session = exchange.getRequestHeaders().getFirst("Session");
        String user = session == null ? null : sessions.get(session);
        String path = exchange.getRequestURI().getPath();
        int code = 200;
        String answer = "";
        if (path.equals("/login") || path.equals("/register")) {
            Map<String, String> form = form(body);
            String name = form.getOrDefault("Username", "");
            String password = form.getOrDefault("Password", "");
            if (name.isEmpty() || password.isEmpty()) {
                code = 400;
            } else if (path.equals("/register") && passwords.putIfAbsent(name, password) != null) {
                code = 409;
            } else if (!passwords.containsKey(name)) {
                code = 404;
            } else if (!passwords.get(name).equals(password)) {
                code = 403;
            } else {
                answer = UUID.randomUUID().toString();
                sessions.put(answer, name);
            }
        } else if (user == null) {
            code = 401;
            answer = "not logged in";
        } else if (path.equals("/logoff")) {
            sessions.remove(session);
        } else if (path.equals("/backup") && exchange.getRequestMethod().equals("POST")) {
            backups.put(user, body);
        } else if (path.equals("/backup") && backups.containsKey(user)) {
            answer = backups.get(user);
        } else {
            code = 404;
            answer = "no backup";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        in.transferTo(text);
        return text.toString(StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    public static void main(String[] args) throws IOException {
        AccountServer server = new AccountServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("account server at " + server.url());
    }
}
