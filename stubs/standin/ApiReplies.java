/*
 * Part of the stand-in for the app's web API, which can't be had: computes the reply to each path
 * the app requests from the catalogue data (users, categories, apps, comments, ...) and from the
 * earlier calls, which change that data. Reply forms: see WebServiceClient and bo.ObjectWrapper.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class ApiReplies {

    /** Package name of the app itself: a newer version of it in the data is its self-update. */
    static final String SELF_PACKAGE = "ir.lansatec.android.mobibook";

    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        String contentRange;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private final JsonObject data;

    ApiReplies(JsonObject data) {
        this.data = data;
    }

    /** Answers a request; names of the path and parameters are matched without regard to case. */
    Reply answer(String path, Map<String, String> p, String range) {
        String lower = path.toLowerCase(Locale.ROOT);
        if (lower.startsWith("/apk/") && lower.endsWith(".apk")) {
            return apk(lower.substring(5, lower.length() - 4), range);
        }
        if (lower.startsWith("/images/") && lower.endsWith(".png")) {
            return new Reply(200, "image/png", ServedFiles.png(lower));
        }
        if (lower.equals("/payment/topup")) {
            JsonObject user = userOrNull(num(p, "userid"));
            return user == null ? notFound()
                    : new Reply(200, "text/html; charset=utf-8", ServedFiles.topUpPage(str(user, "username")));
        }
        if (!lower.startsWith("/api/")) {
            return notFound();
        }
        String name = lower.substring(5).replaceAll("/get/?$", "").replaceAll("/$", "");
        switch (name) {
            case "getchildcategory2": return json(childCategories((int) num(p, "CatId")));
            case "gethomeinfo": return json(homeInfo((int) num(p, "numberoftile"), (int) num(p, "catId")));
            case "getlistbycatgfilter": return json(filteredApps(p));
            case "getrealpicapp": return json(screenshots(appOrNull(num(p, "AppId"))));
            case "getcomment": return json(comments(appOrNull(num(p, "appid")), (int) num(p, "pageNumber"), (int) num(p, "pageSize")));
            case "getuserapplicationstatus": return json(new JsonPrimitive(owns(num(p, "userId"), appOrNull(num(p, "appid")))));
            case "setapplicationreport": return json(report(p));
            case "downloadapp": return json(downloadUrl(num(p, "AppId"), num(p, "UserId")));
            case "addcomment": return json(addComment(p));
            case "setwishlist": return json(flag(p, "uid", "appid", "action", "wishlist"));
            case "updatenotification": return json(updateNotification(p));
            case "changeuserinfo": return json(new JsonPrimitive(changeUserInfo(p)));
            case "getnewappdesc": return json(profile(appByPackage(p.get("PackName"))));
            case "search": return json(search(p));
            case "login": return json(login(p.get("Username"), p.get("Password")));
            case "signup": return json(signUp(p));
            case "setdeviceinfo": return json(deviceInfo(p));
            case "getlastversion": return json(selfUpdate((int) num(p, "versionCode")));
            case "payment": return json(new JsonPrimitive(userOrNull(num(p, "userid")) == null ? ""
                    : ApiStandIn.HOST + "/payment/topup?userid=" + num(p, "userid")));
            case "getupdateuserapp": return json(updateUserApps(num(p, "UserId"), (int) num(p, "pageNumber")));
            case "setupdateuserapp": return json(flag(p, "UserId", "AppId", "Status", "autoUpdate"));
            case "sendusermsg": return json(sendMessage(num(p, "UserId"), p.get("Msg")));
            case "getupdatableapp": return json(updatableApps(p.get("UniqeName")));
            case "rememberpassword": return json(new JsonPrimitive(remember(p.get("username"), p.get("email"))));
            case "getcreadit": return json(credit(num(p, "uid")));
            case "getallusermsg": return json(messages(num(p, "UserId")));
            case "getnotifications": return json(newestNotification(num(p, "UserId")));
            default: return notFound();
        }
    }

    // ---- users

    JsonObject user(long id) {
        JsonObject user = userOrNull(id);
        if (user == null) {
            throw new IllegalArgumentException("no user " + id);
        }
        return user;
    }

    private JsonObject userOrNull(long id) {
        for (JsonObject u : list("users")) {
            if (longOf(u, "id") == id) {
                return u;
            }
        }
        return null;
    }

    private JsonObject userWith(String field, String value) {
        for (JsonObject u : list("users")) {
            if (value != null && str(u, field).equalsIgnoreCase(value)) {
                return u;
            }
        }
        return null;
    }

    private JsonElement login(String userName, String password) {
        JsonObject user = userWith("username", userName);
        if (user == null || !str(user, "password").equals(password)) {
            return new JsonPrimitive(-1);
        }
        return session(user);
    }

    private JsonObject session(JsonObject user) {
        JsonObject reply = new JsonObject();
        reply.addProperty("UserId", longOf(user, "id"));
        reply.addProperty("UserName", str(user, "username"));
        reply.addProperty("Email", str(user, "email"));
        return reply;
    }

    private JsonElement signUp(Map<String, String> p) {
        String userName = p.getOrDefault("Username", "").trim();
        String email = p.getOrDefault("Email", "").trim();
        String password = p.getOrDefault("Password", "");
        if (userName.isEmpty() || !email.contains("@") || password.length() < 6) {
            return new JsonPrimitive(-3);
        }
        if (userWith("username", userName) != null) {
            return new JsonPrimitive(-1);
        }
        if (userWith("email", email) != null) {
            return new JsonPrimitive(-2);
        }
        long id = 0;
        for (JsonObject u : list("users")) {
            id = Math.max(id, longOf(u, "id"));
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", id + 1);
        user.addProperty("username", userName);
        user.addProperty("password", password);
        user.addProperty("email", email);
        user.addProperty("name", p.getOrDefault("Name", ""));
        user.addProperty("mobile", p.getOrDefault("Mobile", ""));
        user.addProperty("tempId", p.getOrDefault("UserId", ""));
        user.addProperty("credit", 0);
        user.add("bought", new JsonArray());
        user.add("wishlist", new JsonArray());
        user.add("autoUpdate", new JsonArray());
        array("users").add(user);
        return session(user);
    }

    private boolean remember(String userName, String email) {
        JsonObject user = userWith("email", email);
        return user != null && (userName == null || userName.isEmpty() || str(user, "username").equalsIgnoreCase(userName));
    }

    /** 1 password changed, 2 e-mail changed, -1 e-mail taken, -2 wrong password, -3 short password, 0 else. */
    private int changeUserInfo(Map<String, String> p) {
        JsonObject user = userOrNull(num(p, "UserId"));
        // the client URL-encodes these two before the form encoding
        String current = ApiStandIn.decode(p.getOrDefault("CurrentPass", ""));
        String value = ApiStandIn.decode(p.getOrDefault("Value", "")).trim();
        if (user == null || !str(user, "password").equals(current)) {
            return -2;
        }
        if ("1".equals(p.get("ChangeType"))) {
            if (value.length() < 6) {
                return -3;
            }
            user.addProperty("password", value);
            return 1;
        }
        if ("2".equals(p.get("ChangeType")) && value.contains("@")) {
            JsonObject owner = userWith("email", value);
            if (owner != null && owner != user) {
                return -1;
            }
            user.addProperty("email", value);
            return 2;
        }
        return 0;
    }

    private JsonElement deviceInfo(Map<String, String> p) {
        String androidId = p.getOrDefault("androidId", "");
        long id = 1000;
        for (JsonObject d : list("devices")) {
            if (!androidId.isEmpty() && str(d, "androidId").equals(androidId)) {
                return new JsonPrimitive(String.valueOf(longOf(d, "id")));
            }
            id = Math.max(id, longOf(d, "id"));
        }
        JsonObject device = new JsonObject();
        device.addProperty("id", id + 1);
        for (Map.Entry<String, String> e : p.entrySet()) {
            device.addProperty(e.getKey(), e.getValue());
        }
        array("devices").add(device);
        return new JsonPrimitive(String.valueOf(id + 1));
    }

    private JsonElement credit(long userId) {
        JsonObject user = userOrNull(userId);
        return new JsonPrimitive(String.valueOf(user == null ? 0 : intOf(user, "credit")));
    }

    // ---- categories and apps

    private JsonObject appOrNull(long id) {
        for (JsonObject a : list("apps")) {
            if (longOf(a, "id") == id) {
                return a;
            }
        }
        return null;
    }

    private JsonObject appByPackage(String packageName) {
        for (JsonObject a : list("apps")) {
            if (str(a, "package").equals(packageName)) {
                return a;
            }
        }
        return null;
    }

    private JsonObject category(int id) {
        for (JsonObject c : list("categories")) {
            if (intOf(c, "id") == id) {
                return c;
            }
        }
        return null;
    }

    private JsonArray childCategories(int parent) {
        JsonArray reply = new JsonArray();
        for (JsonObject c : list("categories")) {
            if (intOf(c, "parent") == parent && parent != 0) {
                JsonObject item = new JsonObject();
                item.addProperty("catId", intOf(c, "id"));
                item.addProperty("CatName", str(c, "name"));
                reply.add(item);
            }
        }
        return reply;
    }

    /**
     * The home rows, each with its own bgColor [r, g, b] and background image url where the
     * catalogue gives them; a category id other than 0 keeps the rows of that category and its children.
     */
    private JsonObject homeInfo(int tiles, int categoryId) {
        JsonArray rows = new JsonArray();
        for (JsonObject row : list("home")) {
            JsonObject category = category(intOf(row, "category"));
            if (category == null || categoryId != 0 && intOf(category, "id") != categoryId
                    && intOf(category, "parent") != categoryId) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("catId", intOf(category, "id"));
            item.addProperty("CatName", str(category, "name"));
            item.addProperty("Filter", "");
            JsonArray color = row.has("bgColor") ? row.getAsJsonArray("bgColor") : null;
            item.addProperty("bgColorR", color == null ? 238 : color.get(0).getAsInt());
            item.addProperty("bgColorG", color == null ? 242 : color.get(1).getAsInt());
            item.addProperty("bgColorB", color == null ? 246 : color.get(2).getAsInt());
            item.addProperty("background", str(row, "background"));
            JsonArray apps = new JsonArray();
            for (JsonElement id : row.getAsJsonArray("apps")) {
                JsonObject app = appOrNull(id.getAsLong());
                if (app != null && (tiles <= 0 || apps.size() < tiles)) {
                    apps.add(listItem(app));
                }
            }
            item.add("Application", apps);
            rows.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("CatNumber", rows.size());
        reply.add("ApplicationCatg", rows);
        return reply;
    }

    /** Filter 5 newest, 2 most downloaded, 1 best rated, other by id; a parent takes its children's apps. */
    private JsonArray filteredApps(Map<String, String> p) {
        int categoryId = (int) num(p, "catgid");
        int filter = (int) num(p, "Filter");
        List<JsonObject> apps = new ArrayList<>();
        for (JsonObject a : list("apps")) {
            JsonObject category = category(intOf(a, "category"));
            if (category != null && (intOf(category, "id") == categoryId || intOf(category, "parent") == categoryId)) {
                apps.add(a);
            }
        }
        Comparator<JsonObject> byId = Comparator.comparingLong(a -> longOf(a, "id"));
        if (filter == 5) {
            apps.sort(byId.reversed());
        } else if (filter == 2) {
            apps.sort(Comparator.<JsonObject>comparingLong(a -> -longOf(a, "downloads")).thenComparing(byId));
        } else if (filter == 1) {
            apps.sort(Comparator.<JsonObject>comparingDouble(a -> -average(a)).thenComparing(byId));
        } else {
            apps.sort(byId);
        }
        int size = pageSize(p, "pageSize", 10);
        int page = Math.max(1, (int) num(p, "pageNumber"));
        int totalPages = (apps.size() + size - 1) / size;
        JsonArray reply = new JsonArray();
        for (JsonObject a : page(apps, page, size)) {
            JsonObject item = new JsonObject();
            item.addProperty("Id", intOf(a, "id"));
            item.addProperty("PackageName", str(a, "package"));
            item.addProperty("Title", str(a, "title"));
            item.addProperty("Creator", str(a, "publisher"));
            item.addProperty("Image", str(a, "icon"));
            item.addProperty("price", longOf(a, "price"));
            item.addProperty("rates", Math.round(average(a)));
            item.addProperty("Filter", filter);
            item.addProperty("PageNumber", page);
            item.addProperty("TotalPage", totalPages);
            reply.add(item);
        }
        return reply;
    }

    private JsonObject search(Map<String, String> p) {
        String text = p.getOrDefault("Text", "").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject a : list("apps")) {
            if (str(a, "title").toLowerCase(Locale.ROOT).contains(text)
                    || str(a, "package").toLowerCase(Locale.ROOT).contains(text)
                    || str(a, "publisher").toLowerCase(Locale.ROOT).contains(text)) {
                found.add(a);
            }
        }
        int size = pageSize(p, "pagesize", 10);
        int page = Math.max(1, (int) num(p, "PageNumber"));
        JsonArray apps = new JsonArray();
        for (JsonObject a : page(found, page, size)) {
            apps.add(listItem(a));
        }
        JsonObject reply = new JsonObject();
        reply.add("Application", apps);
        reply.addProperty("PageNumber", page);
        reply.addProperty("TotalPage", Math.max(1, (found.size() + size - 1) / size));
        return reply;
    }

    private JsonObject listItem(JsonObject app) {
        JsonObject item = new JsonObject();
        item.addProperty("ID", intOf(app, "id"));
        item.addProperty("PackageName", str(app, "package"));
        item.addProperty("Title", str(app, "title"));
        item.addProperty("Publisher", str(app, "publisher"));
        JsonObject category = category(intOf(app, "category"));
        item.addProperty("Category", category == null ? "" : str(category, "name"));
        item.addProperty("Version", str(app, "version"));
        item.addProperty("VersionCode", intOf(app, "versionCode"));
        item.addProperty("Price", intOf(app, "price"));
        item.addProperty("Rate", average(app));
        item.addProperty("Size", ServedFiles.apk(str(app, "package"), intOf(app, "versionCode")).length);
        item.addProperty("dl_count", intOf(app, "downloads"));
        item.addProperty("image_link", str(app, "icon"));
        return item;
    }

    private JsonElement profile(JsonObject app) {
        if (app == null) {
            return JsonNull.INSTANCE;
        }
        JsonObject item = listItem(app);
        item.addProperty("Description", str(app, "description"));
        item.addProperty("whatsnew", str(app, "whatsNew"));
        List<String> permissions = new ArrayList<>();
        for (JsonElement e : array(app, "permissions")) {
            permissions.add(e.getAsString());
        }
        item.addProperty("Permission", String.join(",", permissions));
        item.add("AppImage", screenshots(app));
        item.add("AppRate", statistics(app));
        item.add("AppComment", comments(app, 1, 5));
        return item;
    }

    private JsonArray screenshots(JsonObject app) {
        JsonArray reply = new JsonArray();
        if (app != null) {
            for (JsonElement url : array(app, "screenshots")) {
                JsonObject item = new JsonObject();
                item.add("Picturs", url);
                reply.add(item);
            }
        }
        return reply;
    }

    private JsonArray updatableApps(String packages) {
        JsonArray reply = new JsonArray();
        for (String packageName : (packages == null ? "" : packages).split(",")) {
            JsonObject app = appByPackage(packageName.trim());
            if (app != null) {
                JsonObject item = listItem(app);
                // this call's reply names the version code in lower case (the client renames it)
                item.add("versioncode", item.remove("VersionCode"));
                reply.add(item);
            }
        }
        return reply;
    }

    private JsonPrimitive selfUpdate(int versionCode) {
        JsonObject newest = null;
        for (JsonObject a : list("apps")) {
            if (str(a, "package").equals(SELF_PACKAGE) && intOf(a, "versionCode") > versionCode
                    && (newest == null || intOf(a, "versionCode") > intOf(newest, "versionCode"))) {
                newest = a;
            }
        }
        return new JsonPrimitive(newest == null ? "none" : apkUrl(newest));
    }

    // ---- comments and statistics

    private double average(JsonObject app) {
        JsonArray comments = array(app, "comments");
        if (comments.size() == 0) {
            return 0;
        }
        int sum = 0;
        for (JsonElement c : comments) {
            sum += intOf(c.getAsJsonObject(), "rate");
        }
        return Math.round(10.0 * sum / comments.size()) / 10.0;
    }

    private JsonObject statistics(JsonObject app) {
        int[] stars = new int[6];
        for (JsonElement c : array(app, "comments")) {
            stars[Math.max(1, Math.min(5, intOf(c.getAsJsonObject(), "rate")))]++;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("ReviewCount", array(app, "comments").size());
        String[] names = {null, "OneStar", "TwoStar", "ThreeStar", "FourStar", "FiveStar"};
        for (int i = 1; i <= 5; i++) {
            reply.addProperty(names[i], stars[i]);
        }
        reply.addProperty("AverageReview", average(app));
        return reply;
    }

    private JsonElement comments(JsonObject app, int page, int size) {
        if (app == null) {
            return new JsonPrimitive(false);
        }
        size = size > 0 ? size : 5;
        page = Math.max(1, page);
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement c : array(app, "comments")) {
            all.add(c.getAsJsonObject());
        }
        all.sort(Comparator.<JsonObject>comparingLong(c -> longOf(c, "id")).reversed());
        JsonArray items = new JsonArray();
        for (JsonObject c : page(all, page, size)) {
            JsonObject user = userOrNull(longOf(c, "user"));
            JsonObject item = new JsonObject();
            item.addProperty("UserName", user == null ? "" : str(user, "username"));
            item.addProperty("Rate", intOf(c, "rate"));
            item.addProperty("Commenttext", str(c, "text"));
            item.addProperty("Date", str(c, "date"));
            items.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("TotalPage", (all.size() + size - 1) / size);
        reply.addProperty("PageNumber", page);
        reply.add("ApplicationComments", items);
        return reply;
    }

    private JsonPrimitive addComment(Map<String, String> p) {
        JsonObject user = userOrNull(num(p, "uid"));
        JsonObject app = appOrNull(num(p, "appid"));
        String text = p.getOrDefault("comment", "").trim();
        int rate = (int) num(p, "rate");
        if (user == null || app == null || text.isEmpty() || rate < 1 || rate > 5) {
            return new JsonPrimitive(false);
        }
        long id = 0;
        for (JsonObject a : list("apps")) {
            for (JsonElement c : array(a, "comments")) {
                id = Math.max(id, longOf(c.getAsJsonObject(), "id"));
            }
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("id", id + 1);
        comment.addProperty("user", longOf(user, "id"));
        comment.addProperty("text", text);
        comment.addProperty("rate", rate);
        comment.addProperty("date", LocalDate.now().toString());
        array(app, "comments").add(comment);
        return new JsonPrimitive(true);
    }

    private JsonPrimitive report(Map<String, String> p) {
        JsonObject user = userOrNull(num(p, "UserId"));
        JsonObject app = appOrNull(num(p, "AppId"));
        String msg = p.getOrDefault("Msg", "").trim();
        if (user == null || app == null || msg.isEmpty()) {
            return new JsonPrimitive(false);
        }
        JsonObject report = new JsonObject();
        report.addProperty("user", longOf(user, "id"));
        report.addProperty("app", longOf(app, "id"));
        report.addProperty("versionCode", num(p, "AppVCode"));
        report.addProperty("msg", msg);
        report.addProperty("date", LocalDate.now().toString());
        array("reports").add(report);
        return new JsonPrimitive(true);
    }

    // ---- per user lists: bought, wishlist, auto-update

    private boolean owns(long userId, JsonObject app) {
        if (app == null) {
            return false;
        }
        JsonObject user = userOrNull(userId);
        return intOf(app, "price") == 0 || user != null && array(user, "bought").contains(app.get("id"));
    }

    /** Adds or drops the app in one of the user's lists. */
    private JsonPrimitive flag(Map<String, String> p, String userParam, String appParam, String stateParam, String listName) {
        JsonObject user = userOrNull(num(p, userParam));
        JsonObject app = appOrNull(num(p, appParam));
        if (user == null || app == null) {
            return new JsonPrimitive(false);
        }
        JsonArray list = array(user, listName);
        list.remove(app.get("id"));
        if (Boolean.parseBoolean(p.get(stateParam))) {
            list.add(app.get("id"));
        }
        return new JsonPrimitive(true);
    }

    private JsonObject updateUserApps(long userId, int page) {
        JsonObject user = userOrNull(userId);
        List<JsonObject> apps = new ArrayList<>();
        if (user != null) {
            for (JsonObject a : list("apps")) {
                JsonElement id = a.get("id");
                if (array(user, "bought").contains(id) || array(user, "wishlist").contains(id) || array(user, "autoUpdate").contains(id)) {
                    apps.add(a);
                }
            }
        }
        page = Math.max(1, page);
        JsonArray items = new JsonArray();
        for (JsonObject a : page(apps, page, 10)) {
            JsonObject item = new JsonObject();
            item.addProperty("id", longOf(a, "id"));
            item.addProperty("package_name", str(a, "package"));
            item.addProperty("title", str(a, "title"));
            item.addProperty("writer", str(a, "publisher"));
            item.addProperty("image_link", str(a, "icon"));
            item.addProperty("active", array(user, "autoUpdate").contains(a.get("id")));
            item.addProperty("versioncode", intOf(a, "versionCode"));
            items.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("Apps", items);
        reply.addProperty("PageNumber", page);
        reply.addProperty("TotalPage", (apps.size() + 9) / 10);
        return reply;
    }

    // ---- downloads and billing

    /** "0" no such app; the apk URL for a free or bought app (buying it from enough credit); "-1" pay first. */
    private JsonElement downloadUrl(long appId, long userId) {
        JsonObject app = appOrNull(appId);
        if (app == null) {
            return new JsonPrimitive(0);
        }
        if (!owns(userId, app)) {
            JsonObject user = userOrNull(userId);
            int price = intOf(app, "price");
            if (user == null || intOf(user, "credit") < price) {
                return new JsonPrimitive("-1");
            }
            user.addProperty("credit", intOf(user, "credit") - price);
            array(user, "bought").add(app.get("id"));
        }
        app.addProperty("downloads", intOf(app, "downloads") + 1);
        return new JsonPrimitive(apkUrl(app));
    }

    private static String apkUrl(JsonObject app) {
        return ApiStandIn.HOST + "/apk/" + longOf(app, "id") + ".apk";
    }

    /** The bytes of a free app, or of a paid one somebody bought; Range requests resume. */
    private Reply apk(String id, String range) {
        JsonObject app;
        try {
            app = appOrNull(Long.parseLong(id));
        } catch (NumberFormatException e) {
            return notFound();
        }
        boolean bought = false;
        for (JsonObject u : list("users")) {
            bought |= app != null && array(u, "bought").contains(app.get("id"));
        }
        if (app == null || intOf(app, "price") > 0 && !bought) {
            return notFound();
        }
        byte[] bytes = ServedFiles.apk(str(app, "package"), intOf(app, "versionCode"));
        String type = "application/vnd.android.package-archive";
        if (range == null || !range.startsWith("bytes=")) {
            return new Reply(200, type, bytes);
        }
        String[] bounds = range.substring(6).split("-", -1);
        // A suffix range such as bytes=-500 gives bounds ["", "500"], so it is served from byte 0
        // through byte 500. HTTP reads that same header as the last 500 bytes of the file.
        int from = bounds[0].isEmpty() ? 0 : Integer.parseInt(bounds[0].trim());
        int to = bounds.length > 1 && !bounds[1].trim().isEmpty() ? Math.min(Integer.parseInt(bounds[1].trim()), bytes.length - 1) : bytes.length - 1;
        if (from >= bytes.length || from > to) {
            Reply reply = new Reply(416, type, new byte[0]);
            reply.contentRange = "bytes */" + bytes.length;
            return reply;
        }
        byte[] part = new byte[to - from + 1];
        System.arraycopy(bytes, from, part, 0, part.length);
        Reply reply = new Reply(206, type, part);
        reply.contentRange = "bytes " + from + "-" + to + "/" + bytes.length;
        return reply;
    }

    // ---- contact messages and notifications

    private JsonPrimitive sendMessage(long userId, String msg) {
        boolean known = userOrNull(userId) != null;
        for (JsonObject d : list("devices")) {
            known |= longOf(d, "id") == userId;
        }
        if (!known || msg == null || msg.trim().isEmpty()) {
            return new JsonPrimitive(0);
        }
        int id = array("messages").size() + 1;
        JsonObject message = new JsonObject();
        message.addProperty("Id", id);
        message.addProperty("UserId", userId);
        message.addProperty("Msg", msg.trim());
        message.addProperty("Answer", "");
        message.addProperty("Date", LocalDate.now().toString());
        array("messages").add(message);
        return new JsonPrimitive(1);
    }

    private JsonArray messages(long userId) {
        JsonArray reply = new JsonArray();
        for (JsonObject m : list("messages")) {
            if (longOf(m, "UserId") == userId) {
                reply.add(m);
            }
        }
        return reply;
    }

    /** Notifications have the reply's fields plus UserId (0: for every user). */
    private JsonElement newestNotification(long userId) {
        JsonObject newest = null;
        for (JsonObject n : list("notifications")) {
            long to = longOf(n, "UserId");
            if ((to == 0 || to == userId) && intOf(n, "Status") == 1) {
                newest = n;
            }
        }
        return newest == null ? JsonNull.INSTANCE : newest;
    }

    private JsonElement updateNotification(Map<String, String> p) {
        for (JsonObject n : list("notifications")) {
            long to = longOf(n, "UserId");
            if (str(n, "Id").equals(p.get("notificationId")) && (to == 0 || to == num(p, "UserId"))) {
                n.addProperty("Status", (int) num(p, "status"));
                return n;
            }
        }
        return JsonNull.INSTANCE;
    }

    // ---- helpers

    private JsonArray array(String name) {
        return array(data, name);
    }

    private static JsonArray array(JsonObject owner, String name) {
        if (!owner.has(name) || !owner.get(name).isJsonArray()) {
            owner.add(name, new JsonArray());
        }
        return owner.getAsJsonArray(name);
    }

    private List<JsonObject> list(String name) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : array(name)) {
            items.add(e.getAsJsonObject());
        }
        return items;
    }

    private static <T> List<T> page(List<T> all, int page, int size) {
        int from = (page - 1) * size;
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + size));
    }

    private static int pageSize(Map<String, String> p, String name, int fallback) {
        long size = num(p, name);
        return size > 0 ? (int) size : fallback;
    }

    private static long longOf(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    private static int intOf(JsonObject o, String name) {
        return (int) longOf(o, name);
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** A number parameter; -1 when missing or not a number. */
    private static long num(Map<String, String> p, String name) {
        try {
            return Long.parseLong(p.getOrDefault(name, "").trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static Reply json(JsonElement e) {
        return new Reply(200, "application/json; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply notFound() {
        return new Reply(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }
}
