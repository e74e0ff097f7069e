/*
 * Holds the decoded offline-message answer as read-only data: a list of senders, each carrying its
 * own list of records. There are getters only, so instances are filled by whatever decodes the
 * answer, not by setters.
 */
package com.example.beixin.model;

import java.util.List;

/**
 * The messages kept for the user while offline, one entry a sender, its records newest first.
 */
public class OffLineModel {
    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public static class ListEntity {
        private String sendid;
        /**
         * An int here; the chat frames read the same key with optInt, where 1 means the message
         * came to this user.
         */
        private int sendtype;
        private String tid;
        private int ptype;
        private List<Record> record;

        public String getSendid() {
            return sendid;
        }

        public int getSendtype() {
            return sendtype;
        }

        public String getTid() {
            return tid;
        }

        public int getPtype() {
            return ptype;
        }

        public List<Record> getRecord() {
            return record;
        }
    }

    public static class Record {
        private String type;
        private String msgid;
        private String data;
        private String created;
        /**
         * Stored as an int in these records, while HistoryMsgModel keeps the same value as a
         * string.
         */
        private int voice_length;

        public String getType() {
            return type;
        }

        public String getMsgid() {
            return msgid;
        }

        public String getData() {
            return data;
        }

        public String getCreated() {
            return created;
        }

        public int getVoice_length() {
            return voice_length;
        }
    }
}
