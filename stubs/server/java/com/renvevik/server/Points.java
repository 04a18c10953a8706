/*
 * Stand-in backend: points, invite codes, the points store and its orders. Balances, histories,
 * referrals and orders are kept in memory and change as users act; products come from the seed
 * data. Order states: 1 made (points taken), 4 confirmed by the user, 3 handed over by the shop.
 */
package com.renvevik.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Points {
    static final int INVITE_POINTS = 100;
    private static final List<Map<String, Object>> ORDERS = new ArrayList<>();

    static void register() {
        ORDERS.clear();
        AppServer.route("/applicationuser/v2/loadUserScore", Points::loadScore);
        AppServer.route("/applicationuser/v2/checkFix", Points::checkFix);
        AppServer.route("/applicationuser/v2/addUserShareCode", Points::addShareCode);
        AppServer.route("/applicationuser/v2/userUseScore", Points::useScore);
        AppServer.route("/applicationuser/v2/loadUserScoreDetailList", Points::history);
        AppServer.route("/applicationuser/v2/loadUserRecommendUsers", Points::referrals);
        AppServer.route("/applicationproduct/v2/loadAllProduct", Points::products);
        AppServer.route("/applicationproduct/v2/loadProductDetail", Points::productDetail);
        AppServer.route("/applicationorder/v2/userorder", Points::order);
        AppServer.route("/applicationorder/v2/userconfirmorder", Points::confirmOrder);
        AppServer.route("/applicationorder/v2/userorderlist", Points::userOrders);
        AppServer.route("/applicationorder/v2/salerorderlist", Points::shopOrders);
        AppServer.route("/applicationorder/v2/salerconfirmorder", Points::handOver);
    }

    static void change(Accounts.User user, int points, String detail) {
        user.points += points;
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("USER_ID", user.id);
        entry.put("USER_SCORE", points);
        entry.put("SCORE_TIME", String.valueOf(System.currentTimeMillis()));
        entry.put("USER_SCORE_DETAIL", detail);
        entry.put("ALLSCORRE", user.points);
        user.history.add(0, entry);
    }

    private static Object loadScore(AppServer.Request request) {
        Accounts.User user = Accounts.userOf(request);
        if (user == null) return Accounts.sessionExpired();
        Map<String, Object> all = new LinkedHashMap<>();
        all.put("USER_ID", user.id);
        all.put("USER_SCORE", user.points);
        all.put("ALLSCORRE", user.points);
        Map<String, Object> reply = AppServer.reply(0, "");
        reply.put("all", all);
        return reply;
    }

    private static Object checkFix(AppServer.Request request) {
        Accounts.User user = Accounts.userOf(request);
        if (user == null) return Accounts.sessionExpired();
        return user.inviterId != null ? AppServer.reply(0, "") : AppServer.reply(1, "未填写邀请码");
    }

    private static Object addShareCode(AppServer.Request request) {
        Accounts.User user = Accounts.userOf(request);
        if (user == null) return Accounts.sessionExpired();
        if (!Accounts.signed(request, "sharedCode", "cTime", "channelid")) return AppServer.reply(1, "签名错误");
        if (user.inviterId != null) return AppServer.reply(4, "您已填写过邀请码");
        for (Accounts.User inviter : Accounts.users()) {
            if (inviter != user && inviter.sharedCode.equalsIgnoreCase(request.get("sharedCode"))) {
                user.inviterId = inviter.id;
                change(user, INVITE_POINTS, "填写邀请码");
                change(inviter, INVITE_POINTS, "邀请好友");
                return AppServer.reply(0, "");
            }
        }
        return AppServer.reply(4, "邀请码无效");
    }

    private static Object useScore(AppServer.Request request) {
        Accounts.User user = Accounts.userOf(request);
        if (user == null) return Accounts.sessionExpired();
        if (!Accounts.signed(request, "channelid", "cTime", "score")) return AppServer.reply(1, "签名错误");
        String score = request.get("score");
        if (score == null || !score.matches("[1-9]\\d{0,8}")) return AppServer.reply(1, "积分数量错误");
        int points = Integer.parseInt(score);
        if (points > user.points) return AppServer.reply(1, "积分不足");
        String detail = request.get("detail");
        change(user, -points, detail == null || detail.isEmpty() ? "消费" : detail);
        return AppServer.reply(0, "");
    }

    private static Object history(AppServer.Request request) {
        Accounts.User user = Accounts.userOf(request);
        if (user == null) return Accounts.sessionExpired();
        List<Map<String, Object>> page = Library.page(request, user.history, "pageNo", "pageSize");
        if (page == null) return AppServer.reply(1, "参数错误");
        Map<String, Object> reply = AppServer.reply(0, "");
        reply.put("detail", page);
        return reply;
    }

    private static Object referrals(AppServer.Request request) {
        Accounts.User user = Accounts.userOf(request);
        if (user == null) return Accounts.sessionExpired();
        List<Map<String, Object>> invited = new ArrayList<>();
        for (Accounts.User other : Accounts.users()) {
            if (Integer.valueOf(user.id).equals(other.inviterId)) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("FROM_ID", user.id);
                row.put("TO_ID", other.id);
                row.put("TO_NAME", other.name);
                invited.add(row);
            }
        }
        List<Map<String, Object>> page = Library.page(request, invited, "pageNo", "pageSize");
        if (page == null) return AppServer.reply(1, "参数错误");
        Map<String, Object> reply = AppServer.reply(0, "");
        reply.put("users", page);
        return reply;
    }

    private static List<JsonObject> catalogue() {
        List<JsonObject> products = new ArrayList<>();
        for (JsonElement element : AppServer.seed("products.json").getAsJsonObject().getAsJsonArray("products")) {
            products.add(element.getAsJsonObject());
        }
        return products;
    }

    private static JsonObject product(String id) {
        for (JsonObject product : catalogue()) {
            if (product.get("PRODUCT_ID").getAsString().equals(id)) return product;
        }
        return null;
    }

    private static Object products(AppServer.Request request) {
        if (Accounts.userOf(request) == null) return Accounts.sessionExpired();
        List<JsonObject> page = Library.page(request, catalogue(), "pageNo", "pageSize");
        if (page == null) return AppServer.reply(1, "参数错误");
        Map<String, Object> reply = AppServer.reply(0, "");
        reply.put("imgBase", AppServer.seed("products.json").getAsJsonObject().get("imgBase").getAsString());
        reply.put("products", page);
        return reply;
    }

    private static Object productDetail(AppServer.Request request) {
        Accounts.User user = Accounts.userOf(request);
        if (user == null) return Accounts.sessionExpired();
        JsonObject product = product(request.get("productid"));
        if (product == null) return AppServer.reply(2, "商品不存在");
        Map<String, Object> reply = AppServer.reply(0, "");
        product.entrySet().forEach(e -> reply.put(e.getKey(), e.getValue()));
        reply.put("PRODUCT_IMAGE", AppServer.seed("products.json").getAsJsonObject().get("imgBase").getAsString()
                + product.get("PRODUCT_IMAGE").getAsString());
        reply.put("USER_CURRENT_SCORE", user.points);
        reply.put("USER_CAN_EXCHANGE", user.points >= product.get("PRODUCT_BILL").getAsInt());
        return reply;
    }

    private static Map<String, Object> orderOf(String id) {
        for (Map<String, Object> order : ORDERS) {
            if (String.valueOf(order.get("ORDER_ID")).equals(id)) return order;
        }
        return null;
    }

    private static Object order(AppServer.Request request) {
        Accounts.User user = Accounts.userOf(request);
        if (user == null) return Accounts.sessionExpired();
        if (!Accounts.signed(request, "channelid", "cTime", "productid", "coins")) return AppServer.reply(1, "签名错误");
        JsonObject product = product(request.get("productid"));
        if (product == null) return AppServer.reply(1, "商品不存在");
        int bill = product.get("PRODUCT_BILL").getAsInt();
        for (Map<String, Object> order : ORDERS) {
            if (order.get("USER_ID").equals(user.id) && order.get("ORDER_PRODUCT_ID").equals(product.get("PRODUCT_ID").getAsInt())) {
                return AppServer.reply(8, "重复兑换");
            }
        }
        if (user.points < bill) return AppServer.reply(1, "积分不足");
        change(user, -bill, "兑换" + product.get("PRODUCT_NAME").getAsString());
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("ORDER_ID", ORDERS.size() + 1);
        order.put("USER_ID", user.id);
        order.put("ORDER_STATUS", 1);
        order.put("ORDER_PRODUCT_ID", product.get("PRODUCT_ID").getAsInt());
        order.put("ORDER_PRODUCT_BILL", bill);
        order.put("ORDER_TRADE_NO", "T" + (100000 + ORDERS.size() + 1));
        order.put("ORDER_CREATE_TIME", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
        order.put("PRODUCT_NAME", product.get("PRODUCT_NAME").getAsString());
        order.put("P_IMAGE", product.get("PRODUCT_IMAGE").getAsString());
        order.put("SHOP_ADDRESS", product.get("SHOP_ADDRESS").getAsString());
        ORDERS.add(0, order);
        Map<String, Object> reply = AppServer.reply(0, "确认兑换" + product.get("PRODUCT_NAME").getAsString() + "?");
        reply.putAll(order);
        return reply;
    }

    private static Object moveOrder(AppServer.Request request, Integer owner, int from, int to) {
        Map<String, Object> order = orderOf(request.get("orderid"));
        if (order == null || (owner != null && !owner.equals(order.get("USER_ID")))) return AppServer.reply(1, "订单不存在");
        if (order.get("ORDER_STATUS").equals(to)) return AppServer.reply(8, "订单已确认");
        if (!order.get("ORDER_STATUS").equals(from)) return AppServer.reply(2, "订单状态不对");
        order.put("ORDER_STATUS", to);
        Map<String, Object> reply = AppServer.reply(0, to == 3 ? "已交付" : "");
        reply.putAll(order);
        return reply;
    }

    private static Object confirmOrder(AppServer.Request request) {
        Accounts.User user = Accounts.userOf(request);
        if (user == null) return Accounts.sessionExpired();
        if (!Accounts.signed(request, "orderid", "cTime", "channelid")) return AppServer.reply(1, "签名错误");
        return moveOrder(request, user.id, 1, 4);
    }

    private static Object handOver(AppServer.Request request) {
        if (Accounts.userOf(request) == null) return Accounts.sessionExpired();
        if (!Accounts.signed(request, "orderid", "cTime")) return AppServer.reply(1, "签名错误");
        return moveOrder(request, null, 4, 3);
    }

    private static Object orders(AppServer.Request request, Integer owner) {
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> order : ORDERS) {
            if (owner == null || owner.equals(order.get("USER_ID"))) mine.add(order);
        }
        List<Map<String, Object>> page = Library.page(request, mine, "pageNo", "pageSize");
        if (page == null) return AppServer.reply(1, "参数错误");
        Map<String, Object> reply = AppServer.reply(0, "");
        reply.put("imageBase", AppServer.seed("products.json").getAsJsonObject().get("imgBase").getAsString());
        reply.put("orders", page);
        return reply;
    }

    private static Object userOrders(AppServer.Request request) {
        Accounts.User user = Accounts.userOf(request);
        return user == null ? Accounts.sessionExpired() : orders(request, user.id);
    }

    private static Object shopOrders(AppServer.Request request) {
        return Accounts.userOf(request) == null ? Accounts.sessionExpired() : orders(request, null);
    }
}
