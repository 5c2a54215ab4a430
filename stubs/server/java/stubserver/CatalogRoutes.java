/*
 * Registers the catalogue calls on the stub server, and each one answers from the store's tables.
 * Each call narrows the records by the request's parameters, then reshapes them with pick,
 * itemView or setView into the rows the app reads. Some lists go through req.page and the others
 * come back whole. Only the two favourite calls change the store: collect adds or removes rows in
 * the favourites table for the doctor returned by req.user().
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static stubserver.AccountRoutes.str;

/** Catalogue: item types and items, sets and set types, samples and consumables, diseases, crowds, search, favourites. */
final class CatalogRoutes {
    private CatalogRoutes() {
    }

    static void register(StubServer s) {
        s.route("api/getProjectType", req -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject type : s.store().table("item_types")) {
                if (str(type, "name").contains(req.p("name", ""))) {
                    out.add(pick(type, "id", "name"));
                }
            }
            return out;
        });
        s.route("api/projectList", req -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject item : s.store().table("items")) {
                if (recommended(req, item) && ofType(req, item)) {
                    out.add(itemView(s.store(), item));
                }
            }
            return out;
        });
        s.route("api/getProjectList", req -> {
            List<String> habits = req.all("habit");
            String adapt = req.p("adapt", "0");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject item : s.store().table("items")) {
                boolean habitMatch = habits.isEmpty();
                for (String habit : habits) {
                    habitMatch |= strings(item, "crowds").contains(habit);
                }
                List<String> adapts = strings(item, "adapt");
                boolean adaptMatch = adapt.isEmpty() || "0".equals(adapt) || adapts.contains("0") || adapts.contains(adapt);
                if (habitMatch && adaptMatch && ofType(req, item)) {
                    out.add(itemView(s.store(), item));
                }
            }
            return req.page(out);
        });
        s.route("api/getRoutine", req -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject item : s.store().table("items")) {
                if ("1".equals(str(item, "routine"))) {
                    out.add(itemView(s.store(), item));
                }
            }
            return out;
        });
        s.route("api/projectDetail/{id}", req -> {
            JsonObject item = s.store().byId("items", req.p("id"));
            if (item == null) {
                JsonObject empty = new JsonObject();
                empty.add("adapt", new JsonArray());
                throw new ApiError("0", "项目不存在", empty);
            }
            JsonObject out = itemView(s.store(), item);
            out.addProperty("remark", str(item, "remark"));
            JsonObject sample = s.store().byId("samples", str(item, "sub_id"));
            out.add("subinfo", sample == null ? null : supply(sample));
            out.add("illness", item.has("illness") ? item.get("illness").deepCopy() : new JsonArray());
            return out;
        });
        s.route("api/comboList", req -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject set : s.store().table("sets")) {
                if (recommended(req, set) && ofType(req, set)) {
                    out.add(setView(s.store(), set));
                }
            }
            return out;
        });
        s.route("api/getComboList", req -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject set : s.store().table("sets")) {
                if (ofType(req, set)) {
                    out.add(setView(s.store(), set));
                }
            }
            return req.page(out);
        });
        s.route("api/comboDetail/{id}", req -> {
            JsonObject set = s.store().byId("sets", req.p("id"));
            if (set == null) {
                throw new ApiError("0", "套餐不存在");
            }
            JsonObject out = setView(s.store(), set);
            out.addProperty("remark", str(set, "remark"));
            JsonArray projects = new JsonArray();
            JsonArray supplies = new JsonArray();
            Set<String> samples = new LinkedHashSet<>();
            for (JsonObject item : setItems(s.store(), set)) {
                projects.add(pick(item, "id", "name", "significance"));
                samples.add(str(item, "sub_id"));
            }
            for (String sampleId : samples) {
                JsonObject sample = s.store().byId("samples", sampleId);
                if (sample != null) {
                    supplies.add(supply(sample));
                }
            }
            out.add("project_list", projects);
            out.add("supplies", supplies);
            return out;
        });
        s.route("api/getComboEctype", req -> {
            JsonObject set = s.store().byId("sets", req.p("id"));
            if (set == null) {
                throw new ApiError("0", "套餐不存在");
            }
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject item : setItems(s.store(), set)) {
                out.add(itemView(s.store(), item));
            }
            return out;
        });
        s.route("api/getComboTypeList", req -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject type : s.store().table("set_types")) {
                if (req.p("id", "").isEmpty() || req.p("id").equals(str(type, "id"))) {
                    out.add(pick(type, "id", "name", "picture"));
                }
            }
            return out;
        });
        s.route("api/getSubmenu", req -> {
            Set<String> subIds = new LinkedHashSet<>();
            for (String name : req.names()) {
                if (name.startsWith("subId")) {
                    subIds.addAll(req.all(name));
                }
            }
            List<JsonObject> out = new ArrayList<>();
            for (String subId : subIds) {
                JsonObject sample = s.store().byId("samples", subId);
                if (sample != null) {
                    JsonObject row = pick(sample, "id", "sample", "type", "capacity", "supplies", "sampling", "picture");
                    row.addProperty("pid", str(sample, "id"));
                    row.addProperty("count", "1");
                    row.addProperty("test_code", "");
                    out.add(row);
                }
            }
            return out;
        });
        s.route("api/getIllnessType", req -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject type : s.store().table("sick_types")) {
                out.add(pick(type, "id", "name"));
            }
            return out;
        });
        s.route("api/getIllnessList", req -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject sick : s.store().table("sicks")) {
                if (req.p("type", "").isEmpty() || req.p("type").equals(str(sick, "type_id"))) {
                    out.add(pick(sick, "id", "name"));
                }
            }
            return out;
        });
        s.route("api/getIllnessDetail", req -> {
            JsonObject sick = s.store().byId("sicks", req.p("id"));
            if (sick == null) {
                throw new ApiError("0", "疾病不存在");
            }
            JsonObject out = pick(sick, "id", "name", "manifestation", "health", "assist");
            JsonArray projects = new JsonArray();
            for (String itemId : strings(sick, "project_ids")) {
                JsonObject item = s.store().byId("items", itemId);
                if (item != null) {
                    projects.add(itemView(s.store(), item));
                }
            }
            out.add("project_list", projects);
            return out;
        });
        Route crowds = req -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject crowd : s.store().table("crowds")) {
                out.add(pick(crowd, "id", "name"));
            }
            return out;
        };
        s.route("api/getHabit", crowds);
        s.route("api/getCrowd", crowds);
        s.route("api/searchProject", req -> {
            String name = req.p("name", "").trim();
            boolean sets = "2".equals(req.p("type"));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject rec : s.store().table(sets ? "sets" : "items")) {
                if (str(rec, "name").contains(name) || str(rec, "code").equalsIgnoreCase(name)) {
                    out.add(sets ? setView(s.store(), rec) : itemView(s.store(), rec));
                }
            }
            return out;
        });
        Route dates = req -> {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Calendar day = Calendar.getInstance();
            List<JsonObject> out = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                JsonObject date = new JsonObject();
                date.addProperty("scalar", format.format(day.getTime()));
                out.add(date);
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
            return out;
        };
        s.route("api/getTime", dates);
        s.route("api/time", dates);
        s.route("api/getUserCollect", req -> {
            String doctorId = str(req.user(), "id");
            List<JsonObject> out = new ArrayList<>();
            List<JsonObject> favourites = s.store().table("favourites");
            for (int i = favourites.size() - 1; i >= 0; i--) {
                JsonObject fav = favourites.get(i);
                if (!doctorId.equals(str(fav, "doctor_id"))) {
                    continue;
                }
                boolean set = "1".equals(str(fav, "type"));
                JsonObject rec = s.store().byId(set ? "sets" : "items", str(fav, "pid"));
                if (rec != null) {
                    JsonObject row = set ? setView(s.store(), rec) : itemView(s.store(), rec);
                    row.addProperty("id", str(fav, "id"));
                    row.addProperty("pid", str(rec, "id"));
                    row.addProperty("type", set ? "1" : "0");
                    out.add(row);
                }
            }
            return req.page(out);
        });
        s.route("api/projectCollect", req -> collect(s, req, "0", "items"));
        s.route("api/comboCollect", req -> collect(s, req, "1", "sets"));
    }

    /** type "1" asks whether the record is a favourite (failure: it is not); any other type toggles it. */
    private static Object collect(StubServer s, Req req, String kind, String table) {
        String doctorId = str(req.user(), "id");
        String id = req.p("id", "");
        if (s.store().byId(table, id) == null) {
            throw new ApiError("0", "项目不存在");
        }
        JsonObject found = null;
        for (JsonObject fav : s.store().table("favourites")) {
            if (doctorId.equals(str(fav, "doctor_id")) && kind.equals(str(fav, "type")) && id.equals(str(fav, "pid"))) {
                found = fav;
            }
        }
        if ("1".equals(req.p("type"))) {
            if (found == null) {
                throw new ApiError("0", "未收藏");
            }
            return Reply.of("1", "已收藏", null);
        }
        if (found != null) {
            s.store().table("favourites").remove(found);
            return Reply.of("1", "已取消收藏", null);
        }
        JsonObject fav = new JsonObject();
        fav.addProperty("doctor_id", doctorId);
        fav.addProperty("type", kind);
        fav.addProperty("pid", id);
        s.store().insert("favourites", fav);
        return Reply.of("1", "收藏成功", null);
    }

    /** An item as the app's ItemSet. */
    static JsonObject itemView(Store store, JsonObject item) {
        JsonObject out = pick(item, "id", "name", "code", "price", "day", "significance", "purpose", "sub_id", "picture");
        out.addProperty("pid", str(item, "id"));
        out.addProperty("money", str(item, "price"));
        out.add("adapt", item.has("adapt") ? item.get("adapt").deepCopy() : new JsonArray());
        out.addProperty("habit", habit(store, item));
        out.addProperty("type", "0");
        out.addProperty("status", 0);
        return out;
    }

    /** A set as the app's ItemSet. */
    static JsonObject setView(Store store, JsonObject set) {
        JsonObject out = pick(set, "id", "name", "code", "price", "day", "significance", "picture");
        out.addProperty("pid", str(set, "id"));
        out.addProperty("money", str(set, "price"));
        out.add("adapt", set.has("adapt") ? set.get("adapt").deepCopy() : new JsonArray());
        out.addProperty("habit", habit(store, set));
        out.addProperty("purpose", str(set, "significance"));
        out.addProperty("type", "1");
        out.addProperty("status", 0);
        return out;
    }

    /** The items of a set, in the set's order. */
    static List<JsonObject> setItems(Store store, JsonObject set) {
        List<JsonObject> out = new ArrayList<>();
        for (String itemId : strings(set, "project_ids")) {
            JsonObject item = store.byId("items", itemId);
            if (item != null) {
                out.add(item);
            }
        }
        return out;
    }

    private static JsonObject supply(JsonObject sample) {
        JsonObject out = pick(sample, "type", "capacity", "sampling", "notice", "picture");
        out.addProperty("name", str(sample, "sample") + "（" + str(sample, "supplies") + "）");
        out.addProperty("count", "1");
        return out;
    }

    private static String habit(Store store, JsonObject rec) {
        StringBuilder names = new StringBuilder();
        for (String crowdId : strings(rec, "crowds")) {
            JsonObject crowd = store.byId("crowds", crowdId);
            if (crowd != null) {
                names.append(names.length() == 0 ? "" : ",").append(str(crowd, "name"));
            }
        }
        return names.toString();
    }

    private static boolean recommended(Req req, JsonObject rec) {
        return !"1".equals(req.p("recommend")) || "1".equals(str(rec, "recommend"));
    }

    private static boolean ofType(Req req, JsonObject rec) {
        return req.p("type_id", "").isEmpty() || req.p("type_id").equals(str(rec, "type_id"));
    }

    static List<String> strings(JsonObject rec, String field) {
        List<String> out = new ArrayList<>();
        if (rec.has(field) && rec.get(field).isJsonArray()) {
            for (JsonElement e : rec.getAsJsonArray(field)) {
                out.add(e.getAsString());
            }
        }
        return out;
    }

    static JsonObject pick(JsonObject rec, String... fields) {
        JsonObject out = new JsonObject();
        for (String field : fields) {
            out.addProperty(field, str(rec, field));
        }
        return out;
    }
}
