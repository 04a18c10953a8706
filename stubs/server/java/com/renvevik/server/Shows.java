/*
 * Stand-in backend: shows (秀一秀), their likes and comments. The show types and the first shows
 * come from the seed data; what users post, like and comment is kept in memory. A user likes a
 * show once. User text is kept as the app's binary text (see Questions).
 */
package com.renvevik.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Shows {
    private static final List<Map<String, Object>> SHOWS = new ArrayList<>();
    private static JsonObject config;
    private static int nextShowId;
    private static int nextCommentId;

    static void register() {
        AppServer.route("/applicationuser/v3/loadStudentShowConfig", request -> {
            Map<String, Object> reply = AppServer.reply(0, "");
            reply.put("types", config.get("types"));
            return reply;
        });
        AppServer.route("/applicationuser/v3/loadNewerShowList", request -> list(request, false));
        AppServer.route("/applicationuser/v3/loadMostFavShowList", request -> list(request, true));
        AppServer.route("/applicationuser/v3/loadStudentShowDetail", Shows::detail);
        AppServer.route("/applicationuser/v3/loadStudentShowComments", Shows::comments);
        AppServer.route("/applicationuser/v3/studentFav", Shows::like);
        AppServer.route("/applicationuser/v3/submitStudentShowComment", Shows::comment);
        AppServer.route("/applicationuser/v3/submitStudentShow", Shows::post);
        SHOWS.clear();
        nextShowId = 1;
        nextCommentId = 1;
        config = AppServer.seed("shows.json").getAsJsonObject();
        for (JsonElement element : config.getAsJsonArray("shows")) {
            JsonObject seed = element.getAsJsonObject();
            Map<String, Object> show = newShow(Accounts.user(seed.get("userId").getAsInt()), seed.get("type").getAsInt(),
                    Questions.binary(seed.get("content").getAsString()), seed.get("images").getAsString());
            for (JsonElement comment : seed.getAsJsonArray("comments")) {
                JsonObject c = comment.getAsJsonObject();
                newComment(show, Accounts.user(c.get("userId").getAsInt()), Questions.binary(c.get("content").getAsString()), "");
            }
        }
    }

    private static String typeName(int type) {
        for (JsonElement element : config.getAsJsonArray("types")) {
            if (element.getAsJsonObject().get("ID").getAsInt() == type) {
                return element.getAsJsonObject().get("SHOW_TYPE_NAME").getAsString();
            }
        }
        return null;
    }

    private static Map<String, Object> newShow(Accounts.User user, int type, String content, String images) {
        Map<String, Object> show = new LinkedHashMap<>();
        show.put("ID", nextShowId++);
        show.put("USER_ID", user.id);
        show.put("USER_NAME", user.name);
        show.put("USER_PHOTO", Accounts.photoUrl(user));
        show.put("SHOW_TYPE", type);
        show.put("SHOW_TYPE_NAME", typeName(type));
        show.put("SHOW_CONTENT", content);
        show.put("SHOW_STATUS", 0);
        show.put("FAV_COUNT", 0);
        show.put("COMMENT_COUNT", 0);
        show.put("CREATE_TIME", Questions.now());
        show.put("IMAGES", images);
        show.put("likes", new HashSet<Integer>());
        show.put("comments", new ArrayList<Map<String, Object>>());
        SHOWS.add(0, show);
        return show;
    }

    private static List<Map<String, Object>> commentsOf(Map<String, Object> show) {
        return (List<Map<String, Object>>) show.get("comments");
    }

    private static Set<Integer> likesOf(Map<String, Object> show) {
        return (Set<Integer>) show.get("likes");
    }

    private static Map<String, Object> newComment(Map<String, Object> show, Accounts.User user, String content, String images) {
        Map<String, Object> comment = new LinkedHashMap<>();
        comment.put("ID", nextCommentId++);
        comment.put("SHOW_ID", show.get("ID"));
        comment.put("USER_ID", user.id);
        comment.put("USER_NAME", user.name);
        comment.put("USER_PHOTO", Accounts.photoUrl(user));
        comment.put("COMMENT_CONTENT", content);
        comment.put("IMAGES", images);
        comment.put("CREATE_TIME", Questions.now());
        comment.put("COMMENT_STATUS", 0);
        commentsOf(show).add(0, comment);
        show.put("COMMENT_COUNT", commentsOf(show).size());
        return comment;
    }

    /** The show as the app reads it: whether this user wrote it and may still like it. */
    private static Map<String, Object> shown(Map<String, Object> show, Accounts.User user) {
        Map<String, Object> copy = new LinkedHashMap<>(show);
        copy.remove("likes");
        copy.remove("comments");
        copy.put("IS_MYSELF", user != null && show.get("USER_ID").equals(user.id) ? 1 : 0);
        copy.put("CAN_FAV", user != null && likesOf(show).contains(user.id) ? 1 : 0);
        return copy;
    }

    private static Map<String, Object> find(String showId) {
        for (Map<String, Object> show : SHOWS) {
            if (String.valueOf(show.get("ID")).equals(showId)) return show;
        }
        return null;
    }

    private static Map<String, Object> withBases(Map<String, Object> reply) {
        reply.put("imageBase", Questions.IMAGE_BASE);
        reply.put("userphotoBase", Accounts.PHOTO_BASE);
        return reply;
    }

    /** A page of shows, newest first or most liked first, of one type when it names one. */
    private static Object list(AppServer.Request request, boolean mostLiked) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> show : SHOWS) {
            if (request.get("show_type") == null || String.valueOf(show.get("SHOW_TYPE")).equals(request.get("show_type"))) {
                all.add(show);
            }
        }
        if (mostLiked) {
            all.sort((a, b) -> (Integer) b.get("FAV_COUNT") - (Integer) a.get("FAV_COUNT"));
        }
        List<Map<String, Object>> page = Library.page(request, all);
        if (page == null) return AppServer.reply(1, "参数错误");
        List<Map<String, Object>> shownPage = new ArrayList<>();
        for (Map<String, Object> show : page) {
            shownPage.add(shown(show, Accounts.userOf(request)));
        }
        Map<String, Object> reply = withBases(AppServer.reply(0, ""));
        reply.put("showList", shownPage);
        return reply;
    }

    private static Object detail(AppServer.Request request) {
        Map<String, Object> show = find(request.get("showid"));
        if (show == null) return AppServer.reply(1, "秀一秀不存在");
        Map<String, Object> reply = withBases(AppServer.reply(0, ""));
        reply.put("model", shown(show, Accounts.userOf(request)));
        return reply;
    }

    private static Object comments(AppServer.Request request) {
        Map<String, Object> show = find(request.get("showid"));
        if (show == null) return AppServer.reply(1, "秀一秀不存在");
        List<Map<String, Object>> page = Library.page(request, commentsOf(show));
        if (page == null) return AppServer.reply(1, "参数错误");
        List<Map<String, Object>> shownPage = new ArrayList<>();
        Accounts.User user = Accounts.userOf(request);
        for (Map<String, Object> comment : page) {
            Map<String, Object> copy = new LinkedHashMap<>(comment);
            copy.put("IS_MYSELF", user != null && comment.get("USER_ID").equals(user.id) ? 1 : 0);
            shownPage.add(copy);
        }
        Map<String, Object> reply = withBases(AppServer.reply(0, ""));
        reply.put("commentList", shownPage);
        return reply;
    }

    private static Object like(AppServer.Request request) {
        Accounts.User user = Accounts.userOf(request);
        if (user == null) return Accounts.sessionExpired();
        if (!Accounts.signed(request, "cTime", "showid")) return AppServer.reply(1, "签名错误");
        Map<String, Object> show = find(request.get("showid"));
        if (show == null) return AppServer.reply(1, "秀一秀不存在");
        if (!likesOf(show).add(user.id)) return AppServer.reply(2, "您已经赞过了");
        show.put("FAV_COUNT", likesOf(show).size());
        return AppServer.reply(0, "");
    }

    private static Object comment(AppServer.Request request) {
        Accounts.User user = Accounts.userOf(request);
        if (user == null) return Accounts.sessionExpired();
        if (!Accounts.signed(request, "channelid", "cTime", "showid")) return AppServer.reply(1, "签名错误");
        Map<String, Object> show = find(request.get("showid"));
        if (show == null) return AppServer.reply(1, "秀一秀不存在");
        String content = request.get("comment_text") == null ? "" : request.get("comment_text");
        String images = request.get("images") == null ? "" : request.get("images");
        if (content.isEmpty() && images.isEmpty()) return AppServer.reply(9, "评论不能为空");
        Map<String, Object> reply = AppServer.reply(0, "");
        reply.put("model", newComment(show, user, content, images));
        return reply;
    }

    private static Object post(AppServer.Request request) {
        Accounts.User user = Accounts.userOf(request);
        if (user == null) return Accounts.sessionExpired();
        if (!Accounts.signed(request, "channelid", "cTime")) return AppServer.reply(1, "签名错误");
        String type = request.get("type");
        if (type == null || !type.matches("\\d+") || typeName(Integer.parseInt(type)) == null) {
            return AppServer.reply(1, "请选择分类");
        }
        String content = request.get("show_text") == null ? "" : request.get("show_text");
        String images = request.get("images") == null ? "" : request.get("images");
        if (content.isEmpty() && images.isEmpty()) return AppServer.reply(9, "内容不能为空");
        Map<String, Object> reply = withBases(AppServer.reply(0, ""));
        reply.put("model", shown(newShow(user, Integer.parseInt(type), content, images), user));
        return reply;
    }
}
