// Part of the stand-in backend (see StubServer): the endpoints of the app's card screens.
// Cards are kept by uid (data/card.json); an account of data/users.json without a card gets an empty one.
// Each person follows others ("attens", with the time the follower last saw the card) and keeps the uids
// of its visitors, newest first. Times of works, projects and educations are Unix seconds; "1" is 至今.
// The editors' saves and deletes answer with the whole list as it then stands. A card's share URL is its
// public page on the real host, which the app only hands to the share board. Invitations are printed on the
// console, as an SMS would bring them; bookfriends marks each address-book entry 1 (on the app), 2 (invited)
// or 0.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class CardApi {

    static final int PAGE_SIZE = 5;

    private final StubServer server;
    private final JSONObject data = StubServer.load("card");
    private final JSONObject persons = data.getJSONObject("persons");
    /** Mobiles each uid has invited. */
    private final Map<String, Set<String>> invites = new HashMap<>();
    private int nextId = 1000;
    private int uploads = 0;

    private CardApi(StubServer server) {
        this.server = server;
    }

    static void register(final StubServer server) {
        final CardApi api = new CardApi(server);
        server.route("api/persons/index", new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) {
                JSONObject me = api.person(req.get("uid"));
                if (me == null) {
                    return StubServer.fail(10001, "请先登录");
                }
                JSONObject card = api.card(req.get("uid"));
                JSONArray visitmes = new JSONArray();
                for (Object uid : me.getJSONArray("visits")) {
                    visitmes.add(api.visit(req.get("uid"), (String) uid));
                }
                card.put("visitmes", visitmes);
                card.put("visitmetotal", String.valueOf(visitmes.size()));
                card.put("shareurl", api.data.getString("shareurl") + req.get("uid"));
                return StubServer.ok(card);
            }
        });
        server.route("api/persons/visitmes_other", new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) {
                JSONObject other = api.person(req.get("vuid"));
                if (other == null) {
                    return StubServer.fail(10006, "名片不存在");
                }
                JSONObject atten = api.atten(req.get("uid"), req.get("vuid"));
                if (atten != null) {
                    atten.put("seen", String.valueOf(System.currentTimeMillis()));
                }
                JSONObject card = api.card(req.get("vuid"));
                card.put("isattens", atten != null ? "1" : "0");
                return StubServer.ok(card);
            }
        });
        server.route("api/persons/add_visitmes", new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) {
                JSONObject other = api.person(req.get("vuid"));
                if (api.person(req.get("uid")) == null || other == null || req.get("uid").equals(req.get("vuid"))) {
                    return StubServer.fail(10006, "名片不存在");
                }
                JSONArray visits = other.getJSONArray("visits");
                visits.remove(req.get("uid"));
                visits.add(0, req.get("uid"));
                return StubServer.ok("");
            }
        });
        server.route("api/persons/search", new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) {
                String keyword = req.get("keyword").trim();
                JSONArray found = new JSONArray();
                for (String uid : api.persons.keySet()) {
                    JSONObject p = api.persons.getJSONObject(uid);
                    if (!keyword.isEmpty() && !uid.equals(req.get("uid"))
                            && (p.getString("name") + " " + p.getString("company") + " " + p.getString("position")).contains(keyword)) {
                        JSONObject row = api.brief(uid);
                        row.put("is_attention", api.atten(req.get("uid"), uid) != null ? "1" : "0");
                        found.add(row);
                    }
                }
                return StubServer.ok(found);
            }
        });
        server.route("api/persons/do_attention", new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) {
                JSONObject me = api.person(req.get("uid"));
                if (me == null) {
                    return StubServer.fail(10001, "请先登录");
                }
                if (api.person(req.get("auid")) == null || req.get("uid").equals(req.get("auid"))) {
                    return StubServer.fail(10006, "名片不存在");
                }
                JSONObject atten = api.atten(req.get("uid"), req.get("auid"));
                if ("1".equals(req.get("type")) && atten == null) {
                    JSONObject added = new JSONObject();
                    added.put("uid", req.get("auid"));
                    added.put("seen", String.valueOf(System.currentTimeMillis()));
                    me.getJSONArray("attens").add(added);
                } else if ("0".equals(req.get("type")) && atten != null) {
                    me.getJSONArray("attens").remove(atten);
                }
                return StubServer.ok("1".equals(req.get("type")) ? "关注成功" : "已取消关注");
            }
        });
        server.route("api/persons/myattens", new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) {
                JSONObject me = api.person(req.get("uid"));
                if (me == null) {
                    return StubServer.fail(10001, "请先登录");
                }
                JSONArray rows = new JSONArray();
                for (int i = me.getJSONArray("attens").size() - 1; i >= 0; i--) {
                    JSONObject atten = me.getJSONArray("attens").getJSONObject(i);
                    JSONObject row = api.brief(atten.getString("uid"));
                    long changed = Long.parseLong(api.person(atten.getString("uid")).getString("lastupdate"));
                    row.put("lastupdate", changed > Long.parseLong(atten.getString("seen")) ? String.valueOf(changed) : "0");
                    rows.add(row);
                }
                return page(rows, "atten", req.page());
            }
        });
        server.route("api/persons/visitmes", new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) {
                JSONObject me = api.person(req.get("uid"));
                if (me == null) {
                    return StubServer.fail(10001, "请先登录");
                }
                JSONArray rows = new JSONArray();
                for (Object uid : me.getJSONArray("visits")) {
                    rows.add(api.visit(req.get("uid"), (String) uid));
                }
                return page(rows, "visitmes", req.page());
            }
        });
        server.route("api/persons/do_basic", new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) {
                final JSONObject me = api.person(req.get("uid"));
                if (me == null) {
                    return StubServer.fail(10001, "请先登录");
                }
                if (req.get("name").trim().isEmpty()) {
                    return StubServer.fail(10003, "姓名不能为空");
                }
                for (String field : new String[] {"name", "company", "position", "city"}) {
                    me.put(field, req.get(field));
                }
                final byte[] image = req.files.get("myfile");
                if (image != null) {
                    String path = "api/persons/head/" + req.get("uid") + "-" + (++api.uploads) + ".jpg";
                    server.route(path, new StubServer.Endpoint() {
                        public Object handle(StubServer.Req r) {
                            return image;
                        }
                    });
                    me.put("headurl", server.base + path);
                }
                api.changed(me);
                JSONObject reply = new JSONObject(true);
                for (String field : new String[] {"name", "company", "position", "city"}) {
                    reply.put(field, me.getString(field));
                }
                reply.put("headimgurl", api.headUrl(me));
                return StubServer.ok(reply);
            }
        });
        server.route("api/persons/do_work", new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) {
                return api.save(req, "works", "workid", null, "intime", "outtime", "company",
                        new String[] {"company", "position", "city", "digest"});
            }
        });
        server.route("api/persons/dwork", new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) {
                return api.delete(req, "works", "workid", null);
            }
        });
        server.route("api/persons/do_project", new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) {
                return api.save(req, "works", "pid", req.get("workid"), "begintime", "endtime", "title",
                        new String[] {"title", "digest"});
            }
        });
        server.route("api/persons/dproject", new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) {
                return api.delete(req, "works", "pid", "projects");
            }
        });
        server.route("api/persons/do_education", new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) {
                return api.save(req, "educations", "eid", null, "entertime", "leavetime", "school",
                        new String[] {"school", "eduback", "profession", "digest"});
            }
        });
        server.route("api/persons/deducation", new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) {
                return api.delete(req, "educations", "eid", null);
            }
        });
        server.route("api/persons/bookfriends", new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) {
                if (api.person(req.get("uid")) == null) {
                    return StubServer.fail(10001, "请先登录");
                }
                JSONArray books = JSON.parseArray(req.get("books"));
                Set<String> invited = api.invited(req.get("uid"));
                for (int i = 0; i < books.size(); i++) {
                    JSONObject book = books.getJSONObject(i);
                    String mobile = book.getString("mobile");
                    book.put("status", api.member(mobile) ? "1" : invited.contains(mobile) ? "2" : "0");
                }
                return StubServer.ok(books);
            }
        });
        server.route("api/persons/do_invite", new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) {
                if (api.person(req.get("uid")) == null) {
                    return StubServer.fail(10001, "请先登录");
                }
                String mobile = req.get("mobile");
                if (!mobile.matches("1\\d{10}")) {
                    return StubServer.fail(10007, "手机号码有误");
                }
                if (api.member(mobile)) {
                    return StubServer.fail(10008, "对方已经加入");
                }
                api.invited(req.get("uid")).add(mobile);
                System.out.println("SMS to " + mobile + ": " + api.person(req.get("uid")).getString("name") + " 邀请你加入");
                return StubServer.ok("邀请已发送");
            }
        });
    }

    /** The card of uid, or null; an account without a card gets an empty one. */
    JSONObject person(String uid) {
        JSONObject p = persons.getJSONObject(uid);
        if (p == null && !uid.isEmpty() && server.user(uid) != null) {
            JSONObject user = server.user(uid);
            p = JSON.parseObject("{\"company\":\"\",\"position\":\"\",\"head\":\"\",\"lastupdate\":\"0\",\"works\":[],"
                    + "\"educations\":[],\"attens\":[],\"visits\":[]}");
            p.put("name", user.getString("nickname"));
            p.put("city", user.getString("city"));
            p.put("mobile", user.getString("mobile"));
            persons.put(uid, p);
        }
        return p;
    }

    JSONObject atten(String uid, String auid) {
        JSONObject me = person(uid);
        if (me != null) {
            for (int i = 0; i < me.getJSONArray("attens").size(); i++) {
                if (me.getJSONArray("attens").getJSONObject(i).getString("uid").equals(auid)) {
                    return me.getJSONArray("attens").getJSONObject(i);
                }
            }
        }
        return null;
    }

    String headUrl(JSONObject p) {
        if (p.containsKey("headurl")) {
            return p.getString("headurl");
        }
        return p.getString("head").isEmpty() ? "" : server.file(p.getString("head"));
    }

    JSONObject brief(String uid) {
        JSONObject p = person(uid);
        JSONObject row = new JSONObject(true);
        row.put("uid", uid);
        for (String field : new String[] {"name", "company", "position", "city"}) {
            row.put(field, p.getString(field));
        }
        row.put("headimgurl", headUrl(p));
        return row;
    }

    /** A visitor as the owner of the list sees it. */
    JSONObject visit(String owner, String uid) {
        JSONObject row = new JSONObject(true);
        row.put("uid", uid);
        row.put("name", person(uid).getString("name"));
        row.put("headimgurl", headUrl(person(uid)));
        row.put("is_attention", atten(owner, uid) != null ? "1" : "0");
        return row;
    }

    /** The whole card of uid: its works (each project naming its work) and educations. */
    JSONObject card(String uid) {
        JSONObject card = brief(uid);
        card.put("works", works(person(uid)));
        card.put("educations", person(uid).getJSONArray("educations"));
        return card;
    }

    static JSONArray works(JSONObject p) {
        JSONArray works = p.getJSONArray("works");
        for (int i = 0; i < works.size(); i++) {
            JSONObject work = works.getJSONObject(i);
            for (int j = 0; j < work.getJSONArray("projects").size(); j++) {
                JSONObject project = work.getJSONArray("projects").getJSONObject(j);
                project.put("workid", work.getString("workid"));
                project.put("works", work.getString("company") + " " + work.getString("position"));
            }
        }
        return works;
    }

    void changed(JSONObject p) {
        p.put("lastupdate", String.valueOf(System.currentTimeMillis()));
    }

    /**
     * Adds (id "0") or changes a work, project (inside the work parentId) or education of uid and answers
     * with the whole list as it now stands. The start must come before the end, which may be "1" (至今).
     */
    Object save(StubServer.Req req, String listName, String idName, String parentId, String startName,
                String endName, String required, String[] fields) {
        JSONObject me = person(req.get("uid"));
        if (me == null) {
            return StubServer.fail(10001, "请先登录");
        }
        JSONArray list = me.getJSONArray(listName);
        if (parentId != null) {
            JSONObject work = find(list, "workid", parentId);
            if (work == null) {
                return StubServer.fail(10005, "没有这条工作经历");
            }
            list = work.getJSONArray("projects");
        }
        if (req.get(required).trim().isEmpty()) {
            return StubServer.fail(10003, "请填写完整");
        }
        if (req.get(startName).isEmpty() || req.get(endName).isEmpty()) {
            return StubServer.fail(10004, "时间设置有误");
        }
        long start = Long.parseLong(req.get(startName));
        long end = Long.parseLong(req.get(endName));
        if (end != 1 && end <= start) {
            return StubServer.fail(10004, "时间设置有误");
        }
        JSONObject row;
        if ("0".equals(req.get(idName))) {
            row = new JSONObject(true);
            row.put(idName, String.valueOf(++nextId));
            if (parentId == null && "works".equals(listName)) {
                row.put("projects", new JSONArray());
            }
            list.add(row);
        } else {
            row = find(list, idName, req.get(idName));
            if (row == null) {
                return StubServer.fail(10005, "没有这条记录");
            }
        }
        for (String field : fields) {
            row.put(field, req.get(field));
        }
        row.put(startName, String.valueOf(start));
        row.put(endName, String.valueOf(end));
        changed(me);
        return StubServer.ok(listName.equals("works") ? works(me) : me.getJSONArray(listName));
    }

    /** Deletes a work, education or (childList "projects") a project of uid; answers with the whole list. */
    Object delete(StubServer.Req req, String listName, String idName, String childList) {
        JSONObject me = person(req.get("uid"));
        if (me == null) {
            return StubServer.fail(10001, "请先登录");
        }
        JSONArray owner = me.getJSONArray(listName);
        JSONObject row = find(owner, idName, req.get(idName));
        for (int i = 0; childList != null && i < me.getJSONArray(listName).size() && row == null; i++) {
            owner = me.getJSONArray(listName).getJSONObject(i).getJSONArray(childList);
            row = find(owner, idName, req.get(idName));
        }
        if (row == null) {
            return StubServer.fail(10005, "没有这条记录");
        }
        owner.remove(row);
        changed(me);
        return StubServer.ok(listName.equals("works") ? works(me) : me.getJSONArray(listName));
    }

    static JSONObject find(JSONArray list, String idName, String id) {
        for (int i = 0; i < list.size(); i++) {
            if (id.equals(list.getJSONObject(i).getString(idName))) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    boolean member(String mobile) {
        for (String uid : persons.keySet()) {
            if (mobile.equals(persons.getJSONObject(uid).getString("mobile"))) {
                return true;
            }
        }
        for (int i = 0; i < server.users.size(); i++) {
            if (mobile.equals(server.users.getJSONObject(i).getString("mobile"))) {
                return true;
            }
        }
        return false;
    }

    Set<String> invited(String uid) {
        if (!invites.containsKey(uid)) {
            invites.put(uid, new HashSet<String>());
        }
        return invites.get(uid);
    }

    /** One page of rows: data is {name: rows, isendpage}. */
    static JSONObject page(JSONArray rows, String name, int page) {
        int from = Math.min((page - 1) * PAGE_SIZE, rows.size());
        int to = Math.min(from + PAGE_SIZE, rows.size());
        JSONObject data = new JSONObject(true);
        data.put(name, new JSONArray(rows.subList(from, to)));
        data.put("isendpage", to >= rows.size());
        return StubServer.ok(data);
    }
}
