// Stand-in for the app's backend (accounts, sessions, catalogue, purchases, coins, bookmarks, comic files): in memory, on the JDK's HTTP server.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import backend.Catalogue.Comic;

/**
 * Answers every endpoint of the app's RusumatApi and XmlAPIInterface under /backend/api/v1/, plus the
 * pages its links lead to: images/..., fortumo (a payment page that never reports payment) and verify
 * (the link of the verification email). Social tokens are unsigned JWT-style strings whose payload
 * names the account ("email", "birthdate").
 */
public class BackendServer {

    /** Coins a user gets for each friend who signs up with his referral token; the least he can spend. */
    static final int EXCHANGE_RATE = 10, MIN_RATE = 50;
    private static final int VERIFICATION_DAYS = 7;
    private static final String API = "/backend/api/v1/";
    private static final String NO_SESSION = "Session does not exists or expired";
    private static final Set<String> SESSION_IN_BODY = Set.of("POST feedback", "POST books/{}/bookmarks");
    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private final ExecutorService executor;
    private final Catalogue catalogue = new Catalogue();
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Account> resetTokens = new HashMap<>();
    private final List<String> feedback = new ArrayList<>();
    private final Random random = new Random();
    private int lastBookmarkId;

    private static final class Account {
        int id, coins;
        String email, password, birthdate, referralToken, validationToken, resetToken, pushToken;
        boolean anonymous, emailValidated;
        LocalDate registered = LocalDate.now();
        final Set<Integer> purchases = new LinkedHashSet<>();
        final List<Map<String, Object>> bookmarks = new ArrayList<>();
    }

    /** One login: a refresh adds a token to it, a logout ends all of its tokens. */
    private static final class Session {
        final Account account;

        Session(Account account) {
            this.account = account;
        }
    }

