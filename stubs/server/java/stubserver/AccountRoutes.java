/*
 * Serves the doctor-account API of a stub server, keeping every record as a Gson JsonObject in the
 * store's tables: doctors, sms, orgs, tokens and feedback. api/send stores a fresh six-digit code
 * per phone. checkCode checks it, and the routes that change an account (register, codeLogin,
 * appLogin, forget, mobile) also mark it used, while api/checkCode leaves it usable. Logins hand
 * out a token only to a doctor whose real_auth is "1". Otherwise they fail with 4001 and the
 * doctor's id, which api/principal takes to create a clinic and mark the doctor authenticated.
 * Failures are thrown as ApiError with a code and message rather than returned.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/** Accounts: SMS codes, register, logins and tokens, real-name authentication, password, phone, feedback, own info. */
final class AccountRoutes {
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * Ten minutes, 600000 ms; expired() rejects a code sent longer ago than this.
     */
    private static final long CODE_VALID_MILLIS = 10 * 60 * 1000L;

    private AccountRoutes() {
    }

    /**
     * Error codes used here: "0" is a plain failure, "4001" asks for real-name authentication
     * (with the doctor id as data) and "4002" asks a new WeChat login to bind a phone.
     */
    static void register(StubServer s) {
        s.route("api/send", req -> {
            String phone = phone(req);
            // nextInt(1000000) gives 0 to 999999, and %06d pads it, so 4217 becomes "004217" and
            // every code has six digits.
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            JsonObject sms = new JsonObject();
            sms.addProperty("phone", phone);
            sms.addProperty("code", code);
            // Each send adds a new record. checkCode only looks at the newest one for the phone,
            // so an earlier code stops working once another is sent.
            sms.addProperty("used", "0");
            s.store().insert("sms", sms);
            // The code is written to the store's log; the reply carries no code.
            s.store().log("SMS code for " + phone + ": " + code);
            return Reply.of("1", "验证码已发送", null);
        });
        s.route("api/checkCode", req -> {
            // consume is false here, so the same code can still be used by the register, forget or
            // login call that follows.
            checkCode(s.store(), phone(req), req.p("code"), false);
            return Reply.of("1", "验证成功", null);
        });
        s.route("api/register", req -> {
            String phone = phone(req);
            String password = password(req);
            // The code is consumed before the duplicate-phone check, so a registration refused
            // because the phone is taken still uses up the code.
            checkCode(s.store(), phone, req.p("code"), true);
            JsonObject doctor = byPhone(s.store(), phone);
            if (doctor != null) {
                // An account that exists but never finished authentication gets 4001 with its id,
                // so the app can continue to api/principal instead of showing a plain duplicate
                // error.
                if (!"1".equals(str(doctor, "real_auth"))) {
                    throw new ApiError("4001", "该账号已注册，请完成实名认证", idOf(doctor));
                }
                throw new ApiError("0", "该手机号已注册");
            }
            newDoctor(s.store(), phone, password, "", "");
            return Reply.of("1", "注册成功", null);
        });
        s.route("api/login", req -> {
            JsonObject doctor = byPhone(s.store(), phone(req));
            // An unknown phone and a wrong password give the same message; passwords are compared
            // as stored text.
            if (doctor == null || !str(doctor, "password").equals(req.p("password", ""))) {
                throw new ApiError("0", "手机号或密码错误");
            }
            return login(s.store(), doctor);
        });
        s.route("api/codeLogin", req -> {
            String phone = phone(req);
            JsonObject doctor = byPhone(s.store(), phone);
            if (doctor == null) {
                throw new ApiError("0", "该手机号未注册");
            }
            // The phone is looked up before the code is checked, so an unregistered phone leaves
            // its code unused.
            checkCode(s.store(), phone, req.p("code"), true);
            return login(s.store(), doctor);
        });
        s.route("api/appLogin", req -> {
            String unionid = req.p("unionid", "");
            if (unionid.isEmpty()) {
                throw new ApiError("0", "微信授权失败");
            }
            JsonObject doctor = null;
            // No break: when several doctors share the unionid, the last one in the table wins.
            for (JsonObject d : s.store().table("doctors")) {
                if (unionid.equals(str(d, "unionid"))) {
                    doctor = d;
                }
            }
            // A first WeChat login without a phone answers 4002. The retry with phone, password
            // and code either binds the WeChat id to an existing account with that password and no
            // WeChat id yet, or creates a new account with the WeChat picture, whose real_auth "0"
            // makes login() answer 4001.
            if (doctor == null) {
                String phone = req.p("phone", "");
                if (phone.isEmpty()) {
                    throw new ApiError("4002", "请绑定手机号");
                }
                phone = phone(req);
                String password = password(req);
                checkCode(s.store(), phone, req.p("code"), true);
                doctor = byPhone(s.store(), phone);
                if (doctor == null) {
                    doctor = newDoctor(s.store(), phone, password, unionid, req.p("picture", ""));
                } else {
                    if (!str(doctor, "password").equals(password)) {
                        throw new ApiError("0", "密码错误");
                    }
                    if (!str(doctor, "unionid").isEmpty()) {
                        throw new ApiError("0", "该手机号已绑定其他微信");
                    }
                    // The stored record is changed in place before login(), so the binding stays
                    // even when login() then answers 4001.
                    doctor.addProperty("unionid", unionid);
                }
            }
            return login(s.store(), doctor);
        });
        s.route("api/principal", req -> {
            // No token is required here: the doctor is picked by the id the app received with
            // 4001.
            JsonObject doctor = s.store().byId("doctors", req.p("id"));
            if (doctor == null) {
                throw new ApiError("0", "用户不存在");
            }
            if ("1".equals(str(doctor, "real_auth"))) {
                throw new ApiError("0", "已完成实名认证");
            }
            // All seven fields must be non-blank; sex and tel are optional and default to "0" and
            // "".
            for (String field : new String[]{"name", "identity", "organization", "org_type", "licence", "area", "address"}) {
                if (req.p(field, "").trim().isEmpty()) {
                    throw new ApiError("0", "请填写完整的认证信息");
                }
            }
            JsonObject org = new JsonObject();
            org.addProperty("name", req.p("organization"));
            org.addProperty("type", req.p("org_type"));
            org.addProperty("licence", req.p("licence"));
            org.addProperty("username", req.p("name"));
            org.addProperty("phone", str(doctor, "phone"));
            org.addProperty("area", req.p("area"));
            org.addProperty("address", req.p("address"));
            org.addProperty("money", "0.00");
            org.addProperty("counselor", "");
            org.addProperty("tel", req.p("tel", ""));
            s.store().insert("orgs", org);
            doctor.addProperty("org_id", str(org, "id"));
            doctor.addProperty("name", req.p("name"));
            doctor.addProperty("sex", req.p("sex", "0"));
            doctor.addProperty("identity", req.p("identity"));
            doctor.addProperty("picture", req.p("picture", ""));
            // The doctor who authenticates becomes the admin of the clinic record just created,
            // which starts with a balance of "0.00".
            doctor.addProperty("is_admin", "1");
            doctor.addProperty("real_auth", "1");
            return Reply.of("1", "认证成功", null);
        });
        s.route("api/forget", req -> {
            String phone = phone(req);
            String password = password(req);
            JsonObject doctor = byPhone(s.store(), phone);
            if (doctor == null) {
                throw new ApiError("0", "该手机号未注册");
            }
            // When the request carries a logged-in user, the phone must be that user's own;
            // without one, any registered phone may be reset with its code.
            JsonObject user = req.userOrNull();
            if (user != null && user != doctor) {
                throw new ApiError("0", "请输入本账号的手机号");
            }
            checkCode(s.store(), phone, req.p("code"), true);
            doctor.addProperty("password", password);
            return Reply.of("1", "密码修改成功", null);
        });
        s.route("api/mobile", req -> {
            JsonObject user = req.user();
            String phone = phone(req);
            JsonObject other = byPhone(s.store(), phone);
            if (other != null) {
                // A taken number is refused before the code is checked, with a separate message
                // when it is the user's current number.
                throw new ApiError("0", other == user ? "新手机号与原手机号相同" : "该手机号已被使用");
            }
            checkCode(s.store(), phone, req.p("code"), true);
            user.addProperty("phone", phone);
            return Reply.of("1", "手机号修改成功", null);
        });
        s.route("api/createCouple", req -> {
            JsonObject user = req.user();
            String info = req.p("info", "").trim();
            if (info.isEmpty()) {
                throw new ApiError("0", "请输入反馈内容");
            }
            JsonObject feedback = new JsonObject();
            feedback.addProperty("doctor_id", str(user, "id"));
            feedback.addProperty("info", info);
            s.store().insert("feedback", feedback);
            return Reply.of("1", "感谢您的反馈", null);
        });
        // The Doctor bean is wrapped in a one-element list rather than returned as a bare object.
        s.route("api/me", req -> Collections.singletonList(doctorView(s.store(), req.user())));
        s.route("api/userInfo", req -> {
            JsonObject user = req.user();
            JsonObject org = s.store().byId("orgs", str(user, "org_id"));
            JsonObject out = new JsonObject();
            out.addProperty("id", str(user, "id"));
            out.addProperty("name", str(user, "name"));
            out.addProperty("phone", str(user, "phone"));
            out.addProperty("picture", str(user, "picture"));
            out.addProperty("org_id", str(user, "org_id"));
            // Area and address are joined with no separator, so "A" and "B" give "AB"; a doctor
            // without a clinic gets "".
            out.addProperty("address", org == null ? "" : str(org, "area") + str(org, "address"));
            return out;
        });
    }

