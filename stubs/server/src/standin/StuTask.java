/*
 * Part of the stand-in server (see StandIn.java): the student's side of a published task. The task
 * sheet (gettaskdetail), its questions of one kind with the caller's saved answers
 * (going/getquestionlist) and the submit (stuanswersave), on the seed's tasks, questions and answers.
 *
 * The answer records (seed key "answers", shared with Marking.java) keep what each side sent. The
 * student's app codes RightOrWrong "1" right and "0" wrong; the marking screen, which sets the
 * subjective items (Exercise_Type "3") of a marked record (finishStatus "2"), codes "0" right and
 * "1" wrong. The student is answered in the student's code.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class StuTask {
    private final JsonObject seed;
    private final School school;

    StuTask(StandIn server, JsonObject seed, School school) {
        this.seed = seed;
        this.school = school;
        server.route("/stutask/gettaskdetail", this::detail);
        server.route("/stutask/going/getquestionlist", this::questions);
        server.route("/stutask/stuanswersave", this::save);
    }

    private JsonObject task(Request request) {
        JsonObject task = school.find("tasks", "publish_id", request.param("publish_id"));
        if (task == null) {
            throw new StandIn.Failure(404, "没有这个任务");
        }
        return task;
    }

    /** The caller's answer record for the task, or null before a submit. */
    JsonObject answer(String publishId, String studentId) {
        for (JsonElement row : seed.getAsJsonArray("answers")) {
            JsonObject answer = row.getAsJsonObject();
            if (answer.get("Publish_ID").getAsString().equals(publishId) && answer.get("Student_ID").getAsString().equals(studentId)) {
                return answer;
            }
        }
        return null;
    }

    /** The task's questions of one exercise type ("1" choice, "2" judge, "3" subjective), by sort. */
    List<JsonObject> questions(String publishId, String type) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement row : seed.getAsJsonArray("questions")) {
            JsonObject question = row.getAsJsonObject();
            if (question.get("publish_id").getAsString().equals(publishId) && question.get("exercise_type").getAsString().equals(type)) {
                list.add(question);
            }
        }
        list.sort((a, b) -> Integer.compare(a.get("sort").getAsInt(), b.get("sort").getAsInt()));
        return list;
    }

    private static String text(JsonObject row, String field) {
        return row != null && row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsString() : "";
    }

    /** 0 before the start time, 1 while it runs, 2 after the end time. */
    static String operatorStatus(JsonObject task) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        Date now = new Date();
        if (!text(task, "starttime").isEmpty() && now.before(format.parse(text(task, "starttime")))) {
            return "0";
        }
        return !text(task, "endtime").isEmpty() && now.after(format.parse(text(task, "endtime"))) ? "2" : "1";
    }

    private StandIn.Reply detail(Request request) throws Exception {
        JsonObject task = task(request);
        String publishId = text(task, "publish_id");
        String studentId = school.user(request).get("userid").getAsString();
        JsonObject answer = answer(publishId, studentId);
        JsonObject teacher = school.find("teachers", "userid", text(task, "teacher_id"));
        int choice = questions(publishId, "1").size();
        int judge = questions(publishId, "2").size();
        int subjective = questions(publishId, "3").size();

        JsonObject data = new JsonObject();
        data.addProperty("operatorstatus", operatorStatus(task));
        data.addProperty("status", answer == null ? "0" : text(answer, "finishStatus"));
        data.addProperty("sub_total", String.valueOf(choice + judge));
        data.addProperty("sub_sel_total", String.valueOf(choice));
        data.addProperty("sub_jug_total", String.valueOf(judge));
        data.addProperty("main_total", String.valueOf(subjective));
        data.addProperty("quest_total", choice + judge + subjective);
        data.addProperty("errorno", text(answer, "ErrorNo"));
        data.addProperty("subjective_errorno", text(answer, "Subjective_ErrorNo"));
        data.addProperty("answerurl", text(answer, "AnswerURL"));
        data.addProperty("student_score", text(answer, "Student_Score"));
        for (String field : new String[]{"publish_id", "publish_type", "course_id", "teacher_id", "title", "description", "publishdate",
                "starttime", "endtime", "teacherurl"}) {
            data.addProperty(field, text(task, field));
        }
        data.addProperty("createtime", text(task, "publishdate"));
        data.addProperty("weekday", "");
        data.addProperty("teacher_name", text(teacher, "tch_name"));
        data.addProperty("teacher_photo", text(teacher, "u_avatar"));
        data.addProperty("student_id", studentId);
        data.addProperty("anspublish_id", answer == null ? "" : publishId);
        data.add("details", task.has("details") ? task.get("details") : new JsonArray());
        return StandIn.Reply.data(data);
    }

    private StandIn.Reply questions(Request request) {
        JsonObject task = task(request);
        JsonObject answer = answer(text(task, "publish_id"), school.user(request).get("userid").getAsString());
        JsonArray list = new JsonArray();
        for (JsonObject question : questions(text(task, "publish_id"), request.param("select_type"))) {
            JsonObject item = new JsonObject();
            for (String field : new String[]{"publish_id", "publish_details_id", "exercise_type", "sort", "dtitle", "answer", "analysis"}) {
                item.addProperty(field, text(question, field));
            }
            item.addProperty("type", text(question, "exercise_type"));
            item.addProperty("option_item", question.get("option_item").getAsInt());
            JsonObject saved = null;
            if (answer != null) {
                for (JsonElement row : answer.getAsJsonArray("AnswerList")) {
                    if (text(row.getAsJsonObject(), "Publish_Details_ID").equals(text(question, "publish_details_id"))) {
                        saved = row.getAsJsonObject();
                    }
                }
            }
            item.addProperty("studentanswer", text(saved, "StudentAnswer"));
            String mark = text(saved, "RightOrWrong");
            if ("3".equals(text(question, "exercise_type")) && "2".equals(text(answer, "finishStatus")) && !mark.isEmpty()) {
                mark = "0".equals(mark) ? "1" : "0";
            }
            item.addProperty("rightorwrong", mark);
            list.add(item);
        }
        return list.size() == 0 ? StandIn.Reply.empty() : StandIn.Reply.data(list);
    }

    /** Creates or replaces the caller's record: status 1, waiting for the teacher's marks. */
    private StandIn.Reply save(Request request) {
        JsonObject task = task(request);
        String studentId = school.user(request).get("userid").getAsString();
        JsonArray items = new JsonParser().parse(request.param("answer_list")).getAsJsonArray();
        JsonObject answer = answer(text(task, "publish_id"), studentId);
        if (answer == null) {
            answer = new JsonObject();
            answer.addProperty("Publish_ID", text(task, "publish_id"));
            answer.addProperty("Student_ID", studentId);
            seed.getAsJsonArray("answers").add(answer);
        }
        answer.addProperty("finishStatus", "1");
        answer.addProperty("AnswerURL", request.param("img_href"));
        answer.addProperty("ErrorNo", request.param("error_no"));
        answer.addProperty("Subjective_ErrorNo", request.param("subjective_error_no"));
        for (String field : new String[]{"Student_Score", "ReviewURL", "Teacher_Comment", "AnswerFile", "AnswerFileName", "AnswerFileSuffix",
                "AnswerFileSize", "AnswerFileType", "AnswerPreviewFile"}) {
            answer.addProperty(field, "");
        }
        answer.add("AnswerList", items);
        return StandIn.Reply.data(answer);
    }
}
