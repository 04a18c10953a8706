/*
 * Stand-in backend: point-reading books from the seed data (books.json): a book's structure, the
 * sentence hotspots of a page (the hotspots need a session), and a page's extras.
 */
package com.renvevik.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

class Books {

    static void register() {
        AppServer.route("/appBook/v2/loadSchoolBookAppStruct", Books::structure);
        AppServer.route("/appBook/v2/loadschoolBookPageItems", r -> points(r, false));
        AppServer.route("/appBook/v2/loadSchoolCustomBookPageItems", r -> points(r, true));
        AppServer.route("/appBook/v2/loadCustomSchoolXBookSinglePageItems", Books::extras);
    }

    private static JsonObject books() {
        return AppServer.seed("books.json").getAsJsonObject();
    }

    private static JsonObject book(String field, String id) {
        for (JsonElement element : books().getAsJsonArray("books")) {
            JsonObject book = element.getAsJsonObject();
            if (book.get(field).getAsString().equals(id)) return book;
        }
        return null;
    }

    /** The book that holds a page, or null. */
    private static JsonObject bookOfPage(String pageId) {
        for (JsonElement element : books().getAsJsonArray("books")) {
            for (JsonElement page : element.getAsJsonObject().getAsJsonArray("sPages")) {
                if (page.getAsJsonObject().get("PAGE_ID").getAsString().equals(pageId)) return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static Object structure(AppServer.Request request) {
        JsonObject book = book("BOOK_ID", request.get("bookid"));
        if (book == null) return AppServer.reply(1, "没有这本书");
        Map<String, Object> reply = AppServer.reply(0, "");
        book.entrySet().forEach(e -> reply.put(e.getKey(), e.getValue()));
        return reply;
    }

    private static Object points(AppServer.Request request, boolean custom) {
        if (Accounts.userOf(request) == null) return Accounts.sessionExpired();
        if (custom && book("THIRD_BOOK_ID", request.get("thirdbookid")) == null) return AppServer.reply(1, "没有这本书");
        JsonObject book = bookOfPage(request.get("pageid"));
        if (book == null) return AppServer.reply(1, "没有这一页");
        JsonArray points = books().getAsJsonObject("points").getAsJsonArray(request.get("pageid"));
        Map<String, Object> reply = AppServer.reply(0, "");
        reply.put("urlBase", book.get("ONLINE_BASE").getAsString() + "/");
        reply.put("points", points == null ? new JsonArray() : points);
        return reply;
    }

    private static Object extras(AppServer.Request request) {
        JsonObject book = book("THIRD_BOOK_ID", request.get("thirdbookid"));
        if (book == null) return AppServer.reply(1, "没有这本书");
        JsonArray extras = books().getAsJsonObject("xPoints").getAsJsonArray(request.get("pageid"));
        Map<String, Object> reply = AppServer.reply(0, "");
        reply.put("urlBase", book.get("ONLINE_BASE").getAsString() + "/");
        reply.put("xPoints", extras == null ? new JsonArray() : extras);
        return reply;
    }
}
