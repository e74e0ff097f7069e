/*
 * Part of the stand-in server (see StandIn.java): the school server's account routes. A teacher
 * changes the avatar, checks and changes the password, and changes the phone or email with a code sent to the
 * new number or address. Sending puts the code in an outbox in memory, one code per teacher and
 * target: a newer code (never the same) replaces the old one, and a code older than CODE_MILLIS
 * has expired. The outbox is read at /standin/outbox?to=..., a route the app never calls.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Account {
    static final long CODE_MILLIS = 5 * 60 * 1000;

    /** A code sent to one target. */
    static class Sent {
        final String to;
        final String code;
        final long time = System.currentTimeMillis();
        String older;

        Sent(String to, String code) {
            this.to = to;
            this.code = code;
        }
    }

    private final JsonObject seed;
    private final School school;
    private final SecureRandom random = new SecureRandom();
    /** The last code sent, by teacher and target ("sms:" plus the phone, or "mail"). */
    private final Map<String, Sent> codes = new ConcurrentHashMap<>();
    private final Map<String, Sent> outbox = new ConcurrentHashMap<>();

    Account(StandIn server, JsonObject seed, School school) {
        this.seed = seed;
        this.school = school;
        server.route("/user/updateuserphoto", this::updatePhoto);
        server.route("/user/checkpwd", this::checkPassword);
        server.route("/user/changepwd", this::changePassword);
        server.route("/sms/person", request -> send(request, "sms:" + request.param("new_phone"), request.param("new_phone")));
        server.route("/user/getemailcodebycode", request -> send(request, "mail", request.param("new_mail")));
        server.route("/sms/update", this::updatePhone);
        server.route("/user/emailbycode", this::updateEmail);
        server.route("/standin/outbox", request -> {
            Sent sent = outbox.get(request.param("to"));
            return sent == null ? StandIn.Reply.empty() : StandIn.Reply.data(sent.code);
        });
    }

    private StandIn.Reply updatePhoto(Request request) {
        JsonObject teacher = school.user(request);
        if (request.param("img_url").isEmpty()) {
            throw new StandIn.Failure(400, "图片地址不能为空");
        }
        teacher.addProperty("u_avatar", request.param("img_url"));
        return StandIn.Reply.data(request.param("img_url"));
    }

    private StandIn.Reply checkPassword(Request request) {
        if (!school.user(request).get("pwd").getAsString().equals(request.param("password"))) {
            throw new StandIn.Failure(400, "密码错误");
        }
        return StandIn.Reply.data("密码正确");
    }

    private StandIn.Reply changePassword(Request request) {
        JsonObject teacher = school.user(request);
        if (!teacher.get("pwd").getAsString().equals(request.param("old_password"))) {
            throw new StandIn.Failure(400, "原密码错误");
        }
        if (request.param("new_password").isEmpty()) {
            throw new StandIn.Failure(400, "新密码不能为空");
        }
        teacher.addProperty("pwd", request.param("new_password"));
        return StandIn.Reply.data("密码修改成功");
    }

    private StandIn.Reply send(Request request, String target, String to) {
        JsonObject teacher = school.user(request);
        if (to.isEmpty()) {
            throw new StandIn.Failure(400, "发送地址不能为空");
        }
        String key = teacher.get("userid").getAsString() + "|" + target;
        Sent before = codes.get(key);
        String code;
        do {
            code = String.format("%06d", random.nextInt(1000000));
        } while (before != null && before.code.equals(code));
        Sent sent = new Sent(to, code);
        sent.older = before == null ? null : before.code;
        codes.put(key, sent);
        outbox.put(to, sent);
        return StandIn.Reply.data("验证码已发送");
    }

    /** "1" the code is the last sent and fresh, "3" it expired or was replaced, else the wrong-code answer. */
    private String check(JsonObject teacher, String target, String code, String wrong) {
        String key = teacher.get("userid").getAsString() + "|" + target;
        Sent sent = codes.get(key);
        if (sent == null) {
            return wrong;
        }
        if (sent.code.equals(code)) {
            if (System.currentTimeMillis() - sent.time > CODE_MILLIS) {
                return "3";
            }
            codes.remove(key);
            return "1";
        }
        return code.equals(sent.older) ? "3" : wrong;
    }

    /** "0" the number belongs to another teacher, "2" it is the teacher's own, else as check(). */
    private StandIn.Reply updatePhone(Request request) {
        JsonObject teacher = school.user(request);
        String phone = request.param("new_phone");
        String answer;
        if (phone.equals(teacher.get("u_phone").getAsString())) {
            answer = "2";
        } else if (phoneTaken(phone)) {
            answer = "0";
        } else {
            answer = check(teacher, "sms:" + phone, request.param("sms_code"), "4");
            if (answer.equals("1")) {
                teacher.addProperty("u_phone", phone);
            }
        }
        return code(answer);
    }

    private StandIn.Reply updateEmail(Request request) {
        JsonObject teacher = school.user(request);
        Sent sent = codes.get(teacher.get("userid").getAsString() + "|mail");
        String answer = check(teacher, "mail", request.param("code"), "2");
        if (answer.equals("1")) {
            teacher.addProperty("u_email", sent.to);
        }
        return code(answer);
    }

    private boolean phoneTaken(String phone) {
        for (JsonElement row : seed.getAsJsonArray("teachers")) {
            if (row.getAsJsonObject().get("u_phone").getAsString().equals(phone)) {
                return true;
            }
        }
        return false;
    }

    private static StandIn.Reply code(String code) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        return StandIn.Reply.data(answer);
    }
}
