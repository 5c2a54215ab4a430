// Stub server area: the clinic, its doctors, coupons, balance (recharge, balance payment), income, points and account flow.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static stubserver.AccountRoutes.str;

final class ClinicRoutes {
    private static final SecureRandom RANDOM = new SecureRandom();
    /** Kinds of payments in the account flow. */
    static final String KIND_TEST_ORDER = "1";
    static final String KIND_EXPLAIN = "2";
    static final String KIND_SHOP = "3";
    private static final String[] KIND_NAMES = {"", "检验订单", "专家解读", "商城订单"};
    private static final String[] PAY_NAMES = {"", "微信支付", "支付宝支付", "银联支付", "余额支付"};
    /** Score record types (PeUtil.getScoreStatus) and directions ("0" adds, "1" takes away). */
    static final String SCORE_ORDER_PAID = "0";
    static final String SCORE_REFUND = "1";
    static final String SCORE_SHOP_ORDER = "2";
    static final String SCORE_SHOP_CANCEL = "3";
    private static final BigDecimal RECHARGE_STEP = new BigDecimal("1000");

    private ClinicRoutes() {
    }

    static void register(StubServer s) {
        s.route("api/getOrganization", req -> {
            JsonObject user = req.user();
            String orgId = req.p("org_id", "").isEmpty() ? str(user, "org_id") : req.p("org_id");
            JsonObject org = s.store().byId("orgs", orgId);
            if (org == null || !orgId.equals(str(user, "org_id"))) {
                throw new ApiError("0", "诊所不存在", new JsonObject());
            }
            return CatalogRoutes.pick(org, "id", "name", "type", "licence", "username", "phone", "area", "address", "created_at");
        });
        s.route("api/getDoctor", req -> {
            JsonObject user = req.user();
            String orgId = req.p("org_id", "").isEmpty() ? str(user, "org_id") : req.p("org_id");
            if (!orgId.equals(str(user, "org_id"))) {
                throw new ApiError("0", "无权查看该诊所", new JsonArray());
            }
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject doctor : s.store().table("doctors")) {
                if (orgId.equals(str(doctor, "org_id"))) {
                    out.add(AccountRoutes.doctorView(s.store(), doctor));
                }
            }
            return out;
        });
        s.route("api/getDoctorDetail", req -> AccountRoutes.doctorView(s.store(), orgDoctor(s.store(), req.user(), req.p("doctor_id"))));
        s.route("api/doctor", req -> {
            JsonObject user = admin(req.user());
            String phone = req.p("phone", "").trim();
            if (!phone.matches("1\\d{10}")) {
                throw new ApiError("0", "请输入正确的手机号");
            }
            if (AccountRoutes.byPhone(s.store(), phone) != null) {
                throw new ApiError("0", "该手机号已注册");
            }
            if (req.p("password", "").length() < 6) {
                throw new ApiError("0", "密码至少6位");
            }
            JsonObject doctor = new JsonObject();
            doctor.addProperty("org_id", str(user, "org_id"));
            doctor.addProperty("phone", phone);
            doctor.addProperty("password", req.p("password"));
            doctor.addProperty("is_admin", "0");
            doctor.addProperty("score", "0");
            doctor.addProperty("unionid", "");
            doctor.addProperty("real_auth", "1");
            fillDoctor(doctor, req);
            s.store().insert("doctors", doctor);
            return Reply.of("1", "添加成功", null);
        });
        s.route("api/saveDoctor", req -> {
            JsonObject user = req.user();
            JsonObject doctor = orgDoctor(s.store(), user, req.p("doctor_id"));
            if (doctor != user && !"1".equals(str(user, "is_admin"))) {
                throw new ApiError("0", "只有管理员可以修改其他医生");
            }
            String phone = req.p("phone", "").trim();
            if (!phone.isEmpty() && !phone.equals(str(doctor, "phone"))) {
                if (!phone.matches("1\\d{10}")) {
                    throw new ApiError("0", "请输入正确的手机号");
                }
                if (AccountRoutes.byPhone(s.store(), phone) != null) {
                    throw new ApiError("0", "该手机号已注册");
                }
                doctor.addProperty("phone", phone);
            }
            String password = req.p("password", "");
            if (!password.isEmpty()) {
                if (password.length() < 6) {
                    throw new ApiError("0", "密码至少6位");
                }
                doctor.addProperty("password", password);
            }
            fillDoctor(doctor, req);
            return Reply.of("1", "保存成功", null);
        });
        s.route("api/deleteDoctor", req -> {
            JsonObject user = admin(req.user());
            JsonObject doctor = orgDoctor(s.store(), user, req.p("doctor_id"));
            if (doctor == user || "1".equals(str(doctor, "is_admin"))) {
                throw new ApiError("0", "不能删除管理员");
            }
            s.store().table("doctors").remove(doctor);
            s.store().table("tokens").removeIf(t -> str(doctor, "id").equals(str(t, "user_id")));
            return Reply.of("1", "删除成功", null);
        });
        s.route("api/getDiscountList", req -> {
            JsonObject user = req.user();
            String tab = req.p("type", "0");
            String today = today();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject coupon : s.store().table("coupons")) {
                if (!str(user, "org_id").equals(str(coupon, "org_id"))) {
                    continue;
                }
                boolean used = "1".equals(str(coupon, "status"));
                boolean expired = !used && str(coupon, "lose_time").compareTo(today) < 0;
                String state = used ? "1" : expired ? "2" : "0";
                if (state.equals(tab)) {
                    JsonObject row = CatalogRoutes.pick(coupon, "id", "price", "efficient_time", "lose_time");
                    row.addProperty("type", used ? "1" : "0");
                    out.add(row);
                }
            }
            return out;
        });
        s.route("api/getSetting", req -> {
            req.user();
            JsonObject out = new JsonObject();
            out.addProperty("freeback", s.store().obj("settings").get("freeback").getAsInt());
            return out;
        });
        s.route("api/recharge", req -> {
            JsonObject user = req.user();
            BigDecimal money;
            try {
                money = new BigDecimal(req.p("money", ""));
            } catch (NumberFormatException e) {
                throw new ApiError("0", "请输入充值金额");
            }
            if (money.compareTo(RECHARGE_STEP) < 0 || money.remainder(RECHARGE_STEP).signum() != 0) {
                throw new ApiError("0", "充值金额最低1000元，且为1000元的整数倍");
            }
            String payType = req.p("pay_type", "");
            if ("4".equals(payType)) {
                throw new ApiError("0", "不能用余额充值");
            }
            JsonObject recharge = new JsonObject();
            recharge.addProperty("order_no", number(s.store(), "R", "recharges", "order_no"));
            recharge.addProperty("org_id", str(user, "org_id"));
            recharge.addProperty("doctor_id", str(user, "id"));
            recharge.addProperty("money", money(money));
            recharge.addProperty("pay_type", payType);
            recharge.addProperty("status", "0");
            s.store().insert("recharges", recharge);
            return payParams(s.store(), req, payType, str(recharge, "order_no"), money, "账户充值");
        });
        s.route("api/myIncome", req -> {
            JsonObject user = req.user();
            String start = req.p("start_time", "");
            String end = req.p("end_time", "");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject order : s.store().table("orders")) {
                String paid = str(order, "pay_time");
                if (!str(user, "org_id").equals(str(order, "org_id")) || paid.isEmpty()) {
                    continue;
                }
                String day = paid.substring(0, 10);
                if ((!start.isEmpty() && day.compareTo(start) < 0) || (!end.isEmpty() && day.compareTo(end) > 0)) {
                    continue;
                }
                BigDecimal refunded = BigDecimal.ZERO;
                for (JsonObject refund : s.store().table("refunds")) {
                    if (str(order, "id").equals(str(refund, "order_id")) && "1".equals(str(refund, "status"))) {
                        refunded = refunded.add(dec(str(refund, "money")));
                    }
                }
                JsonObject row = new JsonObject();
                row.addProperty("created_at", paid);
                row.addProperty("money", str(order, "money"));
                row.addProperty("price", str(order, "paid"));
                row.addProperty("payment", money(refunded));
                row.addProperty("share", str(order, "discount"));
                out.add(row);
            }
            out.sort((a, b) -> str(b, "created_at").compareTo(str(a, "created_at")));
            return req.page(out);
        });
        s.route("api/getUserScore", req -> {
            JsonObject user = req.user();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject record : s.store().table("score_records")) {
                if (str(user, "id").equals(str(record, "doctor_id"))) {
                    out.add(CatalogRoutes.pick(record, "id", "order_num", "type", "status", "score", "created_at"));
                }
            }
            Collections.reverse(out);
            return req.page(out);
        });
        s.route("api/getMyFlowing", req -> {
            JsonObject user = req.user();
            String orgId = req.p("org_id", "").isEmpty() ? str(user, "org_id") : req.p("org_id");
            if (!orgId.equals(str(user, "org_id"))) {
                throw new ApiError("0", "无权查看该诊所", new JsonArray());
            }
            String doctorId = req.p("expert", "");
            String payType = req.p("pay_type", "");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject flow : s.store().table("flows")) {
                if (orgId.equals(str(flow, "org_id"))
                        && (doctorId.isEmpty() || doctorId.equals(str(flow, "doctor_id")))
                        && (payType.isEmpty() || payType.equals(str(flow, "pay_type")))) {
                    out.add(flow.deepCopy());
                }
            }
            Collections.reverse(out);
            return req.page(out);
        });
    }

    /** The clinic of the signed-in doctor. */
    static JsonObject org(Store store, JsonObject user) {
        JsonObject org = store.byId("orgs", str(user, "org_id"));
        if (org == null) {
            throw new ApiError("0", "请先加入诊所");
        }
        return org;
    }

    /**
     * Pays from the clinic's balance: takes the amount off and writes the flow record; fails and
     * changes nothing when the balance is short.
     */
    static void payFromBalance(Store store, JsonObject user, BigDecimal amount, String orderNum, String kind) {
        JsonObject org = org(store, user);
        BigDecimal balance = dec(str(org, "money"));
        if (balance.compareTo(amount) < 0) {
            throw new ApiError("0", "余额不足，当前余额¥" + money(balance));
        }
        org.addProperty("money", money(balance.subtract(amount)));
        flow(store, user, amount, orderNum, kind, "4");
        store.log("balance of org " + str(org, "id") + ": " + money(balance) + " - " + money(amount) + " for " + orderNum);
    }

    /** A record of the account flow (expense history) of the clinic. */
    static void flow(Store store, JsonObject user, BigDecimal amount, String orderNum, String kind, String payType) {
        JsonObject flow = new JsonObject();
        flow.addProperty("org_id", str(user, "org_id"));
        flow.addProperty("doctor_id", str(user, "id"));
        flow.addProperty("doctor", str(user, "name"));
        flow.addProperty("order_num", orderNum);
        flow.addProperty("type", kind);
        flow.addProperty("type_name", KIND_NAMES[Integer.parseInt(kind)]);
        flow.addProperty("pay_type", payType);
        flow.addProperty("pay_name", PAY_NAMES[Integer.parseInt(payType)]);
        flow.addProperty("money", money(amount));
        store.insert("flows", flow);
    }

    /** Changes the doctor's points by delta and records it under the given type. */
    static void score(Store store, JsonObject doctor, long delta, String type, String orderNum) {
        if (delta == 0) {
            return;
        }
        long now = dec(str(doctor, "score")).longValue() + delta;
        doctor.addProperty("score", String.valueOf(now));
        JsonObject record = new JsonObject();
        record.addProperty("doctor_id", str(doctor, "id"));
        record.addProperty("order_num", orderNum);
        record.addProperty("type", type);
        record.addProperty("status", delta > 0 ? "0" : "1");
        record.addProperty("score", String.valueOf(Math.abs(delta)));
        store.insert("score_records", record);
    }

    /**
     * What the app hands to the payment SDK for pay_type 1 (WeChat PayReq fields), 2 (Alipay order
     * string) or 3 (UnionPay tn). The payment stays pending here: no money moves until the payment
     * provider confirms it, which no stand-in ever does.
     */
    static Object payParams(Store store, Req req, String payType, String orderNum, BigDecimal amount, String subject) {
        if (!"1".equals(payType) && !"2".equals(payType) && !"3".equals(payType)) {
            throw new ApiError("0", "不支持的支付方式");
        }
        if (amount.signum() <= 0) {
            throw new ApiError("0", "应付金额为0，请选择余额支付");
        }
        JsonObject pay = store.obj("pay");
        JsonObject payment = new JsonObject();
        payment.addProperty("order_num", orderNum);
        payment.addProperty("pay_type", payType);
        payment.addProperty("money", money(amount));
        payment.addProperty("status", "0");
        String now = store.now();
        Object out;
        if ("2".equals(payType)) {
            JsonObject biz = new JsonObject();
            biz.addProperty("out_trade_no", orderNum);
            biz.addProperty("total_amount", money(amount));
            biz.addProperty("subject", subject);
            biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
            biz.addProperty("timeout_express", "30m");
            Map<String, String> params = new TreeMap<>();
            params.put("app_id", str(pay, "alipay_app_id"));
            params.put("biz_content", biz.toString());
            params.put("charset", "utf-8");
            params.put("format", "json");
            params.put("method", "alipay.trade.app.pay");
            params.put("notify_url", "http://" + req.header("Host") + "/pay/notify");
            params.put("sign_type", "RSA2");
            params.put("timestamp", now);
            params.put("version", "1.0");
            String unsigned = join(params, false);
            // Alipay's RSA2 sign type is an RSA signature (SHA256withRSA) over the sorted,
            // unencoded parameter string, made with the merchant's private key; in this stub the
            // sign is a Base64 SHA-256 hash of that string with alipay_key appended, so it only
            // has the form of a signature.
            String sign = Base64.getEncoder().encodeToString(digest("SHA-256", unsigned + str(pay, "alipay_key")));
            out = join(params, true) + "&sign=" + URLEncoder.encode(sign, StandardCharsets.UTF_8);
        } else if ("1".equals(payType)) {
            Map<String, String> params = new TreeMap<>();
            params.put("appid", str(pay, "wx_app_id"));
            params.put("partnerid", str(pay, "wx_mch_id"));
            // The prepayid is made up here from the time and random hex, unlike WeChat Pay, where
            // the prepay id is issued by its unified-order API; the MD5 sign over the sorted
            // fields plus "&key=" follows WeChat's v2 signing rule.
            params.put("prepayid", "wx" + new SimpleDateFormat("ddHHmmssSSS").format(new Date()) + hex(RANDOM.nextLong()));
            params.put("package", "Sign=WXPay");
            params.put("noncestr", hex(RANDOM.nextLong()) + hex(RANDOM.nextLong()));
            params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            params.put("sign", hex(digest("MD5", join(params, false) + "&key=" + str(pay, "wx_key"))).toUpperCase());
            JsonObject wx = new JsonObject();
            for (Map.Entry<String, String> e : params.entrySet()) {
                wx.addProperty(e.getKey(), e.getValue());
            }
            payment.addProperty("prepayid", params.get("prepayid"));
            out = wx;
        } else {
            // The tn is built here from the current time and seven random digits, whereas UnionPay
            // issues the tn from its own server when the order is placed.
            String tn = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%07d", RANDOM.nextInt(10000000));
            JsonObject union = new JsonObject();
            union.addProperty("tn", tn);
            payment.addProperty("tn", tn);
            out = union;
        }
        store.insert("payments", payment);
        store.log("pay order " + orderNum + " via " + PAY_NAMES[Integer.parseInt(payType)] + " ¥" + money(amount) + " (pending)");
        return out;
    }

    /** A new order number: prefix, today's date and a running number of that day, e.g. T2023030100001. */
    static String number(Store store, String prefix, String table, String field) {
        String head = prefix + new SimpleDateFormat("yyyyMMdd").format(new Date());
        int max = 0;
        for (JsonObject rec : store.table(table)) {
            String num = str(rec, field);
            if (num.startsWith(head)) {
                max = Math.max(max, Integer.parseInt(num.substring(head.length())));
            }
        }
        return head + String.format("%05d", max + 1);
    }

    static BigDecimal dec(String text) {
        try {
            return text == null || text.trim().isEmpty() ? BigDecimal.ZERO : new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    /** An amount as the app shows it, e.g. "207.00". */
    static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** An uploaded file name as the app can load it through PeUtil.getImageUrl (absolute URL of this server). */
    static String imageUrl(Req req, String name) {
        if (name.isEmpty() || name.startsWith("http")) {
            return name;
        }
        return "http://" + req.header("Host") + "/uploads/" + name;
    }

    /** A stored picture name, also when the app sends back the full URL it was shown under. */
    static String pictureName(String picture) {
        int at = picture.lastIndexOf("/uploads/");
        return at < 0 ? picture : picture.substring(at + "/uploads/".length());
    }

    private static JsonObject admin(JsonObject user) {
        if (!"1".equals(str(user, "is_admin"))) {
            throw new ApiError("0", "只有诊所管理员可以管理医生");
        }
        return user;
    }

    private static JsonObject orgDoctor(Store store, JsonObject user, String id) {
        JsonObject doctor = store.byId("doctors", id);
        if (doctor == null || !str(user, "org_id").equals(str(doctor, "org_id"))) {
            throw new ApiError("0", "医生不存在");
        }
        return doctor;
    }

    private static void fillDoctor(JsonObject doctor, Req req) {
        String name = req.p("name", "").trim();
        if (name.isEmpty()) {
            throw new ApiError("0", "请输入姓名");
        }
        doctor.addProperty("name", name);
        doctor.addProperty("sex", "1".equals(req.p("sex")) ? "1" : "0");
        if (req.p("picture") != null) {
            doctor.addProperty("picture", pictureName(req.p("picture")));
        }
        if (req.p("year") != null) {
            doctor.addProperty("year", req.p("year").trim());
        }
        if (req.p("identity") != null) {
            doctor.addProperty("identity", req.p("identity").trim());
        }
        for (String field : new String[]{"picture", "year", "identity"}) {
            if (!doctor.has(field)) {
                doctor.addProperty(field, "");
            }
        }
    }

    private static String join(Map<String, String> params, boolean encode) {
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getKey().equals("sign")) {
                continue;
            }
            out.append(out.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                    .append(encode ? URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8) : e.getValue());
        }
        return out.toString();
    }

    private static byte[] digest(String algorithm, String text) {
        try {
            return MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }

    private static String hex(long value) {
        return String.format("%016x", value);
    }

    /** A field read as a list of strings (an absent field gives an empty list). */
    static List<String> strings(JsonObject rec, String field) {
        return CatalogRoutes.strings(rec, field);
    }

    static JsonArray array(List<String> values) {
        JsonArray out = new JsonArray();
        for (String v : values) {
            out.add(v);
        }
        return out;
    }

    static JsonElement copy(JsonObject rec, String field) {
        return rec.has(field) ? rec.get(field).deepCopy() : new JsonArray();
    }
}
