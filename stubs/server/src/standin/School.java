/*
 * Part of the stand-in server (see StandIn.java): the school server's routes for the start and the
 * account (areas, schools, login of teachers and students, user info, the update check, upload authorization) and the web
 * pages the app opens, answered from the seed data.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The constructor puts a zip built from the Android release's version into the ObjectStore under
 * that release's app_url, with backslashes turned to slashes, then binds the account routes and a
 * prefix route for the web pages. Login keeps the matched teacher row, or a copy of the student
 * row shaped as a user, in an in-memory map under a fresh random UUID token; among teachers the
 * last matching row wins, since the loop does not stop. getuserinfo, the authorization route and
 * the Finder and Marking handlers call user to turn the token header into the caller, failing with
 * 401 when it is absent or unknown. find scans a seed table and returns the first row whose field
 * equals the value as a string, or null. compare reads dotted versions part by part, with each
 * non-digit character read as a 0 digit and missing parts as 0, so 2.1 equals 2.1.0.
 */
public class School {
    static final String HOST = "http://service.campus.example";

    private final JsonObject seed;
    private final ObjectStore store;
    private final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();

    School(StandIn server, JsonObject seed, ObjectStore store) throws Exception {
        this.seed = seed;
        this.store = store;
        JsonObject release = seed.getAsJsonObject("appVersion").getAsJsonObject("Android");
        store.put(release.get("app_url").getAsString().replace('\\', '/'), apk(release.get("version_no").getAsString()));

        server.route("/area/list", this::areas);
        server.route("/school/list", this::schools);
        server.route("/user/login", this::login);
        server.route("/user/getuserinfo", request -> StandIn.Reply.data(userInfo(user(request), request.header("token"))));
        server.route("/tchTask/appversion/info", this::appVersion);
        server.route("/sms/getauthorization", request ->
                StandIn.Reply.json(200, store.authorize(school(user(request).get("schoolid").getAsString()).get("code").getAsString())));
        server.routeUnder("/html_data/", this::page);
    }

    /** The teacher of a session token, or null. */
    JsonObject session(String token) {
        return token == null ? null : sessions.get(token);
    }

    /** The teacher whose session token the request carries. */
    JsonObject user(Request request) {
        String token = request.header("token");
        JsonObject user = token == null ? null : sessions.get(token);
        if (user == null) {
            throw new StandIn.Failure(401, "登录已失效，请重新登录");
        }
        return user;
    }

    JsonObject school(String id) {
        return find("schools", "schoolid", id);
    }

