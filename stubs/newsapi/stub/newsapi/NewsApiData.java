/*
 * Routes and state of the news API stand-in (see NewsApiServer). Stands in for the portal's
 * /wp-json/app/v1/ endpoints, article permalinks and image hosts. Every answer is computed from
 * news-data.json and from users, comments, votes and uploads posted since this instance started.
 */
package stub.newsapi;

import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import stub.newsapi.NewsApiServer.Request;
import stub.newsapi.NewsApiServer.Response;

class NewsApiData {

    private static final String API = "/wp-json/app/v1/";
    private static final long HOUR = 3600000L;
    private static final Locale DE = Locale.GERMAN;

    final String base;
    private final NewsApiServer server;
    private final JSONObject data;
    private final long start = System.currentTimeMillis();
    private final int pageSize;
    private final int commentPageSize;
    private final List<JSONObject> categories = new ArrayList<>();
    private final List<JSONObject> articles = new ArrayList<>();
    private final List<JSONObject> users = new ArrayList<>();
    private final List<JSONObject> comments = new ArrayList<>();
    private final Set<String> votes = new HashSet<>();
    private final Map<String, byte[]> uploads = new HashMap<>();

    NewsApiData(NewsApiServer server, String base) {
        this.server = server;
        this.base = base;
        try (InputStream in = NewsApiServer.class.getResourceAsStream("news-data.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            pageSize = data.getInt("pageSize");
            commentPageSize = data.getInt("commentPageSize");
            long apart = data.getLong("hoursApart") * HOUR;
            JSONArray a = data.getJSONArray("articles");
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                o.put("millis", start - i * apart - HOUR / 2);
                articles.add(o);
            }
            addAll(categories, data.getJSONArray("categories"));
            addAll(users, data.getJSONArray("users"));
            JSONArray c = data.getJSONArray("comments");
            for (int i = 0; i < c.length(); i++) {
                JSONObject o = c.getJSONObject(i);
                o.put("millis", start - o.getLong("minutesAgo") * 60000L);
                comments.add(o);
            }
        } catch (Exception e) {
            throw new IllegalStateException("news-data.json unreadable", e);
        }
    }

    private static void addAll(List<JSONObject> list, JSONArray a) throws Exception {
        for (int i = 0; i < a.length(); i++) list.add(a.getJSONObject(i));
    }

    Response handle(Request q) throws Exception {
        String p = q.path;
        if (p.startsWith("/img/")) return png(p, 200, 120);
        if (p.startsWith("/uploads/") && uploads.containsKey(p)) return new Response(200, "image/jpeg", uploads.get(p));
        if (!p.startsWith(API)) return permalinkPage(q);
        String[] s = p.substring(API.length()).split("/");
        String route = s[0] + (s.length > 1 && (s[0].equals("auth") || s[0].equals("comment") || s[0].equals("fun")) ? "/" + s[1] : "");
        boolean post = q.method.equals("POST");
        switch (route) {
            case "getHome": return Response.json(200, home());
            case "category": return s.length == 2 ? category(s[1], q) : notFound();
            case "search": return search(q);
            case "news-ticker": return s.length == 2 ? ticker(s[1]) : notFound();
            case "articleDetail": return s.length == 2 || (s.length == 4 && s[2].equals("commentscroll")) ? articleDetail(s) : notFound();
            case "loadComments": return s.length == 2 ? loadComments(num(s[1]), q) : notFound();
            case "comment/vote": return post ? vote(q) : notFound();
            case "comment/post": return post ? postComment(q) : notFound();
            case "auth/register": return post ? register(q) : notFound();
            case "auth/login": return post ? login(q) : notFound();
            case "auth/pwreset": return post ? pwreset(q) : notFound();
            case "auth/weblogin": return weblogin(q);
            case "userInfo": return s.length == 2 ? userInfo(num(s[1])) : notFound();
            case "avatar": return s.length == 2 && user("nickname", s[1]) != null ? png(p, 80, 80) : notFound();
            case "fun/rachauf": return Response.json(200, new JSONObject().put("rachauf", rachauf(30)));
            case "wetter": case "verkehr": case "horoskop": case "webcams": case "trauer": case "impressum": case "netiquette":
                return s.length == 1 ? Response.html(200, servicePage(s[0])) : notFound();
            default: return notFound();
        }
    }

