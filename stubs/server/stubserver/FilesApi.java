// Part of the stand-in backend (see StubServer): the Files (文档) and College (学院) tabs.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.Arrays;
import java.util.List;

class FilesApi {

    static final int PAGE_SIZE = 5;

    static void register(final StubServer server) {
        final JSONObject data = StubServer.load("files");
        // Attachments carry their tag ids; the url points at the PDF that the server serves.
        final JSONArray attachments = data.getJSONArray("attachments");
        for (int i = 0; i < attachments.size(); i++) {
            JSONObject file = attachments.getJSONObject(i);
            file.put("url", server.file(file.getString("file")));
            file.put("media_size", String.valueOf(new File(StubServer.HOME, "files/" + file.getString("file")).length()));
        }
        final JSONArray walkers = data.getJSONArray("walkers");
        for (int i = 0; i < walkers.size(); i++) {
            walkers.getJSONObject(i).put("picstr", server.file("cover.png"));
            walkers.getJSONObject(i).put("url", server.file("college.html"));
        }
        server.route("api/attachments/index", new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) {
                return page(attachments, "attachment_id", req, "", "", "");
            }
        });
        server.route("api/attachments/search", new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) {
                return page(attachments, "attachment_id", req, req.get("title"), req.get("tags"), "");
            }
        });
        server.route("api/attachments/tags", new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) {
                return StubServer.ok(data.getJSONArray("tags"));
            }
        });
        server.route("api/walkers/index", new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) {
                return page(walkers, "sid", req, req.get("title"), req.get("fenlei"),
                        req.get("hangye"));
            }
        });
        server.route("api/walkers/search_fields", new StubServer.Endpoint() {
            public Object handle(StubServer.Req req) {
                return StubServer.ok(data.getJSONObject("search_fields"));
            }
        });
    }

    /**
     * One page of the rows, newest id first, after the cursor (0 for the first page), matching a title
     * and, for each filter list ("id,id," as the app sends it), one of its ids.
     */
    static JSONObject page(JSONArray rows, String cursorName, StubServer.Req req, String title,
                           String filter1, String filter2) {
        long cursor = Long.parseLong(req.get(cursorName).isEmpty() ? "0" : req.get(cursorName));
        JSONArray found = new JSONArray();
        for (int i = 0; i < rows.size(); i++) {
            JSONObject row = rows.getJSONObject(i);
            long id = row.getLongValue(cursorName);
            if ((cursor == 0 || id < cursor) && row.getString("title").contains(title)
                    && matches(row.getString("filter1"), filter1) && matches(row.getString("filter2"), filter2)) {
                found.add(row);
            }
        }
        found.sort((a, b) -> Long.compare(((JSONObject) b).getLongValue(cursorName),
                ((JSONObject) a).getLongValue(cursorName)));
        JSONArray pageRows = new JSONArray(found.subList(0, Math.min(PAGE_SIZE, found.size())));
        JSONObject reply = StubServer.ok(pageRows);
        reply.put(cursorName, pageRows.isEmpty() ? String.valueOf(cursor)
                : pageRows.getJSONObject(pageRows.size() - 1).getString(cursorName));
        reply.put("is_last_page", found.size() <= PAGE_SIZE);
        return reply;
    }

    // Empty items of the wanted list are skipped: the app may send ",12" or "12,".
    private static boolean matches(String rowIds, String wanted) {
        List<String> have = Arrays.asList(String.valueOf(rowIds).split(","));
        boolean any = false;
        for (String id : wanted.split(",")) {
            if (!id.trim().isEmpty()) {
                any = true;
                if (have.contains(id.trim())) {
                    return true;
                }
            }
        }
        return !any;
    }
}
