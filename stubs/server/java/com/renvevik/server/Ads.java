/*
 * Stand-in backend: the app's channel data from the seed data: its ads of each type, and its
 * newest version.
 */
package com.renvevik.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Ads {
    static final String IMAGE_BASE = "http://static.appvendor.example/advertisement/";

    static void register() {
        AppServer.route("/appupdate/v2/advertisement", Ads::advertisement);
        AppServer.route("/appupdate/v2/update", Ads::update);
    }

    private static Object advertisement(AppServer.Request request) {
        String channel = request.get("channelid");
        String type = request.get("type");
        if (channel == null || type == null || !type.matches("\\d+")) {
            return AppServer.reply(1, "参数错误");
        }
        List<JsonObject> ads = new ArrayList<>();
        for (JsonElement element : (JsonArray) AppServer.seed("advertisement.json")) {
            JsonObject ad = element.getAsJsonObject();
            if (ad.remove("channel").getAsString().equals(channel)
                    && ad.remove("type").getAsInt() == Integer.parseInt(type)) {
                ads.add(ad);
            }
        }
        Map<String, Object> reply = AppServer.reply(0, "");
        reply.put("imageBase", IMAGE_BASE);
        reply.put("ads", ads);
        return reply;
    }

    private static Object update(AppServer.Request request) {
        for (JsonElement element : (JsonArray) AppServer.seed("update.json")) {
            JsonObject version = element.getAsJsonObject();
            if (version.get("CHANNEL_ID").getAsString().equals(request.get("channelid"))) {
                Map<String, Object> reply = AppServer.reply(0, "");
                version.entrySet().forEach(e -> reply.put(e.getKey(), e.getValue()));
                return reply;
            }
        }
        return AppServer.reply(1, "没有该渠道");
    }
}
