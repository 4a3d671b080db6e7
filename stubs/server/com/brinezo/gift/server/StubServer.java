package com.brinezo.gift.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's REST server, which is not part of this repo: users, tasks, invite codes, coin
 * records and gift cards kept in memory, served as JSON on 127.0.0.1 for the tests and the start command.
 */
public class StubServer {

    /** id, name, cost in coins, picture colour. */
    private static final Object[][] GIFTCARDS = {
            {1, "Amazon $5", 500, 0xFF9900}, {2, "Google Play $10", 1000, 0x34A853}, {3, "iTunes $25", 2500, 0xEA4CC0}};

    private final HttpServer http;
    private final List<User> users = new ArrayList<>();

    private static class User {
        String token;
        String deviceId;
        JsonObject profile;
        User inviter;
        final Set<String> tasksDone = new HashSet<>();
        final JsonArray records = new JsonArray();
    }

    /** An error answer: its status and {"detail": …}, or {} when detail is null. */
    private static class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String detail) {
            super(detail);
            this.status = status;
        }
    }

    public StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** host:port, for DCApiClient.setBackupIp. */
    public String address() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The stored profile of user id; changes to it are the server's own. */
    public synchronized JsonObject profile(int id) {
        if (id < 1 || id > users.size()) throw new Refusal(404, "Profile not found");
        return users.get(id - 1).profile;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String type = "application/json";
        byte[] bytes;
        int status = 200;
        try {
            if (path.startsWith("/cards/")) {
                bytes = picture(card(Integer.parseInt(path.replaceAll("\\D", ""))));
                type = "image/png";
            } else {
                JsonElement body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
                bytes = route(exchange.getRequestMethod(), path, body.isJsonObject() ? body.getAsJsonObject() : new JsonObject(),
                        exchange.getRequestHeaders().getFirst("Authorization")).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Refusal refusal) {
            status = refusal.status;
            JsonObject answer = new JsonObject();
            if (refusal.getMessage() != null) answer.addProperty("detail", refusal.getMessage());
            bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private JsonElement route(String method, String path, JsonObject body, String authorization) {
        boolean post = method.equals("POST");
        if (post && path.equals("/auth/register/")) return register(body.getAsJsonObject("profile").get("deviceId").getAsString());
        if (path.startsWith("/rest/")) {
            User user = null;
            for (User u : users) if (("Token " + u.token).equals(authorization)) user = u;
            if (user == null) throw new Refusal(401, "Invalid token.");
            if (!post && path.startsWith("/rest/profile/")) return profile(Integer.parseInt(path.replaceAll("\\D", "")));
            if (!post && path.equals("/rest/coinrecords/")) {
                JsonArray newestFirst = new JsonArray();
                for (int i = user.records.size() - 1; i >= 0; i--) newestFirst.add(user.records.get(i));
                return newestFirst;
            }
            if (!post && path.equals("/rest/ad/giftcards/")) return giftcards();
            if (post && path.equals("/rest/task/")) return task(user, body.get("key").getAsString());
            if (post && path.equals("/rest/invite/")) return invite(user, body.get("inviteCode").getAsString());
            if (post && path.equals("/rest/ad/withdraw/")) return withdraw(user, body.get("giftId").getAsInt());
        }
        throw new Refusal(404, null);
    }

    private JsonObject register(String deviceId) {
        for (User u : users) if (u.deviceId.equals(deviceId)) return userJson(u);
        User user = new User();
        int id = users.size() + 1;
        user.token = UUID.randomUUID().toString().replace("-", "");
        user.deviceId = deviceId;
        JsonObject settings = new JsonObject();
        settings.addProperty("friends_profit_percent", 10);
        settings.addProperty("coin_read_guidance_income", 50);
        settings.addProperty("coin_fill_invite_code_income", 100);
        settings.addProperty("coin_rate_income", 30);
        settings.addProperty("coin_daily_sign_income", 20);
        settings.addProperty("d_rank", false);
        user.profile = new JsonObject();
        user.profile.addProperty("id", id);
        user.profile.addProperty("inviteCode", "GC" + (1000 + id));
        user.profile.addProperty("coinCount", 0);
        user.profile.addProperty("friendsCount", 0);
        user.profile.addProperty("coinsFromFriends", 0.0);
        user.profile.add("settings", settings);
        users.add(user);
        change(user, 0, "Registered");
        return userJson(user);
    }

    private static JsonObject userJson(User user) {
        JsonObject json = new JsonObject();
        json.add("id", user.profile.get("id"));
        json.addProperty("auth_token", user.token);
        json.add("profile", user.profile);
        return json;
    }

    private JsonObject task(User user, String key) {
        String income;
        String description;
        switch (key) {
            case "newbie": income = "coin_read_guidance_income"; description = "Read the newbie guidance"; break;
            case "rate": income = "coin_rate_income"; description = "Rated the app"; break;
            case "dailySign": income = "coin_daily_sign_income"; description = "Daily sign-in"; break;
            default: throw new Refusal(404, "Unknown task");
        }
        if (key.equals("dailySign")) {
            String now = utc(new Date());
            JsonElement signDate = user.profile.get("signDate");
            if (signDate != null && signDate.getAsString().startsWith(now.substring(0, 10))) {
                throw new Refusal(400, "You have signed in today, come back tomorrow");
            }
            user.profile.addProperty("signDate", now);
        } else if (!user.tasksDone.add(key)) {
            throw new Refusal(400, "You have got the coins of this task");
        }
        return earned(user, user.profile.getAsJsonObject("settings").get(income).getAsInt(), description);
    }

    private JsonObject invite(User user, String code) {
        User owner = null;
        for (User u : users) if (u.profile.get("inviteCode").getAsString().equalsIgnoreCase(code)) owner = u;
        if (owner == null) throw new Refusal(400, "The invite code does not exist");
        if (owner == user) throw new Refusal(400, "You can't use your own invite code");
        if (user.inviter != null) throw new Refusal(400, "You have filled in an invite code already");
        JsonObject answer = earned(user, user.profile.getAsJsonObject("settings").get("coin_fill_invite_code_income").getAsInt(),
                "Filled in the invite code " + code);
        user.inviter = owner;
        owner.profile.addProperty("friendsCount", owner.profile.get("friendsCount").getAsInt() + 1);
        return answer;
    }

    /** Pays the user and the inviter's share of it; answers {profile, coinCount, coinDescription}. */
    private JsonObject earned(User user, int coins, String description) {
        change(user, coins, description);
        User owner = user.inviter;
        if (owner != null) {
            int share = coins * owner.profile.getAsJsonObject("settings").get("friends_profit_percent").getAsInt() / 100;
            owner.profile.addProperty("coinsFromFriends", owner.profile.get("coinsFromFriends").getAsDouble() + share);
            change(owner, share, "Share of a friend's coins");
        }
        JsonObject answer = new JsonObject();
        answer.add("profile", user.profile);
        answer.addProperty("coinCount", coins);
        answer.addProperty("coinDescription", description);
        return answer;
    }

    private static void change(User user, int coins, String description) {
        user.profile.addProperty("coinCount", user.profile.get("coinCount").getAsInt() + coins);
        JsonObject record = new JsonObject();
        record.addProperty("coins", coins);
        record.addProperty("description", description);
        record.addProperty("created", utc(new Date()));
        user.records.add(record);
    }

    private JsonArray giftcards() {
        JsonArray cards = new JsonArray();
        for (Object[] card : GIFTCARDS) {
            JsonObject json = new JsonObject();
            json.addProperty("id", (Integer) card[0]);
            json.addProperty("displayName", (String) card[1]);
            json.addProperty("coinsCost", (Integer) card[2]);
            json.addProperty("thumburl", "http://" + address() + "/cards/" + card[0] + ".png");
            cards.add(json);
        }
        return cards;
    }

    private static Object[] card(int giftId) {
        for (Object[] card : GIFTCARDS) if ((Integer) card[0] == giftId) return card;
        throw new Refusal(404, "Gift card not found");
    }

    private JsonObject withdraw(User user, int giftId) {
        Object[] card = card(giftId);
        int cost = (Integer) card[2];
        if (user.profile.get("coinCount").getAsInt() < cost) throw new Refusal(400, "You don't have enough coins");
        change(user, -cost, "Redeemed " + card[1]);
        JsonObject answer = new JsonObject();
        answer.add("profile", user.profile);
        return answer;
    }

    private static byte[] picture(Object[] card) throws IOException {
        BufferedImage image = new BufferedImage(96, 60, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(new Color((Integer) card[3]));
        graphics.fillRect(0, 0, 96, 60);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String utc(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
