/*
 * Part of the stand-in server (see StandIn.java): the teacher's notices (list, one by id, the
 * classes to send one to, save, delete, the read-only page) on the stored notices, and the home
 * timelines: the teacher's tasks of one type, and the latest of notices and tasks. A notice keeps
 * its classes as ids joined by ","; the app shows a class's name as its id, and saving takes
 * either back.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Timeline {
    static final int PAGE = 15;

    private final JsonObject seed;
    private final School school;
    private final JsonArray notices;

    Timeline(StandIn server, JsonObject seed, School school) {
        this.seed = seed;
        this.school = school;
        this.notices = seed.getAsJsonArray("notices");
        server.route("/tchTask/getNoticeList", this::noticeList);
        server.route("/tchTask/getDynamicTaskList", this::taskList);
        server.route("/tchTask/getTeacherLatestList", this::latestList);
        server.route("/tchTask/getNoticeClassList", this::classList);
        server.route("/tchTask/saveNotice", this::save);
        server.route("/tchTask/deleteNotice", this::delete);
        server.route("/stutask/notice/detailinfo", this::detail);
    }

    static String now() {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
    }

    static String text(JsonObject row, String field) {
        JsonElement value = row.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** Page page_num (from 1) of rows, or 220 when it holds none. */
    static StandIn.Reply page(List<JsonObject> rows, Request request) {
        int page = request.param("page_num").isEmpty() ? 1 : Integer.parseInt(request.param("page_num"));
        int from = (page - 1) * PAGE;
        if (page < 1 || from >= rows.size()) {
            return StandIn.Reply.empty();
        }
        JsonArray slice = new JsonArray();
        rows.subList(from, Math.min(rows.size(), from + PAGE)).forEach(slice::add);
        return StandIn.Reply.data(slice);
    }

    /** Newest first: by time, and the later stored first among equal times. */
    static List<JsonObject> newestFirst(List<JsonObject> rows, String timeField) {
        List<JsonObject> sorted = new ArrayList<>(rows);
        java.util.Collections.reverse(sorted);
        sorted.sort((a, b) -> text(b, timeField).compareTo(text(a, timeField)));
        return sorted;
    }

    /** The ids of the classes the teacher teaches a course in. */
    Set<String> classesOf(JsonObject teacher) {
        Set<String> ids = new LinkedHashSet<>();
        for (JsonElement row : seed.getAsJsonArray("courses")) {
            if (text(row.getAsJsonObject(), "teacher_id").equals(text(teacher, "userid"))) {
                ids.add(text(row.getAsJsonObject(), "class_id"));
            }
        }
        return ids;
    }

    String className(String id) {
        JsonObject row = school.find("classes", "class_id", id);
        return row == null ? id : text(row, "class_name");
    }

    String classNames(String ids) {
        List<String> names = new ArrayList<>();
        for (String id : ids.split(",")) {
            names.add(className(id));
        }
        return String.join(",", names);
    }

    JsonObject notice(String id) {
        for (JsonElement row : notices) {
            if (text(row.getAsJsonObject(), "notice_id").equals(id)) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject teacher(JsonObject row) {
        return school.find("teachers", "userid", text(row, "teacher_id"));
    }

    List<JsonObject> noticesOf(JsonObject teacher) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement row : notices) {
            if (text(row.getAsJsonObject(), "teacher_id").equals(text(teacher, "userid"))) {
                rows.add(row.getAsJsonObject());
            }
        }
        return newestFirst(rows, "publish_time");
    }

    JsonObject noticeItem(JsonObject notice) {
        JsonObject author = teacher(notice);
        JsonObject item = new JsonObject();
        item.addProperty("Notice_ID", text(notice, "notice_id"));
        item.addProperty("Description", text(notice, "title"));
        item.addProperty("Detail", text(notice, "detail"));
        item.addProperty("Class_ID", classNames(text(notice, "class_id")));
        item.addProperty("Teacher_Name", text(author, "tch_name"));
        item.addProperty("Teacher_Sex", text(author, "u_sex"));
        item.addProperty("Teacher_Photo", text(author, "u_avatar"));
        item.addProperty("CreateTime", text(notice, "publish_time"));
        item.addProperty("CreateUID", text(notice, "teacher_id"));
        item.addProperty("UpdateUID", text(notice, "teacher_id"));
        item.addProperty("UpdateTime", notice.has("update_time") ? text(notice, "update_time") : text(notice, "publish_time"));
        return item;
    }

    /** The teacher's notices, newest first; with notice_id, that one notice. */
    private synchronized StandIn.Reply noticeList(Request request) {
        JsonObject user = school.user(request);
        List<JsonObject> rows = new ArrayList<>();
        if (!request.param("notice_id").isEmpty()) {
            JsonObject notice = notice(request.param("notice_id"));
            if (notice != null) {
                rows.add(noticeItem(notice));
            }
        } else {
            for (JsonObject notice : noticesOf(user)) {
                rows.add(noticeItem(notice));
            }
        }
        return page(rows, request);
    }

    /** The teacher's classes; with notice_id, those it went to are "yes" and carry its texts. */
    private synchronized StandIn.Reply classList(Request request) {
        JsonObject user = school.user(request);
        JsonObject notice = request.param("notice_id").isEmpty() ? null : notice(request.param("notice_id"));
        List<String> sentTo = notice == null ? new ArrayList<>() : java.util.Arrays.asList(text(notice, "class_id").split(","));
        JsonArray rows = new JsonArray();
        for (String id : classesOf(user)) {
            JsonObject row = new JsonObject();
            row.addProperty("Class_Name", className(id));
            row.addProperty("Class_ID", className(id));
            boolean published = sentTo.contains(id);
            row.addProperty("published", published ? "yes" : "no");
            if (published) {
                row.addProperty("Notice_ID", text(notice, "notice_id"));
                row.addProperty("Description", text(notice, "title"));
                row.addProperty("Detail", text(notice, "detail"));
            }
            rows.add(row);
        }
        return rows.size() == 0 ? StandIn.Reply.empty() : StandIn.Reply.data(rows);
    }

    /** The notice the teacher owns, or a refusal. */
    private JsonObject owned(JsonObject user, String id) {
        JsonObject notice = notice(id);
        if (notice == null) {
            throw new StandIn.Failure(404, "通知不存在");
        }
        if (!text(notice, "teacher_id").equals(text(user, "userid"))) {
            throw new StandIn.Failure(403, "只能修改自己发布的通知");
        }
        return notice;
    }

    /** A new notice when notice_id is empty, else new texts and classes for that one. */
    private synchronized StandIn.Reply save(Request request) {
        JsonObject user = school.user(request);
        if (request.param("description").isEmpty()) {
            throw new StandIn.Failure(400, "通知摘要为必填项");
        }
        List<String> ids = new ArrayList<>();
        for (String given : request.param("class_ids").split(",")) {
            String match = null;
            for (String id : classesOf(user)) {
                if (id.equals(given) || className(id).equals(given)) {
                    match = id;
                }
            }
            if (match == null) {
                throw new StandIn.Failure(400, "班级不存在：" + given);
            }
            ids.add(match);
        }
        JsonObject notice;
        if (request.param("notice_id").isEmpty()) {
            int last = 0;
            for (JsonElement row : notices) {
                last = Math.max(last, Integer.parseInt(text(row.getAsJsonObject(), "notice_id").replaceAll("\\D", "0")));
            }
            notice = new JsonObject();
            notice.addProperty("notice_id", String.format("N%03d", last + 1));
            notice.addProperty("teacher_id", text(user, "userid"));
            notice.addProperty("publish_time", now());
            notices.add(notice);
        } else {
            notice = owned(user, request.param("notice_id"));
            notice.addProperty("update_time", now());
        }
        notice.addProperty("title", request.param("description"));
        notice.addProperty("detail", request.param("detail"));
        notice.addProperty("class_id", String.join(",", ids));
        JsonObject answer = new JsonObject();
        answer.addProperty("update", "1");
        answer.addProperty("message", text(notice, "notice_id"));
        return StandIn.Reply.data(answer);
    }

    private synchronized StandIn.Reply delete(Request request) {
        notices.remove(owned(school.user(request), request.param("notice_id")));
        JsonObject answer = new JsonObject();
        answer.addProperty("update", 1);
        return StandIn.Reply.data(answer);
    }

    /** The notice as its readers see it. */
    private synchronized StandIn.Reply detail(Request request) {
        school.user(request);
        JsonObject notice = notice(request.param("notice_id"));
        if (notice == null) {
            throw new StandIn.Failure(404, "通知不存在");
        }
        JsonObject author = teacher(notice);
        JsonObject answer = new JsonObject();
        answer.addProperty("title", text(notice, "title"));
        answer.addProperty("content", text(notice, "detail"));
        answer.addProperty("teacher_id", text(notice, "teacher_id"));
        answer.addProperty("teacher_name", text(author, "tch_name"));
        answer.addProperty("teacher_photo", text(author, "u_avatar"));
        answer.addProperty("createtime", text(notice, "publish_time"));
        answer.addProperty("date", text(notice, "publish_time").split(" ")[0]);
        return StandIn.Reply.data(answer);
    }

    List<JsonObject> tasksOf(JsonObject teacher, String type) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement row : seed.getAsJsonArray("tasks")) {
            JsonObject task = row.getAsJsonObject();
            if (text(task, "teacher_id").equals(text(teacher, "userid")) && (type == null || text(task, "publish_type").equals(type))) {
                rows.add(task);
            }
        }
        return rows;
    }

    /** The task's stored publish date in the lists' form, "yyyy/MM/dd HH:mm:ss" (the start of that day). */
    static String publishTime(JsonObject task) {
        return text(task, "publishdate").replace('-', '/') + " 00:00:00";
    }

    String courseName(JsonObject task) {
        return text(school.find("courses", "course_id", text(task, "course_id")), "course_name");
    }

    /** The teacher's tasks of publish_type, newest first. */
    private synchronized StandIn.Reply taskList(Request request) {
        JsonObject user = school.user(request);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject task : newestFirst(tasksOf(user, request.param("publish_type")), "publishdate")) {
            JsonObject row = new JsonObject();
            row.addProperty("New_Uid", text(task, "publish_id"));
            row.addProperty("Title", text(task, "title"));
            row.addProperty("Description", text(task, "description"));
            row.addProperty("Teacher_ID", text(user, "userid"));
            row.addProperty("Teacher_Name", text(user, "tch_name"));
            row.addProperty("Teacher_Sex", text(user, "u_sex"));
            row.addProperty("U_Avatar", text(user, "u_avatar"));
            row.addProperty("Teacher_Photo", text(user, "u_avatar"));
            row.addProperty("CreateTime", publishTime(task));
            row.addProperty("StartTime", text(task, "starttime"));
            row.addProperty("EndTime", text(task, "endtime"));
            row.addProperty("StartStatus", Tasks.startStatus(task));
            row.addProperty("EffectiveFlag", text(task, "effective"));
            row.addProperty("Course_ID", text(task, "course_id"));
            row.addProperty("Course_Name", courseName(task));
            row.addProperty("Class_Name", className(text(task, "class_id")));
            row.addProperty("Class_ID", className(text(task, "class_id")));
            rows.add(row);
        }
        return page(rows, request);
    }

    /** The teacher's notices and tasks together, newest first; type is the notice tab's id (4) or the task's publish type. */
    private synchronized StandIn.Reply latestList(Request request) {
        JsonObject user = school.user(request);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject notice : noticesOf(user)) {
            JsonObject row = new JsonObject();
            row.addProperty("id", text(notice, "notice_id"));
            row.addProperty("type", "4");
            row.addProperty("title", text(notice, "title"));
            row.addProperty("description", text(notice, "detail"));
            row.addProperty("class_name", classNames(text(notice, "class_id")));
            row.addProperty("createtime", text(notice, "publish_time"));
            rows.add(row);
        }
        for (JsonObject task : tasksOf(user, null)) {
            JsonObject row = new JsonObject();
            row.addProperty("id", text(task, "publish_id"));
            row.addProperty("type", text(task, "publish_type"));
            row.addProperty("title", text(task, "title"));
            row.addProperty("description", text(task, "description"));
            row.addProperty("class_name", className(text(task, "class_id")));
            row.addProperty("createtime", publishTime(task));
            row.addProperty("starttime", text(task, "starttime"));
            row.addProperty("endtime", text(task, "endtime"));
            row.addProperty("course_id", text(task, "course_id"));
            row.addProperty("course_name", courseName(task));
            row.addProperty("status", Tasks.startStatus(task));
            rows.add(row);
        }
        for (JsonObject row : rows) {
            row.addProperty("teacher_name", text(user, "tch_name"));
            row.addProperty("teacher_sex", text(user, "u_sex"));
            row.addProperty("teacher_photo", text(user, "u_avatar"));
            row.addProperty("date", text(row, "createtime").split(" ")[0]);
            row.addProperty("sort", text(row, "createtime").replace('-', '/'));
        }
        List<JsonObject> sorted = newestFirst(rows, "sort");
        sorted.forEach(row -> row.remove("sort"));
        return page(sorted, request);
    }
}
