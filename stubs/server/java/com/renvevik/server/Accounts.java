/*
 * Stand-in backend: accounts and sessions. Users come from the seed data and from registration;
 * a login starts a session (the JSESSIONID cookie) and issues a token that renews it later.
 */
package com.renvevik.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class Accounts {
    static final String PHOTO_BASE = "http://app-res.learnhub.example/userphoto/";

    /** One account; photo is relative to PHOTO_BASE unless it is a whole address. */
    public static class User {
        public int id;
        public String phone;
        public String password;
        public String name;
        public String photo = "";
        public int age;
        public String sex = "";
        public String studentNo = "";
        public String sharedCode;
        public String token;
        public String imPassword;
        public int points;
        public Integer inviterId;
        public final List<Map<String, Object>> history = new ArrayList<>();
        String thirdPartyId;
    }

    private static final Map<Integer, User> USERS = new LinkedHashMap<>();
    private static final Map<String, Integer> SESSIONS = new HashMap<>();
    private static int nextId = 1;

    static void register() {
        USERS.clear();
        SESSIONS.clear();
        nextId = 1;
        for (JsonElement element : AppServer.seed("users.json").getAsJsonArray()) {
            JsonObject seed = element.getAsJsonObject();
            User user = newUser(seed.get("phone").getAsString(), seed.get("name").getAsString());
            user.password = md5(seed.get("password").getAsString());
            user.points = seed.get("points").getAsInt();
        }
        AppServer.route("/applicationuser/v2/login", Accounts::login);
        AppServer.route("/applicationuser/v2/appthirdPartRegedit", Accounts::thirdPartyLogin);
        AppServer.route("/applicationuser/v2/phoneRegedit", Accounts::phoneRegister);
        AppServer.route("/applicationuser/v2/tokenAsync", Accounts::tokenAsync);
        AppServer.route("/applicationuser/v2/loadUserInfo", Accounts::loadUserInfo);
        AppServer.route("/applicationuser/v3/modifyStudentUserPhoto", Accounts::modifyPhoto);
        AppServer.route("/applicationuser/v2/modifyUserInfo", Accounts::modifyUserInfo);
        AppServer.route("/applicationuser/v2/userLogout", Accounts::logout);
    }

    /** The user a request's session belongs to, or null; a session sent in the clear is not taken. */
    public static User userOf(AppServer.Request request) {
        if (!request.secure) return null;
        Integer id = SESSIONS.get(request.cookies.get("JSESSIONID"));
        return id == null ? null : USERS.get(id);
    }

    static java.util.Collection<User> users() {
        return USERS.values();
    }

    public static User user(int id) {
        return USERS.get(id);
    }

    public static Map<String, Object> sessionExpired() {
        return AppServer.reply(10, "登录已过期");
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Passwords, tokens and third-party ids are taken only in the body of a POST over https. */
    private static boolean sentSafely(AppServer.Request request) {
        return request.secure && "POST".equals(request.method);
    }

    static boolean signed(AppServer.Request request, String... names) {
        StringBuilder text = new StringBuilder();
        for (String name : names) {
            if (text.length() > 0) text.append('|');
            text.append(request.get(name));
        }
        return md5(text.toString()).equals(request.get("sign"));
    }

    private static User newUser(String phone, String name) {
        User user = new User();
        user.id = nextId++;
        user.phone = phone;
        user.name = name;
        user.sharedCode = Integer.toString(1000 + user.id * 37, 36).toUpperCase();
        user.imPassword = UUID.randomUUID().toString().substring(0, 8);
        USERS.put(user.id, user);
        return user;
    }

    static String photoUrl(User user) {
        return user.photo.isEmpty() || user.photo.startsWith("http") ? user.photo : PHOTO_BASE + user.photo;
    }

    private static Map<String, Object> loggedIn(AppServer.Request request, User user) {
        String session = UUID.randomUUID().toString().replace("-", "");
        SESSIONS.put(session, user.id);
        request.setSession(session);
        user.token = UUID.randomUUID().toString();
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("USER_ID", user.id);
        fields.put("USER_NAME", user.name);
        fields.put("USER_ACCOUNT", user.phone);
        fields.put("USER_PHOTO", photoUrl(user));
        fields.put("SHARED_CODE", user.sharedCode);
        fields.put("TOKEN", user.token);
        fields.put("IM_ACCOUNT_PWD", user.imPassword);
        Map<String, Object> reply = AppServer.reply(0, "");
        reply.put("user", fields);
        return reply;
    }

    private static Object login(AppServer.Request request) {
        if (!sentSafely(request)) return AppServer.reply(1, "请使用加密连接");
        if (!signed(request, "phoneNo", "pwd", "cTime")) return AppServer.reply(1, "签名错误");
        for (User user : USERS.values()) {
            if (user.phone != null && user.phone.equals(request.get("phoneNo"))) {
                return user.password.equals(request.get("pwd")) ? loggedIn(request, user)
                        : AppServer.reply(1, "密码错误");
            }
        }
        return AppServer.reply(1, "账号不存在");
    }

    private static Object thirdPartyLogin(AppServer.Request request) {
        if (!sentSafely(request)) return AppServer.reply(1, "请使用加密连接");
        if (!signed(request, "userName", "appid", "cTime", "cType")) return AppServer.reply(1, "签名错误");
        String key = request.get("cType") + ":" + request.get("appid");
        for (User user : USERS.values()) {
            if (key.equals(user.thirdPartyId)) return loggedIn(request, user);
        }
        User user = newUser(null, request.get("userName"));
        user.thirdPartyId = key;
        user.photo = request.get("userimage") == null ? "" : request.get("userimage");
        return loggedIn(request, user);
    }

    private static Object phoneRegister(AppServer.Request request) {
        if (!sentSafely(request)) return AppServer.reply(1, "请使用加密连接");
        if (!signed(request, "phoneNo", "pwd", "cTime")) return AppServer.reply(1, "签名错误");
        String phone = request.get("phoneNo");
        if (phone == null || !phone.matches("\\d{11}")) return AppServer.reply(1, "手机号错误");
        for (User user : USERS.values()) {
            if (phone.equals(user.phone)) return AppServer.reply(2, "该手机号已注册");
        }
        User user = newUser(phone, phone);
        user.password = request.get("pwd");
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("USER_ID", user.id);
        fields.put("USER_NAME", user.name);
        fields.put("USER_PHONE_NO", user.phone);
        fields.put("SHARED_CODE", user.sharedCode);
        Map<String, Object> reply = AppServer.reply(0, "");
        reply.put("user", fields);
        return reply;
    }

    private static Object tokenAsync(AppServer.Request request) {
        if (!sentSafely(request)) return AppServer.reply(1, "请使用加密连接");
        if (!signed(request, "userId", "token", "cTime")) return AppServer.reply(1, "签名错误");
        User user = request.get("userId").matches("\\d+") ? USERS.get(Integer.parseInt(request.get("userId"))) : null;
        if (user == null || user.token == null || !user.token.equals(request.get("token"))) {
            return AppServer.reply(1, "token无效");
        }
        String session = UUID.randomUUID().toString().replace("-", "");
        SESSIONS.put(session, user.id);
        request.setSession(session);
        return AppServer.reply(0, "");
    }

    private static Map<String, Object> profile(User user) {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("USER_ID", user.id);
        fields.put("USER_NAME", user.name);
        fields.put("USER_ACCOUNT", user.phone);
        fields.put("USER_PHOTO", photoUrl(user));
        fields.put("USER_AGE", user.age);
        fields.put("USER_SEX", user.sex);
        fields.put("STUDENT_NO", user.studentNo);
        Map<String, Object> reply = AppServer.reply(0, "");
        reply.put("user", fields);
        return reply;
    }

    private static Object loadUserInfo(AppServer.Request request) {
        User user = userOf(request);
        return user == null ? sessionExpired() : profile(user);
    }

    private static Object modifyPhoto(AppServer.Request request) {
        User user = userOf(request);
        if (user == null) return sessionExpired();
        String photo = request.get("photo");
        if (photo == null || photo.isEmpty()) return AppServer.reply(1, "没有头像");
        user.photo = photo;
        return profile(user);
    }

    private static Object modifyUserInfo(AppServer.Request request) {
        User user = userOf(request);
        if (user == null) return sessionExpired();
        if (!signed(request, "name", "cTime")) return AppServer.reply(1, "签名错误");
        String name = request.get("name");
        String sex = request.get("sex");
        String age = request.get("age");
        if (name == null || name.trim().isEmpty()) return AppServer.reply(1, "昵称不能为空");
        if (!"1".equals(sex) && !"2".equals(sex)) return AppServer.reply(1, "性别错误");
        if (age == null || !age.matches("\\d{1,2}") || Integer.parseInt(age) < 1) return AppServer.reply(1, "年龄错误");
        user.name = name.trim();
        user.sex = sex;
        user.age = Integer.parseInt(age);
        user.studentNo = request.get("studentNo") == null ? "" : request.get("studentNo");
        return profile(user);
    }

    private static Object logout(AppServer.Request request) {
        SESSIONS.remove(request.cookies.get("JSESSIONID"));
        return AppServer.reply(0, "");
    }
}