    JsonObject find(String table, String field, String value) {
        for (JsonElement row : seed.getAsJsonArray(table)) {
            if (row.getAsJsonObject().get(field).getAsString().equals(value)) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    private StandIn.Reply areas(Request request) {
        Set<String> names = new LinkedHashSet<>();
        for (JsonElement school : seed.getAsJsonArray("schools")) {
            names.add(school.getAsJsonObject().get("area").getAsString());
        }
        JsonArray areas = new JsonArray();
        for (String name : names) {
            JsonObject area = new JsonObject();
            area.addProperty("area", name);
            areas.add(area);
        }
        return StandIn.Reply.data(areas);
    }

    private StandIn.Reply schools(Request request) {
        JsonArray schools = new JsonArray();
        for (JsonElement row : seed.getAsJsonArray("schools")) {
            JsonObject school = row.getAsJsonObject();
            if (school.get("area").getAsString().equals(request.param("area"))) {
                JsonObject item = new JsonObject();
                item.add("schoolid", school.get("schoolid"));
                item.add("schoolname", school.get("schoolname"));
                schools.add(item);
            }
        }
        return schools.size() == 0 ? StandIn.Reply.empty() : StandIn.Reply.data(schools);
    }

    private StandIn.Reply login(Request request) {
        if (!"1".equals(request.param("usertype")) && !"2".equals(request.param("usertype"))) {
            throw new StandIn.Failure(400, "只支持教师和学生登录");
        }
        // A student (usertype 2) is found among the students, a teacher among the teachers.
        boolean isStudent = "2".equals(request.param("usertype"));
        JsonObject teacher = isStudent ? student(request.param("userid"), request.param("schoolid")) : null;
        for (JsonElement row : isStudent ? new JsonArray() : seed.getAsJsonArray("teachers")) {
            JsonObject candidate = row.getAsJsonObject();
            if (candidate.get("userid").getAsString().equals(request.param("userid"))
                    && candidate.get("schoolid").getAsString().equals(request.param("schoolid"))) {
                teacher = candidate;
            }
        }
        if (teacher == null) {
            throw new StandIn.Failure(400, "用户不存在");
        }
        if (!teacher.get("pwd").getAsString().equals(request.param("pwd"))) {
            throw new StandIn.Failure(400, "密码错误");
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, teacher);
        JsonObject answer = new JsonObject();
        answer.addProperty("token", token);
        answer.add("imid", teacher.get("imid"));
        return StandIn.Reply.data(answer);
    }

    /**
     * A student of a class in the school, as a session user: their id as userid and as chat id
     * (the teachers' lists name a student's chat target by it), and the school's id.
     */
    private JsonObject student(String id, String schoolId) {
        JsonObject student = find("students", "student_id", id);
        if (student == null || !find("classes", "class_id", student.get("class_id").getAsString()).get("schoolid").getAsString().equals(schoolId)) {
            return null;
        }
        JsonObject user = student.deepCopy();
        user.addProperty("userid", id);
        user.addProperty("schoolid", schoolId);
        user.addProperty("imid", id);
        return user;
    }

    /** The teacher's profile; uploads carry the session's own token. */
    private JsonObject userInfo(JsonObject teacher, String token) {
        JsonObject info = new JsonObject();
        for (String field : new String[]{"tch_name", "u_sex", "u_department", "u_major", "u_avatar", "u_phone", "u_email", "u_cls_name", "u_role"}) {
            info.add(field, teacher.get(field));
        }
        info.add("tch_id", teacher.get("userid"));
        info.add("u_school", school(teacher.get("schoolid").getAsString()).get("schoolname"));
        info.addProperty("file_server", HOST + "/files/");
        info.addProperty("file_upload_server", HOST + "/upload");
        info.addProperty("file_upload_token", token);
        info.addProperty("offlineinfo_url", "http://service.campus.example/im/offline");
        info.addProperty("history_url", "http://service.campus.example/im/history");
        info.addProperty("webim_server", "ws://service.campus.example:" + Chat.PORT + "/im/socket");
        return info;
    }

    /** v_status is "1" when the held release is newer than the app's version. */
    private StandIn.Reply appVersion(Request request) {
        JsonObject release = seed.getAsJsonObject("appVersion").getAsJsonObject(request.param("sys_name"));
        if (release == null) {
            return StandIn.Reply.empty();
        }
        JsonObject answer = release.deepCopy();
        answer.addProperty("v_status", compare(release.get("version_no").getAsString(), request.param("app_version")) > 0 ? "1" : "0");
        return StandIn.Reply.data(answer);
    }

    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0;
            int q = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    /** A stand-in package: a zip holding a note of its version. */
    private static byte[] apk(String version) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("assets/version.txt"));
            zip.write(version.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    /** The web pages: forgot password, previews of resources, task guides and analyses. */
    private StandIn.Reply page(Request request) {
        String path = request.path;
        if (path.endsWith("/login_in/retrieve_password.jsp")) {
            return html("忘记密码", "<p>请输入学校、工号和绑定的手机号，验证后重设密码。</p>"
                    + "<form><input name=\"userid\" placeholder=\"工号\"><input name=\"phone\" placeholder=\"手机号\"><button>获取验证码</button></form>");
        }
        if (path.endsWith("/preview.jsp") || path.contains("/before_publish/")) {
            JsonObject resource = find("resources", "resource_id", request.param("resourceId"));
            if (resource == null) {
                resource = Finder.attachment(seed, request.param("resourceId"));
            }
            if (resource == null) {
                throw new StandIn.Failure(404, "没有这个资源");
            }
            return html(resource.get("title").getAsString(), "<p>" + resource.get("description").getAsString() + "</p>");
        }
        String publishId = request.params.containsKey("publishID") ? request.param("publishID") : request.param("publish_id");
        JsonObject task = find("tasks", "publish_id", publishId);
        if (task == null) {
            throw new StandIn.Failure(404, "没有这个任务");
        }
        if (path.contains("analysis_of_exercises_or_homework")) {
            StringBuilder list = new StringBuilder("<ol>");
            for (JsonElement row : seed.getAsJsonArray("questions")) {
                JsonObject question = row.getAsJsonObject();
                if (question.get("publish_id").getAsString().equals(publishId)) {
                    list.append("<li>").append(question.get("dtitle").getAsString()).append(" 正确答案：").append(question.get("answer").getAsString()).append("</li>");
                }
            }
            return html(task.get("title").getAsString() + " 分析", list.append("</ol>").toString());
        }
        if (path.contains("guide_check")) {
            StringBuilder list = new StringBuilder("<ol>");
            for (JsonElement row : seed.getAsJsonArray("questions")) {
                JsonObject question = row.getAsJsonObject();
                if (question.get("publish_id").getAsString().equals(publishId) && "3".equals(question.get("exercise_type").getAsString())) {
                    list.append("<li>").append(question.get("dtitle").getAsString()).append("</li>");
                }
            }
            return html(task.get("title").getAsString() + " 主观题", list.append("</ol>").toString());
        }
        return html(task.get("title").getAsString(), "<p>" + task.get("description").getAsString() + "</p>");
    }

    private static StandIn.Reply html(String title, String body) {
        return StandIn.Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>");
    }
}
