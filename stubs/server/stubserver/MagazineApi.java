// Part of the stand-in backend (see StubServer): the endpoints of the app's magazine screens.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class MagazineApi {

    /** The query the app adds to every page URL when the issue's url has none. */
    static final String QUERY = "?is_app=1";

    static void register(final StubServer server) {
        // The issues, newest (highest special_id) first.
        final JSONArray issues = StubServer.load("magazine").getJSONArray("issues");
        issues.sort((a, b) -> Long.compare(((JSONObject) b).getLongValue("special_id"),
                ((JSONObject) a).getLongValue("special_id")));
        for (int i = 0; i < issues.size(); i++) {
            registerPages(server, issues.getJSONObject(i));
        }
        server.route("api/special/index", new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) {
                int size = req.get("pagesize").isEmpty() ? 10 : Integer.parseInt(req.get("pagesize"));
                int from = Math.min((req.page() - 1) * size, issues.size());
                int to = Math.min(from + size, issues.size());
                JSONArray rows = new JSONArray();
                for (int i = from; i < to; i++) {
                    rows.add(withUrls(server, issues.getJSONObject(i)));
                }
                JSONObject reply = StubServer.ok(rows);
                reply.put("is_last_page", to >= issues.size());
                return reply;
            }
        });
    }

    // The server's address is known once it has started: the images and the issue's url (its cover
    // page) are added to each reply.
    private static JSONObject withUrls(StubServer server, JSONObject issue) {
        JSONObject row = issue.clone();
        row.put("cover_imgurl", server.file("cover.png"));
        row.put("share_imgurl", server.file("cover.png"));
        row.put("banner_imgurl", server.file("cover.png"));
        row.put("url", server.base + "special/show/page/" + issue.getString("special_id"));
        return row;
    }

    // The cover page links to the directory, the directory to each document, with the very URLs
    // that the app builds from the issue's url.
    private static void registerPages(final StubServer server, final JSONObject issue) {
        final String id = issue.getString("special_id");
        server.route("special/show/page/" + id, new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) {
                return html(issue.getString("title"), "<img src=\"" + server.file("cover.png")
                        + "\" style=\"width:100%\"><p>" + issue.getString("description") + "</p><p><a href=\""
                        + server.base + "special/show/directory/" + id + QUERY + "\">目录</a></p>");
            }
        });
        final StringBuilder list = new StringBuilder();
        JSONArray lists = issue.getJSONObject("special_data").getJSONArray("lists");
        for (int i = 0; i < lists.size(); i++) {
            list.append("<h2>").append(lists.getJSONObject(i).getString("class_name")).append("</h2>");
            JSONArray docs = lists.getJSONObject(i).getJSONArray("documents");
            for (int j = 0; j < docs.size(); j++) {
                final JSONObject doc = docs.getJSONObject(j);
                list.append("<p><a href=\"{base}special/show/document/").append(id).append("/").append(doc.getString("document_id")).append(QUERY)
                        .append("\">").append(doc.getString("title")).append("</a><br>")
                        .append(doc.getString("excerpt")).append("</p>");
                server.route("special/show/document/" + id + "/" + doc.getString("document_id"),
                        new StubServer.Endpoint() {
                            public Object handle(StubServer.Req req) {
                                return html(doc.getString("title"), "<p><b>" + doc.getString("excerpt")
                                        + "</b></p><p>" + doc.getString("content") + "</p>");
                            }
                        });
            }
        }
        server.route("special/show/directory/" + id, new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) {
                return html(issue.getString("title") + " 目录", list.toString().replace("{base}", server.base));
            }
        });
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\""
                + " content=\"width=device-width\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1>" + body + "</body></html>";
    }
}
