/*
 * Stand-in backend: the idiom games from the seed data (idioms.json): the gateways of each chain
 * level, the idioms of a gateway, and the idiom and character riddles.
 */
package com.renvevik.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Games {

    static void register() {
        AppServer.route("/appvoicebook/v2/gameGateWays", Games::gateways);
        AppServer.route("/appvoicebook/v2/getGameData", Games::chain);
        AppServer.route("/appvoicebook/v2/getIdiomList", r -> riddles(r, "idioms"));
        AppServer.route("/appvoicebook/v2/getSingleChineseList", r -> riddles(r, "characters"));
    }

    private static JsonObject idioms() {
        return AppServer.seed("idioms.json").getAsJsonObject();
    }

    private static Object gateways(AppServer.Request request) {
        JsonArray gateways = idioms().getAsJsonObject("gateways").getAsJsonArray(request.get("level"));
        if (gateways == null) return AppServer.reply(1, "没有该难度");
        List<Map<String, Object>> items = new ArrayList<>();
        for (JsonElement gateway : gateways) {
            Map<String, Object> item = new java.util.LinkedHashMap<>();
            item.put("GAME_LEVEL", Integer.parseInt(request.get("level")));
            item.put("GAME_GATE_WAY", gateway.getAsInt());
            items.add(item);
        }
        List<Map<String, Object>> page = Library.page(request, items);
        if (page == null) return AppServer.reply(1, "参数错误");
        Map<String, Object> reply = AppServer.reply(0, "");
        reply.put("data", page);
        return reply;
    }

    private static Object chain(AppServer.Request request) {
        JsonArray words = idioms().getAsJsonObject("chains").getAsJsonArray(request.get("level") + "-" + request.get("geteway"));
        if (words == null) return AppServer.reply(1, "没有该关卡");
        Map<String, Object> reply = AppServer.reply(0, "");
        reply.put("data", words);
        return reply;
    }

    private static Object riddles(AppServer.Request request, String kind) {
        String size = request.get("mSize");
        if (size == null || !size.matches("[1-9]\\d*")) return AppServer.reply(1, "参数错误");
        JsonArray all = idioms().getAsJsonArray(kind);
        JsonArray some = new JsonArray();
        for (int i = 0; i < Math.min(all.size(), Integer.parseInt(size)); i++) some.add(all.get(i));
        Map<String, Object> reply = AppServer.reply(0, "");
        reply.put("data", some);
        return reply;
    }
}
