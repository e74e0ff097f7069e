/*
 * Part of the stand-in server (see StandIn.java): the timetable, sign-in and attendance routes.
 * The current term has termCalendar.weeks weeks, and the server's own week is its
 * termCalendar.current_week, so the calendar holds today whenever the server runs. A class
 * session is a timetable slot (weekday 1 = Monday) of a course on a date of the term; its sign
 * task id is course_date_section. Sign records live in memory, seeded from "signs" (week and
 * weekday of the term); the rate of a course counts the sessions that have records.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Attendance {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final DateTimeFormatter DASHED = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter SLASHED = DateTimeFormatter.ofPattern("yyyy/MM/dd");
    private static final String[] WEEKDAYS = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    private final JsonObject seed;
    private final School school;
    private final LocalDate firstMonday;
    private final int weeks;
    /** Sign records by task id, then by student id. */
    private final Map<String, Map<String, JsonObject>> signs = new ConcurrentHashMap<>();
    private final List<JsonObject> retroactives = new CopyOnWriteArrayList<>();
    private int nextSignId = 1;

    /** One class session: a timetable slot of a course on a date. */
    private class Session {
        final JsonObject course;
        final JsonObject slot;
        final LocalDate date;

        Session(JsonObject course, JsonObject slot, LocalDate date) {
            this.course = course;
            this.slot = slot;
            this.date = date;
        }

        String section() {
            return slot.get("section").getAsString();
        }

        String taskId() {
            return course.get("course_id").getAsString() + "_" + date.format(DAY) + "_" + section();
        }

        String get(String field) {
            return course.get(field).getAsString();
        }

        List<JsonObject> roster() {
            List<JsonObject> students = new ArrayList<>();
            for (JsonElement row : seed.getAsJsonArray("students")) {
                if (row.getAsJsonObject().get("class_id").getAsString().equals(get("class_id"))) {
                    students.add(row.getAsJsonObject());
                }
            }
            return students;
        }

        Map<String, JsonObject> records() {
            return signs.computeIfAbsent(taskId(), id -> new ConcurrentHashMap<>());
        }

        int signed() {
            int count = 0;
            for (JsonObject record : records().values()) {
                count += "1".equals(record.get("sign_status").getAsString()) ? 1 : 0;
            }
            return count;
        }
    }

    Attendance(StandIn server, JsonObject seed, School school) {
        this.seed = seed;
        this.school = school;
        JsonObject calendar = seed.getAsJsonObject("termCalendar");
        weeks = calendar.get("weeks").getAsInt();
        firstMonday = LocalDate.now().with(DayOfWeek.MONDAY).minusWeeks(calendar.get("current_week").getAsInt() - 1);
        for (JsonElement row : seed.getAsJsonArray("signs")) {
            JsonObject sign = row.getAsJsonObject();
            LocalDate date = firstMonday.plusWeeks(sign.get("week").getAsInt() - 1).plusDays(sign.get("weekday").getAsInt() - 1);
            Session session = session(sign.get("course_id").getAsString() + "_" + date.format(DAY) + "_" + sign.get("section").getAsString());
            record(session, sign.get("student_id").getAsString(), sign.get("sign_status").getAsString(), null);
        }
        server.route("/tchTask/sign/getdailycourse", this::dailyCourses);
        server.route("/tchTask/sign/byhand", this::byHand);
        server.route("/tchTask/sign/byhandsubmit", this::byHandSubmit);
        server.route("/tchTask/sign/getcoursedetail", this::courseDetail);
        server.route("/tchTask/getweekinfo", this::weekInfo);
        server.route("/tchTask/getweekclass", this::weekClasses);
        server.route("/tchTask/sign/totalpercent", this::totalPercent);
        server.route("/sign/getAddSignCourseInfo", this::retroactiveInfo);
        server.route("/sign/retroactive", this::retroactive);
    }

    private static LocalDate date(String text) {
        return LocalDate.parse(text.trim().replace('/', '-'), DASHED);
    }

    private boolean inTerm(LocalDate date) {
        return !date.isBefore(firstMonday) && date.isBefore(firstMonday.plusWeeks(weeks));
    }

    /** The teacher's sessions on a date, by section. */
    private List<Session> sessions(String teacherId, LocalDate date) {
        List<Session> sessions = new ArrayList<>();
        if (!inTerm(date)) {
            return sessions;
        }
        for (JsonElement course : seed.getAsJsonArray("courses")) {
            if (!course.getAsJsonObject().get("teacher_id").getAsString().equals(teacherId)) {
                continue;
            }
            for (JsonElement slot : seed.getAsJsonArray("timetable")) {
                JsonObject entry = slot.getAsJsonObject();
                if (entry.get("course_id").equals(course.getAsJsonObject().get("course_id"))
                        && entry.get("weekday").getAsInt() == date.getDayOfWeek().getValue()) {
                    sessions.add(new Session(course.getAsJsonObject(), entry, date));
                }
            }
        }
        sessions.sort(Comparator.comparingInt(s -> Integer.parseInt(s.section().split("-")[0])));
        return sessions;
    }

    /** The session a sign task id names. */
    private Session session(String taskId) {
        String[] parts = taskId == null ? new String[0] : taskId.split("_");
        if (parts.length == 3) {
            JsonObject course = school.find("courses", "course_id", parts[0]);
            LocalDate date = LocalDate.parse(parts[1], DAY);
            for (Session session : course == null ? new ArrayList<Session>() : sessions(course.get("teacher_id").getAsString(), date)) {
                if (session.taskId().equals(taskId)) {
                    return session;
                }
            }
        }
        throw new StandIn.Failure(404, "没有这个签到任务");
    }

    /** Creates or updates a student's record; true if it changed. */
    private synchronized boolean record(Session session, String studentId, String status, String signId) {
        JsonObject record = session.records().get(studentId);
        if (record != null && record.get("sign_status").getAsString().equals(status)) {
            return false;
        }
        if (record == null) {
            record = new JsonObject();
            record.addProperty("sign_id", signId == null || signId.isEmpty() ? "sg" + nextSignId++ : signId);
            session.records().put(studentId, record);
        }
        record.addProperty("sign_status", status);
        return true;
    }

    private StandIn.Reply dailyCourses(Request request) {
        JsonObject teacher = school.user(request);
        LocalDate date = date(request.param("date"));
        JsonArray items = new JsonArray();
        for (Session session : sessions(teacher.get("userid").getAsString(), date)) {
            JsonObject item = new JsonObject();
            for (String field : new String[]{"course_id", "course_code", "course_name", "teacher_id", "class_id"}) {
                item.addProperty(field, session.get(field));
            }
            item.add("teacher_name", teacher.get("tch_name"));
            item.addProperty("task_id", session.taskId());
            item.addProperty("chuqin", session.signed());
            item.addProperty("total", session.roster().size());
            item.addProperty("sign_status", date.isAfter(LocalDate.now()) ? "0" : "1");
            item.addProperty("section_sta_end", session.section());
            item.addProperty("course_pic", "");
            items.add(item);
        }
        return items.size() == 0 ? StandIn.Reply.empty() : StandIn.Reply.data(items);
    }

    private StandIn.Reply byHand(Request request) {
        school.user(request);
        Session session = session(request.param("task_id"));
        JsonObject answer = new JsonObject();
        for (String field : new String[]{"course_id", "course_code", "course_name", "teacher_id", "class_id"}) {
            answer.addProperty(field, session.get(field));
        }
        answer.add("class_name", school.find("classes", "class_id", session.get("class_id")).get("class_name"));
        answer.addProperty("task_id", session.taskId());
        answer.addProperty("section_sta_end", session.section());
        answer.addProperty("class_date", session.date.format(SLASHED));
        answer.add("start_time", session.slot.get("start_time"));
        answer.add("end_time", session.slot.get("end_time"));
        JsonArray list = new JsonArray();
        for (JsonObject student : session.roster()) {
            JsonObject record = session.records().get(student.get("student_id").getAsString());
            JsonObject item = new JsonObject();
            item.add("student_id", student.get("student_id"));
            item.add("student_name", student.get("student_name"));
            item.addProperty("sign_status", record == null ? "0" : record.get("sign_status").getAsString());
            item.addProperty("sign_id", record == null ? "" : record.get("sign_id").getAsString());
            list.add(item);
        }
        answer.addProperty("student_totoal", list.size());
        answer.addProperty("student_checkin", session.signed());
        answer.add("student_list", list);
        return StandIn.Reply.data(answer);
    }

    private StandIn.Reply byHandSubmit(Request request) {
        school.user(request);
        Session session = session(request.param("task_id"));
        if (session.date.isAfter(LocalDate.now())) {
            throw new StandIn.Failure(400, "签到尚未开始");
        }
        List<String> roster = new ArrayList<>();
        for (JsonObject student : session.roster()) {
            roster.add(student.get("student_id").getAsString());
        }
        int changed = 0;
        for (JsonElement row : new JsonParser().parse(request.param("student_info_list")).getAsJsonArray()) {
            JsonObject entry = row.getAsJsonObject();
            String studentId = entry.get("student_id").getAsString();
            if (!roster.contains(studentId)) {
                throw new StandIn.Failure(400, "学生不在本班: " + studentId);
            }
            changed += record(session, studentId, entry.get("sign_status").getAsString(), entry.get("sign_id").getAsString()) ? 1 : 0;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("update", changed);
        return StandIn.Reply.data(answer);
    }

    private StandIn.Reply courseDetail(Request request) {
        school.user(request);
        JsonObject course = school.find("courses", "course_id", request.param("course_id"));
        if (course == null || !course.get("teacher_id").getAsString().equals(request.param("teacher_id"))) {
            throw new StandIn.Failure(404, "没有这门课程");
        }
        JsonObject answer = course.deepCopy();
        answer.add("teacher_name", school.find("teachers", "userid", course.get("teacher_id").getAsString()).get("tch_name"));
        int students = 0;
        for (JsonElement row : seed.getAsJsonArray("students")) {
            students += row.getAsJsonObject().get("class_id").equals(course.get("class_id")) ? 1 : 0;
        }
        answer.addProperty("stu_number", String.valueOf(students));
        JsonArray sections = new JsonArray();
        for (JsonElement row : seed.getAsJsonArray("timetable")) {
            JsonObject slot = row.getAsJsonObject();
            if (slot.get("course_id").equals(course.get("course_id"))) {
                JsonObject section = new JsonObject();
                section.addProperty("weeks", "1-" + weeks + "周");
                section.addProperty("weekday", WEEKDAYS[slot.get("weekday").getAsInt() - 1]);
                section.addProperty("section_time", "第" + slot.get("section").getAsString() + "节 "
                        + slot.get("start_time").getAsString() + "-" + slot.get("end_time").getAsString());
                sections.add(section);
            }
        }
        answer.add("section_info", sections);
        return StandIn.Reply.data(answer);
    }

    private StandIn.Reply weekInfo(Request request) {
        school.user(request);
        JsonArray list = new JsonArray();
        LocalDate today = LocalDate.now();
        for (int i = 0; i < weeks; i++) {
            LocalDate monday = firstMonday.plusWeeks(i);
            JsonObject week = new JsonObject();
            boolean current = !today.isBefore(monday) && today.isBefore(monday.plusWeeks(1));
            week.addProperty("name", "第" + (i + 1) + "周" + (current ? "(本周)" : ""));
            week.addProperty("weekstartday", monday.format(DASHED));
            week.addProperty("weekendday", monday.plusDays(6).format(DASHED));
            list.add(week);
        }
        return StandIn.Reply.data(list);
    }

    private StandIn.Reply weekClasses(Request request) {
        JsonObject teacher = school.user(request);
        JsonArray list = new JsonArray();
        LocalDate end = date(request.param("select_end"));
        for (LocalDate day = date(request.param("select_start")); !day.isAfter(end); day = day.plusDays(1)) {
            for (Session session : sessions(teacher.get("userid").getAsString(), day)) {
                JsonObject item = new JsonObject();
                item.addProperty("cou_id", session.get("course_id"));
                item.addProperty("cou_code", session.get("course_code"));
                item.addProperty("cou_name", session.get("course_name"));
                item.addProperty("teacher_id", session.get("teacher_id"));
                item.addProperty("section_sta_end", session.section());
                item.addProperty("weekday", day.getDayOfWeek().getValue() - 1);
                item.add("start_time", session.slot.get("start_time"));
                item.add("end_time", session.slot.get("end_time"));
                item.addProperty("cls_date", day.format(DASHED));
                list.add(item);
            }
        }
        return list.size() == 0 ? StandIn.Reply.empty() : StandIn.Reply.data(list);
    }

    /** Per course of the teacher: signed records over the students expected at its sessions that have records. */
    private StandIn.Reply totalPercent(Request request) {
        JsonObject teacher = school.user(request);
        Map<String, int[]> counts = new LinkedHashMap<>();
        for (JsonElement row : seed.getAsJsonArray("courses")) {
            if (row.getAsJsonObject().get("teacher_id").equals(teacher.get("userid"))) {
                counts.put(row.getAsJsonObject().get("course_id").getAsString(), new int[2]);
            }
        }
        for (Map.Entry<String, Map<String, JsonObject>> task : signs.entrySet()) {
            int[] count = counts.get(task.getKey().split("_")[0]);
            if (count != null && !task.getValue().isEmpty()) {
                Session session = session(task.getKey());
                count[0] += session.signed();
                count[1] += session.roster().size();
            }
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, int[]> entry : counts.entrySet()) {
            JsonObject course = school.find("courses", "course_id", entry.getKey());
            JsonObject item = new JsonObject();
            item.add("course_code", course.get("course_code"));
            item.add("course_name", course.get("course_name"));
            item.add("class_id", course.get("class_id"));
            item.add("class_name", school.find("classes", "class_id", course.get("class_id").getAsString()).get("class_name"));
            int[] count = entry.getValue();
            item.addProperty("sign_percent", String.format(Locale.ROOT, "%.1f%%", count[1] == 0 ? 0.0 : 100.0 * count[0] / count[1]));
            list.add(item);
        }
        return list.size() == 0 ? StandIn.Reply.empty() : StandIn.Reply.data(list);
    }

    private StandIn.Reply retroactiveInfo(Request request) {
        school.user(request);
        Session session = session(request.param("task_id"));
        JsonObject answer = new JsonObject();
        for (String field : new String[]{"course_id", "course_code", "course_name", "teacher_id", "class_id"}) {
            answer.addProperty(field, session.get(field));
        }
        answer.addProperty("task_id", session.taskId());
        answer.addProperty("cls_date", session.date.format(DASHED));
        answer.addProperty("weekday", WEEKDAYS[session.date.getDayOfWeek().getValue() - 1]);
        answer.addProperty("section_start_end", session.section() + "节");
        answer.addProperty("section_time", session.slot.get("start_time").getAsString() + "-" + session.slot.get("end_time").getAsString());
        return StandIn.Reply.data(answer);
    }

    /** Keeps a retroactive sign-in request, pending approval. */
    private StandIn.Reply retroactive(Request request) throws Exception {
        JsonObject teacher = school.user(request);
        Session session = session(request.param("task_id"));
        if (!"1".equals(request.param("add_sign_type")) && !"2".equals(request.param("add_sign_type"))) {
            throw new StandIn.Failure(400, "请选择请假类型");
        }
        if (request.param("sign_reason") == null || request.param("sign_reason").isEmpty()) {
            throw new StandIn.Failure(400, "请填写补签理由");
        }
        if (request.param("sign_application") == null || request.param("sign_application").isEmpty()) {
            throw new StandIn.Failure(400, "请选择假条图片");
        }
        SimpleDateFormat time = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        time.setLenient(false);
        try {
            if (!time.parse(request.param("sign_date_start")).before(time.parse(request.param("sign_date_end")))) {
                throw new StandIn.Failure(400, "补签时间段有误");
            }
        } catch (java.text.ParseException e) {
            throw new StandIn.Failure(400, "补签时间格式有误");
        }
        JsonObject entry = new JsonObject();
        for (String field : new String[]{"course_id", "course_code", "course_name", "class_id", "add_sign_type", "sign_date_start",
                "sign_date_end", "sign_reason", "sign_application", "section_sta_end"}) {
            entry.addProperty(field, request.param(field));
        }
        entry.addProperty("task_id", session.taskId());
        entry.add("teacher_id", teacher.get("userid"));
        entry.addProperty("status", "0");
        entry.addProperty("id", retroactives.size() + 1);
        retroactives.add(entry);
        return StandIn.Reply.data(entry);
    }
}