    private static Response notFound() throws Exception {
        return Response.json(404, new JSONObject().put("code", "rest_no_route").put("message", "Not found"));
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private Response png(String path, int w, int h) {
        return new Response(200, "image/png", server.png(path, w, h));
    }

    // ---- lookups ----

    private JSONObject cat(int id) throws Exception {
        for (JSONObject c : categories) if (c.getInt("id") == id) return c;
        return null;
    }

    private JSONObject catBySlug(String slug) throws Exception {
        for (JSONObject c : categories) {
            if (c.getString("slug").equals(slug) || ("id_" + c.getInt("id")).equals(slug)) return c;
        }
        return null;
    }

    private JSONObject parentOf(JSONObject c) throws Exception {
        return c.has("parent") ? catBySlug(c.getString("parent")) : c;
    }

    private List<JSONObject> children(JSONObject c) throws Exception {
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject o : categories) if (o.optString("parent").equals(c.getString("slug"))) r.add(o);
        return r;
    }

    private JSONObject article(int id) throws Exception {
        for (JSONObject a : articles) if (a.getInt("id") == id) return a;
        return null;
    }

    /** Articles of a category and its sub-categories, newest first. */
    private List<JSONObject> articlesOf(JSONObject c) throws Exception {
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject a : articles) {
            JSONObject ac = cat(a.getInt("category"));
            if (ac == c || parentOf(ac) == c) r.add(a);
        }
        return r;
    }

    private JSONObject user(String key, String value) throws Exception {
        if (value == null) return null;
        for (JSONObject u : users) if (value.equalsIgnoreCase(u.optString(key, null))) return u;
        return null;
    }

    private JSONObject userById(int id) throws Exception {
        for (JSONObject u : users) if (u.getInt("id") == id) return u;
        return null;
    }

    private JSONObject comment(int id) throws Exception {
        for (JSONObject c : comments) if (c.getInt("id") == id) return c;
        return null;
    }

    // ---- item shapes ----

    private JSONObject catJson(JSONObject c) throws Exception {
        JSONObject top = parentOf(c);
        return new JSONObject().put("id", c.getInt("id")).put("name", c.getString("name"))
                .put("color", top.getString("color")).put("text_color", top.getString("text_color"));
    }

    private String img(JSONObject a, String size) throws Exception {
        return base + "/img/" + a.getInt("id") + "-" + size + ".png";
    }

    private String permalink(JSONObject a) throws Exception {
        String year = new SimpleDateFormat("yyyy", DE).format(new Date(a.getLong("millis")));
        return base + "/" + year + "/" + slugify(a.getString("title")) + "-" + a.getInt("id") + "/";
    }

    private static String slugify(String s) {
        s = s.toLowerCase(DE).replace("ä", "ae").replace("ö", "oe").replace("ü", "ue").replace("ß", "ss");
        return s.replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
    }

    private static String date(long millis, String pattern) {
        return new SimpleDateFormat(pattern, DE).format(new Date(millis));
    }

    private int commentCount(int articleID) throws Exception {
        int n = 0;
        for (JSONObject c : comments) if (c.getInt("article") == articleID) n++;
        return n;
    }

    /** The list shape ArticleItem.parseItem reads. */
    private JSONObject item(JSONObject a) throws Exception {
        int id = a.getInt("id");
        JSONObject o = new JSONObject().put("type", "article").put("title", a.getString("title"))
                .put("subtitle", a.getString("subtitle"))
                .put("date", date(a.getLong("millis"), "d. MMMM yyyy | HH:mm"))
                .put("time", a.getLong("millis") / 1000)
                .put("image", new JSONObject().put("teaser_medium", img(a, "teaser_medium"))
                        .put("teaser_small", img(a, "teaser_small")).put("large", img(a, "large"))
                        .put("small", img(a, "small")))
                .put("permalink", permalink(a)).put("comments", commentCount(id))
                .put("category", catJson(cat(a.getInt("category"))));
        if (a.optBoolean("video")) {
            String url = base + "/media/video-" + id + ".mp4";
            o.put("video", new JSONObject().put("url", url));
            o.put("link", new JSONObject().put("type", "video").put("id", id).put("url", url));
        } else {
            o.put("link", new JSONObject().put("type", "article").put("id", id));
        }
        if (a.optBoolean("live")) o.put("live", true);
        if (a.optBoolean("update")) o.put("update", true);
        return o;
    }

    private JSONArray items(List<JSONObject> list) throws Exception {
        JSONArray r = new JSONArray();
        for (JSONObject a : list) r.put(item(a));
        return r;
    }

    /** Swipe-card shape: "image" is a plain string. */
    private JSONArray rachauf(int max) throws Exception {
        JSONArray r = new JSONArray();
        for (JSONObject a : articles) {
            if (a.optBoolean("video") || r.length() >= max) continue;
            JSONObject o = item(a);
            o.put("image", img(a, "swipe"));
            r.put(o);
        }
        return r;
    }

    private JSONObject rubrik(JSONObject config, JSONArray items) throws Exception {
        return new JSONObject().put("config", config).put("items", items);
    }

    private static <T> List<T> first(List<T> list, int n) {
        return new ArrayList<>(list.subList(0, Math.min(n, list.size())));
    }

    // ---- lists ----

    private JSONObject home() throws Exception {
        JSONObject h = data.getJSONObject("home");
        JSONObject r = new JSONObject();
        List<JSONObject> news = new ArrayList<>();
        List<JSONObject> videos = new ArrayList<>();
        for (JSONObject a : articles) {
            if (a.optBoolean("video")) videos.add(a);
            else if (a.getInt("category") != 38) news.add(a);
        }
        for (JSONObject a : news) {
            if (a.optBoolean(h.getString("brandheissFlag"))) {
                r.put("brandheiss", new JSONObject().put("text", a.getString("title"))
                        .put("link", new JSONObject().put("type", "article").put("id", a.getInt("id"))));
                break;
            }
        }
        JSONObject tt = h.getJSONObject("topthema");
        List<JSONObject> top = first(articlesOf(cat(tt.getInt("category"))), 3);
        r.put("topthema", new JSONObject().put("title", tt.getString("title"))
                .put("theme", new JSONObject().put("color", tt.getString("color"))).put("items", items(top)));
        news.removeAll(top);
        r.put("teaser", items(first(news, h.getInt("teaser"))));
        r.put("newsticker", items(news.subList(h.getInt("teaser"), h.getInt("teaser") + h.getInt("newsticker"))));
        r.put("weather", data.getJSONArray("weather"));
        r.put("videos", items(first(videos, h.getInt("videos"))));
        r.put("prtipps", items(articlesOf(cat(38))));
        r.put("rachauf", rachauf(h.getInt("rachauf")));
        r.put("umfrage", item(articlesOf(cat(21)).get(0)));
        JSONArray rub = new JSONArray();
        JSONArray slugs = h.getJSONArray("rubriken");
        for (int i = 0; i < slugs.length(); i++) {
            JSONObject c = catBySlug(slugs.getString(i));
            rub.put(rubrik(catJson(c), items(first(articlesOf(c), 3))));
        }
        r.put("rubriken", rub);
        return r;
    }

    /** The page after lastID when it is in the list, else from offset. */
    private <T extends JSONObject> List<T> page(List<T> all, Request q, int size) throws Exception {
        int from = q.intParam("offset", 0);
        int lastID = q.intParam("lastID", 0);
        for (int i = 0; lastID > 0 && i < all.size(); i++) {
            if (all.get(i).getInt("id") == lastID) from = i + 1;
        }
        from = Math.max(0, Math.min(from, all.size()));
        return new ArrayList<>(all.subList(from, Math.min(from + size, all.size())));
    }

    /**
     * One rubrik per run of same-category articles on the page (or one rubrik with config for
     * all when byCategory is false); an empty page gives one rubrik with config and no items.
     */
    private JSONObject pagedRubriken(List<JSONObject> all, JSONObject config, boolean byCategory, Request q, String permalink) throws Exception {
        JSONArray rub = new JSONArray();
        JSONObject current = null;
        for (JSONObject a : page(all, q, pageSize)) {
            JSONObject cj = byCategory ? catJson(cat(a.getInt("category"))) : config;
            if (current == null || current.getJSONObject("config").getInt("id") != cj.getInt("id")) {
                current = rubrik(cj, new JSONArray());
                rub.put(current);
            }
            current.getJSONArray("items").put(item(a));
        }
        if (rub.length() == 0) rub.put(rubrik(config, new JSONArray()));
        return new JSONObject().put("rubriken", rub).put("permalink", permalink);
    }

    private Response category(String slug, Request q) throws Exception {
        if (slug.equals("search")) return search(q);
        JSONObject c = catBySlug(slug);
        if (c == null) return notFound();
        List<JSONObject> all = new ArrayList<>();
        List<JSONObject> subs = children(c);
        if (subs.isEmpty()) subs.add(c);
        for (JSONObject sub : subs) all.addAll(articlesOf(sub));
        return Response.json(200, pagedRubriken(all, catJson(c), true, q, base + "/kategorie/" + c.getString("slug") + "/"));
    }

    private Response search(Request q) throws Exception {
        String s = q.param("s") == null ? "" : q.param("s").trim().toLowerCase(DE);
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject a : articles) {
            if (!s.isEmpty() && (a.getString("title").toLowerCase(DE).contains(s) || a.getString("subtitle").toLowerCase(DE).contains(s))) hits.add(a);
        }
        JSONObject config = new JSONObject().put("id", 0).put("name", "Suche: " + q.param("s")).put("color", "#333333").put("text_color", "#ffffff");
        return Response.json(200, pagedRubriken(hits, config, false, q, base + "/suche/" + URLEncoder.encode(s, StandardCharsets.UTF_8) + "/"));
    }

    private Response ticker(String key) throws Exception {
        int day;
        String name;
        if (key.equals("heute")) {
            day = 0;
            name = "Heute";
        } else if (key.equals("gestern")) {
            day = 1;
            name = "Gestern";
        } else if (key.matches("vor-\\d+-tagen")) {
            day = Integer.parseInt(key.split("-")[1]);
            name = "vor " + day + " Tagen";
        } else {
            return notFound();
        }
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject a : articles) {
            if ((start - a.getLong("millis")) / (24 * HOUR) == day) list.add(a);
        }
        JSONObject config = new JSONObject().put("id", 0).put("name", "Newsticker: " + name).put("color", "#e2001a").put("text_color", "#ffffff");
        return Response.json(200, new JSONObject().put("rubriken", new JSONArray().put(rubrik(config, items(list))))
                .put("permalink", base + "/newsticker/" + key + "/"));
    }

    // ---- article detail and comments ----

    private Response articleDetail(String[] s) throws Exception {
        JSONObject a = article(num(s[1]));
        if (a == null) return Response.json(404, new JSONObject().put("error", "Artikel nicht gefunden"));
        JSONObject o = item(a);
        int id = a.getInt("id");
        o.put("link", new JSONObject().put("type", "article").put("id", id));
        StringBuilder html = new StringBuilder("<html><head><style>#cssdata#</style><meta name='viewport' content='width=device-width, initial-scale=1.0'><meta charset='utf-8'></head><body><article class='uk-article'>");
        html.append("<h1 class='uk-article-title'>").append(esc(a.getString("title"))).append("</h1><p class='uk-article-lead'>")
                .append(esc(a.getString("subtitle"))).append("</p>");
        JSONArray text = a.getJSONArray("text");
        for (int i = 0; i < text.length(); i++) html.append("<p>").append(esc(text.getString(i))).append("</p>");
        html.append("</article></body></html>");
        o.put("html", html.toString());
        JSONArray images = new JSONArray();
        for (int i = 1; i <= (a.optBoolean("video") ? 1 : 2); i++) {
            images.put(new JSONObject().put("caption", a.getString("caption")).put("ratio", 200 / 120.0).put("url", img(a, "image" + i)));
        }
        o.put("images", images);
        if (a.has("ads")) o.put("ads", a.getJSONObject("ads"));
        List<JSONObject> related = articlesOf(parentOf(cat(a.getInt("category"))));
        related.remove(a);
        o.put("related", items(first(related, 3)));
        List<JSONObject> sorted = sortedComments(id, "newest");
        int count = commentPageSize;
        if (s.length == 4) {
            for (int i = 0; i < sorted.size(); i++) {
                if (sorted.get(i).getInt("id") == num(s[3])) count = Math.max(count, i + 1);
            }
        }
        o.put("commentitems", new JSONObject().put("comments", commentsJson(first(sorted, count), false)));
        return Response.json(200, o);
    }

    /** Top-level comments by order, each followed by its replies, oldest first. */
    private List<JSONObject> sortedComments(int articleID, String order) throws Exception {
        List<JSONObject> top = new ArrayList<>();
        for (JSONObject c : comments) {
            if (c.getInt("article") == articleID && c.getInt("parent") == 0) top.add(c);
        }
        Comparator<JSONObject> byTime = Comparator.comparingLong(c -> c.optLong("millis"));
        if (order.equals("oldest")) top.sort(byTime);
        else if (order.equals("rating")) top.sort(Comparator.<JSONObject>comparingInt(c -> c.optInt("up") - c.optInt("down")).reversed().thenComparing(byTime.reversed()));
        else top.sort(byTime.reversed());
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject t : top) {
            r.add(t);
            List<JSONObject> replies = new ArrayList<>();
            for (JSONObject c : comments) if (c.getInt("parent") == t.getInt("id")) replies.add(c);
            replies.sort(byTime);
            r.addAll(replies);
        }
        return r;
    }

    private JSONArray commentsJson(List<JSONObject> list, boolean withTitle) throws Exception {
        JSONArray r = new JSONArray();
        for (JSONObject c : list) {
            JSONObject u = userById(c.getInt("user"));
            JSONObject st = state(u);
            JSONObject o = new JSONObject().put("type", "comment").put("id", c.getInt("id")).put("post_id", c.getInt("article"))
                    .put("date", date(c.getLong("millis"), "d. MMMM yyyy | HH:mm")).put("content", c.getString("text"))
                    .put("vote_up", c.getInt("up")).put("vote_down", -c.getInt("down")).put("parent", c.getInt("parent"))
                    .put("user", new JSONObject().put("name", u.getString("nickname")).put("id", u.getInt("id"))
                            .put("url", profileUrl(u)).put("state", st.getString("name")).put("state_icon", st.getString("icon"))
                            .put("avatar", avatarUrl(u)));
            if (withTitle) o.put("post_title", article(c.getInt("article")).getString("title"));
            if (c.has("image")) o.put("image", c.getString("image"));
            r.put(o);
        }
        return r;
    }

    private Response loadComments(int articleID, Request q) throws Exception {
        if (article(articleID) == null) return Response.json(404, new JSONObject().put("error", "Artikel nicht gefunden"));
        String order = q.param("order") == null ? "newest" : q.param("order");
        List<JSONObject> all = sortedComments(articleID, order);
        List<JSONObject> page = page(all, q, commentPageSize);
        boolean more = !page.isEmpty() && all.indexOf(page.get(page.size() - 1)) < all.size() - 1;
        return Response.json(200, new JSONObject().put("total", all.size()).put("comments", commentsJson(page, false)).put("showLoadMore", more));
    }

    private Response vote(Request q) throws Exception {
        JSONObject c = comment(q.intParam("commentID", -1));
        String type = q.param("type");
        String device = q.param("deviceId");
        if (c == null) return Response.json(200, new JSONObject().put("error", "Kommentar nicht gefunden."));
        if (device == null || device.isEmpty() || !("up".equals(type) || "down".equals(type))) {
            return Response.json(200, new JSONObject().put("error", "Ungültige Bewertung."));
        }
        if (!votes.add(c.getInt("id") + "|" + device)) {
            return Response.json(200, new JSONObject().put("error", "Du hast diesen Kommentar bereits bewertet."));
        }
        c.put(type, c.getInt(type) + 1);
        return Response.json(200, new JSONObject().put("voted", true)
                .put("count", new JSONObject().put("like", c.getInt("up")).put("dislike", -c.getInt("down"))));
    }

    private Response postComment(Request q) throws Exception {
        JSONObject u = user("token", q.param("auth_token"));
        if (u == null) return Response.json(200, new JSONObject().put("error", "Bitte melde dich erneut an.").put("invalidAuth", true));
        JSONObject a = article(q.intParam("id", -1));
        if (a == null) return Response.json(200, new JSONObject().put("error", "Artikel nicht gefunden."));
        String text = q.param("comment") == null ? "" : q.param("comment").trim();
        if (text.isEmpty()) return Response.json(200, new JSONObject().put("error", "Bitte gib einen Kommentar ein."));
        int parent = q.intParam("parent", 0);
        if (parent > 0) {
            JSONObject pc = comment(parent);
            if (pc == null || pc.getInt("article") != a.getInt("id")) return Response.json(200, new JSONObject().put("error", "Kommentar nicht gefunden."));
            if (pc.getInt("parent") > 0) parent = pc.getInt("parent");
        }
        int id = 0;
        for (JSONObject c : comments) id = Math.max(id, c.getInt("id"));
        id++;
        JSONObject c = new JSONObject().put("id", id).put("article", a.getInt("id")).put("user", u.getInt("id"))
                .put("millis", System.currentTimeMillis()).put("text", text).put("up", 0).put("down", 0).put("parent", parent);
        if (q.files.containsKey("image")) {
            String path = "/uploads/comment-" + id + ".jpg";
            uploads.put(path, q.files.get("image"));
            c.put("image", base + path);
        }
        comments.add(c);
        return Response.json(200, new JSONObject().put("state", "ok"));
    }

    // ---- users ----

    private String avatarUrl(JSONObject u) throws Exception {
        return base + API + "avatar/" + u.getString("nickname");
    }

    private String profileUrl(JSONObject u) throws Exception {
        return base + "/profil/" + u.getString("nickname") + "/";
    }

    /** Rank by comment count: Neuling < 5, Stammgast < 15, Experte < 40, then Legende. */
    private JSONObject state(JSONObject u) throws Exception {
        int n = 0, likes = 0, dislikes = 0;
        for (JSONObject c : comments) {
            if (c.getInt("user") == u.getInt("id")) {
                n++;
                likes += c.getInt("up");
                dislikes += c.getInt("down");
            }
        }
        int[] limits = {5, 15, 40};
        String[] names = {"Neuling", "Stammgast", "Experte", "Legende"};
        int rank = 0;
        while (rank < 3 && n >= limits[rank]) rank++;
        return new JSONObject().put("name", names[rank]).put("icon", names[rank].toLowerCase(DE))
                .put("dislikecount", dislikes).put("likecount", likes).put("totalcomments", n)
                .put("tonextrang", rank < 3 ? limits[rank] - n : 0);
    }

    private Response userInfo(int id) throws Exception {
        JSONObject u = userById(id);
        if (u == null) return Response.json(404, new JSONObject().put("error", "Benutzer nicht gefunden"));
        List<JSONObject> own = new ArrayList<>();
        for (JSONObject c : comments) if (c.getInt("user") == id) own.add(c);
        own.sort(Comparator.<JSONObject>comparingLong(c -> c.optLong("millis")).reversed());
        JSONObject info = new JSONObject().put("name", u.getString("nickname")).put("id", id).put("avatar", avatarUrl(u))
                .put("cover", base + "/img/cover-" + id + ".png").put("state", state(u));
        return Response.json(200, new JSONObject().put("info", info).put("comments", commentsJson(own, true)).put("permalink", profileUrl(u)));
    }

    private Response register(Request q) throws Exception {
        String email = q.param("email"), nick = q.param("nickname");
        if (email == null || email.isEmpty() || nick == null || nick.isEmpty()) return Response.json(200, new JSONObject().put("error", "Bitte alle Felder ausfüllen."));
        if (user("email", email) != null) return Response.json(200, new JSONObject().put("error", "Diese E-Mail-Adresse ist bereits registriert."));
        if (user("nickname", nick) != null) return Response.json(200, new JSONObject().put("error", "Dieser Nickname ist bereits vergeben."));
        if (q.param("password") == null && q.param("facebookToken") == null) return Response.json(200, new JSONObject().put("error", "Bitte ein Passwort angeben."));
        int id = 0;
        for (JSONObject u : users) id = Math.max(id, u.getInt("id"));
        id++;
        JSONObject u = new JSONObject().put("id", id).put("nickname", nick).put("email", email).put("token", "tok-" + nick.toLowerCase(DE) + "-" + id);
        for (String k : new String[]{"password", "facebookToken", "firstname", "lastname", "address"}) {
            if (q.param(k) != null) u.put(k, q.param(k));
        }
        users.add(u);
        return Response.json(200, new JSONObject().put("token", u.getString("token")).put("nickname", nick));
    }

    private Response login(Request q) throws Exception {
        String fb = q.param("facebookToken");
        if (fb != null) {
            JSONObject u = user("facebookToken", fb);
            if (u != null) return Response.json(200, new JSONObject().put("token", u.getString("token")).put("nickname", u.getString("nickname")).put("email", u.getString("email")));
            JSONObject me = null;
            JSONArray profiles = data.getJSONArray("facebookProfiles");
            for (int i = 0; i < profiles.length(); i++) {
                if (profiles.getJSONObject(i).getString("facebookToken").equals(fb)) me = new JSONObject(profiles.getJSONObject(i).toString());
            }
            if (me == null) {
                me = new JSONObject().put("firstname", "Facebook").put("lastname", "Nutzer").put("address", "")
                        .put("email", slugify(fb) + "@facebook.example.org");
            }
            me.remove("facebookToken");
            return Response.json(200, new JSONObject().put("needsRegistration", true).put("fbme", me));
        }
        JSONObject u = user("email", q.param("email"));
        if (u == null) return Response.json(200, new JSONObject().put("error", "Diese E-Mail-Adresse ist nicht registriert.").put("emailWrong", true));
        if (!u.optString("password").equals(q.param("password"))) return Response.json(200, new JSONObject().put("error", "Das Passwort ist falsch.").put("passwordWrong", true));
        return Response.json(200, new JSONObject().put("token", u.getString("token")).put("nickname", u.getString("nickname")));
    }

    private Response pwreset(Request q) throws Exception {
        JSONObject u = user("email", q.param("email"));
        if (u == null) return Response.json(200, new JSONObject().put("error", "Diese E-Mail-Adresse ist nicht registriert.").put("emailWrong", true));
        return Response.json(200, new JSONObject().put("messageTitle", "E-Mail versendet")
                .put("message", "Wir haben eine E-Mail zum Zurücksetzen des Passworts an " + u.getString("email") + " gesendet."));
    }

    private Response weblogin(Request q) throws Exception {
        JSONObject u = user("token", q.param("auth_token"));
        if (u == null) return Response.html(403, page("Anmeldung", "<p>Die Anmeldung ist abgelaufen. Bitte melde dich in der App erneut an.</p>"));
        JSONObject st = state(u);
        return Response.html(200, page("Profil von " + esc(u.getString("nickname")), "<p>" + esc(u.optString("firstname") + " " + u.optString("lastname"))
                + ", " + esc(u.optString("address")) + "</p><p>" + esc(st.getString("name")) + ", " + st.getInt("totalcomments") + " Kommentare</p>"));
    }

    // ---- HTML pages ----

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">"
                + "<style>#cssdata#</style><script>#jsdata#</script><title>" + title + "</title></head><body><div class=\"uk-grid-main\"><h2>"
                + title + "</h2>" + body + "</div></body></html>";
    }

    private String servicePage(String name) throws Exception {
        StringBuilder b = new StringBuilder();
        String title = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        if (name.equals("wetter")) {
            JSONArray w = data.getJSONArray("weather");
            b.append("<table class=\"uk-table\">");
            for (int i = 0; i < w.length(); i++) {
                JSONObject d = w.getJSONObject(i);
                b.append("<tr><td>").append(esc(d.getString("weekday"))).append("</td><td class=\"weather-icon\">").append(d.getString("symbolChar"))
                        .append("</td><td>").append(esc(d.getString("description"))).append("</td><td>").append(esc(d.getString("max")))
                        .append(" / ").append(esc(d.getString("min"))).append("</td></tr>");
            }
            b.append("</table>");
        } else {
            JSONArray entries = data.getJSONObject("pages").getJSONArray(name);
            for (int i = 0; i < entries.length(); i++) {
                JSONObject e = entries.getJSONObject(i);
                b.append("<div class=\"uk-panel\"><h3>").append(esc(e.getString("title"))).append("</h3>");
                if (name.equals("webcams")) {
                    b.append("<img src=\"").append(base).append("/img/").append(e.getString("text")).append(".png\">");
                } else {
                    b.append("<p>").append(esc(e.getString("text"))).append("</p>");
                }
                b.append("</div>");
            }
        }
        return page(title, b.toString());
    }

    /** An article permalink: its page, with the headers the app reads on HEAD. */
    private Response permalinkPage(Request q) throws Exception {
        for (JSONObject a : articles) {
            if ((base + q.path + "/").equals(permalink(a))) {
                Response r = Response.html(200, page(esc(a.getString("title")), "<p>" + esc(a.getString("subtitle")) + "</p>"));
                r.headers.put("X-PostID", "" + a.getInt("id"));
                r.headers.put("X-Type", "article");
                r.headers.put("X-Title", a.getString("title"));
                r.headers.put("X-Subtitle", a.getString("subtitle"));
                return r;
            }
        }
        return notFound();
    }
}
