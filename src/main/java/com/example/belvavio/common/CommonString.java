package com.example.belvavio.common;

/**
 * Values shared across screens: the upload token, the timeline and contact tabs, and the question
 * kinds with their option labels.
 */
public final class CommonString {

    /** Sent as the "token" header on uploads; set from the user info after login. */
    public static String jwtToken = "";

    /** Option labels of choice questions, in order. */
    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N"};

    /** Option labels of true/false questions. */
    public static final String[] BINARY_DIGITS = {"0", "1"};

    private CommonString() {
    }

    /** The timeline tabs; the ids of STUDY, PRACTICE and HOMEWORK are the server's publish types. */
    public enum TabModules {
        LATEST(0, "最新"),
        SIGN_IN(5, "签到"),
        NOTICE(4, "通知"),
        STUDY(3, "导学"),
        PRACTICE(2, "练习"),
        HOMEWORK(1, "作业"),
        ACTIVITY(6, "活动");

        private final int id;
        private final String title;

        TabModules(int id, String title) {
            this.id = id;
            this.title = title;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return title;
        }
    }

    /** The contact tabs. */
    public enum RoleModules {
        LATEST(0, "最近"),
        STUDENT(1, "学生"),
        TEACHER(2, "教师");

        private final int id;
        private final String title;

        RoleModules(int id, String title) {
            this.id = id;
            this.title = title;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return title;
        }
    }

    /** True/false, single choice and multiple choice. */
    public enum QuestionType {
        panduan, xuanze, duoxuan
    }
}
