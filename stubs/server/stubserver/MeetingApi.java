// Part of the stand-in backend (see StubServer): the endpoints of the app's meeting screens.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class MeetingApi {

    static final int PAGE_SIZE = 5;
    private static final long DAY = 24L * 3600 * 1000;

    static void register(final StubServer server) {
        final JSONObject data = StubServer.load("meeting");
        final JSONArray meetings = data.getJSONArray("meetings");
        final JSONArray adverts = data.getJSONArray("adverts");
        // Dates are written from the days in the seed, so the date filter keeps working.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        long today = System.currentTimeMillis();
        for (int i = 0; i < meetings.size(); i++) {
            JSONObject m = meetings.getJSONObject(i);
            m.put("begintime", day.format(new Date(today + m.getIntValue("begins") * DAY)));
            m.put("endtime", day.format(new Date(today + m.getIntValue("ends") * DAY)));
            m.put("date", m.getString("begintime"));
            m.put("picture_url", server.file("cover.png"));
            m.put("shareurl", server.file("meeting.html"));
        }
        for (int i = 0; i < adverts.size(); i++) {
            adverts.getJSONObject(i).put("picture_url", server.file("cover.png"));
        }
        // By uid: the meetings collected and signed up for, and the last sign-up form sent.
        final Map<String, Set<String>> favourites = new HashMap<>();
        final Map<String, Set<String>> signedUp = new HashMap<>();
        final Map<String, JSONObject> defaultRegs = new HashMap<>();
        final JSONArray suggested = new JSONArray();

        server.route("api/meetings/get_all_classes", new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) {
                return StubServer.ok(data.getJSONArray("classes"));
            }
        });
        server.route("api/meetings/index", new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) {
                int days = Integer.parseInt(req.get("day").isEmpty() ? "0" : req.get("day"));
                String classId = req.get("class_id").isEmpty() ? "0" : req.get("class_id");
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject m : sorted(meetings)) {
                    if ((req.get("place").isEmpty() || m.getString("city").equals(req.get("place")))
                            && (days == 0 || m.getIntValue("begins") >= 0 && m.getIntValue("begins") <= days)
                            && (classId.equals("0") || m.getString("class_id").equals(classId))) {
                        found.add(m);
                    }
                }
                JSONArray tops = new JSONArray();
                for (int i = 0; i < meetings.size(); i++) {
                    if ("1".equals(meetings.getJSONObject(i).getString("is_top"))) {
                        tops.add(row(meetings.getJSONObject(i), signedUp, req.get("uid")));
                    }
                }
                tops.addAll(adverts);
                return page(found, tops, signedUp, req);
            }
        });
        server.route("api/meetings/search", new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) {
                JSONArray rows = new JSONArray();
                for (JSONObject m : sorted(meetings)) {
                    if (m.getString("title").contains(req.get("keyword"))
                            || m.getString("digest").contains(req.get("keyword"))) {
                        rows.add(row(m, signedUp, req.get("uid")));
                    }
                }
                return StubServer.ok(rows);
            }
        });
        server.route("api/meetings/meeting", new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) {
                JSONObject m = find(meetings, req.get("meeting_id"));
                if (m == null) {
                    return StubServer.fail(40004, "会议不存在");
                }
                String uid = req.get("uid");
                JSONObject info = row(m, signedUp, uid);
                for (String key : new String[]{"digest", "place", "begintime", "endtime", "homepage", "email",
                        "content", "content2", "class_id", "is_top"}) {
                    info.put(key, m.getString(key));
                }
                info.put("guests", m.getJSONArray("guests"));
                info.put("is_favourite", has(favourites, uid, m) ? "1" : "0");
                info.put("defaultregs", defaultRegs.get(uid));
                // Once signed up, the scene button says so; the url is the meeting's page.
                String scene = has(signedUp, uid, m) ? "已报名" : m.getString("line_down");
                info.put("line_down", line(m.getString("line_down").isEmpty() ? "" : scene, server));
                info.put("line_up", line(m.getString("line_up"), server));
                return StubServer.ok(info);
            }
        });
        server.route("api/meetings/coll_meeting", new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) {
                JSONObject m = find(meetings, req.get("meeting_id"));
                if (req.get("uid").isEmpty()) {
                    return StubServer.fail(40001, "请先登录");
                }
                if (m == null) {
                    return StubServer.fail(40004, "会议不存在");
                }
                Set<String> mine = set(favourites, req.get("uid"));
                boolean collected = mine.add(m.getString("meeting_id")) || !mine.remove(m.getString("meeting_id"));
                JSONObject reply = StubServer.ok(collected ? "收藏成功" : "已取消收藏");
                reply.put("is_favourite", collected ? "1" : "0");
                return reply;
            }
        });
        server.route("api/meetings/auto_regs", new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) {
                JSONObject regs = defaultRegs.get(req.get("uid"));
                if (regs == null) {
                    return StubServer.fail(40002, "请先填写报名信息");
                }
                return signUp(find(meetings, req.get("meeting_id")), req, signedUp);
            }
        });
        server.route("api/meetings/do_regs", new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) {
                JSONObject regs = new JSONObject(true);
                for (String key : new String[]{"name", "company", "position", "mobile", "email", "address"}) {
                    if (req.get(key).isEmpty()) {
                        return StubServer.fail(40003, "报名信息不完整");
                    }
                    regs.put(key, req.get(key));
                }
                JSONObject reply = signUp(find(meetings, req.get("meeting_id")), req, signedUp);
                if (reply.getIntValue("code") == 10000) {
                    defaultRegs.put(req.get("uid"), regs);
                }
                return reply;
            }
        });
        server.route("api/meetings/do_subs", new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) {
                if (req.get("uid").isEmpty()) {
                    return StubServer.fail(40001, "请先登录");
                }
                if (req.get("title").isEmpty() || req.get("homepage").isEmpty() || req.get("digest").isEmpty()) {
                    return StubServer.fail(40003, "会议信息不完整");
                }
                // A suggestion waits for review (check_flag 0) and is not listed until then.
                JSONObject sub = new JSONObject(true);
                sub.put("user_id", req.get("uid"));
                sub.put("title", req.get("title"));
                sub.put("homepage", req.get("homepage"));
                sub.put("digest", req.get("digest"));
                sub.put("check_flag", "0");
                suggested.add(sub);
                return StubServer.ok("");
            }
        });
        // The account's collected meetings and its sign-ups, in the list's order (for the me tab's my activities).
        server.route("api/meetings/user_colls", new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) {
                return mine(meetings, favourites, signedUp, req);
            }
        });
        server.route("api/meetings/user_regs", new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) {
                return mine(meetings, signedUp, signedUp, req);
            }
        });
    }

    /** A page of the meetings in the uid's set, with is_last_page (and empty tops) beside data. */
    private static JSONObject mine(JSONArray meetings, Map<String, Set<String>> byUid,
                                   Map<String, Set<String>> signedUp, StubServer.Req req) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject m : sorted(meetings)) {
            if (has(byUid, req.get("uid"), m)) {
                found.add(m);
            }
        }
        return page(found, new JSONArray(), signedUp, req);
    }

    /** The request's page of the found meetings as rows, with the tops and is_last_page beside data. */
    private static JSONObject page(List<JSONObject> found, JSONArray tops,
                                   Map<String, Set<String>> signedUp, StubServer.Req req) {
        int from = Math.min((req.page() - 1) * PAGE_SIZE, found.size());
        int to = Math.min(from + PAGE_SIZE, found.size());
        JSONArray rows = new JSONArray();
        for (JSONObject m : found.subList(from, to)) {
            rows.add(row(m, signedUp, req.get("uid")));
        }
        JSONObject reply = StubServer.ok(rows);
        reply.put("tops", tops);
        reply.put("is_last_page", to >= found.size());
        return reply;
    }

    private static JSONObject signUp(JSONObject m, StubServer.Req req, Map<String, Set<String>> signedUp) {
        if (req.get("uid").isEmpty()) {
            return StubServer.fail(40001, "请先登录");
        }
        if (m == null) {
            return StubServer.fail(40004, "会议不存在");
        }
        if (m.getIntValue("ends") < 0) {
            return StubServer.fail(40005, "会议已结束");
        }
        if (!set(signedUp, req.get("uid")).add(m.getString("meeting_id"))) {
            return StubServer.fail(40006, "您已报名");
        }
        return StubServer.ok("");
    }

    /** A list row: the fields the lists and slides read, with the prompt for this user. */
    private static JSONObject row(JSONObject m, Map<String, Set<String>> signedUp, String uid) {
        JSONObject row = new JSONObject(true);
        for (String key : new String[]{"meeting_id", "title", "date", "place", "ticketprice", "redpacket",
                "picture_url", "shareurl"}) {
            row.put(key, m.getString(key));
        }
        row.put("type", "meeting");
        String prompt = "";
        if (m.getIntValue("ends") < 0) {
            prompt = "已结束";
        } else if (has(signedUp, uid, m)) {
            prompt = "已报名";
        } else if (m.getIntValue("begins") <= 0 && !m.getString("line_up").isEmpty()) {
            prompt = "直播中";
        }
        row.put("prompt", prompt);
        return row;
    }

    private static JSONObject line(String text, StubServer server) {
        if (text.isEmpty()) {
            return null;
        }
        JSONObject line = new JSONObject(true);
        line.put("text", text);
        line.put("url", server.file("meeting.html"));
        return line;
    }

    // Upcoming meetings first, soonest first; ended ones after them.
    private static List<JSONObject> sorted(JSONArray meetings) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < meetings.size(); i++) {
            list.add(meetings.getJSONObject(i));
        }
        list.sort((a, b) -> Boolean.compare(a.getIntValue("ends") < 0, b.getIntValue("ends") < 0) != 0
                ? Boolean.compare(a.getIntValue("ends") < 0, b.getIntValue("ends") < 0)
                : Integer.compare(a.getIntValue("begins"), b.getIntValue("begins")));
        return list;
    }

    private static JSONObject find(JSONArray meetings, String id) {
        for (int i = 0; i < meetings.size(); i++) {
            if (meetings.getJSONObject(i).getString("meeting_id").equals(id)) {
                return meetings.getJSONObject(i);
            }
        }
        return null;
    }

    private static Set<String> set(Map<String, Set<String>> byUid, String uid) {
        Set<String> set = byUid.get(uid);
        if (set == null) {
            set = new HashSet<>();
            byUid.put(uid, set);
        }
        return set;
    }

    private static boolean has(Map<String, Set<String>> byUid, String uid, JSONObject m) {
        return byUid.containsKey(uid) && byUid.get(uid).contains(m.getString("meeting_id"));
    }
}