    private record Reply(int code, String type, byte[] body) {
    }

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "backend");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/backend/", this::handle);
        server.start();
    }

    /** Starts a stand-in on 127.0.0.1; port 0 takes any free port. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the backend stand-in on port " + port, e);
        }
    }

    public static void main(String[] args) {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in: " + backend.apiUrl());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String apiUrl() {
        return "http://127.0.0.1:" + getPort() + API;
    }

    public String fileUrl() {
        return apiUrl() + "books/%s/file";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Forgets all accounts, sessions, votes and feedback, as at a fresh start. */
    public synchronized void reset() {
        accounts.clear();
        sessions.clear();
        resetTokens.clear();
        feedback.clear();
        catalogue.comics.forEach(comic -> comic.votes.clear());
    }

    /** The password-reset link last mailed to this email, or null. */
    public synchronized String resetLink(String email) {
        Account a = byEmail(email);
        return a == null || !resetTokens.containsKey(a.resetToken) ? null
                : "https://rusumat.example/reset-password?token=" + a.resetToken;
    }

    /** The link of the verification email last sent to this email, or null. */
    public synchronized String verificationLink(String email) {
        Account a = byEmail(email);
        return a == null || a.validationToken == null ? null : site() + "verify?token=" + a.validationToken;
    }

    /** The comics this email's account owns, bought or claimed free. */
    public synchronized Set<Integer> purchases(String email) {
        return new LinkedHashSet<>(byEmail(email).purchases);
    }

    public synchronized int coins(String email) {
        return byEmail(email).coins;
    }

    /** The feedback texts received, oldest first. */
    public synchronized List<String> feedback() {
        return new ArrayList<>(feedback);
    }

    private String site() {
        return "http://127.0.0.1:" + getPort() + "/backend/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = new HashMap<>();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject body = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            String bearer = exchange.getRequestHeaders().getFirst("Authorization");
            String token = bearer != null && bearer.startsWith("Bearer ") ? bearer.substring(7) : null;
            synchronized (this) {
                reply = path.startsWith(API)
                        ? api(exchange.getRequestMethod(), path.substring(API.length()), query, body, token)
                        : page(path.substring("/backend/".length()), query);
            }
        } catch (RuntimeException e) {
            reply = error(400, "Bad request: " + e.getMessage(), "bad_request");
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type());
        exchange.sendResponseHeaders(reply.code(), reply.body().length == 0 ? -1 : reply.body().length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body());
        }
    }

    /** The pages behind the links the API hands out. */
    private Reply page(String path, Map<String, String> query) {
        if (path.startsWith("images/")) {
            byte[] image = catalogue.image(path.substring("images/".length()));
            return image == null ? error(404, "No such image", "not_found") : new Reply(200, "image/png", image);
        }
        if (path.equals("fortumo")) {
            return html("Pay by mobile phone", "Mobile payment is not available here.");
        }
        if (path.equals("verify")) {
            Account a = accounts.stream().filter(o -> o.validationToken != null
                    && o.validationToken.equals(query.get("token"))).findFirst().orElse(null);
            if (a == null) return html("Email verification", "This link is not valid.");
            a.emailValidated = true;
            return html("Email verification", "Your email is verified.");
        }
        return error(404, "Not found", "not_found");
    }

    private Reply api(String method, String path, Map<String, String> query, JsonObject body, String token) {
        String route = method + " " + path.replaceAll("/\\d+", "/{}");
        switch (route) {
            case "POST auth":
                return login(body);
            case "POST account":
                return signUp(body);
            case "POST password": {
                Account a = byEmail(string(body, "email"));
                if (a == null) return error(404, "There is no account with this email", "auth_no_user");
                a.resetToken = token();
                resetTokens.put(a.resetToken, a);
                return ok();
            }
            case "GET token-validate": {
                boolean valid = resetTokens.containsKey(query.get("token"));
                return json(200, map("status", valid ? "success" : "failure", "isValid", valid,
                        "errorDetails", valid ? null : "The link is not valid or was already used"));
            }
            case "POST set-password": {
                Account a = resetTokens.remove(string(body, "token"));
                if (a == null) return failure("The link is not valid or was already used");
                a.password = string(body, "password");
                a.pushToken = string(body, "firebase_token");
                return authReply(a, newToken(new Session(a)));
            }
            case "GET policy":
                return new Reply(200, "text/xml; charset=utf-8", ("<legal><terms><![CDATA[Terms of Use: Rusumat sells"
                        + " comics for reading in the app.]]></terms><privacy><![CDATA[Privacy Policy: Rusumat keeps your"
                        + " email and purchases only.]]></privacy><contentPublishing><![CDATA[CONTENT PUBLISHING AGREEMENT"
                        + " Publishers keep the rights to their comics.]]></contentPublishing></legal>")
                        .getBytes(StandardCharsets.UTF_8));
            default:
        }
        Session session = sessions.get(token);
        // The callers of feedback and of a new bookmark read an ended session from a success-status body.
        if (session == null && SESSION_IN_BODY.contains(route)) return failure(NO_SESSION);
        if (session == null) return error(401, NO_SESSION, "unauthorized");
        Account a = session.account;
        String[] parts = path.split("/");
        Comic c = parts[0].equals("books") && parts.length > 1 ? catalogue.get(Integer.parseInt(parts[1])) : null;
        if (parts[0].equals("books") && parts.length > 1 && c == null) return error(404, "No such comic", "not_found");
        switch (route) {
            case "DELETE auth":
                sessions.values().removeIf(s -> s == session);
                return ok();
            case "GET account":
                return authReply(a, token);
            case "POST verification":
                if (a.email == null) return failure("There is no email to verify");
                a.validationToken = token();
                return ok();
            case "PUT email": {
                String email = string(body, "email");
                if (email == null || !email.contains("@")) return error(400, "Please enter a valid email", "email_invalid");
                if (byEmail(email) != null) return error(409, "This email is already registered", "email_exists");
                a.email = email;
                a.emailValidated = false;
                a.validationToken = token();
                return ok();
            }
            case "GET books": {
                List<Comic> found = catalogue.find(query.get("criteria"), query.get("category"), query.get("section"),
                        query.get("searchBy"));
                return json(200, catalogue.page(found, query.get("language"), query.get("offset"),
                        comic -> catalogue.base(comic, site())));
            }
            case "GET banners":
                return ok("images", catalogue.comics.stream().filter(comic -> comic.newRelease)
                        .map(comic -> map("id", comic.id, "image", site() + "images/banner/" + comic.id + ".png"))
                        .collect(Collectors.toList()));
            case "GET books/{}":
                return ok("book", catalogue.details(c, site(), a.purchases.contains(c.id)));
            case "GET invite":
                return ok("link", "https://invite.rusumat.example/" + a.referralToken);
            case "GET books/{}/invite":
                return ok("link", "https://invite.rusumat.example/" + a.referralToken + "/comic/" + c.id);
            case "GET books/{}/file":
                // A free comic's file is served to any session (a guest downloads while claiming it).
                if (c.price > 0 && !a.purchases.contains(c.id)) return error(403, "This comic is not bought", "not_bought");
                return new Reply(200, "application/epub+zip", catalogue.book(c));
            case "GET books/{}/preview":
                return new Reply(200, "application/zip", catalogue.preview(c));
            case "GET books/{}/fortumo-buy-link":
                return ok("link", site() + "fortumo?comicId=" + c.id);
            case "GET purchases": {
                List<Comic> owned = a.purchases.stream().map(catalogue::get).collect(Collectors.toList());
                return json(200, catalogue.page(owned, query.get("language"), query.get("offset"), comic -> {
                    Map<String, Object> book = catalogue.base(comic, site());
                    book.put("pages", comic.pages);
                    book.put("progress", a.bookmarks.stream().filter(m -> m.get("comicsId").equals(comic.id)
                            && (Boolean) m.get("isProgress")).map(m -> m.get("page")).reduce((x, y) -> y).orElse(0));
                    return book;
                }));
            }
            case "PUT books/{}/rating":
                c.votes.put(a.id, Math.max(1, Math.min(5, body.get("rating").getAsInt())));
                return ok("rating", c.rating(), "votes", c.votes.size());
            case "GET coins":
                return ok("coins", a.coins, "minRate", MIN_RATE, "exchangeRate", EXCHANGE_RATE,
                        "available", a.coins >= MIN_RATE);
            case "POST free-transaction":
                return buy(a, catalogue.get(Integer.parseInt(query.get("comicId"))), "free");
            case "POST coins-transaction":
                return buy(a, catalogue.get(body.get("comicId").getAsInt()), "coins");
            case "POST google-transaction": {
                Comic bought = catalogue.get(body.get("comicId").getAsInt());
                String purchaseToken = string(body, "token");
                if (bought != null && (purchaseToken == null || purchaseToken.isEmpty()
                        || !("comic_" + bought.id).equals(string(body, "product_id")))) {
                    return failure("The purchase is not valid");
                }
                return buy(a, bought, "google");
            }
            case "POST feedback":
                feedback.add(string(body, "feedback"));
                return ok();
            default:
                return bookmarks(route, parts, a, c, body, query);
        }
    }

    private Reply bookmarks(String route, String[] parts, Account a, Comic c, JsonObject body, Map<String, String> query) {
        Map<String, Object> bookmark = parts.length > 3 ? a.bookmarks.stream()
                .filter(m -> m.get("id").equals(Integer.parseInt(parts[3])) && m.get("comicsId").equals(c.id))
                .findFirst().orElse(null) : null;
        switch (route) {
            case "GET books/{}/bookmarks": {
                boolean progress = "1".equals(query.get("isProgress"));
                return ok("bookmarks", a.bookmarks.stream().filter(m -> m.get("comicsId").equals(c.id)
                        && m.get("isProgress").equals(progress)).collect(Collectors.toList()));
            }
            case "POST books/{}/bookmarks":
                a.bookmarks.add(map("id", ++lastBookmarkId, "comicsId", c.id, "page", body.get("page").getAsInt(),
                        "panel", body.get("panel").getAsInt(), "text", string(body, "text"),
                        "date_time", string(body, "date_time"), "isProgress", body.get("isProgress").getAsInt() == 1));
                return ok();
            case "PUT books/{}/bookmarks/{}":
                if (bookmark == null) return error(404, "No such bookmark", "not_found");
                bookmark.put("page", body.get("page").getAsInt());
                bookmark.put("panel", body.get("panel").getAsInt());
                bookmark.put("text", string(body, "text"));
                return ok();
            case "DELETE books/{}/bookmarks/{}":
                if (bookmark == null) return error(404, "No such bookmark", "not_found");
                a.bookmarks.remove(bookmark);
                return ok();
            default:
                return error(404, "Not found", "not_found");
        }
    }

    /** A free comic is claimed for nothing, a paid one for coins or through Google Play. */
    private Reply buy(Account a, Comic c, String way) {
        if (c == null) return error(404, "No such comic", "not_found");
        if (a.purchases.contains(c.id)) return ok("message", "The comic is already yours");
        if (way.equals("free") != (c.price == 0)) {
            return failure(c.price == 0 ? "This comic is free" : "This comic is not free");
        }
        if (way.equals("coins")) {
            if (a.coins < c.coinsPrice()) return failure("Not enough coins");
            a.coins -= c.coinsPrice();
        }
        a.purchases.add(c.id);
        return ok("message", "The comic is yours");
    }

    private Reply login(JsonObject body) {
        String type = string(body, "type");
        Account a;
        if ("refresh".equals(type)) {
            Session session = sessions.get(string(body, "jwt_token"));
            if (session == null) return error(401, NO_SESSION, "unauthorized");
            session.account.pushToken = string(body, "firebase_token");
            return authReply(session.account, newToken(session));
        } else if ("anonymous".equals(type)) {
            a = newAccount(null);
            a.anonymous = true;
        } else if ("native".equals(type)) {
            a = byEmail(string(body, "login"));
            if (a == null || a.password == null || !a.password.equals(string(body, "password"))) {
                return error(400, "Wrong email or password", "auth_wrong_credentials");
            }
        } else if ("google".equals(type) || "facebook".equals(type)) {
            a = byEmail(socialClaims(body).get("email"));
            if (a == null) return error(404, "There is no account for this user", "auth_no_user");
        } else {
            return error(400, "Unknown login type", "bad_request");
        }
        a.pushToken = string(body, "firebase_token");
        return authReply(a, newToken(new Session(a)));
    }

    /** Native, Google or Facebook sign-up; a valid referral token earns its owner coins. */
    private Reply signUp(JsonObject body) {
        String type = string(body, "type");
        if (!List.of("native", "google", "facebook").contains(type)) return error(400, "Unknown sign-up type", "bad_request");
        boolean isNative = type.equals("native");
        Map<String, String> claims = isNative ? Map.of() : socialClaims(body);
        String email = isNative ? string(body, "login") : claims.getOrDefault("email", string(body, "email"));
        String password = string(body, "password");
        if (email == null || !email.contains("@")) return signUpError("Please enter a valid email", "email_invalid");
        if (isNative && (password == null || password.isEmpty())) return signUpError("Please enter a password", "password_empty");
        if (byEmail(email) != null) return signUpError("This email is already registered", "email_exists");
        String referral = string(body, "referral_token");
        accounts.stream().filter(o -> o.referralToken.equals(referral)).findFirst()
                .ifPresent(inviter -> inviter.coins += EXCHANGE_RATE);
        Account a = newAccount(email);
        a.password = password;
        a.birthdate = string(body, "birthdate") != null ? string(body, "birthdate") : claims.get("birthdate");
        a.emailValidated = !isNative;
        a.validationToken = isNative ? token() : null;
        a.pushToken = string(body, "firebase_token");
        return authReply(a, newToken(new Session(a)));
    }

    /** The payload of an unsigned JWT-style id token or access token. */
    private static Map<String, String> socialClaims(JsonObject body) {
        String token = string(body, body.has("id_token") ? "id_token" : "fb_access_token");
        String[] parts = token == null ? new String[0] : token.split("\\.");
        if (parts.length < 2) return Map.of();
        JsonObject payload = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]),
                StandardCharsets.UTF_8)).getAsJsonObject();
        Map<String, String> claims = new HashMap<>();
        payload.entrySet().forEach(e -> claims.put(e.getKey(), e.getValue().getAsString()));
        return claims;
    }

    private Account newAccount(String email) {
        Account a = new Account();
        a.id = accounts.size() + 1;
        a.email = email;
        a.referralToken = token().substring(0, 10);
        accounts.add(a);
        return a;
    }

    private Account byEmail(String email) {
        return email == null ? null : accounts.stream().filter(a -> email.equalsIgnoreCase(a.email)).findFirst().orElse(null);
    }

    private String newToken(Session session) {
        String token = token();
        sessions.put(token, session);
        return token;
    }

    private String token() {
        return String.format("%016x%016x", random.nextLong(), random.nextLong());
    }

    private static Reply authReply(Account a, String token) {
        long days = VERIFICATION_DAYS - ChronoUnit.DAYS.between(a.registered, LocalDate.now());
        return ok("token", token, "result_code", "ok", "user", map("id", a.id, "email", a.email,
                "is_anonymous", a.anonymous, "is_email_validated", a.emailValidated,
                "registration_date", a.registered.toString(), "birthdate", a.birthdate,
                "email_verification_days", a.emailValidated ? 0 : (int) Math.max(0, days)));
    }

    private static String string(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** A mutable map of the given keys and values, in order. */
    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static Reply ok(Object... keysAndValues) {
        Map<String, Object> answer = map("status", "success");
        answer.putAll(map(keysAndValues));
        return json(200, answer);
    }

    /** A refusal the app reads from an answer it takes as given: status "failure" with errorDetails. */
    private static Reply failure(String details) {
        return json(200, map("status", "failure", "errorDetails", details));
    }

    /** An HTTP error whose body reads as the app's SimpleError and SignUpError. */
    private static Reply error(int code, String message, String resultCode) {
        return json(code, map("status", "failure", "errorDetails", message, "message", message,
                "result_code", resultCode, "incorrect_params", List.of()));
    }

    private static Reply signUpError(String message, String incorrectParam) {
        return json(400, map("status", "failure", "errorDetails", message, "message", message,
                "result_code", "sign_up_failed", "incorrect_params", List.of(incorrectParam)));
    }

    private static Reply json(int code, Object body) {
        return new Reply(code, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply html(String title, String text) {
        return new Reply(200, "text/html; charset=utf-8", ("<html><head><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
    }
}
