// Stands in for the app's backend (the ordering API under /api/v1/ and the images its data names),
// which can't be had here. A small working HTTP server on 127.0.0.1: it keeps its state in memory,
// starts from the seed data file /seed.json (restaurants, menus, places, promotion codes, corporate
// accounts, a VCS site, seed users) and computes every answer from that state and the request.
// Success is 200 with JSON typed as the app's result classes read it; an error is a non-200 with
// {"code":..,"message":..,"error":{"message":..}}.
package com.pelleza.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

public class StandInServer {

    private static final String API = "/api/v1/";
    /** The account name the app looks for in its social sign-in error messages. */
    private static final String ACCOUNT_NAME = "Waiter.com";
    private static final String[] DAY_NAMES = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
    private static final String[] CARD_TYPES = {"Visa", "MasterCard", "American Express", "Discover"};

    private final Object lock = new Object();
    private final SecureRandom random = new SecureRandom();
    private long seq = 100000;
    private HttpServer http;
    private ExecutorService pool;
    private String base;
    private boolean emailConfirmationRequired;

    private final Map<String, String> clients = new HashMap<String, String>();
    private final List<JsonObject> places = new ArrayList<JsonObject>();
    private final Map<Long, JsonObject> restaurants = new LinkedHashMap<Long, JsonObject>();
    private final Map<String, JsonObject> menus = new HashMap<String, JsonObject>();
    private final Map<Long, JsonObject> menuItems = new HashMap<Long, JsonObject>();
    private final Map<Long, String> itemMenu = new HashMap<Long, String>();
    private final Map<Long, JsonObject> choices = new HashMap<Long, JsonObject>();
    private final Map<Long, JsonObject> choiceOption = new HashMap<Long, JsonObject>();
    private final Map<Long, Long> choiceItem = new HashMap<Long, Long>();
    private final Map<String, JsonObject> promotions = new HashMap<String, JsonObject>();
    private final List<JsonObject> corporateAccounts = new ArrayList<JsonObject>();
    private final List<JsonObject> vcsSites = new ArrayList<JsonObject>();
    private final List<JsonObject> vcsInstances = new ArrayList<JsonObject>();
    private final Set<String> imagePaths = new HashSet<String>();
    private final Map<String, byte[]> imageCache = new HashMap<String, byte[]>();

    private final Map<Long, User> users = new LinkedHashMap<Long, User>();
    private final Map<String, User> tokens = new HashMap<String, User>();
    private final Map<Long, Cart> carts = new LinkedHashMap<Long, Cart>();
    private final Map<Long, Item> cartItems = new HashMap<Long, Item>();
    private final Map<Long, Note> notes = new LinkedHashMap<Long, Note>();
    private final Map<Long, Photo> photos = new LinkedHashMap<Long, Photo>();

    static class User {
        long id, profileId;
        String username, email, password, firstName, lastName, phone, company;
        boolean activated = true;
        double waiterbucks, waiterpoints;
        int orderCount;
        final Map<String, String[]> social = new HashMap<String, String[]>();
        final Set<Long> favServices = new HashSet<Long>(), favItems = new HashSet<Long>();
        final Set<Long> flaggedNotes = new HashSet<Long>(), flaggedPhotos = new HashSet<Long>();
        final Map<Long, JsonObject> addresses = new LinkedHashMap<Long, JsonObject>();
        final Map<Long, JsonObject> cards = new LinkedHashMap<Long, JsonObject>();
        final Set<String> vcsDays = new HashSet<String>();
    }

    static class Cart {
        long id, vcsInstanceId, requestedAt, autoCheckoutAt, checkedOutAt;
        User owner;
        JsonObject resto;
        String label, address1, postalCode, city;
        double fixedTip, percentageTip, wbRequested;
        boolean useWaiterbucks, favorite, checkedOut;
        String promoCode = "", promoComments = "", foodComments, paymentType, creditCard, corporateAccount;
        final JsonObject checkout = new JsonObject();
        final List<Item> items = new ArrayList<Item>();
        double food, tax, tip, delivery, driverSupport, fuel, surcharge, total, promoAmount, wbUsed, balance;
    }

    static class Item {
        long id;
        Cart cart;
        JsonObject menuItem;
        List<Long> choiceIds = new ArrayList<Long>();
        int quantity;
        String comments, billingCode;
        double unitPrice;
    }

    static class Note {
        long id, itemId, createdAt;
        User user;
        int rating;
        String comments;
    }

    static class Photo {
        long id, itemId;
        User user;
        byte[] data;
    }

    static class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static class Req {
        String method;
        String[] seg;
        final Map<String, String> p = new HashMap<String, String>();
        final Map<String, byte[]> files = new HashMap<String, byte[]>();
        String authorization;

        boolean has(String k) {
            return p.containsKey(k);
        }

        String str(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        String opt(String k) {
            String v = str(k);
            return v.length() == 0 || "null".equals(v) ? null : v;
        }

        double dbl(String k, double def) {
            try {
                return opt(k) == null ? def : Double.parseDouble(opt(k));
            } catch (NumberFormatException e) {
                throw new ApiError(422, k + " is not a number");
            }
        }

        long lng(String k, long def) {
            return (long) dbl(k, def);
        }

        boolean flag(String k) {
            String v = str(k).toLowerCase(Locale.US);
            return v.equals("1") || v.equals("true") || v.equals("yes");
        }
    }

    // ---------------------------------------------------------------- start / stop

