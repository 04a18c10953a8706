/*
 * Stand-in backend: the content lists from the seed data (library.json): composition folders and
 * articles, videos, the composition search, drawings and outside reading, each by page.
 */
package com.renvevik.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

class Library {

    static void register() {
        AppServer.route("/appvoicebook/v2/fileListComposition", r -> files(r, "composition", parent(r)));
        AppServer.route("/appvoicebook/v2/fileListMp4", r -> files(r, "video", parent(r)));
        AppServer.route("/appvoicebook/v2/compositionSearch", Library::search);
        AppServer.route("/appsimpledraw/v2/drawTypelist", r -> models(r, "drawings", "types", "models", null, null));
        AppServer.route("/appsimpledraw/v2/drawlist", r -> models(r, "drawings", "items", "MODELS", "DRAW_TYPE", r.get("typeid")));
        AppServer.route("/apphtml5/v2/menuList", r -> models(r, "reading", "menus", "models", null, null));
        AppServer.route("/apphtml5/v2/chapterList", r -> models(r, "reading", "chapters", "MODELS", "TYPE_ID", r.get("menuid")));
    }

    static JsonObject library() {
        return AppServer.seed("library.json").getAsJsonObject();
    }

    /** The page the request asks for ("page" from 0, "rows"), or null when they are not numbers. */
    static <T> List<T> page(AppServer.Request request, List<T> all) {
        return page(request, all, "page", "rows");
    }

    /** The same, for a request that names its page number and size otherwise. */
    static <T> List<T> page(AppServer.Request request, List<T> all, String pageName, String rowsName) {
        String page = request.get(pageName);
        String rows = request.get(rowsName);
        if (page == null || rows == null || !page.matches("\\d+") || !rows.matches("[1-9]\\d*")) return null;
        int from = Math.min(all.size(), Integer.parseInt(page) * Integer.parseInt(rows));
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + Integer.parseInt(rows))));
    }

    private static Predicate<JsonObject> parent(AppServer.Request request) {
        return file -> file.get("FILE_PARENT").getAsString().equals(request.get("fileid"));
    }

    private static Object files(AppServer.Request request, String kind, Predicate<JsonObject> which) {
        JsonObject library = library();
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : library.getAsJsonArray("files")) {
            JsonObject file = element.getAsJsonObject();
            if (file.remove("kind").getAsString().equals(kind) && which.test(file)) found.add(file);
        }
        List<JsonObject> page = page(request, found);
        if (page == null) return AppServer.reply(1, "参数错误");
        Map<String, Object> reply = AppServer.reply(0, "");
        reply.put("mp3Base", library.get("mp3Base").getAsString());
        reply.put("files", page);
        return reply;
    }

    private static Object search(AppServer.Request request) {
        String keyword = request.get("keyword");
        if (keyword == null || keyword.trim().isEmpty()) return AppServer.reply(1, "请输入关键字");
        return files(request, "composition", file -> file.get("FILE_ISEIRECTORY").getAsInt() == 2
                && file.get("FILE_NAME").getAsString().contains(keyword.trim()));
    }

    private static Object models(AppServer.Request request, String part, String list, String key, String field, String value) {
        JsonObject content = library().getAsJsonObject(part);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : content.getAsJsonArray(list)) {
            JsonObject item = element.getAsJsonObject();
            if (field == null || item.get(field).getAsString().equals(value)) found.add(item);
        }
        List<JsonObject> page = page(request, found);
        if (page == null) return AppServer.reply(1, "参数错误");
        Map<String, Object> reply = AppServer.reply(0, "");
        if (field != null) reply.put("URLBASE", content.get("URLBASE").getAsString());
        reply.put(key, page);
        return reply;
    }
}
