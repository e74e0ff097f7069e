/*
 * Part of the stand-in server (see StandIn.java): the school server's task routes for the teacher
 * (the teaching tab, task lists, a task's detail, close, delete and a new end time, who finished,
 * score changes and the answer key), worked on the seed's tasks, students and the students'
 * stored answers (kept as Marking.java reads them). Start and end times are stored as
 * "yyyy-MM-dd HH:mm", the publish date as "yyyy-MM-dd".
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Tasks {
    static final int PAGE_SIZE = 15;

    private final JsonObject seed;
    private final School school;

    Tasks(StandIn server, JsonObject seed, School school) {
        this.seed = seed;
        this.school = school;
        server.route("/tchTask/getTeachingTaskHomeworkList", this::groups);
        server.route("/tchTask/getTaskList", this::list);
        server.route("/tchTask/closeTask", request -> {
            owned(request).addProperty("effective", "0");
            return StandIn.Reply.data(update());
        });
        server.route("/tchTask/deleteTask", this::delete);
        server.route("/tchTask/getTaskDetail", this::detail);
        server.route("/tchTask/updateEndTimeOfTask", this::endTime);
        server.route("/tchTask/getTaskFinishStatus", this::finishStatus);
        server.route("/tchTask/updateMarkingScore", this::score);
        server.route("/tchTask/getTaskImageUrl", this::answerKey);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    /** "0" before the start, "1" while it runs, "2" after the end. */
    static String startStatus(JsonObject task) {
        String now = now();
        if (now.compareTo(text(task, "starttime")) < 0) {
            return "0";
        }
        return now.compareTo(text(task, "endtime")) < 0 ? "1" : "2";
    }

    static String text(JsonObject row, String field) {
        JsonElement value = row == null ? null : row.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private JsonObject task(String publishId) {
        JsonObject task = school.find("tasks", "publish_id", publishId == null ? "" : publishId);
        if (task == null) {
            throw new StandIn.Failure(404, "任务不存在");
        }
        return task;
    }

    /** The task named by publish_id, when the session's teacher published it. */
    private JsonObject owned(Request request) {
        JsonObject teacher = school.user(request);
        JsonObject task = task(request.param("publish_id"));
        if (!text(task, "teacher_id").equals(teacher.get("userid").getAsString())) {
            throw new StandIn.Failure(403, "不是您发布的任务");
        }
        return task;
    }

    private static JsonObject update() {
        JsonObject answer = new JsonObject();
        answer.addProperty("update", 1);
        return answer;
    }

    private List<JsonObject> rows(String table, String field, String value) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement row : seed.getAsJsonArray(table)) {
            if (text(row.getAsJsonObject(), field).equals(value)) {
                rows.add(row.getAsJsonObject());
            }
        }
        return rows;
    }

    private JsonObject submission(String publishId, String studentId) {
        for (JsonObject row : rows("answers", "Publish_ID", publishId)) {
            if (text(row, "Student_ID").equals(studentId)) {
                return row;
            }
        }
        return null;
    }

    /** How many students of the task's class handed it in. */
    private int submitted(JsonObject task) {
        int count = 0;
        for (JsonObject student : rows("students", "class_id", text(task, "class_id"))) {
            count += submission(text(task, "publish_id"), text(student, "student_id")) == null ? 0 : 1;
        }
        return count;
    }

    /** The number of items in a submission to the task, or of its questions when none came in. */
    private int questionCount(String publishId) {
        List<JsonObject> answers = rows("answers", "Publish_ID", publishId);
        return answers.isEmpty() ? rows("questions", "publish_id", publishId).size() : answers.get(0).getAsJsonArray("AnswerList").size();
    }

    private String className(String classId) {
        JsonObject row = school.find("classes", "class_id", classId);
        return row == null ? classId : text(row, "class_name");
    }

    /** One row per course, class and kind of task that the session's teacher published in the term. */
    private StandIn.Reply groups(Request request) {
        String teacherId = school.user(request).get("userid").getAsString();
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        for (JsonObject task : rows("tasks", "teacher_id", teacherId)) {
            if (!text(task, "term_id").equals(request.param("school_term_id"))) {
                continue;
            }
            JsonObject course = school.find("courses", "course_id", text(task, "course_id"));
            JsonObject group = new JsonObject();
            group.addProperty("Course_Code", text(course, "course_code"));
            group.addProperty("Course_Name", text(course, "course_name"));
            group.addProperty("Course_ID", text(task, "course_id"));
            group.addProperty("Class_ID", text(task, "class_id"));
            group.addProperty("Class_Name", className(text(task, "class_id")));
            group.addProperty("Teacher_ID", teacherId);
            group.addProperty("Publish_Type", text(task, "publish_type"));
            groups.put(group.toString(), group);
        }
        return groups.isEmpty() ? StandIn.Reply.empty() : StandIn.Reply.data(groups.values());
    }

    /** A page of 15 of a course and class's tasks of one kind, newest first, with their counts. */
    private StandIn.Reply list(Request request) {
        List<JsonObject> tasks = new ArrayList<>();
        for (JsonObject task : rows("tasks", "teacher_id", request.param("teacher_id"))) {
            if (text(task, "course_id").equals(request.param("course_id")) && text(task, "class_id").equals(request.param("class_id"))
                    && text(task, "publish_type").equals(request.param("publish_type"))) {
                tasks.add(task);
            }
        }
        tasks.sort((a, b) -> (text(b, "publishdate") + text(b, "starttime")).compareTo(text(a, "publishdate") + text(a, "starttime")));
        int page = Integer.parseInt(request.param("page_num"));
        JsonArray rows = new JsonArray();
        for (JsonObject task : tasks.subList(Math.min(tasks.size(), (page - 1) * PAGE_SIZE), Math.min(tasks.size(), page * PAGE_SIZE))) {
            JsonObject teacher = school.find("teachers", "userid", text(task, "teacher_id"));
            int students = rows("students", "class_id", text(task, "class_id")).size();
            int submitted = submitted(task);
            JsonObject row = new JsonObject();
            row.addProperty("New_Uid", text(task, "publish_id"));
            row.addProperty("Title", text(task, "title"));
            row.addProperty("Description", text(task, "description"));
            row.addProperty("Teacher_ID", text(task, "teacher_id"));
            row.addProperty("Teacher_Name", text(teacher, "tch_name"));
            row.addProperty("Teacher_Sex", text(teacher, "u_sex"));
            row.addProperty("U_Avatar", text(teacher, "u_avatar"));
            row.addProperty("CreateTime", text(task, "publishdate").substring(5));
            row.addProperty("StartTime", text(task, "starttime"));
            row.addProperty("EndTime", text(task, "endtime"));
            row.addProperty("StartStatus", startStatus(task));
            row.addProperty("EffectiveFlag", text(task, "effective"));
            row.addProperty("Course_ID", text(task, "course_id"));
            row.addProperty("Class_Name", className(text(task, "class_id")));
            row.addProperty("Class_ID", className(text(task, "class_id")));
            row.addProperty("Submit_Person_Count", String.valueOf(submitted));
            row.addProperty("Unsubmit_Person_Count", String.valueOf(students - submitted));
            rows.add(row);
        }
        return rows.size() == 0 ? StandIn.Reply.empty() : StandIn.Reply.data(rows);
    }

    /** Removes the task with its submissions. */
    private StandIn.Reply delete(Request request) {
        JsonObject task = owned(request);
        seed.getAsJsonArray("tasks").remove(task);
        for (Iterator<JsonElement> rows = seed.getAsJsonArray("answers").iterator(); rows.hasNext(); ) {
            if (text(rows.next().getAsJsonObject(), "Publish_ID").equals(text(task, "publish_id"))) {
                rows.remove();
            }
        }
        return StandIn.Reply.data(update());
    }

    private StandIn.Reply detail(Request request) {
        JsonObject task = task(request.param("publish_id"));
        JsonObject teacher = school.find("teachers", "userid", text(task, "teacher_id"));
        JsonObject detail = new JsonObject();
        for (String field : new String[]{"publish_id", "publish_type", "course_id", "teacher_id", "title", "description"}) {
            detail.addProperty(field, text(task, field));
        }
        detail.addProperty("teacher_name", text(teacher, "tch_name"));
        detail.addProperty("teacher_sex", text(teacher, "u_sex"));
        detail.addProperty("teacher_photo", text(teacher, "u_avatar"));
        detail.addProperty("createtime", text(task, "publishdate").substring(5));
        detail.addProperty("starttime", text(task, "starttime"));
        detail.addProperty("endtime", text(task, "endtime"));
        detail.addProperty("operatorstatus", startStatus(task));
        detail.addProperty("EffectiveFlag", text(task, "effective"));
        detail.addProperty("class_name", className(text(task, "class_id")));
        detail.add("details", task.has("details") ? task.get("details") : new JsonArray());
        return StandIn.Reply.data(detail);
    }

    /** endTime comes as "yyyy-MM-dd HH:mm:00" and may not fall before the start. */
    private StandIn.Reply endTime(Request request) {
        JsonObject task = owned(request);
        String end = request.param("endTime");
        if (end == null || !end.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")) {
            throw new StandIn.Failure(400, "结束时间格式不对");
        }
        end = end.substring(0, 16);
        if (end.compareTo(text(task, "starttime")) <= 0) {
            throw new StandIn.Failure(400, "结束时间不能早于开始时间");
        }
        task.addProperty("endtime", end);
        JsonObject answer = new JsonObject();
        answer.addProperty("update", "1");
        answer.addProperty("msg", "修改成功");
        return StandIn.Reply.data(answer);
    }

    /** Every student of the task's class, with what they handed in. */
    private StandIn.Reply finishStatus(Request request) {
        JsonObject task = task(request.param("publish_id"));
        int questions = questionCount(text(task, "publish_id"));
        List<JsonObject> students = rows("students", "class_id", text(task, "class_id"));
        int submitted = submitted(task);
        JsonArray rows = new JsonArray();
        for (JsonObject student : students) {
            JsonObject done = submission(text(task, "publish_id"), text(student, "student_id"));
            JsonObject row = new JsonObject();
            row.addProperty("Class_ID", text(task, "class_id"));
            row.addProperty("Publish_Type", text(task, "publish_type"));
            row.addProperty("Student_ID", text(student, "student_id"));
            row.addProperty("Student_Name", text(student, "student_name"));
            row.addProperty("quest_total", questions);
            row.addProperty("finishStatus", done == null ? "0" : text(done, "finishStatus"));
            row.addProperty("ErrorNo", text(done, "ErrorNo"));
            row.addProperty("Subjective_ErrorNo", done == null ? "0" : text(done, "Subjective_ErrorNo"));
            row.addProperty("Student_Score", text(done, "Student_Score"));
            row.addProperty("Submit_Person_Count", submitted);
            row.addProperty("Finish_Person_Count", submitted);
            row.addProperty("status", startStatus(task));
            rows.add(row);
        }
        return StandIn.Reply.data(rows);
    }

    private StandIn.Reply score(Request request) {
        task(request.param("publish_id"));
        String score = request.param("student_score");
        if (score == null || !score.matches("\\d+(\\.\\d+)?")) {
            throw new StandIn.Failure(400, "分数必须是数字");
        }
        JsonObject done = submission(request.param("publish_id"), request.param("student_id"));
        if (done == null) {
            throw new StandIn.Failure(404, "该学生未提交");
        }
        done.addProperty("Student_Score", score);
        JsonObject answer = new JsonObject();
        answer.addProperty("uptCount", 1);
        return StandIn.Reply.data(answer);
    }

    private StandIn.Reply answerKey(Request request) {
        JsonObject task = task(request.param("publish_id"));
        if (text(task, "teacherurl").isEmpty()) {
            return StandIn.Reply.empty();
        }
        JsonObject key = new JsonObject();
        key.addProperty("file_url", text(task, "teacherurl"));
        key.addProperty("preview_url", text(task, "teacherurl"));
        key.addProperty("publish_type", text(task, "publish_type"));
        return StandIn.Reply.data(key);
    }
}
