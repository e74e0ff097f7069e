/*
 * Part of the stand-in server (see StandIn.java): the routes of the Finder tab, on the stored
 * courses, resources and tasks. A teacher lists the courses of a term, pages through the
 * resources of a course by kind (3 导学, 2 练习, 1 作业; nine a page, newest first), reads one with
 * its attachments and answer pictures, deletes it, and publishes it to the classes of the course:
 * each class gets a task in the seed's "tasks" list, stored like the seeded ones (times to the
 * minute), which the task and timeline routes read.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The constructor binds seven paths of the given StandIn server to handlers that read and change
 * the seed JsonObject in place, so a deletion or a publish is seen by every later request on the
 * same seed. Every handler resolves the caller through School.user, directly or through own, which
 * also refuses a missing resource with 404 and another teacher's with 403. The handlers search and
 * change the resources list while holding a lock on the seed object. Absent or null fields read as
 * empty strings through text, and an absent array as an empty one through array. publish checks
 * the method and both times before taking the lock. It numbers each new task one above the largest
 * number formed from the digits of any stored publish_id, so an empty list starts at P001. It then
 * adds the chosen classes to the resource's class_ids, which targets reports as published and the
 * listings show as names.
 */
public class Finder {
    static final int PAGE = 9;

    private final JsonObject seed;
    private final School school;

    Finder(StandIn server, JsonObject seed, School school) {
        this.seed = seed;
        this.school = school;
        server.route("/tchTask/getMyCourseList", this::courses);
        server.route("/tchTask/getCourseResourcePrivate", this::resources);
        server.route("/tchTask/getResourceDetail", this::detail);
        server.route("/tchTask/getResourceImageUrl", this::answers);
        server.route("/tchTask/deletePrivateResource", this::delete);
        server.route("/tchTask/getClassMemberList", this::targets);
        server.route("/tchTask/publishTask", this::publish);
    }

