// Part of the stand-in backend (see StubServer): the endpoints of the app's me screens: the points mall and
// its logs, the comment and system messages, and the push client id.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

class MeApi {

    static final int PAGE_SIZE = 4;

    static void register(final StubServer server) {
        // Points by uid, seeded from the account's creadits the first time they are asked for.
        final Map<String, Integer> points = new HashMap<>();
        final JSONObject data = StubServer.load("me");
        final JSONArray goods = data.getJSONArray("goods");
        for (int i = 0; i < goods.size(); i++) {
            goods.getJSONObject(i).put("picture_url", server.file("cover.png"));
        }
        final JSONArray credits = data.getJSONArray("credits");
        final JSONArray commentMsgs = data.getJSONArray("comment_msgs");
        final JSONArray systemMsgs = data.getJSONArray("system_msgs");

        server.route("api/shops/index", new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) {
                if (server.user(req.get("uid")) == null) {
                    return StubServer.fail(10001, "请先登录");
                }
                JSONObject reply = StubServer.page(goods, req.page(), PAGE_SIZE);
                reply.put("creadits", points(server, points, req.get("uid")));
                return reply;
            }
        });
        server.route("api/shops/get_good", new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) {
                JSONObject good = find(goods, "shop_id", req.get("shop_id"));
                return good == null ? StubServer.fail(10001, "没有这个商品") : StubServer.ok(good);
            }
        });
        server.route("api/shops/for_good", new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) {
                String uid = req.get("uid");
                JSONObject good = find(goods, "shop_id", req.get("shop_id"));
                if (server.user(uid) == null) {
                    return StubServer.fail(10001, "请先登录");
                }
                if (good == null) {
                    return StubServer.fail(10001, "没有这个商品");
                }
                if (req.get("person").isEmpty() || req.get("phone").isEmpty() || req.get("address").isEmpty()) {
                    return StubServer.fail(10001, "请填写收货人、电话和地址");
                }
                int credit = Integer.parseInt(good.getString("credit"));
                int num = Integer.parseInt(good.getString("num"));
                if (num <= 0) {
                    return StubServer.fail(10001, "商品已兑完");
                }
                if (points(server, points, uid) < credit) {
                    return StubServer.fail(10001, "积分不足");
                }
                points.put(uid, points(server, points, uid) - credit);
                good.put("num", String.valueOf(num - 1));
                String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
                credits.add(record(uid, "0", now, "兑换" + good.getString("title"), "-" + credit));
                credits.add(record(uid, "1", now, good.getString("title") + " 寄往 " + req.get("address")
                        + " " + req.get("person") + " " + req.get("phone") + " " + req.get("postcode"), "-" + credit));
                return StubServer.ok(points.get(uid));
            }
        });
        server.route("api/shops/user_credits", new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) {
                return StubServer.page(newestFirst(credits, req.get("uid"), "type", req.get("type")), req.page(), PAGE_SIZE);
            }
        });
        server.route("api/messages/comment_list", new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) {
                return StubServer.page(newestFirst(commentMsgs, req.get("uid"), null, null), req.page(), PAGE_SIZE);
            }
        });
        server.route("api/messages/delete_comment", new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) {
                return delete(commentMsgs, req.get("uid"), "notice_id", req.get("notice_id"));
            }
        });
        server.route("api/messages/smsg_list", new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) {
                return StubServer.page(newestFirst(systemMsgs, req.get("uid"), null, null), req.page(), PAGE_SIZE);
            }
        });
        server.route("api/messages/delete_smsg", new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) {
                return delete(systemMsgs, req.get("uid"), "mid", req.get("mid"));
            }
        });
        server.route("api/users/get_cid", new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) {
                if (req.get("cid").isEmpty()) {
                    return StubServer.fail(10001, "cid为空");
                }
                return StubServer.ok(req.get("cid"));
            }
        });
    }

    static int points(StubServer server, Map<String, Integer> points, String uid) {
        if (!points.containsKey(uid)) {
            JSONObject user = server.user(uid);
            String creadits = user == null ? "" : user.getString("creadits");
            points.put(uid, creadits == null || creadits.isEmpty() ? 0 : Integer.parseInt(creadits));
        }
        return points.get(uid);
    }

    /** The uid's rows (with field equal to value, when given), the last added first. */
    static JSONArray newestFirst(JSONArray rows, String uid, String field, String value) {
        JSONArray found = new JSONArray();
        for (int i = rows.size() - 1; i >= 0; i--) {
            JSONObject row = rows.getJSONObject(i);
            if (row.getString("uid").equals(uid) && (field == null || value.equals(row.getString(field)))) {
                found.add(row);
            }
        }
        return found;
    }

    static JSONObject find(JSONArray rows, String field, String value) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.getJSONObject(i).getString(field).equals(value)) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    static JSONObject delete(JSONArray rows, String uid, String field, String value) {
        JSONObject row = find(rows, field, value);
        if (row == null || !row.getString("uid").equals(uid)) {
            return StubServer.fail(10001, "消息不存在");
        }
        rows.remove(row);
        return StubServer.ok("");
    }

    static JSONObject record(String uid, String type, String dateline, String digest, String interval) {
        JSONObject row = new JSONObject(true);
        row.put("uid", uid);
        row.put("type", type);
        row.put("dateline", dateline);
        row.put("digest", digest);
        row.put("interval", interval);
        return row;
    }
}
