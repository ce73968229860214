// Part of the stand-in backend (see StubServer): the endpoints of the app's account screens.
// Accounts live in server.users (data/users.json) with their passwords; send_code makes a code per
// request, keeps it in server.smsCodes and prints it here, as an SMS would bring it.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Random;

/**
 * register installs every account handler on one server; all handlers share its users list and
 * smsCodes map, and the static helpers below read and change those same objects.
 */
class AccountApi {

    static final int FREE = 10000;
    /**
     * Returned whenever a mobile number already has an account: by is_reg, send_code, register and
     * changephone.
     */
    static final int REGISTERED = 10003;

    static void register(final StubServer server) {
        // Read once here; later handlers take invite_credits, settings and version from this same
        // object.
        final JSONObject data = StubServer.load("account");
        // One generator serves both send_code's verification codes and newUser's invite codes.
        final Random random = new Random();

        server.route("api/users/is_reg", new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) {
                // byMobile gives null for an empty number, so an empty mobile is reported as not
                // registered.
                return byMobile(server, req.get("mobile")) == null ? StubServer.ok("")
                        : StubServer.fail(REGISTERED, "该手机号已注册");
            }
        });
        server.route("api/users/send_code", new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) {
                String mobile = req.get("mobile");
                boolean registered = byMobile(server, mobile) != null;
                // Requires 1 followed by ten digits: "13800000000" passes, "+8613800000000" and
                // "1380000000" fail.
                if (!mobile.matches("1\\d{10}")) {
                    return StubServer.fail(10002, "手机号格式不正确");
                }
                // For type resetpass the number must already have an account; for any other type,
                // or none, it must not. A registered number with type register fails with
                // REGISTERED, an unknown number with resetpass fails with 10004.
                if ("resetpass".equals(req.get("type")) ? !registered : registered) {
                    return registered ? StubServer.fail(REGISTERED, "该手机号已注册") : StubServer.fail(10004, "没有此用户");
                }
                // nextInt(900000) gives 0 to 899999, so the code always has six digits, 100000 to
                // 999999; put replaces any earlier code for the same number.
                String code = String.valueOf(100000 + random.nextInt(900000));
                server.smsCodes.put(mobile, code);
                // Mode "3" is labelled voice and any other mode sms; the code goes only to
                // standard output.
                System.out.println("[" + ("3".equals(req.get("mode")) ? "voice" : "sms") + " to " + mobile + "] "
                        + req.get("type") + " code: " + code);
                return reply(StubServer.ok(""), "验证码已发送");
            }
        });
        server.route("api/users/login", new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) {
                JSONObject user = byMobile(server, req.get("mobile"));
                if (user == null) {
                    return StubServer.fail(10004, "没有此用户");
                }
                // Plain string comparison with the stored password; the reply is built by view,
                // which leaves the password out.
                if (!user.getString("password").equals(req.get("password"))) {
                    return StubServer.fail(10005, "密码错误");
                }
                return StubServer.ok(view(user));
            }
        });
        server.route("api/users/register", new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) {
                String mobile = req.get("mobile");
                if (byMobile(server, mobile) != null) {
                    return StubServer.fail(REGISTERED, "该手机号已注册");
                }
                if (!checkCode(server, req)) {
                    return StubServer.fail(10006, "验证码错误");
                }
                // This check comes after checkCode, so a correct code is already used up when an
                // empty password is rejected.
                if (req.get("password").isEmpty()) {
                    return StubServer.fail(10007, "密码不能为空");
                }
                // The nickname hides the middle four digits: "13812345678" becomes "138****5678".
                JSONObject user = newUser(server, random, mobile, mobile.substring(0, 3) + "****" + mobile.substring(7));
                user.put("password", req.get("password"));
                return StubServer.ok(view(user));
            }
        });
        server.route("api/users/resetpass", new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) {
                JSONObject user = byMobile(server, req.get("mobile"));
                if (user == null) {
                    return StubServer.fail(10004, "没有此用户");
                }
                // The code is checked against this request's mobile and, once it matches, removed.
                if (!checkCode(server, req)) {
                    return StubServer.fail(10006, "验证码错误");
                }
                user.put("password", req.get("password"));
                return reply(StubServer.ok(""), "密码已重置");
            }
        });
        // WeChat: a new account from the WeChat profile, or the one already made for this openid.
        server.route("api/users/newuser", new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) {
                // A repeated call with the same openid returns the account made the first time;
                // the nickname and headimgurl sent are then not used.
                JSONObject user = byField(server, "openid", req.get("openid"));
                if (user == null) {
                    // These accounts get an empty mobile, so byMobile never finds them, and
                    // regtype "2" in place of newUser's "1".
                    user = newUser(server, random, "", req.get("nickname"));
                    user.put("openid", req.get("openid"));
                    user.put("headimgurl", req.get("headimgurl"));
                    user.put("regtype", "2");
                }
                return StubServer.ok(view(user));
            }
        });
        // WeChat: attaches the openid to the account with this mobile and password.
        server.route("api/users/bind", new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) {
                JSONObject user = byMobile(server, req.get("mobile"));
                // An unknown number and a wrong password give the same error.
                if (user == null || !user.getString("password").equals(req.get("password"))) {
                    return StubServer.fail(10005, "手机号或密码错误");
                }
                JSONObject other = byField(server, "openid", req.get("openid"));
                // Identity comparison: binding an openid again to the account that already has it
                // succeeds; only another account holding it fails.
                if (other != null && other != user) {
                    return StubServer.fail(10008, "该微信已绑定其他账号");
                }
                user.put("openid", req.get("openid"));
                // The WeChat picture fills headimgurl only when the account has none.
                if (user.getString("headimgurl").isEmpty()) {
                    user.put("headimgurl", req.get("headimgurl"));
                }
                return StubServer.ok(view(user));
            }
        });
        server.route("api/users/get_userinfo", new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) {
                JSONObject user = server.user(req.get("uid"));
                return user == null ? StubServer.fail(10004, "没有此用户") : StubServer.ok(view(user));
            }
        });
        // Registers three endpoints, each copying one request field to the same-named account
        // field: changesex writes the request's sex into the account's sex.
        for (final String[] change : new String[][]{{"changenick", "nickname"}, {"changesex", "sex"},
                {"changecity", "city"}}) {
            server.route("api/users/" + change[0], new StubServer.Endpoint() {
                public Object handle(StubServer.Req req) {
                    JSONObject user = server.user(req.get("uid"));
                    if (user == null) {
                        return StubServer.fail(10004, "没有此用户");
                    }
                    // A value of only spaces is rejected, but an accepted value is stored
                    // untrimmed.
                    if (req.get(change[1]).trim().isEmpty()) {
                        return StubServer.fail(10002, "内容不能为空");
                    }
                    user.put(change[1], req.get(change[1]));
                    return reply(StubServer.ok(view(user)), "修改成功");
                }
            });
        }
        // The avatar arrives as the multipart file "myfile" and is served at files/heads/<uid>-<n>.jpg.
        server.route("api/users/changehead", new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) {
                JSONObject user = server.user(req.get("uid"));
                final byte[] image = req.files.get("myfile");
                if (user == null || image == null || image.length == 0) {
                    return StubServer.fail(10002, "请选择头像");
                }
                // Each upload gets a new path from the clock, such as heads/3-123456789.jpg;
                // routes of earlier avatars are not removed.
                String name = "heads/" + user.getString("uid") + "-" + System.nanoTime() + ".jpg";
                // The new route returns the captured bytes of this upload.
                server.route("files/" + name, new StubServer.Endpoint() {
                    public Object handle(StubServer.Req req) {
                        return image;
                    }
                });
                user.put("headimg", name);
                // headimg keeps the relative name, headimgurl what server.file makes of it.
                user.put("headimgurl", server.file(name));
                return reply(StubServer.ok(view(user)), "头像已更新");
            }
        });
        server.route("api/users/changephone", new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) {
                JSONObject user = server.user(req.get("uid"));
                if (user == null) {
                    return StubServer.fail(10004, "没有此用户");
                }
                // The new number must be free, and checkCode reads the code sent to that new
                // number.
                if (byMobile(server, req.get("mobile")) != null) {
                    return StubServer.fail(REGISTERED, "该手机号已注册");
                }
                if (!checkCode(server, req)) {
                    return StubServer.fail(10006, "验证码错误");
                }
                user.put("mobile", req.get("mobile"));
                // username follows mobile, as newUser sets them equal.
                user.put("username", req.get("mobile"));
                return StubServer.ok(view(user));
            }
        });
        // Entering someone's invite code once gives both accounts credits. The cards' address book
        // invites a mobile on the same path (CardApi): a request without invite_code goes there.
        final StubServer.Endpoint[] mobileInvite = new StubServer.Endpoint[1];
        // Whatever route returns for this path is kept in a one-element array so the handler can
        // read it; a request without an invite_code field is passed to it, and when it is null the
        // invite-code path runs.
        mobileInvite[0] = server.route("api/persons/do_invite", new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) throws Exception {
                if (!req.form.containsKey("invite_code") && mobileInvite[0] != null) {
                    return mobileInvite[0].handle(req);
                }
                JSONObject user = server.user(req.get("uid"));
                // Invite codes are made upper-case, so "1a2b3c" matches "1A2B3C".
                JSONObject inviter = byField(server, "invite_code", req.get("invite_code").toUpperCase());
                if (user == null) {
                    return StubServer.fail(10004, "没有此用户");
                }
                if (inviter == null || inviter == user) {
                    return StubServer.fail(10009, "邀请码不正确");
                }
                // invited_by is set once, so each account can enter an invite code only one time.
                if (user.containsKey("invited_by")) {
                    return StubServer.fail(10010, "您已经填写过邀请码");
                }
                user.put("invited_by", inviter.getString("uid"));
                int credits = data.getIntValue("invite_credits");
                for (JSONObject account : new JSONObject[]{user, inviter}) {
                    // Both accounts gain the same amount, stored as a string: with invite_credits
                    // of 50, "0" becomes "50".
                    account.put("creadits", String.valueOf(account.getIntValue("creadits") + credits));
                }
                return reply(StubServer.ok(view(user)), "邀请成功，获得" + credits + "积分");
            }
        });
        server.route("api/systems/settings", new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) {
                JSONArray settings = new JSONArray();
                for (int i = 0; i < data.getJSONArray("settings").size(); i++) {
                    JSONObject setting = data.getJSONArray("settings").getJSONObject(i);
                    // An ordered JSONObject keeps text before url in each row.
                    JSONObject row = new JSONObject(true);
                    row.put("text", setting.getString("text"));
                    row.put("url", server.file(setting.getString("file")));
                    settings.add(row);
                }
                return StubServer.ok(settings);
            }
        });
        // The newest version; the app compares version_code with its own.
        server.route("api/version/index", new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) {
                // The clone keeps "file" in the loaded data; removing it from the original would
                // make the next request find no file.
                JSONObject version = data.getJSONObject("version").clone();
                version.put("url", server.file(version.getString("file")));
                version.remove("file");
                return StubServer.ok(version);
            }
        });
    }

    static JSONObject byMobile(StubServer server, String mobile) {
        // Accounts made through WeChat have an empty mobile, and this check keeps an empty request
        // from matching them.
        return mobile.isEmpty() ? null : byField(server, "mobile", mobile);
    }

    /**
     * Linear scan returning the first match; value must not be null, and an account without the
     * field never matches.
     */
    static JSONObject byField(StubServer server, String name, String value) {
        for (int i = 0; i < server.users.size(); i++) {
            if (value.equals(server.users.getJSONObject(i).getString(name))) {
                return server.users.getJSONObject(i);
            }
        }
        return null;
    }

    // A code is good once, for the number it was sent to.
    static boolean checkCode(StubServer server, StubServer.Req req) {
        String code = server.smsCodes.get(req.get("mobile"));
        if (code == null || !code.equals(req.get("code"))) {
            return false;
        }
        // The code is removed only on a match, so a wrong try leaves it usable.
        server.smsCodes.remove(req.get("mobile"));
        return true;
    }

    static JSONObject newUser(StubServer server, Random random, String mobile, String nickname) {
        JSONObject user = new JSONObject(true);
        // The uid is the list size plus one: the third account gets "3".
        user.put("uid", String.valueOf(server.users.size() + 1));
        // Blank strings rather than absent keys make getString return "" later, as bind's
        // headimgurl check and login's password comparison expect.
        for (String name : new String[]{"password", "headimg", "headimgurl", "province", "city", "token",
                "openid"}) {
            user.put(name, "");
        }
        user.put("mobile", mobile);
        user.put("username", mobile);
        user.put("nickname", nickname);
        user.put("sex", "1");
        user.put("creadits", "0");
        user.put("smessage_num", "0");
        user.put("comment_num", "0");
        user.put("status", "1");
        user.put("regtype", "1");
        user.put("regdate", String.valueOf(System.currentTimeMillis() / 1000));
        // nextInt(0xeffff) gives 0 to 0xefffe, so the sum stays between 0x100000 and 0x1efffe:
        // always six hex digits starting with 1; 0x2a3b gives "102A3B".
        user.put("invite_code", Integer.toString(0x100000 + random.nextInt(0xeffff), 16).toUpperCase());
        server.users.add(user);
        return user;
    }

    // What the app is sent of an account: all but the password and the openid.
    static JSONObject view(JSONObject user) {
        // Fields are removed from a copy, so the stored account keeps its password and openid.
        JSONObject copy = new JSONObject(true);
        copy.putAll(user);
        copy.remove("password");
        copy.remove("openid");
        return copy;
    }

    /**
     * Sets msg on the object passed in and returns that same object.
     */
    static JSONObject reply(JSONObject reply, String msg) {
        reply.put("msg", msg);
        return reply;
    }
}
