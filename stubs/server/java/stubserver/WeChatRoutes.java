// Stand-in for WeChat's sign-in service (code -> access token -> user info), answering as WeChat does, outside the envelope.
package stubserver;

import com.google.gson.JsonObject;

import java.util.UUID;

final class WeChatRoutes {
    private WeChatRoutes() {
    }

    static void register(StubServer s) {
        s.route("sns/oauth2/access_token", req -> {
            String code = req.p("code", "");
            // Any non-empty appid passes here and no secret is read, whereas WeChat rejects an
            // unknown appid or a missing secret.
            if (code.isEmpty() || req.p("appid", "").isEmpty() || !"authorization_code".equals(req.p("grant_type"))) {
                return error(40029, "invalid code");
            }
            JsonObject user = null;
            // A code seen before gives back the same user each time, whereas a WeChat code works
            // only once and expires after a few minutes.
            for (JsonObject u : s.store().table("wx_users")) {
                if (code.equals(AccountRoutes.str(u, "code"))) {
                    user = u;
                }
            }
            if (user == null) {
                // A code not seen before signs in a new WeChat user.
                int n = s.store().table("wx_users").size() + 1;
                user = new JsonObject();
                user.addProperty("code", code);
                user.addProperty("openid", "openid-" + n);
                user.addProperty("unionid", "unionid-" + UUID.randomUUID().toString().replace("-", ""));
                user.addProperty("nickname", "微信用户" + n);
                user.addProperty("headimgurl", "");
                s.store().table("wx_users").add(user);
            }
            JsonObject token = new JsonObject();
            token.addProperty("access_token", UUID.randomUUID().toString().replace("-", ""));
            token.addProperty("openid", AccountRoutes.str(user, "openid"));
            s.store().table("wx_tokens").add(token);
            JsonObject out = new JsonObject();
            out.addProperty("access_token", AccountRoutes.str(token, "access_token"));
            // The stub never expires a token, although it reports 7200 seconds as WeChat does.
            out.addProperty("expires_in", 7200);
            out.addProperty("refresh_token", UUID.randomUUID().toString().replace("-", ""));
            out.addProperty("openid", AccountRoutes.str(user, "openid"));
            out.addProperty("scope", "snsapi_userinfo");
            out.addProperty("unionid", AccountRoutes.str(user, "unionid"));
            return Reply.raw(out);
        });
        s.route("sns/userinfo", req -> {
            String openid = req.p("openid", "");
            for (JsonObject token : s.store().table("wx_tokens")) {
                if (AccountRoutes.str(token, "access_token").equals(req.p("access_token"))
                        && AccountRoutes.str(token, "openid").equals(openid)) {
                    for (JsonObject u : s.store().table("wx_users")) {
                        if (openid.equals(AccountRoutes.str(u, "openid"))) {
                            JsonObject out = new JsonObject();
                            out.addProperty("openid", openid);
                            out.addProperty("nickname", AccountRoutes.str(u, "nickname"));
                            out.addProperty("headimgurl", AccountRoutes.str(u, "headimgurl"));
                            out.addProperty("unionid", AccountRoutes.str(u, "unionid"));
                            return Reply.raw(out);
                        }
                    }
                }
            }
            return error(40001, "invalid credential, access_token is invalid");
        });
    }

    private static Reply error(int code, String msg) {
        JsonObject out = new JsonObject();
        out.addProperty("errcode", code);
        out.addProperty("errmsg", msg);
        return Reply.raw(out);
    }
}
