/*
 * Stand-in backend: questions and answers. Grades, subjects and the first questions come from the
 * seed data; what users ask and answer is kept in memory. Asking takes the bounty from the asker's
 * points; when the asker accepts an answer, the bounty goes to its author. Question states: 0 open,
 * 2 answer accepted. User text is kept as the app's binary text (see BinaryUtils).
 */
package com.renvevik.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Questions {
    static final String IMAGE_BASE = "http://app-res.learnhub.example/questions/";
    private static final List<Integer> BOUNTIES = Arrays.asList(10, 20, 50, 100, 200);
    private static final List<Map<String, Object>> QUESTIONS = new ArrayList<>();
    private static JsonObject config;
    private static int nextQuestionId = 1;
    private static int nextAnswerId = 1;

    static void register() {
        AppServer.route("/applicationuser/v3/loadStudentQuestionList", Questions::list);
        AppServer.route("/applicationuser/v2/loadMyQuestionList", Questions::mine);
        AppServer.route("/applicationuser/v3/loadStudentMyQuestionList", Questions::mine);
        AppServer.route("/applicationuser/v2/loadMyAnsweredQuestionList", Questions::answered);
        AppServer.route("/applicationuser/v3/loadStudentMyAnsweredQuestionList", Questions::answered);
        AppServer.route("/applicationuser/v3/loadStudentQuestionDetail", Questions::detail);
        AppServer.route("/applicationuser/v3/loadStudentQuestionAnswers", Questions::answers);
        AppServer.route("/applicationuser/v3/confirmStudentIdealAnswer", Questions::accept);
        AppServer.route("/applicationuser/v3/submitStudentAnswer", Questions::answer);
        AppServer.route("/applicationuser/v2/submitAnswer", request -> {
            request.params.put("content", binary(request.get("content")));
            return answer(request);
        });
        AppServer.route("/applicationuser/v2/loadQuestionConfig", Questions::config);
        AppServer.route("/applicationuser/v3/submitStudentQuestion", Questions::ask);
        QUESTIONS.clear();
        nextQuestionId = 1;
        nextAnswerId = 1;
        config = AppServer.seed("questions.json").getAsJsonObject();
        for (JsonElement element : config.getAsJsonArray("questions")) {
            JsonObject seed = element.getAsJsonObject();
            Map<String, Object> question = newQuestion(Accounts.user(seed.get("userId").getAsInt()), seed.get("title").getAsString(),
                    binary(seed.get("content").getAsString()), seed.get("images").getAsString(), seed.get("score").getAsInt(),
                    seed.get("grade").getAsInt(), seed.get("subject").getAsInt());
            for (JsonElement answer : seed.getAsJsonArray("answers")) {
                JsonObject a = answer.getAsJsonObject();
                newAnswer(question, Accounts.user(a.get("userId").getAsInt()), binary(a.get("content").getAsString()), "", 0);
            }
        }
    }

    /** Text as the app's BinaryUtils writes it: each UTF-8 byte as eight binary digits. */
    static String binary(String text) {
        StringBuilder out = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            if (out.length() > 0) out.append(' ');
            out.append(String.format("%8s", Integer.toBinaryString(b & 0xff)).replace(' ', '0'));
        }
        return out.toString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String name(String table, String field, int id) {
        for (JsonElement element : config.getAsJsonArray(table)) {
            if (element.getAsJsonObject().get("ID").getAsInt() == id) {
                return element.getAsJsonObject().get(field).getAsString();
            }
        }
        return null;
    }

    private static Map<String, Object> newQuestion(Accounts.User user, String title, String content, String images,
                                                   int score, int grade, int subject) {
        Map<String, Object> question = new LinkedHashMap<>();
        question.put("ID", nextQuestionId++);
        question.put("USER_ID", user.id);
        question.put("USER_NAME", user.name);
        question.put("USER_PHOTO", Accounts.photoUrl(user));
        question.put("Q_TITLE", title);
        question.put("Q_CONTENT", content);
        question.put("Q_STATUS", 0);
        question.put("Q_SCORE", score);
        question.put("GRADE_ID", grade);
        question.put("GRADE_NAME", name("grades", "GRADE_NAME", grade));
        question.put("SUBJECT_ID", subject);
        question.put("SUBJECT_NAME", name("subjects", "SUBJECT_NAME", subject));
        question.put("IMAGES_SMALL", images);
        question.put("IMAGES_LARGE", images);
        question.put("REPLY_COUNT", 0);
        question.put("CREATE_TIME", now());
        question.put("answers", new ArrayList<Map<String, Object>>());
        QUESTIONS.add(0, question);
        return question;
    }

    private static List<Map<String, Object>> answersOf(Map<String, Object> question) {
        return (List<Map<String, Object>>) question.get("answers");
    }

    private static Map<String, Object> newAnswer(Map<String, Object> question, Accounts.User user, String content,
                                                 String images, int atUserId) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("ID", nextAnswerId++);
        answer.put("Q_ID", question.get("ID"));
        answer.put("USER_ID", user.id);
        answer.put("USER_NAME", user.name);
        answer.put("USER_PHOTO", Accounts.photoUrl(user));
        answer.put("A_CONTENT", content);
        Accounts.User atUser = Accounts.user(atUserId);
        answer.put("AT_USER_ID", atUser == null ? 0 : atUserId);
        answer.put("AT_USER_NAME", atUser == null ? "" : atUser.name);
        answer.put("CREATE_TIME", now());
        answer.put("IMAGES_LARGE", images);
        answer.put("A_STATUS", 0);
        answersOf(question).add(0, answer);
        question.put("REPLY_COUNT", answersOf(question).size());
        return answer;
    }

    /** The question or answer as the app reads it: without the answers, marked when the user wrote it. */
    private static Map<String, Object> shown(Map<String, Object> item, Accounts.User user) {
        Map<String, Object> copy = new LinkedHashMap<>(item);
        copy.remove("answers");
        copy.put("IS_MYSELF", user != null && item.get("USER_ID").equals(user.id) ? 1 : 0);
        return copy;
    }

    private static Map<String, Object> find(String qid) {
        for (Map<String, Object> question : QUESTIONS) {
            if (String.valueOf(question.get("ID")).equals(qid)) return question;
        }
        return null;
    }

    private static Object page(AppServer.Request request, List<Map<String, Object>> all, String listName) {
        List<Map<String, Object>> page = Library.page(request, all);
        if (page == null) return AppServer.reply(1, "参数错误");
        List<Map<String, Object>> shownPage = new ArrayList<>();
        for (Map<String, Object> item : page) {
            shownPage.add(shown(item, Accounts.userOf(request)));
        }
        Map<String, Object> reply = AppServer.reply(0, "");
        reply.put("qImageBase", IMAGE_BASE);
        reply.put("userPhotoBase", Accounts.PHOTO_BASE);
        reply.put(listName, shownPage);
        return reply;
    }

    private static Object list(AppServer.Request request) {
        return page(request, QUESTIONS, "qList");
    }

    private static Object mine(AppServer.Request request) {
        Accounts.User user = Accounts.userOf(request);
        if (user == null) return Accounts.sessionExpired();
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> question : QUESTIONS) {
            if (question.get("USER_ID").equals(user.id)) mine.add(question);
        }
        return page(request, mine, "qList");
    }

    private static Object answered(AppServer.Request request) {
        Accounts.User user = Accounts.userOf(request);
        if (user == null) return Accounts.sessionExpired();
        List<Map<String, Object>> answered = new ArrayList<>();
        for (Map<String, Object> question : QUESTIONS) {
            for (Map<String, Object> answer : answersOf(question)) {
                if (answer.get("USER_ID").equals(user.id)) {
                    answered.add(question);
                    break;
                }
            }
        }
        return page(request, answered, "qList");
    }

    private static Object detail(AppServer.Request request) {
        Map<String, Object> question = find(request.get("qid"));
        if (question == null) return AppServer.reply(1, "问题不存在");
        Map<String, Object> reply = AppServer.reply(0, "");
        reply.put("imageBase", IMAGE_BASE);
        reply.put("photoBase", Accounts.PHOTO_BASE);
        reply.put("question", shown(question, Accounts.userOf(request)));
        return reply;
    }

    private static Object answers(AppServer.Request request) {
        Map<String, Object> question = find(request.get("qid"));
        if (question == null) return AppServer.reply(1, "问题不存在");
        return page(request, answersOf(question), "answers");
    }

    private static Object accept(AppServer.Request request) {
        Accounts.User user = Accounts.userOf(request);
        if (user == null) return Accounts.sessionExpired();
        if (!Accounts.signed(request, "qid", "aid", "cTime")) return AppServer.reply(1, "签名错误");
        Map<String, Object> question = find(request.get("qid"));
        if (question == null) return AppServer.reply(1, "问题不存在");
        if (!question.get("USER_ID").equals(user.id)) return AppServer.reply(3, "只有提问者可以采纳答案");
        if (!question.get("Q_STATUS").equals(0)) return AppServer.reply(2, "问题已采纳答案");
        for (Map<String, Object> answer : answersOf(question)) {
            if (String.valueOf(answer.get("ID")).equals(request.get("aid")) && !answer.get("USER_ID").equals(user.id)) {
                answer.put("A_STATUS", 1);
                question.put("Q_STATUS", 2);
                Points.change(Accounts.user((Integer) answer.get("USER_ID")), (Integer) question.get("Q_SCORE"), "回答被采纳");
                return AppServer.reply(0, "");
            }
        }
        return AppServer.reply(1, "答案不存在");
    }

    private static Object answer(AppServer.Request request) {
        Accounts.User user = Accounts.userOf(request);
        if (user == null) return Accounts.sessionExpired();
        if (!Accounts.signed(request, "channelid", "cTime", "qid")) return AppServer.reply(1, "签名错误");
        Map<String, Object> question = find(request.get("qid"));
        if (question == null) return AppServer.reply(1, "问题不存在");
        if (!question.get("Q_STATUS").equals(0)) return AppServer.reply(2, "问题已关闭");
        String content = request.get("content") == null ? "" : request.get("content");
        String images = request.get("images") == null ? "" : request.get("images");
        if (content.isEmpty() && images.isEmpty()) return AppServer.reply(9, "回答不能为空");
        String atUser = request.get("atUserid");
        Map<String, Object> reply = AppServer.reply(0, "");
        reply.putAll(shown(newAnswer(question, user, content, images,
                atUser != null && atUser.matches("\\d+") ? Integer.parseInt(atUser) : 0), user));
        return reply;
    }

    private static Object config(AppServer.Request request) {
        Accounts.User user = Accounts.userOf(request);
        if (user == null) return Accounts.sessionExpired();
        if (!Accounts.signed(request, "channelid", "cTime")) return AppServer.reply(1, "签名错误");
        Map<String, Object> score = new LinkedHashMap<>();
        score.put("ALLSCORRE", user.points);
        Map<String, Object> reply = AppServer.reply(0, "");
        reply.put("mAllScore", score);
        reply.put("grades", config.get("grades"));
        reply.put("subjects", config.get("subjects"));
        return reply;
    }

    private static Object ask(AppServer.Request request) {
        Accounts.User user = Accounts.userOf(request);
        if (user == null) return Accounts.sessionExpired();
        if (!Accounts.signed(request, "channelid", "cTime", "score", "grade", "subject")) return AppServer.reply(1, "签名错误");
        String content = request.get("content");
        if (content == null || content.isEmpty()) return AppServer.reply(9, "问题不能为空");
        String score = request.get("score");
        if (score == null || !score.matches("\\d+") || !BOUNTIES.contains(Integer.parseInt(score))) {
            return AppServer.reply(1, "悬赏积分不正确");
        }
        if (Integer.parseInt(score) > user.points) return AppServer.reply(3, "积分不足，快去赚取积分吧！");
        String grade = request.get("grade");
        String subject = request.get("subject");
        if (grade == null || subject == null || !grade.matches("\\d+") || !subject.matches("\\d+")
                || name("grades", "GRADE_NAME", Integer.parseInt(grade)) == null
                || name("subjects", "SUBJECT_NAME", Integer.parseInt(subject)) == null) {
            return AppServer.reply(1, "年级或学科不正确");
        }
        String title = request.get("title") == null ? "" : request.get("title");
        String images = request.get("images") == null ? "" : request.get("images");
        Map<String, Object> question = newQuestion(user, title, content, images, Integer.parseInt(score),
                Integer.parseInt(grade), Integer.parseInt(subject));
        Points.change(user, -Integer.parseInt(score), "提问悬赏");
        Map<String, Object> reply = AppServer.reply(0, "");
        Map<String, Object> shownQuestion = shown(question, user);
        shownQuestion.put("CAN_ANSWER", true);
        reply.put("question", shownQuestion);
        return reply;
    }
}