    /** Starts the server on 127.0.0.1 at the given port (0 = a free one), with the seed data loaded. */
    public static StandInServer start(int port) throws IOException {
        StandInServer s = new StandInServer();
        s.load();
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "api-stand-in");
                t.setDaemon(true);
                return t;
            }
        });
        s.http.setExecutor(s.pool);
        final StandInServer server = s;
        s.http.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                server.handle(ex);
            }
        });
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                server.http.start();
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        s.base = "http://127.0.0.1:" + s.http.getAddress().getPort();
        return s;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** "http://127.0.0.1:PORT", no trailing slash: the value of the app's server setting. */
    public String getBaseUrl() {
        return base;
    }

    /** When on, a new account made with a password must confirm its e-mail (GET /confirm?email=..) before it can log in. */
    public void setEmailConfirmationRequired(boolean required) {
        synchronized (lock) {
            emailConfirmationRequired = required;
        }
    }

    /** Moves a VCS meal period to another time zone and cutoff and delivery times (hhmm), e.g. relative to now. */
    public void setVcsTimes(long instanceId, String timeZone, int cutoffTime, int deliveryTime) {
        synchronized (lock) {
            JsonObject i = vcsInstance(instanceId);
            i.addProperty("time_zone", timeZone);
            i.addProperty("cutoff_time", cutoffTime);
            i.addProperty("delivery_time", deliveryTime);
        }
    }

    private long next() {
        return ++seq;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    // ---------------------------------------------------------------- seed

    private void load() throws IOException {
        InputStream in = StandInServer.class.getResourceAsStream("/seed.json");
        if (in == null) {
            throw new IOException("seed.json is not on the class path");
        }
        JsonObject seed;
        try {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } finally {
            in.close();
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("clients").entrySet()) {
            clients.put(e.getKey(), e.getValue().getAsString());
        }
        emailConfirmationRequired = seed.has("email_confirmation_required") && seed.get("email_confirmation_required").getAsBoolean();
        for (JsonElement e : seed.getAsJsonArray("places")) {
            places.add(e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("restaurants")) {
            JsonObject r = e.getAsJsonObject();
            if (!r.has("hours")) {
                JsonObject hours = new JsonObject();
                for (String day : DAY_NAMES) {
                    JsonArray list = new JsonArray();
                    for (JsonElement iv : r.getAsJsonObject("rules").getAsJsonArray("open")) {
                        JsonObject span = new JsonObject();
                        span.add("open", iv.getAsJsonArray().get(0));
                        span.add("close", iv.getAsJsonArray().get(1));
                        list.add(span);
                    }
                    hours.add(day, list);
                }
                r.add("hours", hours);
            }
            imagePaths.add(s(r, "logo_url"));
            imagePaths.add(s(r, "yelp_rating_image_url"));
            restaurants.put(r.get("id").getAsLong(), r);
        }
        for (JsonElement e : seed.getAsJsonArray("menus")) {
            JsonObject m = e.getAsJsonObject();
            menus.put(s(m, "id"), m);
            for (JsonElement se : m.getAsJsonArray("sections")) {
                for (JsonElement ie : se.getAsJsonObject().getAsJsonArray("items")) {
                    JsonObject item = ie.getAsJsonObject();
                    long itemId = Long.parseLong(s(item, "id"));
                    if (!item.has("formatted_price")) {
                        item.addProperty("formatted_price", String.format(Locale.US, "%.2f", d(item, "price")));
                    }
                    menuItems.put(itemId, item);
                    itemMenu.put(itemId, s(m, "id"));
                    for (String k : new String[] {"small_photo_url", "large_photo_url"}) {
                        if (s(item, k) != null) {
                            imagePaths.add(s(item, k));
                        }
                    }
                    if (!item.has("options")) {
                        item.add("options", new JsonArray());
                    }
                    for (JsonElement oe : item.getAsJsonArray("options")) {
                        for (JsonElement ce : oe.getAsJsonObject().getAsJsonArray("choices")) {
                            long cid = Long.parseLong(s(ce.getAsJsonObject(), "id"));
                            choices.put(cid, ce.getAsJsonObject());
                            choiceOption.put(cid, oe.getAsJsonObject());
                            choiceItem.put(cid, itemId);
                        }
                    }
                }
            }
        }
        for (JsonElement e : seed.getAsJsonArray("promotions")) {
            promotions.put(s(e.getAsJsonObject(), "code").toUpperCase(Locale.US), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("corporate_accounts")) {
            corporateAccounts.add(e.getAsJsonObject());
        }
        JsonObject vcs = seed.getAsJsonObject("vcs");
        for (JsonElement e : vcs.getAsJsonArray("sites")) {
            vcsSites.add(e.getAsJsonObject());
        }
        for (JsonElement e : vcs.getAsJsonArray("instances")) {
            vcsInstances.add(e.getAsJsonObject());
            imagePaths.add(s(e.getAsJsonObject(), "logo_url"));
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = newUser(s(o, "username"), s(o, "email"), s(o, "password"));
            u.firstName = s(o, "first_name");
            u.lastName = s(o, "last_name");
            u.phone = s(o, "phone");
            u.company = s(o, "company");
            u.waiterbucks = d(o, "waiterbucks_balance");
            u.waiterpoints = d(o, "waiterpoints_balance");
        }
        imagePaths.remove(null);
    }

    private User newUser(String username, String email, String password) {
        User u = new User();
        u.id = next();
        u.profileId = next();
        u.username = username;
        u.email = email;
        u.password = password;
        users.put(u.id, u);
        return u;
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith(API)) {
                Req r = parse(ex, path.substring(API.length()));
                JsonObject out;
                synchronized (lock) {
                    autoCheckout();
                    out = api(r);
                }
                send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/photos/")) {
                byte[] data;
                synchronized (lock) {
                    String[] seg = path.split("/");
                    Photo ph = seg.length == 4 ? photos.get(parseId(seg[2])) : null;
                    if (ph == null) {
                        throw new ApiError(404, "No such photo");
                    }
                    data = ph.data;
                }
                boolean jpeg = data.length > 1 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8;
                send(ex, 200, jpeg ? "image/jpeg" : "image/png", data);
            } else if (imagePaths.contains(path)) {
                send(ex, 200, "image/png", image(path));
            } else if (path.equals("/confirm")) {
                Req r = parse(ex, "confirm");
                synchronized (lock) {
                    User u = userByEmail(r.opt("email"));
                    if (u == null) {
                        throw new ApiError(404, "No account with that e-mail address");
                    }
                    u.activated = true;
                }
                send(ex, 200, "application/json; charset=utf-8", ok("Your e-mail address is confirmed.").toString().getBytes(StandardCharsets.UTF_8));
            } else {
                throw new ApiError(404, "Not found: " + path);
            }
        } catch (ApiError e) {
            sendError(ex, e.status, e.getMessage());
        } catch (Exception e) {
            sendError(ex, 500, "Internal server error: " + e);
        } finally {
            ex.close();
        }
    }

    private void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private void sendError(HttpExchange ex, int status, String message) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("code", status);
        o.addProperty("message", message);
        JsonObject err = new JsonObject();
        err.addProperty("message", message);
        o.add("error", err);
        send(ex, status, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private Req parse(HttpExchange ex, String rest) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase(Locale.US);
        r.seg = rest.split("/");
        for (int i = 0; i < r.seg.length; i++) {
            if (r.seg[i].endsWith(".json")) {
                r.seg[i] = r.seg[i].substring(0, r.seg[i].length() - 5);
            }
        }
        r.authorization = ex.getRequestHeaders().getFirst("Authorization");
        parseForm(ex.getRequestURI().getRawQuery(), r.p);
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buf.write(chunk, 0, n);
        }
        byte[] body = buf.toByteArray();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        if (type.toLowerCase(Locale.US).startsWith("multipart/form-data")) {
            parseMultipart(body, type, r);
        } else if (body.length > 0) {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                    if (e.getValue().isJsonPrimitive()) {
                        r.p.put(e.getKey(), e.getValue().getAsString());
                    } else if (!e.getValue().isJsonNull()) {
                        r.p.put(e.getKey(), e.getValue().toString());
                    }
                }
            } else {
                parseForm(text, r.p);
            }
        }
        return r;
    }

    private static void parseForm(String text, Map<String, String> into) throws UnsupportedEncodingException {
        if (text == null) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.length() > 0) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static void parseMultipart(byte[] body, String type, Req r) {
        int b = type.indexOf("boundary=");
        if (b < 0) {
            throw new ApiError(400, "multipart body without a boundary");
        }
        String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int end = indexOf(body, delim, start);
            if (end < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int skip = 4;
            if (headEnd < 0 || headEnd > end) {
                headEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
                skip = 2;
            }
            if (headEnd >= 0 && headEnd < end) {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                int dataEnd = end;
                if (dataEnd > 0 && body[dataEnd - 1] == '\n') {
                    dataEnd--;
                }
                if (dataEnd > 0 && body[dataEnd - 1] == '\r') {
                    dataEnd--;
                }
                int from = Math.min(headEnd + skip, dataEnd);
                byte[] data = new byte[dataEnd - from];
                System.arraycopy(body, from, data, 0, data.length);
                String name = headerParam(head, "name");
                if (name != null) {
                    if (headerParam(head, "filename") != null) {
                        r.files.put(name, data);
                    } else {
                        r.p.put(name, new String(data, StandardCharsets.UTF_8));
                    }
                }
            }
            pos = end;
        }
    }

    private static String headerParam(String head, String key) {
        for (String part : head.split("[;\r\n]")) {
            String t = part.trim();
            if (t.startsWith(key + "=")) {
                return t.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private byte[] image(String path) throws IOException {
        synchronized (imageCache) {
            byte[] png = imageCache.get(path);
            if (png == null) {
                int w = 480, h = 320;
                if (path.contains("_small")) {
                    w = h = 120;
                } else if (path.contains("/logos/") || path.contains("/vcs/")) {
                    w = h = 160;
                } else if (path.contains("/ratings/")) {
                    w = 100;
                    h = 20;
                }
                BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
                int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.55f, 0.85f);
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        img.setRGB(x, y, rgb);
                    }
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(img, "png", out);
                png = out.toByteArray();
                imageCache.put(path, png);
            }
            return png;
        }
    }

    // ---------------------------------------------------------------- routing

    private JsonObject api(Req r) {
        String m = r.method;
        int n = r.seg.length;
        String what = r.seg[0];
        if (what.equals("login") && m.equals("POST")) {
            return login(r);
        } else if (what.equals("me") && m.equals("GET")) {
            return meJson(auth(r, true));
        } else if (what.equals("users") && n == 1 && m.equals("POST")) {
            return register(r);
        } else if (what.equals("users") && n == 2 && m.equals("PUT")) {
            return updateUser(r, r.seg[1]);
        } else if (what.equals("password_resets") && m.equals("POST")) {
            return resetPassword(r);
        } else if (what.equals("vcs") && m.equals("GET")) {
            return vcs(r);
        } else if (what.equals("services") && n == 1 && m.equals("GET")) {
            return search(r);
        } else if (what.equals("menus") && n == 2 && m.equals("GET")) {
            return menu(r, r.seg[1]);
        } else if (n == 3 && r.seg[2].equals("favorite") && (m.equals("POST") || m.equals("DELETE"))) {
            return favorite(r, what, r.seg[1], m.equals("POST"));
        } else if (what.equals("menu_items") && n == 3 && r.seg[2].equals("note")) {
            return m.equals("DELETE") ? deleteNote(r, r.seg[1]) : saveNote(r, r.seg[1]);
        } else if (what.equals("carts")) {
            if (n == 1) {
                return m.equals("POST") ? createCart(r) : listCarts(r, false);
            } else if (n == 2 && m.equals("GET")) {
                return cartResult(cartFor(r, r.seg[1], auth(r, false)), true);
            } else if (n == 2 && m.equals("PUT")) {
                return updateCart(r, r.seg[1]);
            } else if (n == 2 && m.equals("DELETE")) {
                return cancelCart(r, r.seg[1]);
            } else if (n == 3 && r.seg[2].equals("copy") && m.equals("POST")) {
                return copyCart(r, r.seg[1]);
            } else if (n == 3 && r.seg[2].equals("checkout") && m.equals("PUT")) {
                return checkout(r, r.seg[1]);
            }
        } else if (what.equals("history") && m.equals("GET")) {
            return listCarts(r, true);
        } else if (what.equals("cart_items")) {
            if (n == 1 && m.equals("POST")) {
                return addItem(r);
            } else if (n == 2 && m.equals("PUT")) {
                return updateItem(r, r.seg[1]);
            } else if (n == 2 && m.equals("DELETE")) {
                return removeItem(r, r.seg[1]);
            }
        } else if (what.equals("addresses")) {
            return saved(r, auth(r, true).addresses, this::fillAddress, "address", "addresses", "addresses");
        } else if (what.equals("credit_cards")) {
            return saved(r, auth(r, true).cards, this::fillCard, "credit card", "credit_cards", "creditCards");
        } else if (what.equals("corporate_accounts") && m.equals("GET")) {
            return corporateAccounts(auth(r, true));
        } else if (what.equals("menu_item_comment_complaints") && m.equals("POST")) {
            return complain(r, false);
        } else if (what.equals("menu_item_photo_complaints") && m.equals("POST")) {
            return complain(r, true);
        }
        throw new ApiError(404, "No such call: " + m + " " + API + join(r.seg, "/"));
    }

    /** The user of the request's token; null for a logged-out call with valid client credentials. */
    private User auth(Req r, boolean userRequired) {
        String token = r.opt("oauth_token");
        if (token != null) {
            User u = tokens.get(token);
            if (u == null) {
                throw new ApiError(401, "Invalid access token: bad client credentials");
            }
            return u;
        }
        if (userRequired) {
            throw new ApiError(401, "Authorization Required: please log in");
        }
        String id = r.opt("client_id");
        String secret = r.opt("client_secret");
        if (id == null) {
            throw new ApiError(401, "Authorization Required: no access token or client credentials");
        }
        if (!clients.containsKey(id) || (secret != null && !secret.equals(clients.get(id)))) {
            throw new ApiError(401, "Unknown client: bad client credentials");
        }
        return null;
    }

    // ---------------------------------------------------------------- accounts

    private JsonObject login(Req r) {
        User u;
        String[] social = social(r);
        if (r.authorization != null && r.authorization.trim().startsWith("Basic")) {
            String up;
            try {
                up = new String(Base64.getDecoder().decode(r.authorization.trim().substring(5).replaceAll("\\s", "")), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                throw new ApiError(403, "Forbidden: malformed credentials");
            }
            int colon = up.indexOf(':');
            String name = colon < 0 ? up : up.substring(0, colon);
            u = userByName(name);
            if (u == null || !u.password.equals(colon < 0 ? "" : up.substring(colon + 1))) {
                throw new ApiError(403, "Forbidden: wrong username or password");
            }
            if (!u.activated) {
                throw new ApiError(403, "Your e-mail address has not been confirmed yet. Please follow the link in the e-mail we sent you.");
            }
            if (social != null) {
                link(u, social);
            }
        } else if (social != null) {
            u = socialUser(social);
        } else {
            throw new ApiError(401, "Authorization Required: no credentials given");
        }
        JsonObject o = ok(null);
        o.addProperty("access_token", newToken(u));
        o.addProperty("token_type", "bearer");
        o.addProperty("user_id", u.id);
        return o;
    }

    private String newToken(User u) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        tokens.put(sb.toString(), u);
        return sb.toString();
    }

    /** {service, id, email} of a Facebook or Google identity in the request, or null. */
    private static String[] social(Req r) {
        for (String service : new String[] {"facebook", "google"}) {
            String id = r.opt(service + "_id");
            String email = r.opt(service + "_email");
            if (id != null && email != null && r.opt(service + "_access_token") != null) {
                return new String[] {service, id, email};
            }
        }
        return null;
    }

    private User socialUser(String[] social) {
        for (User u : users.values()) {
            String[] s = u.social.get(social[0]);
            if (s != null && s[0].equals(social[1])) {
                return u;
            }
        }
        List<User> found = new ArrayList<User>();
        for (User u : users.values()) {
            String[] s = u.social.get(social[0]);
            if (social[2].equalsIgnoreCase(u.email) || (s != null && social[2].equalsIgnoreCase(s[1]))) {
                found.add(u);
            }
        }
        if (found.size() > 1) {
            throw new ApiError(409, "There are multiple " + ACCOUNT_NAME + " users with that email");
        } else if (found.isEmpty()) {
            throw new ApiError(404, "There is no " + ACCOUNT_NAME + " user with that email");
        }
        link(found.get(0), social);
        return found.get(0);
    }

    private void link(User u, String[] social) {
        for (User other : users.values()) {
            String[] s = other.social.get(social[0]);
            if (other != u && s != null && s[0].equals(social[1])) {
                throw new ApiError(422, "That " + social[0] + " account is already linked to another user");
            }
        }
        u.social.put(social[0], new String[] {social[1], social[2]});
    }

    private User userByName(String name) {
        for (User u : users.values()) {
            if (u.username.equalsIgnoreCase(name) || (u.email != null && u.email.equalsIgnoreCase(name))) {
                return u;
            }
        }
        return null;
    }

    private User userByEmail(String email) {
        for (User u : users.values()) {
            if (email != null && email.equalsIgnoreCase(u.email)) {
                return u;
            }
        }
        return null;
    }

    private JsonObject meJson(User u) {
        JsonObject o = ok(null);
        o.addProperty("id", u.profileId);
        o.addProperty("user_id", u.id);
        o.addProperty("username", u.username);
        o.addProperty("email", u.email);
        o.addProperty("first_name", u.firstName);
        o.addProperty("last_name", u.lastName);
        o.addProperty("phone", u.phone);
        o.addProperty("company", u.company);
        o.addProperty("order_count", u.orderCount);
        o.addProperty("waiterbucks_balance", r2(u.waiterbucks));
        o.addProperty("waiterpoints_balance", r2(u.waiterpoints));
        o.addProperty("activated", u.activated);
        return o;
    }

    private JsonObject register(Req r) {
        auth(r, false);
        String username = r.opt("username");
        String email = r.opt("email");
        String password = r.opt("password");
        if (username == null) {
            throw new ApiError(422, "Username can't be blank");
        }
        if (userByName(username) != null) {
            throw new ApiError(422, "Username has already been taken");
        }
        checkEmail(email, null);
        checkPassword(password);
        if (!r.flag("accept_terms_of_service")) {
            throw new ApiError(422, "You must accept the terms of service");
        }
        String[] social = social(r);
        User u = newUser(username, email, password);
        u.firstName = r.opt("first_name");
        u.lastName = r.opt("last_name");
        u.phone = r.opt("phone");
        u.company = r.opt("company");
        if (social != null) {
            try {
                link(u, social);
            } catch (ApiError e) {
                users.remove(u.id);
                throw e;
            }
        }
        u.activated = social != null || !emailConfirmationRequired;
        JsonObject o = meJson(u);
        o.addProperty("access_token", newToken(u));
        return o;
    }

    private void checkEmail(String email, User self) {
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new ApiError(422, "Email is invalid");
        }
        User other = userByEmail(email);
        if (other != null && other != self) {
            throw new ApiError(422, "Email has already been taken");
        }
    }

    private static void checkPassword(String password) {
        if (password == null || password.length() < 4) {
            throw new ApiError(422, "Password is too short (minimum is 4 characters)");
        }
    }

    private JsonObject updateUser(Req r, String id) {
        User u = auth(r, true);
        if (!id.equals(String.valueOf(u.id))) {
            throw new ApiError(403, "You can only change your own account");
        }
        if (r.opt("email") != null) {
            checkEmail(r.opt("email"), u);
        }
        if (r.opt("password") != null) {
            if (!u.password.equals(r.str("current_password"))) {
                throw new ApiError(422, "Current password is incorrect");
            }
            checkPassword(r.opt("password"));
        }
        String[] social = social(r);
        if (social != null) {
            link(u, social);
        }
        if (r.opt("first_name") != null) {
            u.firstName = r.opt("first_name");
        }
        if (r.opt("last_name") != null) {
            u.lastName = r.opt("last_name");
        }
        if (r.opt("phone") != null) {
            u.phone = r.opt("phone");
        }
        if (r.opt("email") != null) {
            u.email = r.opt("email");
        }
        if (r.opt("password") != null) {
            u.password = r.opt("password");
        }
        return meJson(u);
    }

    private JsonObject resetPassword(Req r) {
        auth(r, false);
        User u = userByEmail(r.opt("email"));
        if (u == null) {
            throw new ApiError(404, "We couldn't find an account with that e-mail address");
        }
        return ok("Instructions to reset your password have been sent to " + u.email);
    }

    // ---------------------------------------------------------------- VCS

    private List<JsonObject> vcsInstancesOf(User u) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject i : vcsInstances) {
            if (u != null && contains(i.getAsJsonArray("users"), u.username)) {
                list.add(i);
            }
        }
        return list;
    }

    private JsonObject vcs(Req r) {
        User u = r.opt("oauth_token") == null ? null : auth(r, true);
        JsonArray results = new JsonArray(), instances = new JsonArray(), sites = new JsonArray();
        Set<Long> siteIds = new HashSet<Long>();
        for (JsonObject i : vcsInstancesOf(u)) {
            results.add(i.get("id").getAsLong());
            instances.add(vcsInstanceJson(i));
            siteIds.add(i.get("vcs_site_id").getAsLong());
        }
        for (JsonObject s : vcsSites) {
            if (siteIds.contains(s.get("id").getAsLong())) {
                sites.add(s);
            }
        }
        JsonObject o = ok(null);
        o.add("results", results);
        JsonObject updated = new JsonObject();
        updated.add("vcsInstances", instances);
        updated.add("vcsSites", sites);
        o.add("updated", updated);
        return o;
    }

    private JsonObject vcsInstanceJson(JsonObject i) {
        JsonObject o = i.deepCopy();
        o.remove("users");
        o.remove("service_ids");
        o.addProperty("logo_url", abs(s(i, "logo_url")));
        return o;
    }

    private JsonObject vcsInstance(long id) {
        for (JsonObject i : vcsInstances) {
            if (i.get("id").getAsLong() == id) {
                return i;
            }
        }
        return null;
    }

    /** Makes the user's VCS carts: one per meal period, day (this week, before its cutoff) and store. */
    private void ensureVcsCarts(User u) {
        long now = now();
        for (JsonObject inst : vcsInstancesOf(u)) {
            ZoneId zone = ZoneId.of(s(inst, "time_zone"));
            LocalDate today = LocalDate.now(zone);
            JsonObject site = null;
            for (JsonObject s : vcsSites) {
                if (s.get("id").getAsLong() == inst.get("vcs_site_id").getAsLong()) {
                    site = s;
                }
            }
            for (int d = 0; d < 7; d++) {
                LocalDate day = today.plusDays(d);
                long cutoff = at(day, (int) inst.get("cutoff_time").getAsLong(), zone);
                if (cutoff <= now) {
                    continue;
                }
                for (JsonElement sid : inst.getAsJsonArray("service_ids")) {
                    if (!u.vcsDays.add(inst.get("id").getAsLong() + "/" + day + "/" + sid.getAsLong())) {
                        continue;
                    }
                    Cart c = newCart(u, restaurants.get(sid.getAsLong()));
                    c.vcsInstanceId = inst.get("id").getAsLong();
                    c.autoCheckoutAt = cutoff;
                    c.requestedAt = at(day, (int) inst.get("delivery_time").getAsLong(), zone);
                    c.label = s(c.resto, "name") + ", " + s(inst, "label") + " "
                            + day.format(DateTimeFormatter.ofPattern("EEE M/d", Locale.US));
                    if (site != null) {
                        JsonObject a = site.getAsJsonObject("address");
                        c.address1 = s(a, "address1");
                        c.postalCode = s(a.getAsJsonObject("postal_code"), "name");
                        c.city = s(a.getAsJsonObject("city"), "name");
                    }
                }
            }
        }
    }

    /** VCS carts past their cutoff are ordered when they hold items and dropped when empty. */
    private void autoCheckout() {
        long now = now();
        for (Iterator<Cart> it = carts.values().iterator(); it.hasNext(); ) {
            Cart c = it.next();
            if (c.vcsInstanceId != 0 && !c.checkedOut && c.autoCheckoutAt <= now) {
                if (c.items.isEmpty()) {
                    it.remove();
                } else {
                    compute(c);
                    c.checkedOut = true;
                    c.checkedOutAt = c.autoCheckoutAt;
                    c.paymentType = "Corporate Account";
                    c.owner.orderCount++;
                }
            }
        }
    }

    private static long at(LocalDate day, int hhmm, ZoneId zone) {
        return day.atStartOfDay(zone).plusMinutes(hhmm / 100 * 60 + hhmm % 100).toEpochSecond();
    }

    // ---------------------------------------------------------------- restaurants

    private static JsonObject rules(JsonObject resto) {
        return resto.getAsJsonObject("rules");
    }

    /** First moment (rounded up to 5 minutes) at or after t0 when the restaurant is open. */
    private static long firstOpen(JsonObject resto, long t0) {
        ZoneId zone = ZoneId.of(s(resto, "time_zone"));
        LocalDate first = Instant.ofEpochSecond(t0).atZone(zone).toLocalDate();
        for (int d = 0; d < 8; d++) {
            LocalDate day = first.plusDays(d);
            if (contains(resto.getAsJsonArray("holidays"), day.toString())) {
                continue;
            }
            JsonArray spans = resto.getAsJsonObject("hours").getAsJsonArray(DAY_NAMES[day.getDayOfWeek().getValue() - 1]);
            long best = Long.MAX_VALUE;
            for (JsonElement e : spans) {
                long from = Math.max(t0, at(day, e.getAsJsonObject().get("open").getAsInt(), zone));
                long to = at(day, e.getAsJsonObject().get("close").getAsInt(), zone);
                if (from < to) {
                    best = Math.min(best, from);
                }
            }
            if (best != Long.MAX_VALUE) {
                return (best + 299) / 300 * 300;
            }
        }
        return t0;
    }

    private static boolean openAt(JsonObject resto, long t) {
        return firstOpen(resto, t) < (t / 300 + 1) * 300 + 1;
    }

    /** When an order placed now (time 0) or for the given time can be delivered or picked up. */
    private static long nextAvailable(JsonObject resto, long time) {
        long soonest = now() + 60L * resto.get("lead_time").getAsLong();
        return firstOpen(resto, Math.max(time, soonest));
    }

    private double[] origin(Req r) {
        if (r.opt("latitude") != null && r.opt("longitude") != null) {
            return new double[] {r.dbl("latitude", 0), r.dbl("longitude", 0)};
        }
        JsonObject place = place(r.opt("zip_code") != null ? r.opt("zip_code") : r.opt("postal_code"));
        if (place == null && r.opt("city") != null) {
            for (JsonObject p : places) {
                if (s(p, "city").equalsIgnoreCase(r.opt("city"))) {
                    place = p;
                    break;
                }
            }
        }
        return place == null ? null : new double[] {d(place, "latitude"), d(place, "longitude")};
    }

    private JsonObject place(String postalCode) {
        for (JsonObject p : places) {
            if (s(p, "postal_code").equals(postalCode)) {
                return p;
            }
        }
        return null;
    }

    private static double miles(double[] from, JsonObject resto) {
        double lat1 = Math.toRadians(from[0]), lat2 = Math.toRadians(d(resto, "latitude"));
        double dLat = lat2 - lat1, dLon = Math.toRadians(d(resto, "longitude") - from[1]);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private JsonObject restaurantJson(JsonObject resto, User u, double distance, long time, boolean vcs) {
        JsonObject o = resto.deepCopy();
        o.remove("rules");
        long id = resto.get("id").getAsLong();
        o.addProperty("logo_url", abs(s(resto, "logo_url")));
        o.addProperty("yelp_rating_image_url", abs(s(resto, "yelp_rating_image_url")));
        o.addProperty("yelp_url", abs(s(resto, "yelp_url")));
        o.addProperty("distance", Math.round(distance * 10) / 10.0);
        o.addProperty("favorite", u != null && u.favServices.contains(id));
        o.addProperty("next_available", nextAvailable(resto, time));
        long last = 0;
        for (Cart c : carts.values()) {
            if (u != null && c.owner == u && c.checkedOut && c.resto == resto) {
                last = Math.max(last, c.checkedOutAt);
            }
        }
        o.addProperty("last_ordered_at", last);
        if (vcs) {
            o.addProperty("service_type", "vcs");
        }
        return o;
    }

    private JsonObject search(Req r) {
        User u = auth(r, false);
        String type = r.opt("type") == null ? "delivery" : r.opt("type");
        Set<Long> vcsStores = null;
        if (type.equals("vcs")) {
            vcsStores = new HashSet<Long>();
            for (JsonObject i : vcsInstancesOf(u)) {
                for (JsonElement e : i.getAsJsonArray("service_ids")) {
                    vcsStores.add(e.getAsLong());
                }
            }
        }
        double[] origin = origin(r);
        double radius = r.dbl("radius", 0);
        String query = r.opt("query") == null ? null : r.opt("query").toLowerCase(Locale.US);
        String cuisine = r.opt("cuisine_type");
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject resto : restaurants.values()) {
            long id = resto.get("id").getAsLong();
            if (resto.get("hidden").getAsBoolean()) {
                continue;
            }
            double distance = 0;
            if (vcsStores != null) {
                if (!vcsStores.contains(id)) {
                    continue;
                }
            } else {
                if (!type.equals(s(resto, "service_type")) || origin == null) {
                    continue;
                }
                distance = miles(origin, resto);
                if (type.equals("delivery") && distance > d(rules(resto), "delivery_radius")) {
                    continue;
                }
                if (distance > (radius > 0 ? radius : type.equals("takeout") ? 15 : Double.MAX_VALUE)) {
                    continue;
                }
            }
            if (r.flag("favorites") && (u == null || !u.favServices.contains(id))) {
                continue;
            }
            if (query != null && !s(resto, "name").toLowerCase(Locale.US).contains(query)
                    && !resto.get("cuisine_types").toString().toLowerCase(Locale.US).contains(query)) {
                continue;
            }
            if (cuisine != null && !contains(resto.getAsJsonArray("cuisine_types"), cuisine)) {
                continue;
            }
            found.add(restaurantJson(resto, u, distance, r.lng("time", 0), vcsStores != null));
        }
        Collections.sort(found, restaurantOrder(r.opt("sort")));
        Map<String, Integer> counts = new TreeMap<String, Integer>();
        for (JsonObject o : found) {
            for (JsonElement c : o.getAsJsonArray("cuisine_types")) {
                Integer was = counts.get(c.getAsString());
                counts.put(c.getAsString(), was == null ? 1 : was + 1);
            }
        }
        JsonObject facets = new JsonObject();
        facets.addProperty("total", found.size());
        JsonObject cuisines = new JsonObject();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            cuisines.addProperty(e.getKey(), e.getValue());
        }
        facets.add("cuisine_types", cuisines);
        int perPage = (int) r.lng("per_page", 400);
        perPage = perPage > 0 ? perPage : 400;
        int page = Math.max(1, (int) r.lng("page", 1));
        JsonArray results = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(found.size(), page * perPage); i++) {
            results.add(found.get(i));
        }
        JsonObject o = ok(null);
        o.addProperty("num_pages", Math.max(1, (found.size() + perPage - 1) / perPage));
        o.addProperty("per_page", perPage);
        o.addProperty("num_records", found.size());
        o.add("results", results);
        o.add("facets", facets);
        return o;
    }

    private static Comparator<JsonObject> restaurantOrder(String sort) {
        final String key = sort == null ? "default" : sort;
        return new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int c;
                if (key.equals("name")) {
                    c = s(a, "name").compareToIgnoreCase(s(b, "name"));
                } else if (key.equals("distance")) {
                    c = Double.compare(d(a, "distance"), d(b, "distance"));
                } else if (key.equals("cuisine_type")) {
                    c = a.getAsJsonArray("cuisine_types").toString().compareTo(b.getAsJsonArray("cuisine_types").toString());
                } else if (key.equals("popularity")) {
                    c = Double.compare(d(b, "popularity"), d(a, "popularity"));
                } else if (key.equals("time") || key.equals("next_available")) {
                    c = Double.compare(d(a, "next_available"), d(b, "next_available"));
                } else if (key.equals("minimum_order")) {
                    c = Double.compare(d(a, "minimum_order"), d(b, "minimum_order"));
                } else if (key.equals("rating")) {
                    c = Double.compare(d(b, "yelp_rating"), d(a, "yelp_rating"));
                } else if (key.equals("new")) {
                    c = Boolean.compare(b.get("new").getAsBoolean(), a.get("new").getAsBoolean());
                    c = c != 0 ? c : Double.compare(d(b, "created_at"), d(a, "created_at"));
                } else if (key.equals("delivery_fee")) {
                    c = Double.compare(d(a.getAsJsonObject("delivery_fee"), "fixed"), d(b.getAsJsonObject("delivery_fee"), "fixed"));
                } else if (key.equals("favorites")) {
                    c = Boolean.compare(b.get("favorite").getAsBoolean(), a.get("favorite").getAsBoolean());
                } else if (key.equals("recent_orders") || key.equals("last_ordered_at")) {
                    c = Double.compare(d(b, "last_ordered_at"), d(a, "last_ordered_at"));
                } else {
                    c = 0;
                }
                if (c == 0) {
                    c = Double.compare(d(b, "sort_priority"), d(a, "sort_priority"));
                }
                return c != 0 ? c : Double.compare(d(a, "distance"), d(b, "distance"));
            }
        };
    }

    private JsonObject restaurant(String id) {
        JsonObject resto = restaurants.get(parseId(id));
        if (resto == null) {
            throw new ApiError(404, "Restaurant not found");
        }
        return resto;
    }

    // ---------------------------------------------------------------- menus, favourites, notes

    private JsonObject menu(Req r, String id) {
        JsonObject menu = menus.get(id);
        if (menu == null) {
            throw new ApiError(404, "Menu not found");
        }
        User u = r.opt("oauth_token") == null ? null : auth(r, true);
        JsonObject o = menu.deepCopy();
        o.addProperty("code", 200);
        for (JsonElement se : o.getAsJsonArray("sections")) {
            for (JsonElement ie : se.getAsJsonObject().getAsJsonArray("items")) {
                decorateItem(ie.getAsJsonObject(), u);
            }
        }
        return o;
    }

    private void decorateItem(JsonObject item, User u) {
        long id = Long.parseLong(s(item, "id"));
        item.addProperty("favorite", u != null && u.favItems.contains(id));
        Item last = null;
        for (Cart c : carts.values()) {
            if (u != null && c.owner == u && c.checkedOut) {
                for (Item it : c.items) {
                    if (Long.parseLong(s(it.menuItem, "id")) == id && (last == null || c.checkedOutAt >= last.cart.checkedOutAt)) {
                        last = it;
                    }
                }
            }
        }
        item.addProperty("previous", last != null);
        JsonArray defaults = new JsonArray();
        if (last != null) {
            for (Long cid : last.choiceIds) {
                defaults.add(cid);
            }
            item.addProperty("default_comments", last.comments);
        }
        item.add("default_menu_item_option_choice_ids", defaults);
        JsonArray noteList = new JsonArray();
        for (Note n : notes.values()) {
            if (n.itemId == id) {
                JsonObject o = new JsonObject();
                o.addProperty("id", n.id);
                o.addProperty("comments", n.comments);
                o.addProperty("created_at", n.createdAt);
                o.addProperty("user_profile_id", n.user.profileId);
                o.addProperty("user_name", displayName(n.user));
                o.addProperty("rating", n.rating);
                o.addProperty("flagged", u != null && u.flaggedNotes.contains(n.id));
                noteList.add(o);
            }
        }
        item.add("notes", noteList);
        JsonArray photoList = new JsonArray();
        for (Photo p : photos.values()) {
            if (p.itemId == id) {
                photoList.add(photoJson(p, u));
            }
        }
        item.add("photos", photoList);
    }

    private static JsonObject photoJson(Photo p, User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("user_profile_id", p.user.profileId);
        o.addProperty("small_photo_url", "/photos/" + p.id + "/small.png");
        o.addProperty("large_photo_url", "/photos/" + p.id + "/large.png");
        o.addProperty("flagged", viewer != null && viewer.flaggedPhotos.contains(p.id));
        return o;
    }

    private static String displayName(User u) {
        String first = u.firstName == null ? u.username : u.firstName;
        return u.lastName == null || u.lastName.isEmpty() ? first : first + " " + u.lastName.charAt(0) + ".";
    }

    private JsonObject menuItem(String id) {
        JsonObject item = menuItems.get(parseId(id));
        if (item == null) {
            throw new ApiError(404, "Menu item not found");
        }
        return item;
    }

    private JsonObject favorite(Req r, String what, String id, boolean on) {
        User u = auth(r, true);
        if (what.equals("services")) {
            restaurant(id);
            toggle(u.favServices, parseId(id), on);
        } else if (what.equals("menu_items")) {
            menuItem(id);
            toggle(u.favItems, parseId(id), on);
        } else if (what.equals("carts")) {
            cartFor(r, id, u).favorite = on;
        } else {
            throw new ApiError(404, "No such call: favorite " + what);
        }
        return ok(null);
    }

    private static void toggle(Set<Long> set, long id, boolean on) {
        if (on) {
            set.add(id);
        } else {
            set.remove(id);
        }
    }

    private JsonObject saveNote(Req r, String itemId) {
        User u = auth(r, true);
        long id = Long.parseLong(s(menuItem(itemId), "id"));
        int rating = (int) r.lng("rating", 0);
        String comments = r.opt("comments");
        byte[] picture = r.files.get("photo");
        if (rating < -1 || rating > 1) {
            throw new ApiError(422, "Rating must be 1 (good) or -1 (bad)");
        }
        if (rating == 0 && comments == null && (picture == null || picture.length == 0)) {
            throw new ApiError(422, "Add a rating, a comment or a photo");
        }
        JsonObject o = ok(null);
        if (rating != 0 || comments != null) {
            Note n = null;
            for (Note x : notes.values()) {
                if (x.itemId == id && x.user == u) {
                    n = x;
                }
            }
            if (n == null) {
                n = new Note();
                n.id = next();
                n.itemId = id;
                n.user = u;
                notes.put(n.id, n);
            }
            n.rating = rating;
            n.comments = comments;
            n.createdAt = now();
            o.addProperty("id", n.id);
        }
        if (picture != null && picture.length > 0) {
            removePhotos(u, id);
            Photo p = new Photo();
            p.id = next();
            p.itemId = id;
            p.user = u;
            p.data = picture;
            photos.put(p.id, p);
            if (!o.has("id")) {
                o.addProperty("id", p.id);
            }
            o.add("photo", photoJson(p, u));
        }
        return o;
    }

    private boolean removePhotos(User u, long itemId) {
        boolean any = false;
        for (Iterator<Photo> it = photos.values().iterator(); it.hasNext(); ) {
            Photo p = it.next();
            if (p.itemId == itemId && p.user == u) {
                it.remove();
                any = true;
            }
        }
        return any;
    }

    private JsonObject deleteNote(Req r, String itemId) {
        User u = auth(r, true);
        long id = Long.parseLong(s(menuItem(itemId), "id"));
        boolean any = removePhotos(u, id);
        for (Iterator<Note> it = notes.values().iterator(); it.hasNext(); ) {
            Note n = it.next();
            if (n.itemId == id && n.user == u) {
                it.remove();
                any = true;
            }
        }
        if (!any) {
            throw new ApiError(404, "You have no note on this item");
        }
        return ok("Your note was deleted");
    }

    private JsonObject complain(Req r, boolean photo) {
        User u = auth(r, false);
        String key = photo ? "menu_item_photo_id" : "menu_item_comment_id";
        long id = parseId(r.str(key));
        if (photo ? !photos.containsKey(id) : !notes.containsKey(id)) {
            throw new ApiError(404, photo ? "Photo not found" : "Comment not found");
        }
        if (u != null) {
            (photo ? u.flaggedPhotos : u.flaggedNotes).add(id);
        }
        return ok("Thank you. The " + (photo ? "photo" : "comment") + " has been reported.");
    }

    // ---------------------------------------------------------------- carts

    private Cart newCart(User owner, JsonObject resto) {
        Cart c = new Cart();
        c.id = next();
        c.owner = owner;
        c.resto = resto;
        c.label = s(resto, "name") + ", " + s(resto, "address");
        carts.put(c.id, c);
        return c;
    }

    /** The cart if the caller may use it; a logged-out cart becomes the caller's on first use after login. */
    private Cart cartFor(Req r, String id, User u) {
        Cart c = id == null ? null : carts.get(parseId(id));
        if (c == null || (c.owner != null && c.owner != u)) {
            throw new ApiError(404, "Cart not found");
        }
        if (c.owner == null && u != null) {
            c.owner = u;
        }
        return c;
    }

    private static boolean isDelivery(Cart c) {
        return c.vcsInstanceId == 0 && "delivery".equals(s(c.resto, "service_type"));
    }

    private void setAddress(Cart c, String address1, String postalCode, double[] origin) {
        JsonObject place = place(postalCode);
        if (origin == null && place != null) {
            origin = new double[] {d(place, "latitude"), d(place, "longitude")};
        }
        if (isDelivery(c) && origin != null && miles(origin, c.resto) > d(rules(c.resto), "delivery_radius")) {
            throw new ApiError(422, "Restaurant not available at this address; " + s(c.resto, "name") + " does not deliver to "
                    + (postalCode != null ? postalCode : "your location"));
        }
        if (address1 != null) {
            c.address1 = address1;
        }
        if (postalCode != null) {
            c.postalCode = postalCode;
            c.city = place == null ? null : s(place, "city");
        }
        if (address1 != null && c.vcsInstanceId == 0) {
            c.label = s(c.resto, "name") + ", " + address1;
        }
    }

    private void setTime(Cart c, long time) {
        if (time > 0 && !openAt(c.resto, time)) {
            throw new ApiError(422, "Restaurant not available at the requested time; " + s(c.resto, "name")
                    + " is closed then. Please choose another time.");
        }
        c.requestedAt = Math.max(time, 0);
    }

    private JsonObject createCart(Req r) {
        User u = auth(r, false);
        Cart probe = new Cart();
        probe.resto = restaurant(r.str("service_id"));
        double[] origin = r.opt("postal_code") == null ? origin(r) : null;
        setAddress(probe, r.opt("address1"), r.opt("postal_code"), origin);
        setTime(probe, r.lng("time", 0));
        Cart c = newCart(u, probe.resto);
        c.address1 = probe.address1;
        c.postalCode = probe.postalCode;
        c.city = probe.city;
        c.requestedAt = probe.requestedAt;
        if (c.address1 != null) {
            c.label = s(c.resto, "name") + ", " + c.address1;
        }
        return cartResult(c, false);
    }

    private JsonObject updateCart(Req r, String id) {
        User u = auth(r, false);
        Cart c = openCart(r, id, u);
        String promoError = null;
        if (r.has("promo_code")) {
            String code = r.str("promo_code");
            JsonObject promo = promotions.get(code.toUpperCase(Locale.US));
            if (code.length() > 0 && promo == null) {
                promoError = "Invalid promotion code: " + code;
            } else if (promo != null && promo.has("expired") && promo.get("expired").getAsBoolean()) {
                promoError = "The promotion code " + code + " has expired";
            } else {
                c.promoCode = promo == null ? "" : s(promo, "code");
            }
        }
        if (r.has("use_waiterbucks")) {
            if (r.flag("use_waiterbucks") && u == null) {
                throw new ApiError(401, "Authorization Required: log in to use WaiterBucks");
            }
            c.useWaiterbucks = r.flag("use_waiterbucks");
            c.wbRequested = Math.max(0, r.dbl("use_waiterbucks_amount", 0));
        }
        if (r.has("address1") || r.has("postal_code")) {
            setAddress(c, r.opt("address1"), r.opt("postal_code"), null);
        }
        if (r.has("time") && c.vcsInstanceId == 0) {
            setTime(c, r.lng("time", 0));
        }
        if (r.has("food_comments")) {
            c.foodComments = r.str("food_comments");
        }
        if (r.has("fixed_tip")) {
            c.fixedTip = Math.max(0, r.dbl("fixed_tip", 0));
        }
        if (r.has("percentage_tip")) {
            c.percentageTip = Math.max(0, r.dbl("percentage_tip", 0));
        }
        JsonObject out = cartResult(c, false);
        if (promoError != null) {
            // a rejected code is not applied; the app shows the reason from the cart's promo_comments
            out.getAsJsonObject("updated").getAsJsonArray("carts").get(0).getAsJsonObject().addProperty("promo_comments", promoError);
        }
        return out;
    }

    private Cart openCart(Req r, String id, User u) {
        Cart c = cartFor(r, id, u);
        if (c.checkedOut) {
            throw new ApiError(422, "This order has already been placed and can't be changed");
        }
        if (c.vcsInstanceId != 0 && c.autoCheckoutAt <= now()) {
            throw new ApiError(422, "The cutoff time for this meal has passed");
        }
        return c;
    }

    private JsonObject cancelCart(Req r, String id) {
        Cart c = openCart(r, id, auth(r, false));
        for (Item it : c.items) {
            cartItems.remove(it.id);
        }
        c.items.clear();
        if (c.vcsInstanceId == 0) {
            carts.remove(c.id);
        }
        return ok("Your cart was cancelled");
    }

    private JsonObject copyCart(Req r, String id) {
        User u = auth(r, false);
        Cart src = cartFor(r, id, u);
        Cart c = newCart(u, src.resto);
        c.label = src.vcsInstanceId == 0 ? src.label : s(src.resto, "name") + ", " + s(src.resto, "address");
        c.address1 = src.vcsInstanceId == 0 ? src.address1 : null;
        c.postalCode = src.vcsInstanceId == 0 ? src.postalCode : null;
        c.city = src.vcsInstanceId == 0 ? src.city : null;
        c.foodComments = src.foodComments;
        c.fixedTip = src.fixedTip;
        c.percentageTip = src.percentageTip;
        try {
            setTime(c, r.lng("time", 0));
        } catch (ApiError e) {
            carts.remove(c.id);
            throw e;
        }
        for (Item old : src.items) {
            if (menuItems.containsKey(Long.parseLong(s(old.menuItem, "id")))) {
                Item it = newItem(c, old.menuItem, old.choiceIds, old.quantity);
                it.comments = old.comments;
                it.billingCode = old.billingCode;
            }
        }
        return cartResult(c, true);
    }

    private JsonObject checkout(Req r, String id) {
        User u = auth(r, true);
        Cart c = cartFor(r, id, u);
        if (c.checkedOut) {
            throw new ApiError(422, "This cart is AN UN-EXPIRED order that was already placed; it can't be checked out again");
        }
        c = openCart(r, id, u);
        if (c.items.isEmpty()) {
            throw new ApiError(422, "Your cart is empty");
        }
        String name = s(c.resto, "name");
        if (isDelivery(c)) {
            String address1 = r.opt("address1") != null ? r.opt("address1") : c.address1;
            String postal = r.opt("postal_code") != null ? r.opt("postal_code") : c.postalCode;
            if (address1 == null || postal == null) {
                throw new ApiError(422, "Please give a delivery address");
            }
            setAddress(c, address1, postal, null);
        }
        if (r.lng("time", 0) > 0) {
            setTime(c, r.lng("time", 0));
        }
        if (r.has("use_waiterbucks")) {
            c.useWaiterbucks = r.flag("use_waiterbucks");
            c.wbRequested = Math.max(0, r.dbl("use_waiterbucks_amount", 0));
        }
        if (r.has("food_comments")) {
            c.foodComments = r.str("food_comments");
        }
        compute(c);
        if (c.food < d(c.resto, "minimum_order")) {
            throw new ApiError(422, "The minimum food order for " + name + " is " + money(d(c.resto, "minimum_order")));
        }
        String payment = r.opt("payment_type");
        if (payment == null && c.balance > 0) {
            throw new ApiError(422, "Please select a payment method");
        }
        if (payment != null && !contains(c.resto.getAsJsonArray("payment_types"), payment)) {
            throw new ApiError(422, name + " does not accept payment by " + payment);
        }
        if ("Credit Card".equals(payment)) {
            JsonObject card = u.cards.get(r.lng("credit_card_id", 0));
            if (card == null) {
                throw new ApiError(422, "Credit card not found");
            }
            if (!contains(c.resto.getAsJsonArray("credit_card_types"), s(card, "type"))) {
                throw new ApiError(422, name + " does not accept " + s(card, "type"));
            }
            checkExpiry((int) card.get("expiration_month").getAsLong(), (int) card.get("expiration_year").getAsLong());
            c.creditCard = s(card, "label");
        } else if ("Corporate Account".equals(payment)) {
            JsonObject account = null;
            for (JsonObject a : corporateAccounts) {
                if (s(a, "id").equals(r.str("corporate_account_id")) && contains(a.getAsJsonArray("users"), u.username)) {
                    account = a;
                }
            }
            if (account == null) {
                throw new ApiError(422, "Corporate account not found");
            }
            c.corporateAccount = s(account, "number");
        }
        for (String k : new String[] {"billing_comments", "billing_code", "billing_code_description", "first_name", "last_name", "phone", "email"}) {
            if (r.opt(k) != null) {
                c.checkout.addProperty(k, r.opt(k));
            }
        }
        c.paymentType = payment;
        if (c.requestedAt == 0) {
            c.requestedAt = nextAvailable(c.resto, 0);
        }
        u.waiterbucks = r2(u.waiterbucks - c.wbUsed);
        u.waiterpoints += Math.floor(c.food);
        u.orderCount++;
        c.checkedOut = true;
        c.checkedOutAt = now();
        return cartResult(c, false);
    }

    /** Food, tax, tip, fees, promotion, WaiterBucks, total and balance from the cart's items and settings. */
    private void compute(Cart c) {
        if (c.checkedOut) {
            return;
        }
        JsonObject rules = rules(c.resto);
        double food = 0, taxable = 0;
        for (Item it : c.items) {
            double line = r2(it.unitPrice * it.quantity);
            food += line;
            if (!it.menuItem.has("taxable") || it.menuItem.get("taxable").getAsBoolean()) {
                taxable += line;
            }
        }
        boolean charges = isDelivery(c) && food > 0;
        c.food = r2(food);
        c.tax = r2(taxable * d(rules, "tax_rate"));
        c.tip = c.fixedTip > 0 ? r2(c.fixedTip) : r2(food * c.percentageTip / 100);
        c.delivery = charges ? d(c.resto.getAsJsonObject("delivery_fee"), "fixed") : 0;
        c.driverSupport = charges ? d(rules, "driver_support") : 0;
        c.fuel = charges ? d(rules, "fuel_surcharge") : 0;
        c.surcharge = c.vcsInstanceId == 0 && food > 0 && food < d(rules, "small_order_threshold") ? d(rules, "small_order_fee") : 0;
        c.total = r2(c.food + c.tax + c.tip + c.delivery + c.driverSupport + c.fuel + c.surcharge);
        c.promoAmount = 0;
        c.promoComments = "";
        JsonObject promo = promotions.get(c.promoCode.toUpperCase(Locale.US));
        if (promo != null) {
            if (c.food >= d(promo, "minimum_order")) {
                double amount = promo.has("amount") ? d(promo, "amount") : r2(c.food * d(promo, "percent") / 100);
                c.promoAmount = Math.min(amount, c.total);
            } else {
                c.promoComments = "The code " + c.promoCode + " needs a minimum food order of " + money(d(promo, "minimum_order"));
            }
        }
        c.wbUsed = 0;
        if (c.useWaiterbucks && c.owner != null) {
            double wanted = c.wbRequested > 0 ? c.wbRequested : c.owner.waiterbucks;
            c.wbUsed = r2(Math.max(0, Math.min(Math.min(wanted, c.owner.waiterbucks), c.total - c.promoAmount)));
        }
        c.balance = r2(c.total - c.promoAmount - c.wbUsed);
    }

    private JsonObject cartJson(Cart c, boolean restaurantFavorite) {
        compute(c);
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("service_id", c.resto.get("id").getAsLong());
        o.addProperty("vcs_instance_id", c.vcsInstanceId);
        o.addProperty("snack_shak_cart_for_id", 0);
        o.addProperty("label", c.label);
        o.addProperty("status", c.checkedOut ? "ordered" : "open");
        o.addProperty("delivery_requested_at", c.requestedAt);
        o.addProperty("auto_checkout_at", c.autoCheckoutAt);
        o.addProperty("next_available", c.requestedAt > 0 ? c.requestedAt : nextAvailable(c.resto, 0));
        o.addProperty("checked_out_at", c.checkedOutAt);
        o.addProperty("food", c.food);
        o.addProperty("tax", c.tax);
        o.addProperty("tip", c.tip);
        o.addProperty("delivery", c.delivery);
        o.addProperty("driver_support", c.driverSupport);
        o.addProperty("fuel_surcharge", c.fuel);
        o.addProperty("surcharge", c.surcharge);
        o.addProperty("total", c.total);
        o.addProperty("balance", c.balance);
        o.addProperty("minimum_order", d(c.resto, "minimum_order"));
        o.addProperty("promo_code", c.promoCode);
        o.addProperty("promo_amount", c.promoAmount);
        o.addProperty("promo_comments", c.promoComments);
        o.addProperty("fixed_tip", c.fixedTip);
        o.addProperty("percentage_tip", c.percentageTip);
        o.addProperty("use_waiterbucks", c.useWaiterbucks);
        o.addProperty("use_waiterbucks_amount", c.wbUsed);
        o.addProperty("food_comments", c.foodComments);
        o.addProperty("payment_type", c.paymentType);
        o.addProperty("credit_card", c.creditCard);
        o.addProperty("corporate_account", c.corporateAccount);
        o.addProperty("delivery_address", c.address1);
        o.addProperty("delivery_city", c.city);
        o.addProperty("delivery_postal_code", c.postalCode);
        o.addProperty("favorite", restaurantFavorite ? c.owner != null && c.owner.favServices.contains(c.resto.get("id").getAsLong()) : c.favorite);
        o.addProperty("replayable", c.checkedOut);
        o.addProperty("user_profile_id", c.owner == null ? 0 : c.owner.profileId);
        for (Map.Entry<String, JsonElement> e : c.checkout.entrySet()) {
            o.add(e.getKey(), e.getValue());
        }
        return o;
    }

    /** CreateCartResult / GetCartResult shape: results = cart id, updated = the cart (and with items its items, restaurant, user, promotion). */
    private JsonObject cartResult(Cart c, boolean full) {
        JsonObject updated = new JsonObject();
        JsonArray list = new JsonArray();
        list.add(cartJson(c, false));
        updated.add("carts", list);
        if (full) {
            JsonArray items = new JsonArray();
            for (Item it : c.items) {
                items.add(itemJson(it));
            }
            updated.add("cartItems", items);
            JsonArray services = new JsonArray();
            services.add(restaurantJson(c.resto, c.owner, 0, c.requestedAt, c.vcsInstanceId != 0));
            updated.add("services", services);
            updated.add("restaurants", services);
            JsonArray profiles = new JsonArray();
            if (c.owner != null) {
                JsonObject p = new JsonObject();
                p.addProperty("id", c.owner.profileId);
                p.addProperty("user_id", c.owner.id);
                p.addProperty("username", c.owner.username);
                p.addProperty("label", displayName(c.owner));
                profiles.add(p);
            }
            updated.add("userProfiles", profiles);
            JsonObject promo = promotions.get(c.promoCode.toUpperCase(Locale.US));
            if (promo != null) {
                JsonObject p = new JsonObject();
                p.addProperty("code", s(promo, "code"));
                p.addProperty("minimum_order", d(promo, "minimum_order"));
                JsonArray promos = new JsonArray();
                promos.add(p);
                updated.add("promotions", promos);
            }
        }
        JsonObject o = ok(null);
        o.addProperty("results", c.id);
        o.add("updated", updated);
        return o;
    }

    /** carts.json (past orders, or with vcs=1 the open VCS carts) and history (past orders with their items). */
    private JsonObject listCarts(Req r, boolean history) {
        User u = auth(r, false);
        boolean vcs = !history && r.flag("vcs");
        if (vcs && u != null) {
            ensureVcsCarts(u);
        }
        String query = r.opt("query") == null ? null : r.opt("query").toLowerCase(Locale.US);
        List<Cart> list = new ArrayList<Cart>();
        for (Cart c : carts.values()) {
            if (u == null || c.owner != u || (vcs ? c.vcsInstanceId == 0 || c.checkedOut : !c.checkedOut)) {
                continue;
            }
            if (!history && !vcs && r.flag("favorites") && !u.favServices.contains(c.resto.get("id").getAsLong()) && !c.favorite) {
                continue;
            }
            if (query != null) {
                StringBuilder text = new StringBuilder(s(c.resto, "name"));
                for (Item it : c.items) {
                    text.append(' ').append(s(it.menuItem, "name"));
                }
                if (!text.toString().toLowerCase(Locale.US).contains(query)) {
                    continue;
                }
            }
            list.add(c);
        }
        final String sort = vcs ? "vcs" : r.opt("sort") == null ? "time" : r.opt("sort");
        final User user = u;
        Collections.sort(list, new Comparator<Cart>() {
            @Override
            public int compare(Cart a, Cart b) {
                int c = 0;
                if (sort.equals("vcs")) {
                    return Long.compare(a.requestedAt, b.requestedAt);
                } else if (sort.equals("name")) {
                    c = s(a.resto, "name").compareToIgnoreCase(s(b.resto, "name"));
                } else if (sort.equals("favorites")) {
                    c = Boolean.compare(isFav(b), isFav(a));
                }
                return c != 0 ? c : Long.compare(b.checkedOutAt, a.checkedOutAt);
            }

            private boolean isFav(Cart c) {
                return c.favorite || user.favServices.contains(c.resto.get("id").getAsLong());
            }
        });
        int perPage = (int) r.lng("per_page", 400);
        perPage = perPage > 0 ? perPage : 400;
        int page = Math.max(1, (int) r.lng("page", 1));
        JsonArray results = new JsonArray(), cartList = new JsonArray(), items = new JsonArray(), services = new JsonArray();
        Set<JsonObject> seen = new HashSet<JsonObject>();
        for (int i = (page - 1) * perPage; i < Math.min(list.size(), page * perPage); i++) {
            Cart c = list.get(i);
            results.add(c.id);
            cartList.add(cartJson(c, !history && !vcs));
            for (Item it : c.items) {
                items.add(itemJson(it));
            }
            if (seen.add(c.resto)) {
                services.add(restaurantJson(c.resto, u, 0, 0, vcs));
            }
        }
        JsonObject updated = new JsonObject();
        updated.add("carts", cartList);
        updated.add("cartItems", items);
        updated.add("services", services);
        JsonObject o = ok(null);
        o.add("results", results);
        o.add("updated", updated);
        o.addProperty("per_page", perPage);
        o.addProperty("num_pages", Math.max(1, (list.size() + perPage - 1) / perPage));
        o.addProperty("num_records", list.size());
        o.addProperty("page", page);
        return o;
    }

    // ---------------------------------------------------------------- cart items

    private Item newItem(Cart c, JsonObject menuItem, List<Long> choiceIds, int quantity) {
        Item it = new Item();
        it.id = next();
        it.cart = c;
        it.menuItem = menuItem;
        it.choiceIds = new ArrayList<Long>(choiceIds);
        it.quantity = quantity;
        it.unitPrice = unitPrice(menuItem, choiceIds);
        c.items.add(it);
        cartItems.put(it.id, it);
        return it;
    }

    /** Base price plus the price of each chosen choice. */
    private double unitPrice(JsonObject menuItem, List<Long> chosen) {
        double price = d(menuItem, "price");
        for (Long cid : chosen) {
            price += choicePrice(cid, chosen);
        }
        return r2(price);
    }

    /** A choice's first price, or when that depends on another choice, its first price whose choice is chosen too. */
    private double choicePrice(long cid, List<Long> chosen) {
        JsonArray prices = choices.get(cid).getAsJsonArray("prices");
        if (prices == null || prices.size() == 0) {
            return 0;
        }
        JsonObject use = prices.get(0).getAsJsonObject();
        if (use.get("dependency_choice_id").getAsLong() != 0) {
            for (JsonElement e : prices) {
                if (chosen.contains(e.getAsJsonObject().get("dependency_choice_id").getAsLong())) {
                    use = e.getAsJsonObject();
                    break;
                }
            }
        }
        return d(use, "price");
    }

    private List<Long> choicesFor(JsonObject menuItem, String ids) {
        List<Long> list = new ArrayList<Long>();
        Map<JsonObject, Integer> perOption = new HashMap<JsonObject, Integer>();
        long itemId = Long.parseLong(s(menuItem, "id"));
        for (String part : ids == null ? new String[0] : ids.split(",")) {
            if (part.trim().isEmpty()) {
                continue;
            }
            long cid = parseId(part.trim());
            if (!choices.containsKey(cid) || choiceItem.get(cid) != itemId) {
                throw new ApiError(422, "Choice " + part.trim() + " is not an option of " + s(menuItem, "name"));
            }
            JsonObject option = choiceOption.get(cid);
            Integer count = perOption.get(option);
            perOption.put(option, count == null ? 1 : count + 1);
            if (option.get("exclusive").getAsBoolean() && perOption.get(option) > 1) {
                throw new ApiError(422, "Choose only one " + s(option, "name"));
            }
            if (!list.contains(cid)) {
                list.add(cid);
            }
        }
        return list;
    }

    private void applyItemFields(Req r, Item it) {
        int quantity = (int) r.lng("quantity", 1);
        if (quantity < 1) {
            throw new ApiError(422, "Quantity must be at least 1");
        }
        String billing = r.opt("billing_code");
        JsonObject inst = vcsInstance(it.cart.vcsInstanceId);
        if (inst != null && billing == null && inst.get("billing_code_required").getAsBoolean()) {
            throw new ApiError(422, "A billing code is required for " + s(inst, "meal_name"));
        }
        if (inst != null && billing != null && inst.getAsJsonArray("billing_codes").size() > 0
                && !contains(inst.getAsJsonArray("billing_codes"), billing)) {
            throw new ApiError(422, "Unknown billing code " + billing);
        }
        it.quantity = quantity;
        it.comments = r.opt("comments");
        it.billingCode = billing;
    }

    private JsonObject addItem(Req r) {
        User u = auth(r, false);
        Cart c = openCart(r, r.opt("cart_id"), u);
        JsonObject item = menuItem(r.str("menu_item_id"));
        if (!itemMenu.get(Long.parseLong(s(item, "id"))).equals(s(c.resto, "menu_id"))) {
            throw new ApiError(422, s(item, "name") + " is not on the menu of " + s(c.resto, "name"));
        }
        Item it = new Item();
        it.cart = c;
        applyItemFields(r, it);
        Item added = newItem(c, item, choicesFor(item, r.opt("menu_item_option_choice_ids")), it.quantity);
        added.comments = it.comments;
        added.billingCode = it.billingCode;
        return itemResult(added);
    }

    private JsonObject updateItem(Req r, String id) {
        User u = auth(r, false);
        Item it = cartItems.get(parseId(id));
        if (it == null) {
            throw new ApiError(404, "Cart item not found");
        }
        openCart(r, String.valueOf(it.cart.id), u);
        JsonObject item = r.opt("menu_item_id") == null ? it.menuItem : menuItem(r.str("menu_item_id"));
        if (!itemMenu.get(Long.parseLong(s(item, "id"))).equals(s(it.cart.resto, "menu_id"))) {
            throw new ApiError(422, s(item, "name") + " is not on the menu of " + s(it.cart.resto, "name"));
        }
        List<Long> chosen = choicesFor(item, r.opt("menu_item_option_choice_ids"));
        applyItemFields(r, it);
        it.menuItem = item;
        it.choiceIds = chosen;
        it.unitPrice = unitPrice(item, chosen);
        return itemResult(it);
    }

    private JsonObject removeItem(Req r, String id) {
        User u = auth(r, false);
        Item it = cartItems.get(parseId(id));
        if (it == null) {
            throw new ApiError(404, "Cart item not found");
        }
        Cart c = openCart(r, String.valueOf(it.cart.id), u);
        c.items.remove(it);
        cartItems.remove(it.id);
        JsonObject o = itemResult(it);
        o.getAsJsonObject("updated").add("cartItems", new JsonArray());
        return o;
    }

    private JsonObject itemResult(Item it) {
        JsonObject updated = new JsonObject();
        JsonArray list = new JsonArray();
        list.add(cartJson(it.cart, false));
        updated.add("carts", list);
        JsonArray items = new JsonArray();
        items.add(itemJson(it));
        updated.add("cartItems", items);
        JsonObject o = ok(null);
        o.addProperty("results", it.id);
        o.add("updated", updated);
        return o;
    }

    private JsonObject itemJson(Item it) {
        JsonObject o = new JsonObject();
        o.addProperty("id", it.id);
        o.addProperty("cart_id", it.cart.id);
        o.addProperty("menu_item_id", Long.parseLong(s(it.menuItem, "id")));
        o.addProperty("user_profile_id", it.cart.owner == null ? 0 : it.cart.owner.profileId);
        o.addProperty("name", s(it.menuItem, "name"));
        StringBuilder desc = new StringBuilder(s(it.menuItem, "name"));
        JsonArray prices = new JsonArray(), ids = new JsonArray();
        for (int i = 0; i < it.choiceIds.size(); i++) {
            long cid = it.choiceIds.get(i);
            desc.append(i == 0 ? " (" : ", ").append(s(choices.get(cid), "name"));
            JsonObject p = new JsonObject();
            p.addProperty("id", it.id * 100 + i);
            p.addProperty("menu_item_option_choice_id", cid);
            p.addProperty("price", choicePrice(cid, it.choiceIds));
            prices.add(p);
            ids.add(cid);
        }
        if (!it.choiceIds.isEmpty()) {
            desc.append(")");
        }
        o.addProperty("description", desc.toString());
        o.addProperty("quantity", it.quantity);
        o.addProperty("price", r2(it.unitPrice * it.quantity));
        o.addProperty("formatted_price", String.format(Locale.US, "%.2f", r2(it.unitPrice * it.quantity)));
        o.addProperty("comments", it.comments);
        o.addProperty("billing_code", it.billingCode);
        o.add("option_choice_prices", prices);
        o.add("menu_item_option_choice_ids", ids);
        return o;
    }

    // ---------------------------------------------------------------- addresses, cards, corporate accounts

    private interface Filler {
        void fill(Req r, JsonObject o);
    }

    /**
     * List, add, change or delete one of the user's saved objects (addresses, credit cards); the
     * answer carries the changed ones under updated.listKey.
     */
    private JsonObject saved(Req r, Map<Long, JsonObject> store, Filler filler, String noun, String call, String listKey) {
        int n = r.seg.length;
        JsonObject o = ok(null);
        JsonArray list = new JsonArray();
        if (n == 1 && r.method.equals("GET")) {
            JsonArray ids = new JsonArray();
            for (JsonObject a : store.values()) {
                ids.add(a.get("id").getAsLong());
                list.add(a);
            }
            o.add("results", ids);
        } else if (n == 1 && r.method.equals("POST")) {
            JsonObject a = new JsonObject();
            a.addProperty("id", next());
            filler.fill(r, a);
            store.put(a.get("id").getAsLong(), a);
            list.add(a);
            o.addProperty("results", a.get("id").getAsLong());
        } else if (n == 2 && (r.method.equals("PUT") || r.method.equals("DELETE"))) {
            JsonObject a = store.get(parseId(r.seg[1]));
            if (a == null) {
                throw new ApiError(404, Character.toUpperCase(noun.charAt(0)) + noun.substring(1) + " not found");
            }
            if (r.method.equals("DELETE")) {
                store.remove(a.get("id").getAsLong());
                return ok("The " + noun + " was deleted");
            }
            filler.fill(r, a);
            list.add(a);
            o.addProperty("results", a.get("id").getAsLong());
        } else {
            throw new ApiError(404, "No such call: " + r.method + " " + call);
        }
        JsonObject updated = new JsonObject();
        updated.add(listKey, list);
        o.add("updated", updated);
        return o;
    }

    private void fillAddress(Req r, JsonObject a) {
        String address1 = r.has("address1") ? r.opt("address1") : s(a, "address1");
        String postal = r.has("postal_code") ? r.opt("postal_code") : r.opt("zip_code") != null ? r.opt("zip_code") : a.has("postal_code")
                ? s(a.getAsJsonObject("postal_code"), "name") : null;
        if (address1 == null) {
            throw new ApiError(422, "Street address can't be blank");
        }
        JsonObject place = place(postal);
        if (place == null) {
            throw new ApiError(422, "Unknown postal code " + (postal == null ? "" : postal));
        }
        for (String k : new String[] {"alias", "first_name", "last_name", "company", "address2", "phone", "comments"}) {
            if (r.has(k)) {
                a.addProperty(k, r.str(k));
            }
        }
        a.addProperty("address1", address1);
        String where = s(place, "city") + ", " + s(place, "state") + " " + postal;
        a.add("postal_code", named(postal, where));
        a.add("city", named(s(place, "city"), null));
        a.add("state", named(s(place, "state"), null));
        String alias = s(a, "alias");
        a.addProperty("label", (alias == null || alias.isEmpty() ? address1 : alias) + ": " + address1 + ", " + where);
    }

    private static JsonObject named(String name, String label) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        if (label != null) {
            o.addProperty("label", label);
        }
        return o;
    }

    private void fillCard(Req r, JsonObject c) {
        String type = r.has("type") ? r.opt("type") : s(c, "type");
        boolean known = false;
        for (String t : CARD_TYPES) {
            known |= t.equals(type);
        }
        if (!known) {
            throw new ApiError(422, "Please choose a card type");
        }
        String number = r.str("number").replaceAll("[\\s-]", "");
        if (number.length() > 0 && !number.matches(".*[*xX].*") || !c.has("last4")) {
            if (!number.matches("\\d{13,19}") || !luhn(number)) {
                throw new ApiError(422, "The credit card number is invalid");
            }
            c.addProperty("last4", number.substring(number.length() - 4));
            c.addProperty("number", "************" + number.substring(number.length() - 4));
        }
        int month = r.has("expiration_month") ? (int) r.lng("expiration_month", 0) : (int) c.get("expiration_month").getAsLong();
        int year = r.has("expiration_year") ? (int) r.lng("expiration_year", 0) : (int) c.get("expiration_year").getAsLong();
        year = year < 100 ? year + 2000 : year;
        checkExpiry(month, year);
        c.addProperty("type", type);
        c.addProperty("expiration_month", month);
        c.addProperty("expiration_year", year);
        for (String k : new String[] {"alias", "first_name", "last_name"}) {
            if (r.has(k)) {
                c.addProperty(k, r.str(k));
            }
        }
        c.addProperty("label", type + " ending in " + s(c, "last4"));
        JsonObject billing = c.has("billingAddress") ? c.getAsJsonObject("billingAddress") : new JsonObject();
        for (String k : new String[] {"address1", "address2", "phone"}) {
            if (r.has("billing_" + k)) {
                billing.addProperty(k, r.str("billing_" + k));
            }
        }
        if (r.has("billing_postal_code")) {
            String postal = r.str("billing_postal_code");
            JsonObject place = place(postal);
            billing.add("postal_code", named(postal, place == null ? postal : s(place, "city") + ", " + s(place, "state") + " " + postal));
            if (place != null) {
                billing.add("city", named(s(place, "city"), null));
                billing.add("state", named(s(place, "state"), null));
            }
        }
        c.add("billingAddress", billing);
    }

    private static void checkExpiry(int month, int year) {
        if (month < 1 || month > 12 || year < 2000) {
            throw new ApiError(422, "The expiration date is invalid");
        }
        LocalDate today = LocalDate.now();
        if (year < today.getYear() || (year == today.getYear() && month < today.getMonthValue())) {
            throw new ApiError(422, "The credit card has expired");
        }
    }

    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    private JsonObject corporateAccounts(User u) {
        JsonArray list = new JsonArray();
        for (JsonObject a : corporateAccounts) {
            if (contains(a.getAsJsonArray("users"), u.username)) {
                JsonObject o = a.deepCopy();
                o.remove("users");
                list.add(o);
            }
        }
        JsonObject o = ok(null);
        o.add("results", list);
        return o;
    }

    // ---------------------------------------------------------------- small helpers

    private static JsonObject ok(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        if (message != null) {
            o.addProperty("message", message);
        }
        return o;
    }

    private String abs(String path) {
        return path == null || path.startsWith("http") ? path : base + path;
    }

    private static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static double d(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    private static boolean contains(JsonArray array, String value) {
        return array != null && array.contains(new JsonPrimitive(value));
    }

    private static long parseId(String id) {
        try {
            return Long.parseLong(id.trim());
        } catch (RuntimeException e) {
            throw new ApiError(404, "Not found: " + id);
        }
    }

    private static double r2(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    private static String money(double v) {
        return String.format(Locale.US, "$%.2f", v);
    }

    private static String join(String[] parts, String sep) {
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            sb.append(sb.length() == 0 ? "" : sep).append(p);
        }
        return sb.toString();
    }
}