    private static String text(JsonObject row, String field) {
        JsonElement value = row.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonArray array(JsonObject row, String field) {
        return row.has(field) ? row.getAsJsonArray(field) : new JsonArray();
    }

    /** The courses (one row a class) the token's teacher teaches in the term. */
    private StandIn.Reply courses(Request request) {
        JsonObject teacher = school.user(request);
        JsonArray answer = new JsonArray();
        for (JsonElement row : seed.getAsJsonArray("courses")) {
            JsonObject course = row.getAsJsonObject();
            if (text(course, "teacher_id").equals(text(teacher, "userid")) && text(course, "term_id").equals(request.param("schoolTermId"))) {
                JsonObject item = new JsonObject();
                item.addProperty("Course_ID", text(course, "course_id"));
                item.addProperty("Course_Name", text(course, "course_name"));
                item.addProperty("Course_Code", text(course, "course_code"));
                item.addProperty("Teacher_ID", text(course, "teacher_id"));
                item.addProperty("Teacher_Name", text(teacher, "tch_name"));
                item.addProperty("Class_ID", text(course, "class_id"));
                item.addProperty("Class_Name", className(text(course, "class_id")));
                item.addProperty("School_Term_ID", text(course, "term_id"));
                answer.add(item);
            }
        }
        return answer.size() == 0 ? StandIn.Reply.empty() : StandIn.Reply.data(answer);
    }

    private String className(String classId) {
        JsonObject row = school.find("classes", "class_id", classId);
        return row == null ? classId : text(row, "class_name");
    }

    /** The names of the classes a resource is published to, comma-joined. */
    private String publishedTo(JsonObject resource) {
        List<String> names = new ArrayList<>();
        for (JsonElement id : array(resource, "class_ids")) {
            names.add(className(id.getAsString()));
        }
        return String.join(",", names);
    }

    private JsonObject item(JsonObject resource) {
        JsonObject item = new JsonObject();
        item.addProperty("Resource_ID", text(resource, "resource_id"));
        item.addProperty("Resource_Title", text(resource, "title"));
        item.addProperty("Resource_Description", text(resource, "description"));
        item.addProperty("Resource_Type", text(resource, "publish_type"));
        item.addProperty("Course_ID", text(resource, "course_id"));
        item.addProperty("Teacher_ID", text(resource, "teacher_id"));
        item.addProperty("Class_ID", publishedTo(resource));
        return item;
    }

    /** One page of the teacher's own resources of a course and kind, last updated first. */
    private StandIn.Reply resources(Request request) {
        String teacherId = text(school.user(request), "userid");
        List<JsonObject> found = new ArrayList<>();
        synchronized (seed) {
            for (JsonElement row : seed.getAsJsonArray("resources")) {
                JsonObject resource = row.getAsJsonObject();
                if (text(resource, "teacher_id").equals(teacherId) && text(resource, "course_id").equals(request.param("courseId"))
                        && text(resource, "publish_type").equals(request.param("publishType"))) {
                    found.add(resource);
                }
            }
        }
        found.sort((a, b) -> text(b, "update_time").compareTo(text(a, "update_time")));
        int page = request.param("page_num").isEmpty() ? 1 : Integer.parseInt(request.param("page_num"));
        JsonArray answer = new JsonArray();
        for (int i = (page - 1) * PAGE; i >= 0 && i < Math.min(found.size(), page * PAGE); i++) {
            JsonObject item = item(found.get(i));
            JsonObject creator = school.find("teachers", "userid", text(found.get(i), "teacher_id"));
            item.addProperty("CreateUID", text(found.get(i), "teacher_id"));
            item.addProperty("CreateName", creator == null ? "" : text(creator, "tch_name"));
            item.addProperty("CreateTime", text(found.get(i), "create_time"));
            item.addProperty("UpdateTime", text(found.get(i), "update_time"));
            answer.add(item);
        }
        return answer.size() == 0 ? StandIn.Reply.empty() : StandIn.Reply.data(answer);
    }

    /** The token's teacher's resource of that id; another teacher's is refused. */
    private JsonObject own(Request request) {
        JsonObject teacher = school.user(request);
        JsonObject resource = school.find("resources", "resource_id", request.param("resourceId"));
        if (resource == null) {
            throw new StandIn.Failure(404, "没有这个资源");
        }
        if (!text(resource, "teacher_id").equals(text(teacher, "userid"))) {
            throw new StandIn.Failure(403, "这不是您的资源");
        }
        return resource;
    }

    private StandIn.Reply detail(Request request) {
        JsonObject resource;
        synchronized (seed) {
            resource = own(request);
        }
        JsonObject detail = item(resource);
        JsonObject course = school.find("courses", "course_id", text(resource, "course_id"));
        detail.addProperty("Course_Code", course == null ? "" : text(course, "course_code"));
        JsonArray details = new JsonArray();
        for (JsonElement row : array(resource, "details")) {
            JsonObject attachment = row.getAsJsonObject().deepCopy();
            attachment.addProperty("resource_id", text(resource, "resource_id"));
            details.add(attachment);
        }
        detail.add("details", details);
        return StandIn.Reply.data(detail);
    }

    /** The answer pictures of a resource, as object keys, comma-joined. */
    private StandIn.Reply answers(Request request) {
        JsonObject resource;
        synchronized (seed) {
            resource = own(request);
        }
        List<String> keys = keys(resource, "answers");
        if (keys.isEmpty()) {
            return StandIn.Reply.empty();
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("file_url", String.join(",", keys));
        answer.addProperty("preview_url", String.join(",", keys));
        return StandIn.Reply.data(answer);
    }

    private static List<String> keys(JsonObject row, String field) {
        List<String> keys = new ArrayList<>();
        for (JsonElement key : array(row, field)) {
            keys.add(key.getAsString());
        }
        return keys;
    }

    private StandIn.Reply delete(Request request) {
        synchronized (seed) {
            JsonObject resource = own(request);
            if (!text(resource, "publish_type").equals(request.param("publishType"))) {
                throw new StandIn.Failure(400, "资源类型不符");
            }
            seed.getAsJsonArray("resources").remove(resource);
            return StandIn.Reply.data(text(resource, "resource_id"));
        }
    }

    /** The classes taught in the resource's course, each marked "1" when already published to. */
    private StandIn.Reply targets(Request request) {
        JsonArray answer = new JsonArray();
        synchronized (seed) {
            JsonObject resource = own(request);
            for (JsonObject course : classesOf(resource)) {
                JsonObject item = new JsonObject();
                item.addProperty("Class_ID", text(course, "class_id"));
                item.addProperty("Class_Name", className(text(course, "class_id")));
                item.addProperty("Course_ID", text(course, "course_id"));
                item.addProperty("Teacher_ID", text(course, "teacher_id"));
                item.addProperty("Assist_Teacher_ID", "");
                item.addProperty("Published", array(resource, "class_ids").toString().contains("\"" + text(course, "class_id") + "\"") ? "1" : "0");
                answer.add(item);
            }
        }
        return answer.size() == 0 ? StandIn.Reply.empty() : StandIn.Reply.data(answer);
    }

    private List<JsonObject> classesOf(JsonObject resource) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement row : seed.getAsJsonArray("courses")) {
            JsonObject course = row.getAsJsonObject();
            if (text(course, "course_id").equals(text(resource, "course_id")) && text(course, "teacher_id").equals(text(resource, "teacher_id"))) {
                rows.add(course);
            }
        }
        return rows;
    }

