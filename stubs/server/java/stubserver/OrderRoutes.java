// Stub server area: test orders (price, discount, freight, coupons, barcodes, submit, lists, detail, merge, edit, cancel, refund, payment).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubserver.AccountRoutes.str;
import static stubserver.ClinicRoutes.dec;
import static stubserver.ClinicRoutes.money;

final class OrderRoutes {
    /** Order status (Order.type): 1 unpaid, 2 refunding, 3 cancelled, 4 refunded, 5 paid (not yet accepted), 6 in transit, 7 testing, 8 reported. */
    static final String UNPAID = "1";
    static final String REFUNDING = "2";
    static final String CANCELLED = "3";
    static final String PAID = "5";
    /** Sample barcodes have this many digits. */
    static final int BARCODE_LENGTH = 10;
    private static final BigDecimal TEN = BigDecimal.TEN;

    private OrderRoutes() {
    }

    static void register(StubServer s) {
        s.route("api/getProportion", req -> {
            req.user();
            JsonObject out = new JsonObject();
            out.addProperty("proportion", str(s.store().obj("settings"), "proportion"));
            return Collections.singletonList(out);
        });
        s.route("api/getDiscount", req -> {
            JsonObject user = req.user();
            String day = req.p("time", "").isEmpty() ? ClinicRoutes.today() : req.p("time");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject coupon : s.store().table("coupons")) {
                if (usable(user, coupon, day)) {
                    JsonObject row = new JsonObject();
                    row.addProperty("id", Integer.parseInt(str(coupon, "id")));
                    row.addProperty("type", Integer.parseInt(str(coupon, "type")));
                    row.addProperty("price", str(coupon, "price"));
                    row.addProperty("efficient_time", str(coupon, "efficient_time"));
                    row.addProperty("lose_time", str(coupon, "lose_time"));
                    out.add(row);
                }
            }
            return out;
        });
        s.route("api/isCode", req -> {
            req.user();
            JsonObject out = new JsonObject();
            out.addProperty("status", codeStatus(s.store(), req.p("test_code", "").trim(), null));
            return out;
        });
        s.route("api/addTestOrder", req -> addOrder(s.store(), req));
        s.route("api/getOrder", req -> {
            JsonObject user = req.user();
            String tab = req.p("type", "0");
            List<String> wanted = "1".equals(tab) ? Arrays.asList(UNPAID)
                    : "2".equals(tab) ? Arrays.asList(PAID, "6", "7", "8")
                    : "3".equals(tab) ? Arrays.asList(CANCELLED)
                    : "4".equals(tab) ? Arrays.asList(REFUNDING, "4") : null;
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject order : orgOrders(s.store(), user, req.p("name", ""), req.p("time", ""))) {
                if (wanted == null || wanted.contains(str(order, "type"))) {
                    out.add(listRow(s.store(), order));
                }
            }
            return req.page(out);
        });
        s.route("api/getOrderList", req -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject order : orgOrders(s.store(), req.user(), req.p("name", ""), req.p("time", ""))) {
                out.add(listRow(s.store(), order));
            }
            return req.page(out);
        });
        s.route("api/testOrderList", req -> {
            JsonObject user = req.user();
            String patientId = req.p("patient_id", "");
            boolean today = "1".equals(req.p("now"));
            String status = req.p("status", "");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject order : orgOrders(s.store(), user, "", today ? ClinicRoutes.today() : "")) {
                if ((patientId.isEmpty() || patientId.equals(str(order, "sid")))
                        && (status.isEmpty() || status.equals(str(order, "type")))) {
                    JsonObject row = listRow(s.store(), order);
                    row.addProperty("abnormal", String.valueOf(ReportRoutes.abnormal(s.store(), order)));
                    out.add(row);
                }
            }
            return req.page(out);
        });
        s.route("api/getOrderInfo", req -> detail(s.store(), order(s.store(), req.user(), req.p("id"))));
        s.route("api/getProductPatientInfo", req -> {
            JsonObject order = order(s.store(), req.user(), req.p("id"));
            JsonObject report = ReportRoutes.report(s.store(), order);
            JsonObject out = new JsonObject();
            out.addProperty("abnormal", String.valueOf(ReportRoutes.abnormal(s.store(), order)));
            out.addProperty("updated_at", report != null ? str(report, "created_at") : str(order, "updated_at"));
            out.addProperty("type", str(order, "type"));
            out.addProperty("time", str(order, "time"));
            out.addProperty("price", str(order, "price"));
            JsonArray items = new JsonArray();
            for (JsonObject line : lines(order)) {
                JsonObject item = s.store().byId("items", str(line, "item_id"));
                JsonObject sample = item == null ? null : s.store().byId("samples", str(item, "sub_id"));
                JsonObject row = new JsonObject();
                row.addProperty("name", str(line, "name"));
                row.addProperty("picture", item == null ? "" : str(item, "picture"));
                row.addProperty("count", "1");
                row.addProperty("sample", sample == null ? "" : str(sample, "sample"));
                row.addProperty("capacity", sample == null ? "" : str(sample, "capacity"));
                row.addProperty("sampling", sample == null ? "" : str(sample, "sampling"));
                items.add(row);
            }
            out.add("pro_order", items);
            return out;
        });
        s.route("api/getInspectList", req -> {
            JsonObject user = req.user();
            String type = String.valueOf(4 + Integer.parseInt(req.p("type", "1")));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject order : orgOrders(s.store(), user, "", "")) {
                if (!type.equals(str(order, "type"))) {
                    continue;
                }
                int days = 0;
                for (JsonObject line : lines(order)) {
                    days = Math.max(days, (int) dec(str(line, "day")).longValue());
                }
                for (JsonElement e : order.getAsJsonArray("subData")) {
                    JsonObject sample = e.getAsJsonObject();
                    JsonObject row = new JsonObject();
                    row.addProperty("sample", str(sample, "sample"));
                    row.addProperty("time", str(order, "time"));
                    row.addProperty("day", String.valueOf(days));
                    row.addProperty("test_code", str(sample, "test_code"));
                    row.addProperty("type", type);
                    row.addProperty("order_id", str(order, "id"));
                    out.add(row);
                }
            }
            return out;
        });
        s.route("api/editOrder", req -> {
            JsonObject order = order(s.store(), req.user(), req.p("id"));
            if (!UNPAID.equals(str(order, "type")) && !PAID.equals(str(order, "type"))) {
                throw new ApiError("0", "该订单状态不可修改");
            }
            String sampTime = req.p("samp_time", "").trim();
            if (!valid(sampTime, "yyyy-MM-dd HH:mm:ss")) {
                throw new ApiError("0", "请选择采样时间");
            }
            Map<String, String> codes = codes(req.p("submenu"), "pid");
            List<JsonObject> samples = new ArrayList<>();
            for (JsonElement e : order.getAsJsonArray("subData")) {
                samples.add(e.getAsJsonObject());
            }
            Set<String> seen = new LinkedHashSet<>();
            for (JsonObject sample : samples) {
                String code = codes.get(str(sample, "pid"));
                if (code != null && !code.isEmpty() && !code.equals(str(sample, "test_code"))) {
                    checkCode(s.store(), code, seen);
                }
            }
            for (JsonObject sample : samples) {
                String code = codes.get(str(sample, "pid"));
                if (code != null) {
                    sample.addProperty("test_code", code);
                }
            }
            order.addProperty("samp_time", sampTime);
            if (req.p("diagnose") != null) {
                order.addProperty("diagnose", req.p("diagnose"));
            }
            if (req.p("remark") != null) {
                order.addProperty("remark", req.p("remark"));
            }
            order.addProperty("updated_at", s.store().now());
            return Reply.of("1", "修改成功", null);
        });
        s.route("api/editTestOrder", req -> pay(s.store(), req));
        s.route("api/isUnionOrder", req -> {
            List<JsonObject> orders = orders(s.store(), req.user(), req.p("id"));
            JsonObject out = new JsonObject();
            for (JsonObject order : orders) {
                if (!str(order, "union_number").isEmpty()) {
                    out.addProperty("union_type", 1);
                    out.addProperty("order_num", str(order, "order_num"));
                    return out;
                }
            }
            mergeable(orders);
            List<String> nums = new ArrayList<>();
            for (JsonObject order : orders) {
                nums.add(str(order, "order_num"));
            }
            out.addProperty("union_type", 0);
            out.addProperty("order_num", String.join(",", nums));
            return out;
        });
        s.route("api/getUnionOrder", req -> {
            JsonObject user = req.user();
            List<JsonObject> orders = new ArrayList<>();
            JsonObject amounts;
            if ("0".equals(req.p("union_type", "0"))) {
                for (String num : req.p("order_num", "").split(",")) {
                    orders.add(byNumber(s.store(), user, num.trim()));
                }
                amounts = amounts(s.store(), user, total(orders), null, ClinicRoutes.today());
            } else {
                JsonObject union = union(s.store(), user, req.p("order_num"));
                orders = unionOrders(s.store(), union);
                amounts = union;
            }
            JsonArray rows = new JsonArray();
            for (JsonObject order : orders) {
                JsonObject patient = patient(s.store(), order);
                JsonObject row = new JsonObject();
                row.addProperty("id", str(order, "id"));
                row.addProperty("order_num", str(order, "order_num"));
                row.addProperty("phone", str(patient, "phone"));
                row.addProperty("name", str(patient, "name"));
                row.addProperty("sex", "1".equals(str(patient, "sex")) ? 1 : 0);
                row.addProperty("birth", str(patient, "birth"));
                row.addProperty("money", str(order, "money"));
                row.addProperty("time", str(order, "time"));
                rows.add(row);
            }
            JsonObject out = new JsonObject();
            out.add("data", rows);
            out.addProperty("amount", str(amounts, "money"));
            out.addProperty("price", str(amounts, "price"));
            out.addProperty("freight", str(amounts, "freight"));
            out.addProperty("discount", str(amounts, "discount"));
            out.addProperty("dis_value", str(amounts, "ticket"));
            out.addProperty("union_number", str(amounts, "union_number"));
            return out;
        });
        s.route("api/unionOrder", req -> {
            JsonObject user = req.user();
            List<JsonObject> orders = orders(s.store(), user, req.p("id"));
            for (JsonObject order : orders) {
                if (!str(order, "union_number").isEmpty()) {
                    throw new ApiError("0", "订单" + str(order, "order_num") + "已参与过合并支付");
                }
            }
            mergeable(orders);
            for (JsonObject order : orders) {
                releaseCoupon(s.store(), order);
                JsonObject again = amounts(s.store(), user, dec(str(order, "money")), null, str(order, "time"));
                copyAmounts(again, order);
            }
            JsonObject union = amounts(s.store(), user, total(orders), req.p("dis_id"), ClinicRoutes.today());
            union.addProperty("union_number", ClinicRoutes.number(s.store(), "H", "unions", "union_number"));
            union.addProperty("org_id", str(user, "org_id"));
            union.addProperty("doctor_id", str(user, "id"));
            List<String> ids = new ArrayList<>();
            for (JsonObject order : orders) {
                ids.add(str(order, "id"));
                order.addProperty("union_number", str(union, "union_number"));
            }
            union.add("order_ids", ClinicRoutes.array(ids));
            union.addProperty("status", "0");
            s.store().insert("unions", union);
            useCoupon(s.store(), union, str(union, "union_number"));
            JsonObject out = new JsonObject();
            out.addProperty("union_number", str(union, "union_number"));
            return out;
        });
        Route cancel = req -> {
            JsonObject user = req.user();
            String ids = req.p("order_id", req.p("id", ""));
            if (ids.isEmpty()) {
                throw new ApiError("0", "订单不存在");
            }
            JsonObject union = null;
            List<JsonObject> orders;
            if (ids.startsWith("H")) {
                union = union(s.store(), user, ids);
                orders = unionOrders(s.store(), union);
            } else {
                orders = orders(s.store(), user, ids);
                if (orders.size() == 1 && !str(orders.get(0), "union_number").isEmpty()) {
                    union = union(s.store(), user, str(orders.get(0), "union_number"));
                    orders = unionOrders(s.store(), union);
                }
            }
            for (JsonObject order : orders) {
                if (!UNPAID.equals(str(order, "type"))) {
                    throw new ApiError("0", "只能取消待付款的订单，已付款订单请申请退款");
                }
            }
            for (JsonObject order : orders) {
                order.addProperty("type", CANCELLED);
                order.addProperty("updated_at", s.store().now());
                releaseCoupon(s.store(), order);
            }
            if (union != null) {
                union.addProperty("status", "2");
                releaseCoupon(s.store(), union);
            }
            return Reply.of("1", "订单已取消", null);
        };
        s.route("api/delRefund", cancel);
        s.route("api/cancelTestOrder", cancel);
        s.route("api/addRefund", req -> {
            JsonObject order = order(s.store(), req.user(), req.p("order_id"));
            if (!PAID.equals(str(order, "type"))) {
                throw new ApiError("0", "该订单当前不能申请退款");
            }
            BigDecimal asked = BigDecimal.ZERO;
            for (JsonObject refund : s.store().table("refunds")) {
                if (str(order, "id").equals(str(refund, "order_id"))) {
                    asked = asked.add(dec(str(refund, "money")));
                }
            }
            for (JsonObject line : lines(order)) {
                if (line.get("status").getAsInt() == 0) {
                    line.addProperty("status", 1);
                }
            }
            refund(s.store(), order, "", dec(str(order, "paid")).subtract(asked));
            order.addProperty("type", REFUNDING);
            order.addProperty("updated_at", s.store().now());
            return Reply.of("1", "退款申请已提交", null);
        });
        s.route("api/editRefund", req -> {
            JsonObject order = order(s.store(), req.user(), req.p("order_id"));
            if (!PAID.equals(str(order, "type"))) {
                throw new ApiError("0", "该订单当前不能申请退款");
            }
            JsonObject line = null;
            for (JsonObject l : lines(order)) {
                if (str(l, "id").equals(req.p("id"))) {
                    line = l;
                }
            }
            if (line == null) {
                throw new ApiError("0", "项目不存在");
            }
            if (line.get("status").getAsInt() != 0) {
                throw new ApiError("0", "该项目已申请退款");
            }
            line.addProperty("status", 1);
            // the item's part of what was paid for the order, in proportion to its list price
            BigDecimal money = dec(str(order, "money"));
            BigDecimal share = money.signum() == 0 ? BigDecimal.ZERO
                    : dec(str(line, "price")).multiply(dec(str(order, "paid"))).divide(money, 2, RoundingMode.HALF_UP);
            refund(s.store(), order, str(line, "id"), share);
            boolean all = true;
            for (JsonObject l : lines(order)) {
                all &= l.get("status").getAsInt() != 0;
            }
            if (all) {
                order.addProperty("type", REFUNDING);
            }
            order.addProperty("updated_at", s.store().now());
            return Reply.of("1", "退款申请已提交", null);
        });
    }

    // ---- submit ----

    private static Object addOrder(Store store, Req req) {
        JsonObject user = req.user();
        JsonObject patient = store.byId("patients", req.p("sid"));
        if (patient == null || !str(user, "org_id").equals(str(patient, "org_id"))) {
            throw new ApiError("0", "请选择病人");
        }
        String time = req.p("time", "").trim();
        if (!valid(time, "yyyy-MM-dd")) {
            throw new ApiError("0", "请选择预约日期");
        }
        if (time.compareTo(ClinicRoutes.today()) < 0) {
            throw new ApiError("0", "预约日期不能早于今天");
        }
        String sampTime = req.p("samp_time", "").trim();
        if (!valid(sampTime, "yyyy-MM-dd HH:mm:ss")) {
            throw new ApiError("0", "请选择采样时间");
        }
        BigDecimal money = BigDecimal.ZERO;
        Set<String> sampleIds = new LinkedHashSet<>();
        JsonArray projects = new JsonArray();
        for (String id : ids(req.p("project_id"))) {
            JsonObject item = store.byId("items", id);
            if (item == null) {
                throw new ApiError("0", "检验项目不存在");
            }
            projects.add(line(str(item, "id"), item, dec(str(item, "price"))));
            money = money.add(dec(str(item, "price")));
            sampleIds.add(str(item, "sub_id"));
        }
        JsonArray combos = new JsonArray();
        for (String id : ids(req.p("combo_id"))) {
            JsonObject set = store.byId("sets", id);
            if (set == null) {
                throw new ApiError("0", "套餐不存在");
            }
            BigDecimal setPrice = dec(str(set, "price"));
            List<JsonObject> items = CatalogRoutes.setItems(store, set);
            BigDecimal listTotal = BigDecimal.ZERO;
            for (JsonObject item : items) {
                listTotal = listTotal.add(dec(str(item, "price")));
            }
            JsonArray info = new JsonArray();
            BigDecimal left = setPrice;
            for (int i = 0; i < items.size(); i++) {
                JsonObject item = items.get(i);
                // the set price shared out over its items in proportion to their own prices
                BigDecimal share = i == items.size() - 1 || listTotal.signum() == 0 ? left
                        : dec(str(item, "price")).multiply(setPrice).divide(listTotal, 2, RoundingMode.HALF_UP);
                left = left.subtract(share);
                info.add(line(str(set, "id") + "-" + str(item, "id"), item, share));
                sampleIds.add(str(item, "sub_id"));
            }
            JsonObject combo = new JsonObject();
            combo.addProperty("id", str(set, "id"));
            combo.addProperty("name", str(set, "name"));
            combo.addProperty("price", money(setPrice));
            combo.add("info", info);
            combos.add(combo);
            money = money.add(setPrice);
        }
        if (projects.size() == 0 && combos.size() == 0) {
            throw new ApiError("0", "请选择检验项目");
        }
        Map<String, String> codes = codes(req.p("submenu"), "id");
        JsonArray subData = new JsonArray();
        Set<String> seen = new LinkedHashSet<>();
        for (String sampleId : sampleIds) {
            JsonObject sample = store.byId("samples", sampleId);
            if (sample == null) {
                continue;
            }
            JsonObject row = CatalogRoutes.pick(sample, "id", "sample", "type", "capacity", "supplies", "sampling", "picture");
            row.addProperty("pid", str(sample, "id"));
            row.addProperty("count", "1");
            String code = codes.getOrDefault(str(sample, "id"), "").trim();
            if (!code.isEmpty()) {
                checkCode(store, code, seen);
            }
            row.addProperty("test_code", code);
            subData.add(row);
        }
        JsonObject order = amounts(store, user, money, req.p("dis_id"), time);
        order.addProperty("order_num", ClinicRoutes.number(store, "T", "orders", "order_num"));
        order.addProperty("org_id", str(user, "org_id"));
        order.addProperty("doctor_id", str(user, "id"));
        order.addProperty("sid", str(patient, "id"));
        order.addProperty("time", time);
        order.addProperty("samp_time", sampTime);
        order.addProperty("diagnose", req.p("diagnose", ""));
        order.addProperty("remark", req.p("remark", ""));
        order.addProperty("count", String.valueOf(subData.size()));
        order.addProperty("type", UNPAID);
        order.addProperty("pay_status", 0);
        order.addProperty("pay_time", "");
        order.addProperty("union_number", "");
        order.addProperty("updated_at", store.now());
        order.add("project", projects);
        order.add("combo", combos);
        order.add("subData", subData);
        if (!req.p("price", "").isEmpty() && dec(req.p("price")).compareTo(dec(str(order, "price"))) != 0) {
            store.log("addTestOrder: app computed " + req.p("price") + ", server " + str(order, "price"));
        }
        store.insert("orders", order);
        useCoupon(store, order, str(order, "order_num"));
        JsonObject out = new JsonObject();
        out.addProperty("order_num", str(order, "order_num"));
        return Reply.of("1", "下单成功", out);
    }

    private static JsonObject line(String id, JsonObject item, BigDecimal price) {
        JsonObject line = new JsonObject();
        line.addProperty("id", id);
        line.addProperty("item_id", str(item, "id"));
        line.addProperty("name", str(item, "name"));
        line.addProperty("day", str(item, "day"));
        line.addProperty("price", money(price));
        line.addProperty("status", 0);
        return line;
    }

    /**
     * Discount (settings.proportion in tenths), freight (below settings.free) and a coupon (freight
     * coupons, type 0, cover at most the freight) for the given test fee.
     */
    static JsonObject amounts(Store store, JsonObject user, BigDecimal money, String disId, String day) {
        JsonObject settings = store.obj("settings");
        BigDecimal discount = money.subtract(money.multiply(dec(str(settings, "proportion"))).divide(TEN, 2, RoundingMode.HALF_UP));
        BigDecimal freight = money.compareTo(dec(str(settings, "free"))) < 0 ? dec(str(settings, "freight")) : BigDecimal.ZERO;
        BigDecimal ticket = BigDecimal.ZERO;
        String used = "";
        if (disId != null && !disId.isEmpty()) {
            JsonObject coupon = store.byId("coupons", disId);
            if (coupon == null || !usable(user, coupon, day)) {
                throw new ApiError("0", "优惠券不可用");
            }
            BigDecimal cap = "0".equals(str(coupon, "type")) ? freight : money.subtract(discount).add(freight);
            if (cap.signum() > 0) {
                ticket = dec(str(coupon, "price")).min(cap);
                used = str(coupon, "id");
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("money", money(money));
        out.addProperty("discount", money(discount));
        out.addProperty("freight", money(freight));
        out.addProperty("ticket", money(ticket));
        out.addProperty("dis_id", used);
        out.addProperty("price", money(money.subtract(discount).add(freight).subtract(ticket)));
        return out;
    }

    private static void copyAmounts(JsonObject from, JsonObject to) {
        for (String field : new String[]{"money", "discount", "freight", "ticket", "dis_id", "price"}) {
            to.addProperty(field, str(from, field));
        }
    }

    private static boolean usable(JsonObject user, JsonObject coupon, String day) {
        return str(user, "org_id").equals(str(coupon, "org_id")) && "0".equals(str(coupon, "status"))
                && str(coupon, "efficient_time").compareTo(day) <= 0 && str(coupon, "lose_time").compareTo(day) >= 0;
    }

    private static void useCoupon(Store store, JsonObject holder, String orderNum) {
        JsonObject coupon = store.byId("coupons", str(holder, "dis_id"));
        if (coupon != null) {
            coupon.addProperty("status", "1");
            coupon.addProperty("order_num", orderNum);
        }
    }

    private static void releaseCoupon(Store store, JsonObject holder) {
        JsonObject coupon = store.byId("coupons", str(holder, "dis_id"));
        if (coupon != null && "1".equals(str(coupon, "status"))) {
            coupon.addProperty("status", "0");
            coupon.addProperty("order_num", "");
        }
    }

    // ---- barcodes ----

    /** 0: the code can be used; 1: a sample already carries it; 2: it does not have BARCODE_LENGTH digits. */
    private static int codeStatus(Store store, String code, Set<String> alsoTaken) {
        if (!code.matches("\\d{" + BARCODE_LENGTH + "}")) {
            return 2;
        }
        if (alsoTaken != null && alsoTaken.contains(code)) {
            return 1;
        }
        for (JsonObject order : store.table("orders")) {
            if (CANCELLED.equals(str(order, "type")) || !order.has("subData")) {
                continue;
            }
            for (JsonElement e : order.getAsJsonArray("subData")) {
                if (code.equals(str(e.getAsJsonObject(), "test_code"))) {
                    return 1;
                }
            }
        }
        return 0;
    }

    private static void checkCode(Store store, String code, Set<String> seen) {
        int status = codeStatus(store, code, seen);
        if (status == 1) {
            throw new ApiError("0", "条形码" + code + "已存在");
        }
        if (status == 2) {
            throw new ApiError("0", "条形码" + code + "位数不正确");
        }
        seen.add(code);
    }

    /** The test codes of a submenu JSON array, by the given key of each entry. */
    private static Map<String, String> codes(String submenu, String key) {
        Map<String, String> out = new LinkedHashMap<>();
        if (submenu == null || submenu.trim().isEmpty()) {
            return out;
        }
        JsonElement parsed;
        try {
            parsed = JsonParser.parseString(submenu);
        } catch (RuntimeException e) {
            throw new ApiError("0", "样本数据格式错误");
        }
        if (!parsed.isJsonArray()) {
            throw new ApiError("0", "样本数据格式错误");
        }
        for (JsonElement e : parsed.getAsJsonArray()) {
            if (e.isJsonObject()) {
                out.put(str(e.getAsJsonObject(), key), str(e.getAsJsonObject(), "test_code"));
            }
        }
        return out;
    }

    // ---- payment ----

    /**
     * api/editTestOrder: pays one order (order_no = its order number) or a merged payment (its union
     * number). pay_type 4 takes the amount from the clinic's balance and marks the orders paid; 1, 2
     * and 3 answer the SDK parameters and leave the orders unpaid.
     */
    private static Object pay(Store store, Req req) {
        JsonObject user = req.user();
        String number = req.p("order_no", "").trim();
        String payType = req.p("pay_type", "");
        JsonObject union = null;
        List<JsonObject> orders;
        BigDecimal amount;
        if ("1".equals(req.p("union_type")) || number.startsWith("H")) {
            union = union(store, user, number);
            orders = unionOrders(store, union);
            amount = dec(str(union, "price"));
        } else {
            JsonObject order = byNumber(store, user, number);
            if (!str(order, "union_number").isEmpty()) {
                throw new ApiError("0", "该订单已参与合并支付，请在合并订单中支付");
            }
            orders = Collections.singletonList(order);
            amount = dec(str(order, "price"));
        }
        for (JsonObject order : orders) {
            if (!UNPAID.equals(str(order, "type"))) {
                throw new ApiError("0", "订单" + str(order, "order_num") + "不是待付款状态");
            }
        }
        if (!"4".equals(payType)) {
            return ClinicRoutes.payParams(store, req, payType, number, amount, "检验订单" + number);
        }
        ClinicRoutes.payFromBalance(store, user, amount, number, ClinicRoutes.KIND_TEST_ORDER);
        String now = store.now();
        // what each order was paid: its price, or its share of a merged payment by test fee
        BigDecimal fees = total(orders);
        BigDecimal left = amount;
        for (int i = 0; i < orders.size(); i++) {
            BigDecimal share = i == orders.size() - 1 || fees.signum() == 0 ? left
                    : amount.multiply(dec(str(orders.get(i), "money"))).divide(fees, 2, RoundingMode.HALF_UP);
            orders.get(i).addProperty("paid", money(share));
            left = left.subtract(share);
        }
        for (JsonObject order : orders) {
            order.addProperty("type", PAID);
            order.addProperty("pay_status", 4);
            order.addProperty("pay_time", now);
            order.addProperty("updated_at", now);
        }
        if (union != null) {
            union.addProperty("status", "1");
        }
        ClinicRoutes.score(store, user, amount.setScale(0, RoundingMode.DOWN).longValue(), ClinicRoutes.SCORE_ORDER_PAID, number);
        return Reply.of("1", "支付成功", null);
    }

    private static void mergeable(List<JsonObject> orders) {
        for (JsonObject order : orders) {
            if (!UNPAID.equals(str(order, "type"))) {
                throw new ApiError("0", "只能合并待付款的订单");
            }
        }
        if (orders.size() < 2) {
            throw new ApiError("0", "请至少选择两个订单合并支付");
        }
    }

    private static BigDecimal total(List<JsonObject> orders) {
        BigDecimal total = BigDecimal.ZERO;
        for (JsonObject order : orders) {
            total = total.add(dec(str(order, "money")));
        }
        return total;
    }

    private static JsonObject union(Store store, JsonObject user, String number) {
        for (JsonObject union : store.table("unions")) {
            if (str(union, "union_number").equals(number) && str(user, "org_id").equals(str(union, "org_id"))) {
                return union;
            }
        }
        throw new ApiError("0", "合并订单不存在");
    }

    private static List<JsonObject> unionOrders(Store store, JsonObject union) {
        List<JsonObject> out = new ArrayList<>();
        for (String id : ClinicRoutes.strings(union, "order_ids")) {
            JsonObject order = store.byId("orders", id);
            if (order != null) {
                out.add(order);
            }
        }
        return out;
    }

    private static void refund(Store store, JsonObject order, String lineId, BigDecimal money) {
        JsonObject refund = new JsonObject();
        refund.addProperty("order_id", str(order, "id"));
        refund.addProperty("order_num", str(order, "order_num"));
        refund.addProperty("line_id", lineId);
        refund.addProperty("money", money(money.max(BigDecimal.ZERO)));
        refund.addProperty("status", "0");
        store.insert("refunds", refund);
    }

    // ---- reading orders ----

    /** An order of the signed-in doctor's clinic by id. */
    static JsonObject order(Store store, JsonObject user, String id) {
        JsonObject order = store.byId("orders", id);
        if (order == null || !str(user, "org_id").equals(str(order, "org_id"))) {
            throw new ApiError("0", "订单不存在");
        }
        return order;
    }

    private static List<JsonObject> orders(Store store, JsonObject user, String ids) {
        List<JsonObject> out = new ArrayList<>();
        for (String id : ids(ids)) {
            out.add(order(store, user, id));
        }
        if (out.isEmpty()) {
            throw new ApiError("0", "请选择订单");
        }
        return out;
    }

    private static JsonObject byNumber(Store store, JsonObject user, String number) {
        for (JsonObject order : store.table("orders")) {
            if (number.equals(str(order, "order_num")) && str(user, "org_id").equals(str(order, "org_id"))) {
                return order;
            }
        }
        throw new ApiError("0", "订单不存在");
    }

    /** The clinic's orders, newest first, filtered by patient name and appointment date when given. */
    static List<JsonObject> orgOrders(Store store, JsonObject user, String name, String day) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject order : store.table("orders")) {
            if (!str(user, "org_id").equals(str(order, "org_id"))) {
                continue;
            }
            if (!name.trim().isEmpty() && !str(patient(store, order), "name").contains(name.trim())) {
                continue;
            }
            if (!day.isEmpty() && !day.equals(str(order, "time"))) {
                continue;
            }
            out.add(order);
        }
        Collections.reverse(out);
        return out;
    }

    static JsonObject patient(Store store, JsonObject order) {
        JsonObject patient = store.byId("patients", str(order, "sid"));
        return patient == null ? new JsonObject() : patient;
    }

    /** The single items and the items of the sets of an order. */
    static List<JsonObject> lines(JsonObject order) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : order.getAsJsonArray("project")) {
            out.add(e.getAsJsonObject());
        }
        for (JsonElement combo : order.getAsJsonArray("combo")) {
            for (JsonElement e : combo.getAsJsonObject().getAsJsonArray("info")) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** Names of the sets and single items of an order, e.g. "入职体检套餐、血常规". */
    static String projectName(JsonObject order) {
        List<String> names = new ArrayList<>();
        for (JsonElement combo : order.getAsJsonArray("combo")) {
            names.add(str(combo.getAsJsonObject(), "name"));
        }
        for (JsonElement e : order.getAsJsonArray("project")) {
            names.add(str(e.getAsJsonObject(), "name"));
        }
        return String.join("、", names);
    }

    private static JsonObject listRow(Store store, JsonObject order) {
        JsonObject patient = patient(store, order);
        JsonObject row = new JsonObject();
        row.addProperty("id", str(order, "id"));
        row.addProperty("order_num", str(order, "order_num"));
        row.addProperty("union_number", str(order, "union_number"));
        row.addProperty("type", str(order, "type"));
        row.addProperty("name", str(patient, "name"));
        row.addProperty("project_name", projectName(order));
        row.addProperty("count", String.valueOf(lines(order).size()));
        row.addProperty("price", str(order, "price"));
        row.addProperty("time", str(order, "time"));
        row.addProperty("created_at", str(order, "created_at"));
        return row;
    }

    private static JsonObject detail(Store store, JsonObject order) {
        JsonObject patient = patient(store, order);
        JsonObject userInfo = CatalogRoutes.pick(patient, "name", "birth", "sex", "phone");
        JsonObject info = CatalogRoutes.pick(order, "order_num", "time", "money", "discount", "freight", "ticket", "price",
                "samp_time", "diagnose", "remark", "union_number", "pay_time");
        info.addProperty("pay_status", order.get("pay_status").getAsInt());
        JsonObject out = new JsonObject();
        out.add("userInfo", userInfo);
        out.add("order", info);
        out.add("project", order.get("project").deepCopy());
        out.add("combo", order.get("combo").deepCopy());
        out.add("subData", order.get("subData").deepCopy());
        return out;
    }

    private static List<String> ids(String list) {
        List<String> out = new ArrayList<>();
        if (list != null) {
            for (String id : list.split(",")) {
                if (!id.trim().isEmpty()) {
                    out.add(id.trim());
                }
            }
        }
        return out;
    }

    private static boolean valid(String text, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        try {
            return text.length() == pattern.length() && format.parse(text) != null;
        } catch (ParseException e) {
            return false;
        }
    }
}
