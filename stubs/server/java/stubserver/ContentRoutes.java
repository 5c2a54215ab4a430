/*
 * The settings call answers from the store's settings object, and the other calls answer from
 * store tables. Every message call first narrows the messages table to the doctor from req.user()
 * through own(), then counts, marks read or deletes among those rows, so it never touches another
 * doctor's messages. Reading an article's detail also raises its stored view count by one.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static stubserver.AccountRoutes.str;

/** Settings, agreement texts, banners, articles and messages. */
final class ContentRoutes {
    private ContentRoutes() {
    }

    static void register(StubServer s) {
        // Answered with and without a token (getSettings and getSettings1).
        s.route("api/getSettings", req -> {
            JsonObject settings = s.store().obj("settings");
            JsonObject out = new JsonObject();
            out.addProperty("free", str(settings, "free"));
            out.addProperty("freight", str(settings, "freight"));
            out.addProperty("explain", str(settings, "explain"));
            out.addProperty("mall_switch", str(settings, "mall_switch"));
            return Collections.singletonList(out);
        });
        s.route("api/privacy", req -> {
            String type = req.p("type", "");
            for (JsonObject text : s.store().table("privacy")) {
                if (type.equals(str(text, "type"))) {
                    JsonObject out = new JsonObject();
                    out.addProperty("name", str(text, "name"));
                    out.addProperty("text", str(text, "text"));
                    return Collections.singletonList(out);
                }
            }
            throw new ApiError("0", "协议不存在", new ArrayList<>());
        });
        s.route("api/bannerList", req -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject banner : s.store().table("banners")) {
                if (req.p("genre", "").isEmpty() || req.p("genre").equals(str(banner, "genre"))) {
                    out.add(banner);
                }
            }
            return out;
        });
        s.route("api/articleList", req -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject article : s.store().table("articles")) {
                if (!"1".equals(req.p("recommend")) || "1".equals(str(article, "recommend"))) {
                    JsonObject out = new JsonObject();
                    for (String field : new String[]{"id", "name", "introduction", "created_at", "picture"}) {
                        out.addProperty(field, str(article, field));
                    }
                    rows.add(out);
                }
            }
            rows.sort(Comparator.comparing((JsonObject a) -> str(a, "created_at")).reversed());
            return req.page(rows);
        });
        s.route("api/articleDetail/{id}", req -> {
            JsonObject article = s.store().byId("articles", req.p("id"));
            if (article == null) {
                throw new ApiError("0", "文章不存在", new JsonObject());
            }
            long count = Long.parseLong(str(article, "count").isEmpty() ? "0" : str(article, "count")) + 1;
            article.addProperty("count", count);
            JsonObject out = new JsonObject();
            for (String field : new String[]{"text", "name", "author", "created_at"}) {
                out.addProperty(field, str(article, field));
            }
            out.addProperty("count", String.valueOf(count));
            return out;
        });
        s.route("api/message", req -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject msg : own(s, req)) {
                JsonObject out = new JsonObject();
                for (String field : new String[]{"id", "status", "remark", "username", "order_num", "created_at"}) {
                    out.addProperty(field, str(msg, field));
                }
                rows.add(out);
            }
            rows.sort(Comparator.comparing((JsonObject m) -> str(m, "created_at")).reversed());
            return rows;
        });
        s.route("api/newMsg", req -> {
            int unread = 0;
            for (JsonObject msg : own(s, req)) {
                if ("0".equals(str(msg, "status"))) {
                    unread++;
                }
            }
            JsonObject out = new JsonObject();
            out.addProperty("count", String.valueOf(unread));
            return Collections.singletonList(out);
        });
        s.route("api/editMsg", req -> {
            String id = req.p("id");
            boolean found = false;
            for (JsonObject msg : own(s, req)) {
                if (id == null || id.equals(str(msg, "id"))) {
                    msg.addProperty("status", "1");
                    found = true;
                }
            }
            if (id != null && !found) {
                throw new ApiError("0", "消息不存在");
            }
            return Reply.of("1", "已读", null);
        });
        s.route("api/delMsg", req -> {
            Set<String> ids = new HashSet<>(req.all("id"));
            if (ids.isEmpty()) {
                throw new ApiError("0", "请选择要删除的消息");
            }
            List<JsonObject> mine = own(s, req);
            int removed = 0;
            for (JsonObject msg : mine) {
                if (ids.contains(str(msg, "id"))) {
                    s.store().table("messages").remove(msg);
                    removed++;
                }
            }
            return Reply.of("1", "已删除" + removed + "条消息", null);
        });
    }

    /** The messages of the logged-in doctor. */
    private static List<JsonObject> own(StubServer s, Req req) {
        String doctorId = str(req.user(), "id");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject msg : s.store().table("messages")) {
            if (doctorId.equals(str(msg, "doctor_id"))) {
                out.add(msg);
            }
        }
        return out;
    }
}
