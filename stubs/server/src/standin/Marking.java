/*
 * Part of the stand-in server (see StandIn.java): a student's stored answers to a practice or
 * homework and the teacher's marking of them. Each record of the seed's "answers" holds one
 * student's submission in the app's field names; finishStatus is "1" once submitted and "2" once
 * marked. Items with Exercise_Type "3" are the subjective ones the teacher marks.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class Marking {
    private final JsonObject seed;
    private final School school;

    Marking(StandIn server, JsonObject seed, School school) {
        this.seed = seed;
        this.school = school;
        server.route("/tchTask/getTaskView", this::taskView);
        server.route("/tchTask/updateStudentAnswer", this::updateStudentAnswer);
        server.route("/tchTask/getMarkingNextStudentId", this::nextStudent);
    }

    /** The stored submission of studentId to publishId, or null. */
    JsonObject answer(String publishId, String studentId) {
        for (JsonElement row : seed.getAsJsonArray("answers")) {
            JsonObject answer = row.getAsJsonObject();
            if (answer.get("Publish_ID").getAsString().equals(publishId) && answer.get("Student_ID").getAsString().equals(studentId)) {
                return answer;
            }
        }
        return null;
    }

    /** The submission as the app reads it: the student's name, the question count and the subjective items. */
    JsonObject view(JsonObject answer) {
        JsonObject view = answer.deepCopy();
        view.add("Student_Name", school.find("students", "student_id", answer.get("Student_ID").getAsString()).get("student_name"));
        JsonArray subjective = new JsonArray();
        for (JsonElement item : answer.getAsJsonArray("AnswerList")) {
            if ("3".equals(item.getAsJsonObject().get("Exercise_Type").getAsString())) {
                subjective.add(item);
            }
        }
        view.addProperty("quest_total", String.valueOf(answer.getAsJsonArray("AnswerList").size()));
        view.add("AnswerList", subjective);
        return view;
    }

    private StandIn.Reply taskView(Request request) {
        school.user(request);
        JsonObject answer = answer(request.param("publish_id"), request.param("student_id"));
        if (answer == null) {
            return StandIn.Reply.empty();
        }
        return StandIn.Reply.data(view(answer));
    }

    /** Stores the marks, score, marked images and subjective errors; the submission is then marked. */
    private StandIn.Reply updateStudentAnswer(Request request) {
        school.user(request);
        JsonObject answer = answer(request.param("publish_id"), request.param("student_id"));
        if (answer == null) {
            throw new StandIn.Failure(404, "该学生未提交");
        }
        for (JsonElement mark : new JsonParser().parse(request.param("answer_list")).getAsJsonArray()) {
            for (JsonElement item : answer.getAsJsonArray("AnswerList")) {
                if (item.getAsJsonObject().get("Publish_Details_ID").equals(mark.getAsJsonObject().get("Publish_Details_ID"))) {
                    item.getAsJsonObject().add("RightOrWrong", mark.getAsJsonObject().get("RightOrWrong"));
                }
            }
        }
        answer.addProperty("Student_Score", request.param("student_score"));
        answer.addProperty("ReviewURL", request.param("review_url"));
        answer.addProperty("Subjective_ErrorNo", request.param("subjective_errorno"));
        answer.addProperty("re_flag", request.param("re_flag"));
        answer.addProperty("finishStatus", "2");
        JsonObject count = new JsonObject();
        count.addProperty("uptCount", 1);
        return StandIn.Reply.data(count);
    }

    /** The first student, in the seed's order, whose submission to publish_id is not yet marked. */
    private StandIn.Reply nextStudent(Request request) {
        school.user(request);
        for (JsonElement student : seed.getAsJsonArray("students")) {
            JsonObject answer = answer(request.param("publish_id"), student.getAsJsonObject().get("student_id").getAsString());
            if (answer != null && "1".equals(answer.get("finishStatus").getAsString())) {
                return StandIn.Reply.data(view(answer));
            }
        }
        return StandIn.Reply.empty();
    }
}
