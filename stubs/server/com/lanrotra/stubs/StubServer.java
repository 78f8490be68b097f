// Stand-in for the app's servers, which can't be had here: the content hosts (config script, CSV,
// images), the auth API (email_signup, email_auth, social_auth), the subscription check
// (getsubscription) and SaveBranch. It serves https on 127.0.0.1:443 with the certificate that the
// build makes (system properties stub.keystore, stub.storepass); stubs/hosts points the names there.
// Users and branches live in memory for the server's life.
package com.lanrotra.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.conscrypt.Conscrypt;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    private static HttpsServer server;
    private static volatile File content;
    private static final List<Map<String, String>> users = new ArrayList<>();
    private static final Map<String, String> branches = new HashMap<>();

    private StubServer() {
    }

    /** Starts the server once; later calls only change the folder whose files it serves. */
    public static synchronized void start(File contentFolder) throws Exception {
        content = contentFolder;
        if (server != null) {
            return;
        }
        char[] password = System.getProperty("stub.storepass").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS", Conscrypt.newProvider());
        ssl.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", StubServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // Unlike separate real hosts, the host name and the folders of the path are ignored here.
        // Only the last path segment chooses an endpoint or a file, so any host sent to this
        // server with a path ending in, say, "email_auth" reaches the same branch.
        String name = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> query = new HashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        // Sign-up and login send their fields as a form in the body.
        String rawQuery = type != null && type.startsWith("application/x-www-form-urlencoded")
                ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(URLDecoder.decode(keyValue[0], "UTF-8"), keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
            }
        }
        JsonObject answer;
        synchronized (users) {
            switch (name) {
                case "email_signup":
                    answer = find("user_email", query.get("email")) != null
                            ? refusal("This email is already registered")
                            : signedIn(newUser(query.get("email"), query.get("password")));
                    break;
                case "email_auth":
                    Map<String, String> user = find("user_email", query.get("email"));
                    answer = user != null && user.get("password").equals(query.get("password"))
                            ? signedIn(user) : refusal("Invalid email or password");
                    break;
                case "social_auth":
                    user = find(query.get("provider") + "_id", query.get("social_id"));
                    if (user == null) {
                        user = find("user_email", query.get("email"));
                    }
                    if (user == null) {
                        user = newUser(query.get("email"), "");
                    }
                    user.put(query.get("provider") + "_id", query.get("social_id"));
                    answer = signedIn(user);
                    break;
                case "getsubscription":
                    answer = new JsonObject();
                    answer.addProperty("subscribed", branches.containsKey(query.get("userID")) ? 1 : 0);
                    break;
                case "SaveBranch":
                    JsonObject body = new Gson().fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
                    branches.put(body.get("user_id").getAsString(), body.get("branch").getAsString());
                    answer = new JsonObject();
                    answer.addProperty("success", true);
                    break;
                default:
                    answer = null;
            }
        }
        if (answer != null) {
            send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        File file = new File(content, name);
        if (name.isEmpty() || !file.isFile()) {
            send(exchange, 404, "text/plain", ("No file " + name).getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
        }
    }

    private static Map<String, String> find(String key, String value) {
        for (Map<String, String> user : users) {
            if (value != null && value.equals(user.get(key))) {
                return user;
            }
        }
        return null;
    }

    private static Map<String, String> newUser(String email, String password) {
        Map<String, String> user = new HashMap<>();
        user.put("id", String.valueOf(users.size() + 1));
        user.put("user_email", email);
        user.put("user_name", email == null ? "" : email.split("@")[0]);
        user.put("password", password);
        users.add(user);
        return user;
    }

    private static JsonObject refusal(String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", false);
        answer.addProperty("msg", msg);
        return answer;
    }

    private static JsonObject signedIn(Map<String, String> user) {
        JsonObject data = new JsonObject();
        data.addProperty("id", user.get("id"));
        data.addProperty("user_name", user.get("user_name"));
        data.addProperty("user_email", user.get("user_email"));
        data.addProperty("status", "active");
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("msg", "Welcome");
        answer.addProperty("session_id", UUID.randomUUID().toString());
        answer.add("data", data);
        return answer;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
