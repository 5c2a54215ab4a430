// Stub server area: the mall (products, categories, price ranges) and product orders paid with points, balance or the payment SDKs.
package stubserver;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static stubserver.AccountRoutes.str;
import static stubserver.ClinicRoutes.dec;
import static stubserver.ClinicRoutes.money;

final class ShopRoutes {
    /** Product order status: 0 unpaid, 1 not shipped, 2 paid, 3 shipped, 4 received, 5 refunding, 6 cancelled. */
    private static final String UNPAID = "0";
    private static final String PAID = "2";
    private static final String SHIPPED = "3";
    private static final String RECEIVED = "4";
    private static final String CANCELLED = "6";

    private ShopRoutes() {
    }

    static void register(StubServer s) {
        s.route("api/getGoodsList", req -> {
            String range = req.p("price", "");
            String category = req.p("classify_id", "");
            JsonObject bounds = range.isEmpty() ? null : s.store().byId("price_ranges", range);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject product : s.store().table("products")) {
                BigDecimal price = dec(str(product, "price"));
                if (!category.isEmpty() && !category.equals(str(product, "classify_id"))) {
                    continue;
                }
                if (bounds != null && (price.compareTo(dec(str(bounds, "min"))) < 0
                        || (!str(bounds, "max").isEmpty() && price.compareTo(dec(str(bounds, "max"))) >= 0))) {
                    continue;
                }
                rows.add(product);
            }
            String order = req.p("order", "");
            if ("1".equals(order)) {
                rows.sort(Comparator.comparing(p -> dec(str(p, "price"))));
            } else if ("2".equals(order)) {
                rows.sort(Comparator.comparing((JsonObject p) -> dec(str(p, "price"))).reversed());
            } else if ("3".equals(order)) {
                rows.sort(Comparator.comparing((JsonObject p) -> dec(str(p, "sales"))).reversed());
            }
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject product : req.page(rows)) {
                out.add(CatalogRoutes.pick(product, "id", "name", "intro", "price", "picture"));
            }
            return out;
        });
        s.route("api/getGoodsDetail", req -> {
            JsonObject product = product(s.store(), req.p("id"));
            return CatalogRoutes.pick(product, "id", "name", "intro", "price", "picture", "classify_id", "sales", "detail");
        });
        s.route("api/getClassify", req -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject category : s.store().table("classify")) {
                out.add(CatalogRoutes.pick(category, "id", "name"));
            }
            return out;
        });
        s.route("api/getGoodsPriceList", req -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject range : s.store().table("price_ranges")) {
                out.add(CatalogRoutes.pick(range, "id", "name"));
            }
            return out;
        });
        s.route("api/getShopOrderSetting", req -> {
            req.user();
            JsonObject out = new JsonObject();
            out.addProperty("score", str(s.store().obj("settings"), "shop_score"));
            return Collections.singletonList(out);
        });
        s.route("api/createShopOrder", req -> {
            JsonObject user = req.user();
            JsonObject product = product(s.store(), req.p("good_id"));
            int count;
            try {
                count = Integer.parseInt(req.p("count", "1").trim());
            } catch (NumberFormatException e) {
                count = 0;
            }
            if (count < 1) {
                throw new ApiError("0", "请选择购买数量");
            }
            JsonObject order = new JsonObject();
            fillContact(order, req);
            BigDecimal unit = dec(str(product, "price"));
            BigDecimal total = unit.multiply(BigDecimal.valueOf(count));
            BigDecimal freight = dec(str(product, "freight"));
            BigDecimal pointsMoney = BigDecimal.ZERO;
            long points = 0;
            if ("1".equals(req.p("score"))) {
                // points per yuan from the settings; points cover at most the goods total
                BigDecimal rate = dec(str(s.store().obj("settings"), "shop_score"));
                BigDecimal mine = dec(str(user, "score"));
                pointsMoney = mine.divide(rate, 2, RoundingMode.DOWN).min(total);
                points = pointsMoney.multiply(rate).setScale(0, RoundingMode.UP).longValue();
            }
            BigDecimal pay = total.add(freight).subtract(pointsMoney);
            order.addProperty("good_num", ClinicRoutes.number(s.store(), "S", "shop_orders", "good_num"));
            order.addProperty("org_id", str(user, "org_id"));
            order.addProperty("doctor_id", str(user, "id"));
            order.addProperty("good_id", str(product, "id"));
            order.addProperty("name", str(product, "name"));
            order.addProperty("intro", str(product, "intro"));
            order.addProperty("picture", str(product, "picture"));
            order.addProperty("money", money(unit));
            order.addProperty("count", String.valueOf(count));
            order.addProperty("total", money(total));
            order.addProperty("freight", money(freight));
            order.addProperty("score", String.valueOf(points));
            order.addProperty("source_money", money(pointsMoney));
            order.addProperty("price", money(pay));
            order.addProperty("status", UNPAID);
            order.addProperty("pay_time", "");
            if (!req.p("price", "").isEmpty() && dec(req.p("price")).compareTo(pay) != 0) {
                s.store().log("createShopOrder: app computed " + req.p("price") + ", server " + money(pay));
            }
            s.store().insert("shop_orders", order);
            ClinicRoutes.score(s.store(), user, -points, ClinicRoutes.SCORE_SHOP_ORDER, str(order, "good_num"));
            JsonObject out = new JsonObject();
            out.addProperty("order_no", str(order, "good_num"));
            return Reply.of("1", "下单成功", out);
        });
        s.route("api/getShopOrderList", req -> {
            JsonObject user = req.user();
            String status = req.p("status", "");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject order : s.store().table("shop_orders")) {
                if (str(user, "id").equals(str(order, "doctor_id")) && (status.isEmpty() || status.equals(str(order, "status")))) {
                    out.add(CatalogRoutes.pick(order, "id", "status", "name", "intro", "price", "picture", "good_num"));
                }
            }
            Collections.reverse(out);
            return req.page(out);
        });
        s.route("api/getShopOrderDetail", req -> {
            JsonObject order = shopOrder(s.store(), req.user(), req.p("id"));
            JsonObject out = CatalogRoutes.pick(order, "name", "intro", "money", "count", "username", "phone", "area", "address",
                    "source_money", "price", "good_num", "created_at", "pay_time");
            out.addProperty("id", Integer.parseInt(str(order, "id")));
            out.addProperty("status", Integer.parseInt(str(order, "status")));
            out.addProperty("picture", ClinicRoutes.imageUrl(req, str(order, "picture")));
            out.addProperty("total", "￥" + str(order, "total"));
            return out;
        });
        s.route("api/shopOrderPay", req -> {
            JsonObject user = req.user();
            String number = req.p("order_no", "");
            JsonObject order = null;
            for (JsonObject o : s.store().table("shop_orders")) {
                if (number.equals(str(o, "good_num")) && str(user, "id").equals(str(o, "doctor_id"))) {
                    order = o;
                }
            }
            if (order == null) {
                throw new ApiError("0", "订单不存在");
            }
            if (!UNPAID.equals(str(order, "status"))) {
                throw new ApiError("0", "该订单不是待付款状态");
            }
            BigDecimal amount = dec(str(order, "price"));
            String payType = req.p("pay_type", "");
            if (!"4".equals(payType)) {
                return ClinicRoutes.payParams(s.store(), req, payType, number, amount, str(order, "name"));
            }
            ClinicRoutes.payFromBalance(s.store(), user, amount, number, ClinicRoutes.KIND_SHOP);
            order.addProperty("status", PAID);
            order.addProperty("pay_type", payType);
            order.addProperty("pay_time", s.store().now());
            JsonObject product = s.store().byId("products", str(order, "good_id"));
            if (product != null) {
                product.addProperty("sales", String.valueOf(dec(str(product, "sales")).longValue() + dec(str(order, "count")).longValue()));
            }
            return Reply.of("1", "支付成功", null);
        });
        s.route("api/saveShopOrder", req -> {
            JsonObject order = shopOrder(s.store(), req.user(), req.p("id"));
            if (!UNPAID.equals(str(order, "status"))) {
                throw new ApiError("0", "订单已支付，不能修改收货信息");
            }
            fillContact(order, req);
            return Reply.of("1", "修改成功", null);
        });
        s.route("api/shopOrderHandle", req -> {
            JsonObject user = req.user();
            JsonObject order = shopOrder(s.store(), user, req.p("id"));
            String type = req.p("type", "");
            if ("1".equals(type)) {
                if (!UNPAID.equals(str(order, "status"))) {
                    throw new ApiError("0", "只能取消待付款的订单");
                }
                order.addProperty("status", CANCELLED);
                ClinicRoutes.score(s.store(), user, dec(str(order, "score")).longValue(), ClinicRoutes.SCORE_SHOP_CANCEL, str(order, "good_num"));
                return Reply.of("1", "订单已取消", null);
            }
            if ("2".equals(type)) {
                if (!SHIPPED.equals(str(order, "status"))) {
                    throw new ApiError("0", "订单尚未发货");
                }
                order.addProperty("status", RECEIVED);
                return Reply.of("1", "已确认收货", null);
            }
            throw new ApiError("0", "不支持的操作");
        });
    }

    private static JsonObject product(Store store, String id) {
        JsonObject product = store.byId("products", id);
        if (product == null) {
            throw new ApiError("0", "商品不存在");
        }
        return product;
    }

    private static JsonObject shopOrder(Store store, JsonObject user, String id) {
        JsonObject order = store.byId("shop_orders", id);
        if (order == null || !str(user, "id").equals(str(order, "doctor_id"))) {
            throw new ApiError("0", "订单不存在");
        }
        return order;
    }

    private static void fillContact(JsonObject order, Req req) {
        String name = req.p("username", "").trim();
        String phone = req.p("phone", "").trim();
        String area = req.p("area", "").trim();
        String address = req.p("address", "").trim();
        if (name.isEmpty()) {
            throw new ApiError("0", "请输入收货人");
        }
        if (!phone.matches("1\\d{10}")) {
            throw new ApiError("0", "请输入正确的手机号");
        }
        if (area.isEmpty()) {
            throw new ApiError("0", "请选择所在地区");
        }
        if (address.isEmpty()) {
            throw new ApiError("0", "请输入详细地址");
        }
        order.addProperty("username", name);
        order.addProperty("phone", phone);
        order.addProperty("area", area);
        order.addProperty("address", address);
    }
}