    /** An attachment of some resource, as a page title and text, or null. */
    static JsonObject attachment(JsonObject seed, String id) {
        for (JsonElement row : seed.getAsJsonArray("resources")) {
            for (JsonElement detail : array(row.getAsJsonObject(), "details")) {
                if (text(detail.getAsJsonObject(), "resource_details_id").equals(id)) {
                    JsonObject page = new JsonObject();
                    page.addProperty("title", text(detail.getAsJsonObject(), "dtitle"));
                    page.addProperty("description", text(detail.getAsJsonObject(), "dtitle") + "，" + text(detail.getAsJsonObject(), "file_size"));
                    return page;
                }
            }
        }
        return null;
    }

    private static Date time(String text) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setLenient(false);
        try {
            return format.parse(text);
        } catch (ParseException e) {
            throw new StandIn.Failure(400, "时间格式不对: " + text);
        }
    }

    /** One task for each chosen class, from startTime to endTime; the classes are kept on the resource. */
    private StandIn.Reply publish(Request request) {
        if (!"POST".equals(request.method)) {
            throw new StandIn.Failure(405, "只接受 POST");
        }
        Date start = time(request.param("startTime"));
        Date end = time(request.param("endTime"));
        if (!end.after(start)) {
            throw new StandIn.Failure(400, "结束时间必须晚于开始时间");
        }
        synchronized (seed) {
            JsonObject resource = own(request);
            List<String> taught = new ArrayList<>();
            for (JsonObject course : classesOf(resource)) {
                taught.add(text(course, "class_id"));
            }
            if (request.param("publishClasses").isEmpty()) {
                throw new StandIn.Failure(400, "请选择发布对象");
            }
            List<String> chosen = new ArrayList<>();
            for (String classId : request.param("publishClasses").split(",")) {
                if (!taught.contains(classId)) {
                    throw new StandIn.Failure(400, "不能发布给这个班级: " + classId);
                }
                chosen.add(classId);
            }
            String term = text(classesOf(resource).get(0), "term_id");
            SimpleDateFormat minutes = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            JsonArray details = new JsonArray();
            for (JsonElement row : array(resource, "details")) {
                String title = text(row.getAsJsonObject(), "dtitle");
                JsonObject detail = new JsonObject();
                detail.addProperty("publish_details_id", text(row.getAsJsonObject(), "resource_details_id"));
                detail.addProperty("dtitle", title);
                detail.addProperty("file_type", title.substring(title.lastIndexOf('.') + 1));
                detail.addProperty("file_size", text(row.getAsJsonObject(), "file_size"));
                details.add(detail);
            }
            JsonArray tasks = seed.getAsJsonArray("tasks");
            int next = 0;
            for (JsonElement row : tasks) {
                next = Math.max(next, Integer.parseInt(text(row.getAsJsonObject(), "publish_id").replaceAll("\\D", "")));
            }
            JsonArray ids = new JsonArray();
            JsonArray published = array(resource, "class_ids");
            for (String classId : chosen) {
                JsonObject task = new JsonObject();
                task.addProperty("publish_id", String.format("P%03d", ++next));
                task.addProperty("publish_type", text(resource, "publish_type"));
                task.addProperty("title", text(resource, "title"));
                task.addProperty("course_id", text(resource, "course_id"));
                task.addProperty("class_id", classId);
                task.addProperty("teacher_id", text(resource, "teacher_id"));
                task.addProperty("description", text(resource, "description"));
                task.addProperty("resource_id", text(resource, "resource_id"));
                task.addProperty("publishdate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                task.addProperty("starttime", minutes.format(start));
                task.addProperty("endtime", minutes.format(end));
                task.add("details", details);
                task.addProperty("teacherurl", String.join(",", keys(resource, "answers")));
                task.addProperty("term_id", term);
                task.addProperty("effective", "1");
                tasks.add(task);
                ids.add(text(task, "publish_id"));
                if (!published.toString().contains("\"" + classId + "\"")) {
                    published.add(classId);
                }
            }
            resource.add("class_ids", published);
            return StandIn.Reply.data(ids);
        }
    }
}
