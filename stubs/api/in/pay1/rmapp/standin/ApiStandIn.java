/*
 * Stand-in for the RM backend: the relationship-manager API server behind ServiceGenerator's base
 * URL, which can't be had here. A small working replacement on the JDK's HTTP server and Gson, on
 * 127.0.0.1 at a free port. It takes POST /relationship_manager/apis with the form field "req"
 * (Base64 of AES/CBC/PKCS5Padding ciphertext under AESCrypt's key and IV, as the app encrypts it),
 * dispatches on "method" (RmBackend) and answers plain JSON. State lives in memory, seeded from
 * stubs/api-data.json; every answer is computed from it and from what earlier calls stored.
 */
package in.pay1.rmapp.standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import in.pay1.rmapp.utilities.AESCrypt;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class ApiStandIn {

    private static final String DATA_FILE = "stubs/api-data.json";

    private final HttpServer server;
    private final RmBackend backend;
    private final List<Map<String, Object>> calls = new ArrayList<>();

    private ApiStandIn(JsonObject data) throws IOException {
        backend = new RmBackend(data.deepCopy());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/relationship_manager/apis", this::handle);
        server.start();
    }

    /** Starts the stand-in on a free port with the given data (defaultData() or a changed copy). */
    public static ApiStandIn start(JsonObject data) {
        try {
            return new ApiStandIn(data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Starts the stand-in with stubs/api-data.json. */
    public static ApiStandIn start() {
        return start(defaultData());
    }

    /** A fresh parsed copy of stubs/api-data.json (relative to the working directory). */
    public static JsonObject defaultData() {
        try {
            return JsonParser.parseString(Files.readString(Paths.get(DATA_FILE))).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The base URL, "http://127.0.0.1:PORT/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The decrypted params of each call of this method, in order. */
    public synchronized List<Map<String, Object>> requests(String method) {
        return calls.stream()
                    .filter(p -> method.equals(p.get("method")))
                    .map(Collections::unmodifiableMap)
                    .collect(Collectors.toList());
    }

    private void handle(HttpExchange exchange) throws IOException {
        int httpStatus = 200;
        String reply;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                throw new IllegalArgumentException("POST only");
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            @SuppressWarnings("unchecked")
            Map<String, Object> params = (Map<String, Object>) Json.plain(JsonParser.parseString(decrypt(field(body, "req"))));
            synchronized (this) {
                calls.add(params);
                reply = backend.answer(params).toString();
            }
        } catch (Exception e) {
            httpStatus = 400;
            reply = Json.obj("status", "failure", "code", "400", "description", "Bad request: " + e).toString();
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(httpStatus, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    /** One field of a form-urlencoded body. */
    private static String field(String body, String name) {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        throw new IllegalArgumentException("no form field " + name);
    }

    /** Undoes AESCrypt.encrypt: Base64 (line breaks allowed), then AES/CBC/PKCS5Padding. */
    private static String decrypt(String req) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE,
                new SecretKeySpec(AESCrypt.KEY.getBytes(StandardCharsets.US_ASCII), "AES"),
                new IvParameterSpec(AESCrypt.IV.getBytes(StandardCharsets.US_ASCII)));
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(req.trim())), StandardCharsets.UTF_8);
    }
}
