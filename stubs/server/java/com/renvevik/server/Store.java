/*
 * Stand-in backend: the store home's books from the seed data (store.json, library.json): the
 * grade and subject filter, the online book lists of each kind (filtered and paged), book details,
 * the channel's books, the audio books' tracks, and the composition, video and audio menus.
 */
package com.renvevik.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Store {
    /** LIST_ENDPOINTS and DETAIL_ENDPOINTS of the app, by book type. */
    private static final String[] LISTS = {"appBook/v2/readerList", "appvoicebook/v2/voicebookList", null, null, null,
            "apptextbook/v2/textbookList", "appvoicebook/v2/storybookList", "appvoicebook/v2/guoxuebookList",
            "appvoicebook/v2/songbookList", "appvoicebook/v2/poembookList"};
    private static final String[] TRACKS = {"appvoicebook/v2/storyBookDetail", "appvoicebook/v2/guoxueBookDetail",
            "appvoicebook/v2/songBookDetail", "appvoicebook/v2/poemBookDetail"};
    private static final String IMAGE_BASE = "http://app-res.learnhub.example/book/";

    static void register() {
        AppServer.route("/appBook/v2/readBookConfigure", request -> {
            Map<String, Object> reply = AppServer.reply(0, "");
            reply.put("gTypes", store().get("gTypes"));
            reply.put("sTypes", store().get("sTypes"));
            return reply;
        });
        for (int type = 0; type < LISTS.length; type++) {
            final int bookType = type;
            if (LISTS[type] != null) {
                AppServer.route("/" + LISTS[type], request -> list(request, bookType));
            }
        }
        AppServer.route("/appBook/v2/pointBookMenu", request -> detail(request, 0));
        AppServer.route("/appvoicebook/v2/voiceBookDetail", request -> detail(request, 1));
        AppServer.route("/apptextbook/v2/textBookDetail", request -> detail(request, 5));
        for (int i = 0; i < TRACKS.length; i++) {
            final int bookType = 6 + i;
            AppServer.route("/" + TRACKS[i], request -> tracks(request, bookType));
        }
        AppServer.route("/appBook/v2/channelBookList", Store::channelBooks);
        AppServer.route("/appBook/v2/channelCustomBookMenu", Store::channelBook);
        AppServer.route("/appvoicebook/v2/compositionMenu", request -> menus("composition"));
        AppServer.route("/appvoicebook/v2/videoMenu", request -> menus("video"));
        AppServer.route("/appvoicebook/v2/fileVoiceCompositionMenu", request -> {
            Map<String, Object> reply = AppServer.reply(0, "");
            reply.put("files", Library.library().getAsJsonObject("menus").get("audio"));
            return reply;
        });
        AppServer.route("/appvoicebook/v2/fileList", Store::audioTracks);
    }

    private static JsonObject store() {
        return AppServer.seed("store.json").getAsJsonObject();
    }

    /** Whether a book passes the grade and subject filter ("" or none lets every one pass). */
    private static boolean matches(AppServer.Request request, JsonObject book) {
        String grade = request.get("gType");
        String subject = request.get("sType");
        return (grade == null || grade.isEmpty() || grade.equals(book.get("gType").getAsString()))
                && (subject == null || subject.isEmpty() || subject.equals(book.get("sType").getAsString()));
    }

    private static JsonObject book(String list, String key, String id) {
        for (JsonElement element : store().getAsJsonArray(list)) {
            if (element.getAsJsonObject().get(key).getAsString().equals(id)) return element.getAsJsonObject();
        }
        return null;
    }

    private static Object list(AppServer.Request request, int type) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : store().getAsJsonArray("books")) {
            JsonObject book = element.getAsJsonObject();
            if (book.get("type").getAsInt() == type && matches(request, book)) found.add(book);
        }
        List<JsonObject> page = Library.page(request, found);
        if (page == null) return AppServer.reply(1, "参数错误");
        Map<String, Object> reply = AppServer.reply(0, "");
        reply.put("imageBase", IMAGE_BASE);
        reply.put("books", page);
        return reply;
    }

    /** A book's page: its fields at the top level of the reply. */
    private static Object detail(AppServer.Request request, int type) {
        JsonObject book = book("books", "BOOK_ID", String.valueOf(request.get("bookid")));
        if (book == null || book.get("type").getAsInt() != type) return AppServer.reply(1, "图书不存在");
        Map<String, Object> reply = AppServer.reply(0, "");
        for (Map.Entry<String, JsonElement> field : book.entrySet()) {
            reply.put(field.getKey(), field.getValue());
        }
        return reply;
    }

    private static Object tracks(AppServer.Request request, int type) {
        JsonObject book = book("books", "BOOK_ID", String.valueOf(request.get("bookid")));
        if (book == null || book.get("type").getAsInt() != type) return AppServer.reply(1, "图书不存在");
        Map<String, Object> reply = AppServer.reply(0, "");
        reply.put("BOOK_ID", book.get("BOOK_ID"));
        reply.put("BOOK_NAME", book.get("BOOK_NAME"));
        reply.put("BOOK_IMAGE", book.get("BOOK_IMAGE"));
        reply.put("mp3Base", "http://app-res.learnhub.example/");
        reply.put("files", book.get("files"));
        return reply;
    }

    private static Object channelBooks(AppServer.Request request) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : store().getAsJsonArray("channelBooks")) {
            JsonObject book = element.getAsJsonObject();
            if (book.get("channel").getAsString().equals(request.get("channelid")) && matches(request, book)) found.add(book);
        }
        List<JsonObject> page = Library.page(request, found);
        if (page == null) return AppServer.reply(1, "参数错误");
        Map<String, Object> reply = AppServer.reply(0, "");
        reply.put("imageBase", IMAGE_BASE);
        reply.put("books", page);
        return reply;
    }

    private static Object channelBook(AppServer.Request request) {
        JsonObject book = book("channelBooks", "THIRD_BOOK_ID", String.valueOf(request.get("thirdbookid")));
        if (book == null) return AppServer.reply(1, "图书不存在");
        Map<String, Object> reply = AppServer.reply(0, "");
        for (Map.Entry<String, JsonElement> field : book.entrySet()) {
            reply.put(field.getKey(), field.getValue());
        }
        reply.put("BOOK_IMAGE", IMAGE_BASE + book.get("BOOK_REMOTE_IMAGE").getAsString());
        return reply;
    }

    private static Object menus(String kind) {
        Map<String, Object> reply = AppServer.reply(0, "");
        reply.put("menus", Library.library().getAsJsonObject("menus").get(kind));
        return reply;
    }

    /** The tracks of one audio folder ("fileid"), by page, with the folder's name. */
    private static Object audioTracks(AppServer.Request request) {
        JsonObject library = Library.library();
        String folderName = null;
        for (JsonElement element : library.getAsJsonObject("menus").getAsJsonArray("audio")) {
            if (element.getAsJsonObject().get("ID").getAsString().equals(request.get("fileid"))) {
                folderName = element.getAsJsonObject().get("FILE_NAME").getAsString();
            }
        }
        if (folderName == null) return AppServer.reply(1, "资源不存在");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : library.getAsJsonArray("files")) {
            JsonObject file = element.getAsJsonObject();
            if (file.remove("kind").getAsString().equals("audio") && file.get("FILE_PARENT").getAsString().equals(request.get("fileid"))) {
                found.add(file);
            }
        }
        List<JsonObject> page = Library.page(request, found);
        if (page == null) return AppServer.reply(1, "参数错误");
        Map<String, Object> reply = AppServer.reply(0, "");
        reply.put("BOOK_NAME", folderName);
        reply.put("BOOK_IMAGE", "");
        reply.put("mp3Base", library.get("mp3Base").getAsString());
        reply.put("files", page);
        return reply;
    }
}
