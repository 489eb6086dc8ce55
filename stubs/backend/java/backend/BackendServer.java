// Stands in for the app's PHP backend under SplashScreenActivity.domain: an HTTP server on
// 127.0.0.1 that answers every APIService path from its own data (seeded from /backend/seed.json,
// then kept in memory) and serves the placeholder images under /images/.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class BackendServer {

    private final HttpServer server;
    private final JsonObject db;
    private int lastId = 1000;
    private final Map<String, Integer> failing = new HashMap<>();

    private BackendServer(HttpServer server) throws IOException {
        this.server = server;
        try (Reader in = new InputStreamReader(BackendServer.class.getResourceAsStream("/backend/seed.json"), StandardCharsets.UTF_8)) {
            db = new Gson().fromJson(in, JsonObject.class);
        }
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server with fresh seed data on the given port of 127.0.0.1 (0: a free port). */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The base URL for Retrofit, ending with '/'. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Makes a call (its script, e.g. "get_promotion.php") answer the given HTTP status with no body, as a failing backend does; 0 lets it answer again. */
    public synchronized void fail(String script, int status) {
        if (status == 0) failing.remove(script);
        else failing.put(script, status);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = new byte[0];
        int code = 200;
        try {
            if (path.startsWith("/images/")) {
                InputStream image = getClass().getResourceAsStream("/backend" + path);
                if (image == null) throw new NoSuchElementException(path);
                ex.getResponseHeaders().set("Content-Type", "image/png");
                body = read(image);
            } else {
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                String script = path.substring(path.lastIndexOf('/') + 1);
                if (failing.containsKey(script)) throw new Failing(failing.get(script));
                JsonElement answer = answer(script, form(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8)));
                // Image fields hold URLs relative to this server.
                if (answer != null) body = new Gson().toJson(answer).replace("\"images/", "\"" + url() + "images/").getBytes(StandardCharsets.UTF_8);
            }
        } catch (NoSuchElementException e) {
            code = 404;
        } catch (BadRequest e) {
            code = 400;
        } catch (Failing e) {
            code = e.status;
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
        ex.close();
    }

    /** A call that the backend refuses with 400; other faults still answer 500. */
    private static class BadRequest extends RuntimeException {
        BadRequest(String message) {
            super(message);
        }
    }

    /** A call that fail() set to answer with its status. */
    private static class Failing extends RuntimeException {
        final int status;

        Failing(int status) {
            this.status = status;
        }
    }

    /** Carts and price requests are rows of a product: one that names none is refused. */
    private static void needsProduct(Map<String, String> f) {
        if (f.get("product_id") == null) throw new BadRequest("no product_id");
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private JsonElement answer(String path, Map<String, String> f) {
        String userId = f.get("user_id");
        switch (path) {
            case "get_category.php":
                return out(rows("categories", c -> true), c -> c.add("types", out(where("types", "category_id", str(c, "category_id")), null)));
            case "get_category_type.php":
                return db.get("types");
            case "get_category_type_by_keyword.php":
                return out(rows("types", t -> has(t, "category_type_name_th", f.get("keyword")) || has(t, "category_type_name_en", f.get("keyword"))), null);
            case "get_article.php": {
                JsonObject article = articles(p -> "news".equals(str(p, "post_kind")));
                article.add("terms_list", db.get("terms"));
                return article;
            }
            case "get_knowledge.php":
                return articles(p -> "knowledge".equals(str(p, "post_kind")));
            case "get_recommend.php":
                return articles(p -> "recommend".equals(str(p, "post_kind")));
            case "get_search_terms.php":
                return articles(p -> p.getAsJsonArray("term_ids").contains(new JsonPrimitive(String.valueOf(f.get("term_id")))));
            case "get_article_all.php": {
                JsonObject article = articles(p -> true);
                article.addProperty("count_article", String.valueOf(article.getAsJsonArray("total").size()));
                return article;
            }
            case "get_count_article.php":
                return new JsonPrimitive(db.getAsJsonArray("posts").size());
            case "insert_history_content.php": {
                JsonObject post = row("posts", "ID", f.get("content_id"));
                post.addProperty("post_views", String.valueOf(Integer.parseInt(Objects.toString(str(post, "post_views"), "0")) + 1));
                return null;
            }
            case "insert_signup.php": {
                boolean known = one("users", "user_uid", f.get("user_uid")) != null;
                JsonObject status = new JsonObject();
                status.addProperty("status", known ? "exists" : "created");
                if (!known) {
                    JsonObject user = insert("users", "user_id", f);
                    // The signup call sends the company under a misspelt key.
                    user.add("user_company_name", user.remove("user_comapany_name"));
                    user.addProperty("user_status", "user");
                }
                return status;
            }
            case "get_user_by_uid.php": {
                JsonObject user = one("users", "user_uid", f.get("user_uid"));
                if (user != null) user.addProperty("user_token", f.get("user_token"));
                return out(where("users", "user_uid", f.get("user_uid")), null);
            }
            case "update_user.php":
                set(one("users", "user_id", userId), f, "user_display_name", "user_phone", "user_company_name", "user_address");
                return out(where("users", "user_id", userId), null);
            case "add_machine.php":
                insert("machines", "machine_id", f);
                return null;
            case "update_machine.php":
                set(row("machines", "machine_id", f.get("machine_id")), f, "machine_name", "machine_min", "machine_max");
                return null;
            case "cancel_machine.php":
                row("machines", "machine_id", f.get("id")).addProperty("machine_cancel", "1");
                return null;
            case "get_machine_list.php":
                return out(machines(userId), null);
            case "get_machine_status.php":
                return out(machines(userId), m -> m.addProperty("machine_status", status(m)));
            case "get_machine.php":
                return out(where("machines", "machine_id", f.get("machine_id")), m -> m.add("machine_record", out(records(str(m, "machine_id")), null)));
            case "insert_machine_record.php": {
                JsonObject record = insert("records", "id", f);
                record.add("machine_record_ts", record.remove("ts"));
                return null;
            }
            case "delete_record.php":
                db.getAsJsonArray("records").remove(row("records", "id", f.get("id")));
                return null;
            case "get_product.php": {
                Comparator<JsonObject> order = newest("product_date", "product_id");
                if ("priceASC".equals(f.get("sort_by"))) order = byPrice(Comparator.naturalOrder());
                if ("priceDESC".equals(f.get("sort_by"))) order = byPrice(Comparator.reverseOrder());
                List<JsonObject> products = rows("products", p -> matches(p, "category_type_id", f) && matches(p, "supplier_id", f)
                        && has(p, "product_name", f.get("keyword")) && !Objects.equals(str(p, "product_id"), f.get("product_id")));
                products.sort(order);
                return out(products, null);
            }
            case "get_product_recommend.php":
                return out(rows("products", p -> "1".equals(str(p, "product_recommend"))), null);
            case "get_suppliers.php":
                return out(rows("suppliers", s -> matches(s, "supplier_id", f)),
                        s -> s.addProperty("supplier_product_count", String.valueOf(where("products", "supplier_id", str(s, "supplier_id")).size())));
            case "get_promotion.php":
                return out(rows("promotions", p -> true), p -> p.add("supplier_name", one("suppliers", "supplier_id", str(p, "supplier_id")).get("supplier_name")));
            case "insert_cart.php":
                needsProduct(f);
                insert("carts", "cart_id", f);
                return null;
            case "insert_contact.php":
                insert("contacts", "contact_id", f);
                return null;
            case "insert_transaction_request.php": {
                needsProduct(f);
                JsonObject request = insert("transactions", "transaction_id", f);
                request.addProperty("transaction_status", "waiting");
                request.addProperty("transaction_notification_status", "new");
                request.addProperty("transaction_request_timestamp", now());
                return null;
            }
            case "get_transaction_by_user_id.php":
                return transactions(where("transactions", "user_id", userId), false);
            case "get_transaction_supplier_by_user_id.php":
                return transactions(toSuppliersOf(userId), true);
            case "get_transaction_by_id.php":
                return transactions(where("transactions", "transaction_id", f.get("transaction_id")), null);
            case "update_transaction_response_accept.php":
            case "update_transaction_response_reject.php": {
                JsonObject request = row("transactions", "transaction_id", f.get("transaction_id"));
                request.addProperty("transaction_status", path.contains("accept") ? "accept" : "reject");
                if (path.contains("accept")) request.addProperty("transaction_response_price", f.get("transaction_response_price"));
                request.addProperty("transaction_response_timestamp", now());
                request.addProperty("transaction_notification_status", "new");
                return null;
            }
            case "get_transaction_notification_status_by_user_id.php": {
                JsonObject counts = new JsonObject();
                counts.addProperty("transaction_new_count", String.valueOf(flaggedNew(where("transactions", "user_id", userId), false).size()));
                counts.addProperty("transaction_supplier_new_count", String.valueOf(flaggedNew(toSuppliersOf(userId), true).size()));
                JsonArray rows = new JsonArray();
                rows.add(counts);
                return rows;
            }
            default:
                throw new NoSuchElementException(path);
        }
    }

    /** Posts newest first, each with its terms and numbered 1, 2, 3... */
    private JsonObject articles(Predicate<JsonObject> which) {
        List<JsonObject> posts = rows("posts", which);
        posts.sort(newest("post_date", "ID"));
        JsonArray total = out(posts, p -> {
            JsonArray terms = new JsonArray();
            for (JsonElement id : p.getAsJsonArray("term_ids")) terms.add(one("terms", "term_id", id.getAsString()));
            p.add("terms", terms);
        });
        for (int i = 0; i < total.size(); i++) total.get(i).getAsJsonObject().addProperty("number", String.valueOf(i + 1));
        JsonObject article = new JsonObject();
        article.add("total", total);
        return article;
    }

    private List<JsonObject> machines(String userId) {
        return rows("machines", m -> Objects.equals(userId, str(m, "user_id")) && str(m, "machine_cancel") == null);
    }

    private List<JsonObject> records(String machineId) {
        List<JsonObject> records = where("records", "machine_id", machineId);
        records.sort(newest("machine_record_ts", "id"));
        return records;
    }

    /** From the newest reading: "s" safe, "c" critical, "w" warning (yellow), "n" no reading. */
    private String status(JsonObject machine) {
        List<JsonObject> records = records(str(machine, "machine_id"));
        if (records.isEmpty()) return "n";
        String color = str(records.get(0), "machine_record_color");
        Double celsius = number(str(records.get(0), "machine_record_celsius"));
        Double min = number(str(machine, "machine_min")), max = number(str(machine, "machine_max"));
        Boolean within = celsius == null ? null : (min == null || celsius >= min) && (max == null || celsius <= max);
        if (Boolean.FALSE.equals(within) || "red".equals(color)) return "c";
        if (Boolean.TRUE.equals(within) || "green".equals(color)) return "s";
        return "yellow".equals(color) ? "w" : "n";
    }

    private List<JsonObject> toSuppliersOf(String userId) {
        Set<String> owned = where("suppliers", "user_id", userId).stream().map(s -> str(s, "supplier_id")).collect(Collectors.toSet());
        return rows("transactions", t -> owned.contains(str(t, "supplier_id")));
    }

    /** Requests flagged new: the waiting ones for a supplier, the answered ones for the requester. */
    private static List<JsonObject> flaggedNew(List<JsonObject> requests, boolean waiting) {
        return requests.stream().filter(t -> "new".equals(str(t, "transaction_notification_status"))
                && "waiting".equals(str(t, "transaction_status")) == waiting).collect(Collectors.toList());
    }

    /** Requests newest first with their user, product and supplier; then the new ones seen here are marked read. */
    private JsonArray transactions(List<JsonObject> requests, Boolean waiting) {
        requests.sort(newest("transaction_request_timestamp", "transaction_id"));
        JsonArray answer = out(requests, t -> {
            t.add("user", one("users", "user_id", str(t, "user_id")));
            t.add("product", one("products", "product_id", str(t, "product_id")));
            t.add("supplier", one("suppliers", "supplier_id", str(t, "supplier_id")));
        });
        if (waiting != null) flaggedNew(requests, waiting).forEach(t -> t.addProperty("transaction_notification_status", "read"));
        return answer;
    }

    private List<JsonObject> rows(String table, Predicate<JsonObject> which) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement row : db.getAsJsonArray(table)) if (which.test(row.getAsJsonObject())) rows.add(row.getAsJsonObject());
        return rows;
    }

    private List<JsonObject> where(String table, String key, String value) {
        return rows(table, row -> value != null && value.equals(str(row, key)));
    }

    private JsonObject one(String table, String key, String value) {
        List<JsonObject> rows = where(table, key, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The row that a call names; a row that is not there answers 404. */
    private JsonObject row(String table, String key, String value) {
        JsonObject row = one(table, key, value);
        if (row == null) throw new NoSuchElementException(table + " " + value);
        return row;
    }

    /** Stores the sent fields as a new row under a new id. */
    private JsonObject insert(String table, String idKey, Map<String, String> f) {
        JsonObject row = new JsonObject();
        row.addProperty(idKey, String.valueOf(++lastId));
        f.forEach(row::addProperty);
        db.getAsJsonArray(table).add(row);
        return row;
    }

    private static void set(JsonObject row, Map<String, String> f, String... keys) {
        if (row != null) for (String key : keys) row.addProperty(key, f.get(key));
    }

    /** Copies of the rows, each completed by extra (if any), as a JSON array. */
    private static JsonArray out(List<JsonObject> rows, Consumer<JsonObject> extra) {
        JsonArray array = new JsonArray();
        for (JsonObject row : rows) {
            JsonObject copy = row.deepCopy();
            if (extra != null) extra.accept(copy);
            array.add(copy);
        }
        return array;
    }

    private static String str(JsonObject row, String key) {
        JsonElement value = row.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static Double number(String text) {
        return text == null || text.isEmpty() ? null : Double.valueOf(text);
    }

    /** A missing filter matches every row. */
    private static boolean matches(JsonObject row, String key, Map<String, String> f) {
        return !f.containsKey(key) || f.get(key).equals(str(row, key));
    }

    private static boolean has(JsonObject row, String key, String keyword) {
        return keyword == null || Objects.toString(str(row, key), "").toLowerCase().contains(keyword.toLowerCase());
    }

    private static Comparator<JsonObject> newest(String timeKey, String idKey) {
        Comparator<JsonObject> oldest = Comparator.comparing((JsonObject row) -> Objects.toString(str(row, timeKey), ""))
                .thenComparing(row -> Long.parseLong(str(row, idKey)));
        return oldest.reversed();
    }

    private static Comparator<JsonObject> byPrice(Comparator<Double> direction) {
        return Comparator.comparing((JsonObject row) -> number(str(row, "product_price")), Comparator.nullsLast(direction));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
