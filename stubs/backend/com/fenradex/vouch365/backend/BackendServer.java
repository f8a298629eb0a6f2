/*
 * STAND-IN for the Vouch365 backend, which cannot be had here.
 *
 * One small HTTP server (com.sun.net.httpserver) on 127.0.0.1 that serves every path the app calls
 * (see README), started from backend-data.json (read from the class path as "/backend-data.json").
 * It keeps its state in memory and derives every reply from it; nothing is canned. It ignores the
 * Host and routes on path and verb. Bodies may be JSON, form-urlencoded or multipart; they are
 * merged with the query parameters into one string map. Run by hand: main(port), default 8365.
 */
package com.fenradex.vouch365.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    // ---- the data file ----------------------------------------------------------------------
    static class Item { int id; String name; }
    static class City extends Item { }
    static class Category extends Item { String color; }
    static class Membership extends Item { String upgrade_text, upgrade_banner; int voucher_purchase, voucher_price; }
    static class Vendor extends Item {
        String brand, locality, address, description, phone, year;
        int city_id, category_id, pin, ad_compatible;
        double latitude, longitude;
    }
    static class Template extends Item { String brand, description, expDate; int offer_id, premiumKeyID, savings; }
    static class Product { int id, price, membership_id; String title, description; }
    static class Slide { int id, vendor_id, offer_id; String image, title; }
    static class Section { String position, name, sliderType; List<Slide> slides; }
    static class Constants {
        int reimb_price, ping_price, swap_price, single_voucher_price;
        String whatsapp_link, callButtonNumber, smilesTagline;
    }
    static class SeedRequest { String to, from, request_type; }
    static class Data {
        String imageBase, android_version;
        boolean force_update;
        int noPinOffer;
        Constants appConstants;
        List<City> cities;
        List<Category> categories;
        List<Item> offers;
        List<Membership> memberships;
        List<Vendor> vendors;
        List<Template> vouchers;
        List<Product> products;
        List<Section> sliders;
        JsonObject popup;
        List<Member> members;
        List<SeedRequest> requests;
    }

    /** A member; the live record (tests may read it through memberByEmail). */
    public static class Member {
        public int id, city_id, membership_id, a_vpoints, u_vpoints, savings, redemption_count, sub_ent, sub_3rd, sub_social;
        public String fname, lname, email, password, phone, dob, gender, active_till, avatar = "", fcm_token;
    }

    static class Voucher {
        final int id; final Template t; Member owner; boolean redeemed, unlocked;
        Voucher(int id, Template t, Member owner) { this.id = id; this.t = t; this.owner = owner; }
    }

    static class Reply {
        final int code; final Object body;
        Reply(int code, Object body) { this.code = code; this.body = body; }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    // ---- state -------------------------------------------------------------------------------
    private final Data d;
    private volatile boolean held;
    private final Map<String, Member> tokens = new HashMap<>();
    private final Map<Integer, Voucher> vouchers = new TreeMap<>();
    private final Map<Integer, Set<Integer>> favorites = new HashMap<>();          // member id -> vendor ids
    private final Map<Integer, List<Map<String, Object>>> requests = new HashMap<>(); // member id -> pending
    private final List<Map<String, Object>> reviews = new ArrayList<>();
    private final List<Map<String, Object>> redemptions = new ArrayList<>();
    private final List<Map<String, String>> transactions = new ArrayList<>();
    private final List<Map<String, String>> feedbacks = new ArrayList<>();

    private final int requestedPort;
    private HttpServer server;
    private ExecutorService pool;

    public BackendServer(int port) {
        requestedPort = port;
        try (Reader r = new InputStreamReader(BackendServer.class.getResourceAsStream("/backend-data.json"), StandardCharsets.UTF_8)) {
            d = GSON.fromJson(r, Data.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        d.popup.addProperty("image", img(d.popup.get("image").getAsString()));
        for (Member m : d.members) giveVouchers(m);
        for (SeedRequest q : d.requests) request(byEmail(q.to), q.request_type, byEmail(q.from));
    }

    public BackendServer start() {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        pool = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; });
        server.setExecutor(pool);
        server.start();
        return this;
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() {
        if (server != null) server.stop(0);
        if (pool != null) pool.shutdownNow();
    }

    public static void main(String[] args) {
        BackendServer s = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8365).start();
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + s.port());
    }

    // ---- test-facing helpers ----------------------------------------------------------------
    public synchronized void setAppVersion(String version, boolean forced) { d.android_version = version; d.force_update = forced; }
    public synchronized void clearSlides(String position) { for (Section sec : d.sliders) if (sec.position.equals(position)) sec.slides.clear(); }
    /** While held, answers wait (e.g. to close a screen before its answer arrives). */
    public void hold(boolean on) { held = on; }
    public synchronized Member memberByEmail(String email) { return byEmail(email); }
    /** A fresh bearer token for a member, as a login would give. */
    public synchronized String tokenOf(String email) { return issue(byEmail(email)); }
    public synchronized String ownerOf(int voucherId) { Voucher v = vouchers.get(voucherId); return v == null ? null : v.owner.email; }
    public synchronized boolean isRedeemed(int voucherId) { return vouchers.get(voucherId).redeemed; }
    public synchronized Set<Integer> favorites(String email) { return new LinkedHashSet<>(favs(byEmail(email))); }
    public synchronized List<Map<String, Object>> reviews(int vendorId) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> r : reviews) if (r.get("vendor_id").equals(vendorId)) l.add(new LinkedHashMap<>(r));
        return l;
    }
    public synchronized List<Map<String, String>> transactions() { return copy(transactions); }
    public synchronized List<Map<String, String>> feedbacks() { return copy(feedbacks); }

    // ---- HTTP --------------------------------------------------------------------------------
    private void handle(HttpExchange ex) throws IOException {
        while (held) java.util.concurrent.locks.LockSupport.parkNanos(1_000_000);
        Reply r;
        try {
            Map<String, String> p = params(ex);
            synchronized (this) {
                r = route(ex.getRequestMethod().toUpperCase(), ex.getRequestURI().getPath(), p,
                        ex.getRequestHeaders().getFirst("Authorization"));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            r = fail(500, "Server error: " + e);
        }
        byte[] b = GSON.toJson(r.body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(r.code, b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (type.toLowerCase().startsWith("multipart/")) {
            multipart(body, type, p);
        } else if (text.startsWith("{") || text.startsWith("\"")) {
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonObject()) {
                for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet())
                    p.put(en.getKey(), en.getValue().isJsonNull() ? "" : en.getValue().isJsonPrimitive() ? prim(en.getValue().getAsJsonPrimitive()) : en.getValue().toString());
            } else if (e.isJsonPrimitive()) {
                p.put("_body", prim(e.getAsJsonPrimitive()));
            }
        } else if (text.contains("=")) {
            form(text, p);
        } else if (!text.isEmpty()) {
            p.put("_body", text);
        }
        return p;
    }

    private static String prim(JsonPrimitive v) {
        return v.isNumber() ? new BigDecimal(v.getAsString()).stripTrailingZeros().toPlainString() : v.getAsString();
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** multipart/form-data: text parts by value; file parts by their file name. */
    private static void multipart(byte[] body, String type, Map<String, String> p) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!b.find()) return;
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + b.group(1)))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h), val = part.substring(h + 4);
            if (val.endsWith("\r\n")) val = val.substring(0, val.length() - 2);
            Matcher n = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
            if (!n.find()) continue;
            Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            p.put(n.group(1), f.find() ? new String(f.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)
                    : new String(val.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    // ---- routing -----------------------------------------------------------------------------
    private Reply route(String m, String path, Map<String, String> p, String auth) {
        while (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
        String[] s = path.substring(1).split("/");
        String key = m + " " + path;
        switch (key) { // no token needed
            case "POST /api/login/app": return login(p);
            case "POST /api/register/member": return register(p);
            case "GET /api/api-version": // also asked on the login screen, before any token
                return ok("App version", map("android_version", d.android_version, "force_update", String.valueOf(d.force_update)));
            case "GET /api/cities": // the sign-up form's city sheet loads them before any token
                return ok("Cities", list(d.cities, c -> map("id", c.id, "name", c.name)));
        }
        if (path.equals("/api/password-reset")) return passwordReset(p);
        if (m.equals("GET") && path.startsWith("/easypay-service/rest/v1/order-status/") && s.length == 6)
            return orderStatus(s[4], s[5]);

        Member me = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7).trim()) : null;
        if (me == null) return fail(401, "Unauthenticated.");
        switch (key) {
            case "GET /api/user": return ok("User", user(me));
            case "PUT /api/user":
            case "POST /api/user": return updateProfile(me, p);
            case "GET /api/popup-notification": return ok("Campaign", d.popup);
            case "GET /api/request": return ok("Requests", requests.getOrDefault(me.id, new ArrayList<>()));
            case "POST /api/user/password-image": return passwordImage(me, p);
            case "POST /api/app/feedback": return appFeedback(me, p);
            case "POST /api/membership/create": return invalid("membership_key", "Invalid membership key.");
            case "GET /api/sliders": return sliders(p);
            case "GET /api/categories": return ok("Categories", list(d.categories,
                    c -> map("id", c.id, "name", c.name, "icon", img("icons/category-" + c.id + ".png"))));
            case "GET /api/offers": return ok("Offers", list(d.offers, o -> map("id", o.id, "name", o.name)));
            case "GET /api/get-products-filtered": return products(me, p);
            case "POST /api/post-transaction": return postTransaction(me, p);
            case "POST /api/request/reimbers": return reimburse(me, p);
            case "GET /api/user/ad-confimation": return adConfirmation(me, p);
            case "GET /api/vendor": return vendorList(me, d.vendors, p, "No vendors found");
            case "GET /api/user/favorite": return vendorList(me, byIds(favs(me)), p, "You have no favourites yet.");
            case "GET /api/redemption": return vendorList(me, byIds(redeemedAt(me)), p, "You have not redeemed any voucher yet.");
            case "POST /api/user/favorite/add": return favorite(me, p, true);
            case "POST /api/user/favorite/remove": return favorite(me, p, false);
            case "GET /api/vendor/feedback": return vendorReviews(p);
            case "POST /api/vendor/feedback": return addReview(me, p);
            case "POST /api/redemption": return redeem(me, p);
            case "GET /api/swap": return swapList(me, p);
            case "POST /api/swap": return swap(me, p);
            case "POST /api/request/pinged": return ping(me, p);
        }
        if (m.equals("GET") && s.length >= 3 && s.length <= 4 && s[1].equals("vendor")) return vendorDetails(me, s[2], s.length == 4 ? s[3] : null);
        if (m.equals("PUT") && s.length == 3 && s[1].equals("post-transaction")) return putTransaction(me, s[2], p);
        return fail(404, "No route for " + key);
    }

    // ---- accounts ----------------------------------------------------------------------------
    private Reply login(Map<String, String> p) {
        Errors e = new Errors();
        required(p, e, "email", "email");
        required(p, e, "password", "password");
        if (e.any()) return e.reply();
        Member m = byEmail(p.get("email"));
        if (m == null || !m.password.equals(p.get("password"))) return fail(422, "These credentials do not match our records.");
        return ok("Login successful", map("token", issue(m), "user", user(m)));
    }

    private Reply register(Map<String, String> p) {
        Errors e = new Errors();
        profileRules(p, e, "cityID");
        if (required(p, e, "email", "email")) {
            if (!p.get("email").trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) e.add("email", "The email must be a valid email address.");
            else if (byEmail(p.get("email")) != null) e.add("email", "The email has already been taken.");
        }
        if (required(p, e, "password", "password") && p.get("password").length() < 6)
            e.add("password", "The password must be at least 6 characters.");
        if (!blank(p.get("membership_key"))) e.add("membership_key", "The selected membership key is invalid.");
        if (e.any()) return e.reply();
        Member m = new Member();
        for (Member o : d.members) m.id = Math.max(m.id, o.id);
        m.id++;
        m.email = p.get("email").trim();
        m.password = p.get("password");
        m.membership_id = 1;
        m.active_till = LocalDate.now().plusYears(1).toString();
        applyProfile(m, p);
        d.members.add(m);
        giveVouchers(m);
        return ok("Registration successful", map("token", issue(m), "user", user(m)));
    }

    private Reply updateProfile(Member me, Map<String, String> p) {
        Errors e = new Errors();
        profileRules(p, e, "city_id");
        String[][] subs = {{"sub_ent", "subEnt"}, {"sub_3rd", "sub3RD"}, {"sub_social", "subSocial"}};
        for (String[] sub : subs)
            if (p.containsKey(sub[0]) && !p.get(sub[0]).matches("[01]")) e.add(sub[1], "The " + sub[0].replace('_', ' ') + " field must be 0 or 1.");
        if (e.any()) return e.reply();
        applyProfile(me, p);
        if (p.containsKey("sub_ent")) me.sub_ent = num(p.get("sub_ent"));
        if (p.containsKey("sub_3rd")) me.sub_3rd = num(p.get("sub_3rd"));
        if (p.containsKey("sub_social")) me.sub_social = num(p.get("sub_social"));
        return ok("Profile updated successfully", user(me));
    }

    private void profileRules(Map<String, String> p, Errors e, String cityField) {
        required(p, e, "fname", "fname");
        required(p, e, "lname", "lname");
        if (required(p, e, "dob", "dob")) {
            try { LocalDate.parse(p.get("dob").trim()); } catch (RuntimeException x) { e.add("dob", "The dob does not match the format Y-m-d."); }
        }
        if (required(p, e, "gender", "gender") && !p.get("gender").matches("male|female")) e.add("gender", "The selected gender is invalid.");
        required(p, e, "phone", "phone");
        if (required(p, e, cityField, "city_id") && find(d.cities, p.get("city_id")) == null) e.add(cityField, "The selected city id is invalid.");
    }

    private static void applyProfile(Member m, Map<String, String> p) {
        m.fname = p.get("fname").trim();
        m.lname = p.get("lname").trim();
        m.dob = p.get("dob").trim();
        m.gender = p.get("gender");
        m.phone = p.get("phone").trim();
        m.city_id = num(p.get("city_id"));
    }

    private Reply passwordReset(Map<String, String> p) {
        Member m = byEmail(p.containsKey("email") ? p.get("email") : p.get("_body"));
        if (m == null) return fail(422, "We can't find a user with that e-mail address.");
        // The e-mail is only checked against the seeded and registered members. No mail or reset
        // link is produced anywhere here, even though the success message says one was sent, so a
        // test can't follow a reset to its end.
        return ok("A password reset link has been sent to " + m.email, null);
    }

    /** One path, three payloads: avatar upload, password change, FCM token. */
    private Reply passwordImage(Member me, Map<String, String> p) {
        if (p.containsKey("avatar")) {
            String name = p.get("avatar").replaceAll(".*[/\\\\]", "");
            if (name.isEmpty()) return invalid("avatar", "The avatar field is required.");
            // Only the upload's file name survives, because multipart keeps a file part's name and
            // drops its bytes. The avatar path returned therefore names an image this server never
            // stores, and it serves only JSON, so it never serves that image either.
            me.avatar = "uploads/" + name;
            return ok("Profile picture updated successfully", user(me));
        }
        if (p.containsKey("password") || p.containsKey("old_password")) {
            Errors e = new Errors();
            if (required(p, e, "old_password", "old_password") && !p.get("old_password").equals(me.password))
                e.add("old_password", "The old password is incorrect.");
            if (required(p, e, "password", "password") && p.get("password").length() < 6)
                e.add("password", "The password must be at least 6 characters.");
            if (e.any()) return e.reply();
            me.password = p.get("password");
            return ok("Password changed successfully", null);
        }
        if (p.containsKey("fcm_token")) {
            me.fcm_token = p.get("fcm_token");
            return ok("Token saved", null);
        }
        return fail(422, "Nothing to update.");
    }

    private Reply appFeedback(Member me, Map<String, String> p) {
        Errors e = new Errors();
        required(p, e, "feedback", "feedback");
        if (e.any()) return e.reply();
        feedbacks.add(smap("member", me.email, "feedback", p.get("feedback")));
        return ok("Thank you for your feedback", null);
    }

    // ---- home, shop and payments -------------------------------------------------------------
    private Reply sliders(Map<String, String> p) {
        City c = city(p.get("city_id"));
        List<Object> out = new ArrayList<>();
        for (Section sec : d.sliders) {
            List<Object> slides = new ArrayList<>();
            for (int pass = 0; pass < 2 && slides.isEmpty(); pass++) // this city's slides, else all
                for (Slide sl : sec.slides)
                    if (pass == 1 || c == null || find(d.vendors, "" + sl.vendor_id).city_id == c.id)
                        slides.add(map("id", sl.id, "image", img(sl.image), "vendor_id", sl.vendor_id, "offer_id", sl.offer_id, "title", sl.title));
            out.add(map("position", sec.position, "name", sec.name, "sliderType", sec.sliderType, "slides", slides));
        }
        return ok("Sliders", out);
    }

    private Reply products(Member me, Map<String, String> p) {
        Integer tier = num(p.get("membership_id"));
        int have = tier == null ? me.membership_id : tier;
        List<Object> l = new ArrayList<>();
        for (Product pr : d.products)
            if (pr.membership_id > have)
                l.add(map("id", pr.id, "title", pr.title, "description", pr.description, "price", pr.price, "membership_id", pr.membership_id));
        return l.isEmpty() ? new Reply(200, map("status", false, "message", "No products found")) : ok("Products", l);
    }

    private Reply postTransaction(Member me, Map<String, String> p) {
        Errors e = new Errors();
        required(p, e, "product_id", "product_id");
        if (e.any()) return e.reply();
        Map<String, String> t = new LinkedHashMap<>(p);
        t.put("id", String.valueOf(transactions.size() + 1));
        t.put("member", me.email);
        transactions.add(t);
        return ok(paid(me, t), map("posted_transaction", map("data", map("operation", map("id", transactions.size())))));
    }

    private Reply putTransaction(Member me, String id, Map<String, String> p) {
        Integer n = num(id);
        Map<String, String> t = n != null && n >= 1 && n <= transactions.size() ? transactions.get(n - 1) : null;
        if (t == null || !t.get("member").equals(me.email)) return fail(404, "Transaction not found");
        p.remove("id");
        p.remove("member");
        t.putAll(p);
        return ok(paid(me, t), map("id", n, "transaction_status", t.get("transaction_status")));
    }

    /** A PAID transaction for a product grants that product's membership. */
    private String paid(Member me, Map<String, String> t) {
        if (!"PAID".equalsIgnoreCase(t.get("transaction_status"))) return "Transaction recorded";
        Product pr = null;
        for (Product x : d.products) if (String.valueOf(x.id).equals(String.valueOf(num(t.get("product_id"))))) pr = x;
        if (pr == null) return "Payment received";
        me.membership_id = pr.membership_id;
        me.active_till = LocalDate.now().plusYears(1).toString();
        return "Membership key successfully active: " + find(d.memberships, "" + pr.membership_id).name;
    }

    private static Reply orderStatus(String account, String orderRef) {
        // A fixed reply: whatever account and order reference are asked for, the order reads as
        // FAILED with amount 0 and empty payer and time fields. The reference and account are only
        // echoed back. A real order-status lookup would report the order's actual state.
        return new Reply(200, map("description", "Order not paid", "transaction_status", "FAILED", "order_id", orderRef,
                "store_id", account, "store_name", "", "msisdn", "", "transaction_id", "", "transaction_amount", "0",
                "payment_method", "", "order_datetime", "", "paid_datetime", ""));
    }

    // ---- vendors -----------------------------------------------------------------------------
    private Reply vendorList(Member me, List<Vendor> vs, Map<String, String> p, String none) {
        String cityQ = p.get("city_id"), cat = p.get("category_id"), offer = p.get("offer_id");
        City c = city(cityQ);
        List<Object> l = new ArrayList<>();
        for (Vendor v : vs) {
            if (!blank(cityQ) && (c == null || c.id != v.city_id)) continue;
            if (!blank(cat) && !String.valueOf(v.category_id).equals(cat.trim())) continue;
            if (!blank(offer) && templates(v.brand).stream().noneMatch(t -> String.valueOf(t.offer_id).equals(offer.trim()))) continue;
            l.add(map("id", v.id, "name", v.name, "logo", logo(v), "locality", v.locality, "latitude", v.latitude, "longitude", v.longitude));
        }
        return l.isEmpty() ? fail(404, none) : ok("Vendors", l);
    }

    private Reply vendorDetails(Member me, String id, String offer) { // offer: the page's tab, when given
        Vendor v = find(d.vendors, id);
        if (v == null) return fail(404, "Vendor not found");
        Category cat = find(d.categories, "" + v.category_id);
        List<Object> locations = new ArrayList<>();
        for (Vendor b : d.vendors) if (b.brand.equals(v.brand)) locations.add(map("id", b.id, "name", b.name, "locality", b.locality));
        Set<Integer> keys = new java.util.TreeSet<>();
        for (Template t : templates(v.brand)) keys.add(t.premiumKeyID);
        List<Object> premiumKeys = new ArrayList<>();
        for (int k : keys) premiumKeys.add(map("id", k, "name", find(d.memberships, "" + k).name));
        List<Object> data = new ArrayList<>();
        for (Voucher x : vouchers.values())
            if (x.owner == me && x.t.brand.equals(v.brand) && (offer == null || String.valueOf(x.t.offer_id).equals(offer)))
                data.add(map("id", x.id, "name", x.t.name, "expDate", x.t.expDate, "redeemed", x.redeemed ? 1 : 0,
                        "eligiblity", eligible(me, x) ? 1 : 0, "vendorID", v.id, "premiumKeyID", x.t.premiumKeyID,
                        "savings", x.t.savings, "description", x.t.description, "url_redirect", "", "url_text", ""));
        return ok("Vendor", map("id", v.id, "name", v.name, "favorite", favs(me).contains(v.id) ? 1 : 0, "year", v.year,
                "latitude", v.latitude, "longitude", v.longitude, "logo", logo(v), "header", img("headers/" + v.brand + ".png"),
                "locality", v.locality, "address", v.address, "description", v.description, "phone", v.phone,
                "city", map("id", v.city_id, "name", find(d.cities, "" + v.city_id).name), "locations", locations,
                "category", map("id", cat.id, "name", cat.name, "gold", img("categories/" + cat.id + "-gold.png"),
                        "retail", img("categories/" + cat.id + "-retail.png"), "category_color", cat.color),
                "ad_compatible", v.ad_compatible, "pin", v.pin,
                "vouchers", map("premiumKeys", premiumKeys, "voucherData", data)));
    }

    private Reply favorite(Member me, Map<String, String> p, boolean add) {
        Vendor v = find(d.vendors, p.get("vendor_id"));
        if (v == null) return invalid("vendor_id", "The selected vendor id is invalid.");
        if (add) favs(me).add(v.id); else favs(me).remove(v.id);
        return ok(add ? "Added to favourites" : "Removed from favourites", null);
    }

    private Reply vendorReviews(Map<String, String> p) {
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> r : reviews)
            if (String.valueOf(r.get("vendor_id")).equals(String.valueOf(num(p.get("vendor_id")))))
                l.add(map("name", r.get("name"), "rating", r.get("rating"), "feedback", r.get("feedback")));
        return ok("Reviews", l);
    }

    private Reply addReview(Member me, Map<String, String> p) {
        Errors e = new Errors();
        required(p, e, "feedback", "feedback");
        Vendor v = find(d.vendors, p.get("vendor_id"));
        if (v == null) e.add("vendor_id", "The selected vendor id is invalid.");
        Integer rating = num(p.get("rating"));
        if (rating == null || rating < 1 || rating > 5) e.add("rating", "The rating must be between 1 and 5.");
        if (e.any()) return e.reply();
        reviews.add(map("vendor_id", v.id, "name", me.fname + " " + me.lname, "rating", rating, "feedback", p.get("feedback"), "member", me.email));
        return ok("Thank you for your review", null);
    }

    // ---- vouchers ----------------------------------------------------------------------------
    private Reply redeem(Member me, Map<String, String> p) {
        Voucher v = vouchers.get(num(p.get("voucher_id")));
        if (v == null || v.owner != me) return invalid("voucher_id", "The selected voucher id is invalid.");
        if (v.redeemed) return invalid("voucher_id", "This voucher has already been redeemed.");
        if (!eligible(me, v)) return invalid("voucher_id", "Upgrade your membership to redeem this voucher.");
        if (LocalDate.parse(v.t.expDate).isBefore(LocalDate.now())) return invalid("voucher_id", "This voucher has expired.");
        Vendor at = find(d.vendors, p.get("vendor_id"));
        if (at == null || !at.brand.equals(v.t.brand)) return invalid("vendor_id", "This voucher cannot be redeemed at this vendor.");
        // A voucher of the no-pin kind and a QR redemption (no "pin" key) need no PIN.
        if (p.containsKey("pin") && v.t.offer_id != d.noPinOffer && !String.valueOf(at.pin).equals(p.get("pin").trim()))
            return invalid("pin", "Invalid PIN");
        v.redeemed = true;
        me.savings += v.t.savings;
        me.redemption_count++;
        String ref = "RD" + (100001 + redemptions.size());
        redemptions.add(map("reference", ref, "member", me.id, "voucher_id", v.id, "vendor_id", at.id));
        return ok("Voucher redeemed successfully", map("reference", ref));
    }

    /** Buying a voucher back with points: a redeemed (or locked) voucher becomes usable again. */
    private Reply reimburse(Member me, Map<String, String> p) {
        Voucher v = vouchers.get(num(p.get("voucher_id")));
        if (v == null || v.owner != me) return invalid("voucher_id", "The selected voucher id is invalid.");
        if (!v.redeemed && eligible(me, v)) return invalid("voucher_id", "This voucher has not been redeemed yet.");
        if (!spend(me, d.appConstants.reimb_price)) return invalid("voucher_id", "You do not have enough points.");
        v.redeemed = false;
        v.unlocked = true;
        return ok("Voucher reimbursed successfully", null);
    }

    private Reply adConfirmation(Member me, Map<String, String> p) {
        Voucher v = vouchers.get(num(p.get("voucher_id")));
        if (v == null || v.owner != me) return invalid("voucher_id", "The selected voucher id is invalid.");
        v.redeemed = false;
        v.unlocked = true;
        return ok("Voucher added successfully", null);
    }

    private Reply swapList(Member me, Map<String, String> p) {
        String cat = p.get("category_id");
        City c = city(p.get("city_id"));
        List<Object> l = new ArrayList<>();
        for (Voucher v : vouchers.values()) {
            if (v.owner == me || v.redeemed) continue;
            Vendor at = null;
            for (Vendor x : d.vendors)
                if (x.brand.equals(v.t.brand) && (c == null || x.city_id == c.id) && (blank(cat) || String.valueOf(x.category_id).equals(cat.trim()))) at = x;
            if (at != null) l.add(map("id", v.id, "name", v.t.name, "expDate", v.t.expDate, "vendor_name", at.name, "logo", logo(at)));
        }
        return ok(l.isEmpty() ? "No vouchers available for swap" : "Vouchers", l);
    }

    private Reply swap(Member me, Map<String, String> p) {
        Voucher mine = vouchers.get(num(p.get("send_voucher_id"))), theirs = vouchers.get(num(p.get("recieve_voucher_id")));
        if (mine == null || mine.owner != me || mine.redeemed) return invalid("send_voucher_id", "You can only swap your own unredeemed voucher.");
        if (theirs == null || theirs.owner == me || theirs.redeemed) return invalid("recieve_voucher_id", "The chosen voucher is not available for swap.");
        if (!spend(me, d.appConstants.swap_price)) return invalid("send_voucher_id", "You do not have enough points.");
        Member other = theirs.owner;
        theirs.owner = me;
        mine.owner = other;
        request(other, "swap", me);
        return ok("Voucher swapped successfully", null);
    }

    private Reply ping(Member me, Map<String, String> p) {
        Errors e = new Errors();
        if (required(p, e, "email", "email")) {
            Member to = byEmail(p.get("email"));
            if (to == null) e.add("email", "No member found with that e-mail address.");
            else if (to == me) e.add("email", "You cannot send a voucher to yourself.");
        }
        if (e.any()) return e.reply();
        Voucher v = vouchers.get(num(p.get("voucher_id")));
        if (v == null || v.owner != me || v.redeemed) return invalid("voucher_id", "You can only send your own unredeemed voucher.");
        if (!spend(me, d.appConstants.ping_price)) return invalid("voucher_id", "You do not have enough points.");
        Member to = byEmail(p.get("email"));
        v.owner = to;
        request(to, "ping", me);
        return ok("Voucher sent to " + to.email, null);
    }

    // ---- helpers -----------------------------------------------------------------------------
    private Map<String, Object> user(Member m) {
        Membership ms = find(d.memberships, "" + m.membership_id);
        Constants k = d.appConstants;
        return map("id", m.id, "fname", m.fname, "lname", m.lname, "email", m.email, "phone", m.phone, "dob", m.dob,
                "gender", m.gender, "avatar", m.avatar, "image", m.avatar, "active_till", m.active_till,
                "a_vpoints", m.a_vpoints, "u_vpoints", m.u_vpoints, "redemption_count", m.redemption_count, "savings", m.savings,
                "sub_ent", m.sub_ent, "sub_3rd", m.sub_3rd, "sub_social", m.sub_social,
                "membership", map("id", ms.id, "name", ms.name, "upgrade_text", ms.upgrade_text, "upgrade_banner", img(ms.upgrade_banner),
                        "voucher_purchase", ms.voucher_purchase, "voucher_price", ms.voucher_price),
                "city", map("id", m.city_id, "name", find(d.cities, "" + m.city_id).name),
                "appConstants", map("reimb_price", k.reimb_price, "ping_price", k.ping_price, "swap_price", k.swap_price,
                        "whatsapp_link", k.whatsapp_link, "callButtonNumber", k.callButtonNumber,
                        "single_voucher_price", k.single_voucher_price, "smilesTagline", k.smilesTagline));
    }

    /** Every member owns his own copy of every voucher template: id = member id * 100 + template id. */
    private void giveVouchers(Member m) {
        for (Template t : d.vouchers) vouchers.put(m.id * 100 + t.id, new Voucher(m.id * 100 + t.id, t, m));
    }

    private String issue(Member m) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, m);
        return t;
    }

    private Member byEmail(String email) {
        for (Member m : d.members) if (email != null && m.email.equalsIgnoreCase(email.trim())) return m;
        return null;
    }

    private void request(Member to, String type, Member from) {
        requests.computeIfAbsent(to.id, k -> new ArrayList<>()).add(map("request_type", type, "sender", from.fname + " " + from.lname));
    }

    private Set<Integer> favs(Member m) { return favorites.computeIfAbsent(m.id, k -> new LinkedHashSet<>()); }

    private Set<Integer> redeemedAt(Member m) {
        Set<Integer> s = new LinkedHashSet<>();
        for (Map<String, Object> r : redemptions) if (r.get("member").equals(m.id)) s.add((Integer) r.get("vendor_id"));
        return s;
    }

    private List<Vendor> byIds(Set<Integer> ids) {
        List<Vendor> l = new ArrayList<>();
        for (int id : ids) l.add(find(d.vendors, "" + id));
        return l;
    }

    private List<Template> templates(String brand) {
        List<Template> l = new ArrayList<>();
        for (Template t : d.vouchers) if (t.brand.equals(brand)) l.add(t);
        return l;
    }

    private static boolean eligible(Member m, Voucher v) { return v.unlocked || m.membership_id >= v.t.premiumKeyID; }

    private static boolean spend(Member m, int points) {
        if (m.a_vpoints < points) return false;
        m.a_vpoints -= points;
        m.u_vpoints += points;
        return true;
    }

    /** A city by id or by (any case) name; null when blank or unknown. */
    private City city(String q) {
        if (blank(q)) return null;
        for (City c : d.cities) if (c.name.equalsIgnoreCase(q.trim())) return c;
        return find(d.cities, q);
    }

    private String logo(Vendor v) { return img("logos/" + v.brand + ".png"); }

    private String img(String name) { return name == null || name.isEmpty() || name.contains("://") ? name : d.imageBase + name; }

    private static <T extends Item> T find(List<T> l, String id) {
        Integer n = num(id);
        for (T t : l) if (n != null && t.id == n) return t;
        return null;
    }

    private static Integer num(String s) {
        try { return new BigDecimal(s.trim()).intValueExact(); } catch (RuntimeException e) { return null; }
    }

    private static boolean blank(String s) { return s == null || s.trim().isEmpty() || s.equals("null"); }

    private static <T> List<Object> list(List<T> l, java.util.function.Function<T, Object> f) {
        List<Object> out = new ArrayList<>();
        for (T t : l) out.add(f.apply(t));
        return out;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, String> smap(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    private static List<Map<String, String>> copy(List<Map<String, String>> l) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> m : l) out.add(new LinkedHashMap<>(m));
        return out;
    }

    private static Reply ok(String message, Object data) { return new Reply(200, map("status", true, "message", message, "data", data)); }

    private static Reply fail(int code, String message) { return new Reply(code, map("status", false, "message", message)); }

    private static Reply invalid(String field, String message) {
        Errors e = new Errors();
        e.add(field, message);
        return e.reply();
    }

    private static boolean required(Map<String, String> p, Errors e, String field, String key) {
        if (!blank(p.get(key))) return true;
        e.add(field, "The " + key.replace('_', ' ') + " field is required.");
        return false;
    }

    /** Validation errors: 422 {status:false, message: the first one, errors:{field:[messages]}}. */
    static class Errors {
        final Map<String, List<String>> errors = new LinkedHashMap<>();
        void add(String field, String msg) { errors.computeIfAbsent(field, k -> new ArrayList<>()).add(msg); }
        boolean any() { return !errors.isEmpty(); }
        Reply reply() {
            return new Reply(422, map("status", false, "message", errors.values().iterator().next().get(0), "errors", errors));
        }
    }
}
