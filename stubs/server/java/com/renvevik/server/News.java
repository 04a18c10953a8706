/*
 * Stand-in backend: the news list of each channel, by page, from the seed data.
 */
package com.renvevik.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class News {

    static void register() {
        AppServer.route("/article/loadArticleList", News::articles);
    }

    private static Object articles(AppServer.Request request) {
        JsonObject seed = AppServer.seed("articles.json").getAsJsonObject();
        List<JsonElement> all = new ArrayList<>();
        for (JsonElement element : seed.getAsJsonArray("articles")) {
            JsonObject article = element.getAsJsonObject();
            if (article.remove("channel").getAsString().equals(request.get("channelid"))) all.add(article);
        }
        List<JsonElement> page = Library.page(request, all, "pageNo", "rows");
        if (page == null) return AppServer.reply(1, "参数错误");
        JsonArray list = new JsonArray();
        page.forEach(list::add);
        Map<String, Object> reply = AppServer.reply(0, "");
        reply.put("imgBase", seed.get("imgBase").getAsString());
        reply.put("articleList", list);
        return reply;
    }
}
