// Part of the stand-in backend (see StubServer): the endpoints of the app's news screens.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class NewsApi {

    static final int PAGE_SIZE = 5;

    static void register(final StubServer server) {
        final JSONObject data = StubServer.load("news");
        final JSONArray documents = data.getJSONArray("documents");
        final JSONArray editors = data.getJSONArray("editors");
        final JSONArray adverts = data.getJSONArray("adverts");
        final JSONArray comments = data.getJSONArray("comments");
        final Map<String, Set<String>> follows = sets(data.getJSONObject("follows"));
        final Map<String, Set<String>> favourites = sets(data.getJSONObject("favourites"));
        // What each account has read, by uid: a column's unread count is what is left.
        final Map<String, Set<String>> reads = new HashMap<>();

        // The featured list: selected documents by the document_id cursor, a list advert in the first
        // page; tops fill the carousel.
        server.route("api/articles/index", new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) {
                JSONArray rows = new JSONArray();
                JSONArray tops = new JSONArray();
                for (int i = 0; i < documents.size(); i++) {
                    JSONObject doc = documents.getJSONObject(i);
                    if (doc.getBooleanValue("selected")) {
                        rows.add(doc);
                    }
                    if (doc.getBooleanValue("top")) {
                        tops.add(row(server, doc));
                    }
                }
                tops.addAll(adverts(server, adverts, "top"));
                JSONObject reply = byCursor(server, rows, req, adverts, "index");
                reply.put("tops", tops);
                return reply;
            }
        });
        server.route("api/articles/lists", new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) {
                return byCursor(server, documents, req, adverts, "lists");
            }
        });
        server.route("api/documents/search", new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) {
                List<JSONObject> found = new ArrayList<>();
                for (int i = documents.size() - 1; i >= 0; i--) {
                    if (documents.getJSONObject(i).getString("title").contains(req.get("keyword"))) {
                        found.add(row(server, documents.getJSONObject(i)));
                    }
                }
                return StubServer.page(found, req.page(), PAGE_SIZE);
            }
        });
        server.route("api/documents/specials", new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) {
                Set<String> followed = set(follows, req.get("uid"));
                JSONArray my = new JSONArray();
                JSONArray suggest = new JSONArray();
                for (int i = 0; i < editors.size(); i++) {
                    JSONObject editor = editors.getJSONObject(i);
                    String id = editor.getString("editor_id");
                    JSONObject special = new JSONObject(true);
                    special.put("source_id", id);
                    special.put("source_name", editor.getString("editor"));
                    special.put("headimgurl", server.file(editor.getString("headimg")));
                    int unread = 0;
                    for (int j = 0; j < documents.size(); j++) {
                        JSONObject doc = documents.getJSONObject(j);
                        if (doc.getString("editor_id").equals(id)) {
                            special.put("title", doc.getString("title"));
                            if (!set(reads, req.get("uid")).contains(doc.getString("document_id"))) {
                                unread++;
                            }
                        }
                    }
                    special.put("update", String.valueOf(unread));
                    (followed.contains(id) ? my : suggest).add(special);
                }
                JSONObject reply = StubServer.ok("");
                reply.put("my", my);
                reply.put("suggest", suggest);
                return reply;
            }
        });
        server.route("api/documents/source_list", new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) {
                JSONObject editor = find(editors, "editor_id", req.get("editor_id"));
                if (editor == null) {
                    return StubServer.fail(10004, "没有这个专栏");
                }
                List<JSONObject> found = new ArrayList<>();
                for (int i = documents.size() - 1; i >= 0; i--) {
                    if (documents.getJSONObject(i).getString("editor_id").equals(req.get("editor_id"))) {
                        found.add(row(server, documents.getJSONObject(i)));
                    }
                }
                JSONObject reply = StubServer.page(found, req.page(), PAGE_SIZE);
                JSONObject head = new JSONObject(true);
                head.put("editor", editor.getString("editor"));
                head.put("headimgurl", server.file(editor.getString("headimg")));
                reply.put("editors", head);
                reply.put("tops", new JSONArray());
                reply.put("is_attention", attention(set(follows, req.get("uid")).contains(req.get("editor_id"))));
                reply.put("shareurl", server.base + "share/column/" + req.get("editor_id"));
                return reply;
            }
        });
        server.route("api/documents/do_atten", new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) {
                if (server.user(req.get("uid")) == null) {
                    return StubServer.fail(10001, "请先登录");
                }
                if (find(editors, "editor_id", req.get("editor_id")) == null) {
                    return StubServer.fail(10004, "没有这个专栏");
                }
                return StubServer.ok(attention(toggle(follows, req.get("uid"), req.get("editor_id"))));
            }
        });
        server.route("api/documents/document", new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) {
                JSONObject doc = find(documents, "document_id", req.get("document_id"));
                if (doc == null) {
                    return StubServer.fail(10004, "文章不存在");
                }
                set(reads, req.get("uid")).add(doc.getString("document_id"));
                JSONObject editor = find(editors, "editor_id", doc.getString("editor_id"));
                JSONObject page = new JSONObject(true);
                page.put("document_id", doc.getString("document_id"));
                page.put("title", doc.getString("title"));
                page.put("is_favourite", set(favourites, req.get("uid")).contains(doc.getString("document_id")) ? "1" : "0");
                page.put("shareurl", server.base + "share/document/" + doc.getString("document_id"));
                page.put("date", doc.getString("date"));
                page.put("editor", editor.getString("editor"));
                page.put("editor_id", editor.getString("editor_id"));
                page.put("user_id", editor.getString("editor_id"));
                page.put("headimgurl", server.file(editor.getString("headimg")));
                page.put("comment", String.valueOf(commentsOf(comments, doc.getString("document_id")).size()));
                // The author line calls the app's bridge; each image is one the app can show large, the
                // second with its src as the tag's only attribute.
                page.put("content", "<html><body><p onclick=\"window.Androidscript.doheadclick()\">"
                        + editor.getString("editor") + "</p><h3>" + doc.getString("title") + "</h3><p>"
                        + doc.getString("date") + "</p><img src=\"" + server.file(doc.getString("image"))
                        + "\" alt=\"\"><p>" + doc.getString("title") + "。</p><img src=\""
                        + server.file("news_head.png") + "\"></body></html>");
                return StubServer.ok(page);
            }
        });
        server.route("api/documents/coll_document", new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) {
                if (server.user(req.get("uid")) == null) {
                    return StubServer.fail(10001, "请先登录");
                }
                if (find(documents, "document_id", req.get("document_id")) == null) {
                    return StubServer.fail(10004, "文章不存在");
                }
                return StubServer.ok(toggle(favourites, req.get("uid"), req.get("document_id")) ? "收藏成功" : "已取消收藏");
            }
        });
        server.route("api/documents/show_comments_new", new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) {
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject comment : commentsOf(comments, req.get("document_id"))) {
                    found.add(0, comment(server, comments, comment));
                }
                return StubServer.page(found, req.page(), PAGE_SIZE);
            }
        });
        server.route("api/documents/write_comment", new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) {
                if (server.user(req.get("uid")) == null) {
                    return StubServer.fail(10001, "请先登录");
                }
                if (find(documents, "document_id", req.get("document_id")) == null) {
                    return StubServer.fail(10004, "文章不存在");
                }
                String parent = req.get("parent_id").isEmpty() ? "0" : req.get("parent_id");
                if (!parent.equals("0") && find(comments, "comment_id", parent) == null) {
                    return StubServer.fail(10004, "评论不存在");
                }
                if (req.get("content").trim().isEmpty()) {
                    return StubServer.fail(10002, "内容不能为空");
                }
                JSONObject comment = new JSONObject(true);
                comment.put("comment_id", String.valueOf(501 + comments.size()));
                comment.put("document_id", req.get("document_id"));
                comment.put("uid", req.get("uid"));
                comment.put("content", req.get("content"));
                comment.put("dateline", String.valueOf(System.currentTimeMillis() / 1000));
                comment.put("parent_id", parent);
                comments.add(comment);
                return StubServer.ok(comment(server, comments, comment));
            }
        });
        // The account's collected documents and its comments, newest first (for the me tab's my articles).
        server.route("api/documents/user_colls", new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) {
                List<JSONObject> found = new ArrayList<>();
                for (int i = documents.size() - 1; i >= 0; i--) {
                    if (set(favourites, req.get("uid")).contains(documents.getJSONObject(i).getString("document_id"))) {
                        found.add(row(server, documents.getJSONObject(i)));
                    }
                }
                return StubServer.page(found, req.page(), PAGE_SIZE);
            }
        });
        server.route("api/documents/user_comments", new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) {
                List<JSONObject> found = new ArrayList<>();
                for (int i = comments.size() - 1; i >= 0; i--) {
                    if (comments.getJSONObject(i).getString("uid").equals(req.get("uid"))) {
                        found.add(comment(server, comments, comments.getJSONObject(i)));
                    }
                }
                return StubServer.page(found, req.page(), PAGE_SIZE);
            }
        });
    }

    /** A document or advert row as the lists parse it (InfoEntity). */
    private static JSONObject row(StubServer server, JSONObject doc) {
        JSONObject row = new JSONObject(true);
        row.put("type", "document");
        row.put("document_id", doc.getString("document_id"));
        row.put("title", doc.getString("title"));
        row.put("picture_url", server.file(doc.getString("image")));
        row.put("dateline", doc.getString("date"));
        return row;
    }

    private static JSONArray adverts(StubServer server, JSONArray adverts, String place) {
        JSONArray rows = new JSONArray();
        for (int i = 0; i < adverts.size(); i++) {
            JSONObject advert = adverts.getJSONObject(i);
            if (advert.getString("place").equals(place)) {
                JSONObject row = new JSONObject(true);
                row.put("type", "advert");
                row.put("advert_id", advert.getString("advert_id"));
                row.put("form_id", advert.getString("form_id"));
                row.put("advert_title", advert.getString("advert_title"));
                row.put("advert_url", server.file("news_advert.html"));
                row.put("picture_url", advert.getString("image").isEmpty() ? "" : server.file(advert.getString("image")));
                row.put("desc", advert.getJSONObject("desc"));
                rows.add(row);
            }
        }
        return rows;
    }

    /** One page of the documents, newest first, after the document_id cursor ("0" first); the adverts of
     *  the place go second in the first page. */
    private static JSONObject byCursor(StubServer server, JSONArray docs, StubServer.Req req, JSONArray adverts,
                                       String place) {
        long cursor = req.get("document_id").isEmpty() ? 0 : Long.parseLong(req.get("document_id"));
        List<JSONObject> found = new ArrayList<>();
        for (int i = docs.size() - 1; i >= 0; i--) {
            long id = docs.getJSONObject(i).getLongValue("document_id");
            if (cursor == 0 || id < cursor) {
                found.add(docs.getJSONObject(i));
            }
        }
        JSONArray rows = new JSONArray();
        for (JSONObject doc : found.subList(0, Math.min(PAGE_SIZE, found.size()))) {
            rows.add(row(server, doc));
        }
        String next = rows.isEmpty() ? String.valueOf(cursor) : rows.getJSONObject(rows.size() - 1).getString("document_id");
        if (cursor == 0) {
            rows.addAll(Math.min(1, rows.size()), adverts(server, adverts, place));
        }
        JSONObject reply = StubServer.ok(rows);
        reply.put("document_id", next);
        reply.put("is_last_page", found.size() <= PAGE_SIZE);
        return reply;
    }

    /** A comment as the app parses it (CommentEntity), with its writer and the one it answers. */
    private static JSONObject comment(StubServer server, JSONArray comments, JSONObject stored) {
        JSONObject comment = new JSONObject(true);
        comment.putAll(stored);
        JSONObject user = server.user(stored.getString("uid"));
        comment.put("username", user == null ? "" : user.getString("nickname"));
        comment.put("headimgurl", user == null ? "" : user.getString("headimgurl"));
        JSONObject parent = find(comments, "comment_id", stored.getString("parent_id"));
        if (parent != null) {
            JSONObject quoted = new JSONObject(true);
            JSONObject writer = server.user(parent.getString("uid"));
            quoted.put("nickname", writer == null ? "" : writer.getString("nickname"));
            quoted.put("content", parent.getString("content"));
            comment.put("parent", quoted);
        }
        return comment;
    }

    private static List<JSONObject> commentsOf(JSONArray comments, String documentId) {
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < comments.size(); i++) {
            if (comments.getJSONObject(i).getString("document_id").equals(documentId)) {
                found.add(comments.getJSONObject(i));
            }
        }
        return found;
    }

    private static JSONObject find(JSONArray rows, String key, String value) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.getJSONObject(i).getString(key).equals(value)) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    private static String attention(boolean followed) {
        return followed ? "已关注" : "+关注";
    }

    /** Adds the id to the uid's set, or takes it out if there; true when it is now in. */
    private static boolean toggle(Map<String, Set<String>> sets, String uid, String id) {
        Set<String> ids = set(sets, uid);
        if (ids.remove(id)) {
            return false;
        }
        ids.add(id);
        return true;
    }

    private static Set<String> set(Map<String, Set<String>> sets, String uid) {
        Set<String> ids = sets.get(uid);
        if (ids == null) {
            ids = new HashSet<>();
            sets.put(uid, ids);
        }
        return ids;
    }

    private static Map<String, Set<String>> sets(JSONObject seed) {
        Map<String, Set<String>> sets = new HashMap<>();
        for (String uid : seed.keySet()) {
            sets.put(uid, new HashSet<>(seed.getJSONArray(uid).toJavaList(String.class)));
        }
        return sets;
    }
}