    /** The Doctor bean as the app reads it: the record without secrets, balance and address from its clinic. */
    static JsonObject doctorView(Store store, JsonObject doctor) {
        // Works on a deep copy, so removing password and unionid does not touch the stored record.
        JsonObject out = doctor.deepCopy();
        out.remove("password");
        out.remove("unionid");
        JsonObject org = store.byId("orgs", str(doctor, "org_id"));
        out.addProperty("picture", str(doctor, "picture"));
        out.addProperty("score", str(doctor, "score").isEmpty() ? "0" : str(doctor, "score"));
        out.addProperty("money", org == null ? "0.00" : str(org, "money"));
        out.addProperty("org_address", org == null ? "" : str(org, "area") + str(org, "address"));
        out.addProperty("counselor", org == null ? "" : str(org, "counselor"));
        out.addProperty("tel", org == null ? "" : str(org, "tel"));
        return out;
    }

    /** A string field, "" when absent or null. */
    static String str(JsonObject rec, String field) {
        JsonElement e = rec.get(field);
        // Primitive values come back as text, so a number 5 reads as "5".
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /**
     * Each successful login adds another token record; earlier tokens are left in the table.
     */
    private static Reply login(Store store, JsonObject doctor) {
        if (!"1".equals(str(doctor, "real_auth"))) {
            throw new ApiError("4001", "请先完成实名认证", idOf(doctor));
        }
        JsonObject token = new JsonObject();
        token.addProperty("token_type", "Bearer");
        token.addProperty("access_token", UUID.randomUUID().toString().replace("-", ""));
        token.addProperty("user_id", str(doctor, "id"));
        // Added to the table list directly rather than through insert.
        store.table("tokens").add(token);
        JsonObject original = new JsonObject();
        original.addProperty("token_type", "Bearer");
        original.addProperty("access_token", str(token, "access_token"));
        // Reports 604800 seconds (seven days) to the app; nothing in this class checks the token's
        // age.
        original.addProperty("expires_in", 7 * 24 * 3600);
        // The app expects data to be an array holding one object whose "original" carries the
        // token; "exception" is a JSON null.
        JsonObject response = new JsonObject();
        response.add("headers", new JsonObject());
        response.add("original", original);
        response.add("exception", null);
        JsonArray data = new JsonArray();
        data.add(response);
        return Reply.of("1", "登录成功", data);
    }

    private static JsonObject idOf(JsonObject doctor) {
        JsonObject data = new JsonObject();
        // The id is sent as a number, so "12" becomes 12; an id that is not a whole number makes
        // parseLong throw NumberFormatException.
        data.addProperty("id", Long.parseLong(str(doctor, "id")));
        return data;
    }

    private static JsonObject newDoctor(Store store, String phone, String password, String unionid, String picture) {
        JsonObject doctor = new JsonObject();
        doctor.addProperty("org_id", "");
        doctor.addProperty("phone", phone);
        doctor.addProperty("password", password);
        doctor.addProperty("name", "");
        doctor.addProperty("sex", "0");
        doctor.addProperty("is_admin", "0");
        doctor.addProperty("year", "0");
        doctor.addProperty("identity", "");
        doctor.addProperty("picture", picture);
        doctor.addProperty("score", "0");
        doctor.addProperty("unionid", unionid);
        doctor.addProperty("real_auth", "0");
        return store.insert("doctors", doctor);
    }

    /**
     * Returns the first match. Register, appLogin and mobile refuse a phone that is already in use
     * before storing one.
     */
    static JsonObject byPhone(Store store, String phone) {
        for (JsonObject d : store.table("doctors")) {
            if (phone.equals(str(d, "phone"))) {
                return d;
            }
        }
        return null;
    }

    private static String phone(Req req) {
        String phone = req.p("phone", "").trim();
        // Accepts exactly eleven digits starting with 1 after trimming, so "12345678901" passes
        // but "+12345678901" or a ten-digit number fails.
        if (!phone.matches("1\\d{10}")) {
            throw new ApiError("0", "请输入正确的手机号");
        }
        return phone;
    }

    private static String password(Req req) {
        String password = req.p("password", "");
        // Only the length is checked, at least six characters.
        if (password.length() < 6) {
            throw new ApiError("0", "密码至少6位");
        }
        return password;
    }

    /** The latest code sent to the phone must match and be fresh; consume marks it used. */
    private static void checkCode(Store store, String phone, String code, boolean consume) {
        List<JsonObject> sent = store.table("sms");
        // Walks from the newest record down, and the first record for this phone decides. If it is
        // wrong, used or stale, the loop breaks, so older codes for the phone are never tried.
        for (int i = sent.size() - 1; i >= 0; i--) {
            JsonObject sms = sent.get(i);
            if (!phone.equals(str(sms, "phone"))) {
                continue;
            }
            if (!str(sms, "code").equals(code) || "1".equals(str(sms, "used")) || expired(str(sms, "created_at"))) {
                break;
            }
            if (consume) {
                sms.addProperty("used", "1");
            }
            return;
        }
        throw new ApiError("0", "验证码错误或已过期");
    }

    private static boolean expired(String createdAt) {
        try {
            // A record without a parsable created_at counts as expired, so its code is always
            // rejected.
            long sent = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createdAt).getTime();
            // Strictly more than ten minutes: a code exactly 600000 ms old still passes.
            return System.currentTimeMillis() - sent > CODE_VALID_MILLIS;
        } catch (ParseException e) {
            return true;
        }
    }
}
