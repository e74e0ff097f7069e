package com.example.beixin.model;

import java.util.List;

/**
 * A page of a chat's history from the server: the messages, newest first, and the offset of the
 * next page ("-1" after the last).
 */
public class HistoryMsgModel {
    private String offset;
    private List<ListEntity> list;

    public String getOffset() {
        return offset;
    }

    public List<ListEntity> getList() {
        return list;
    }

    public static class ListEntity {
        private String msgid;
        private String sendid;
        private String type;
        private String data;
        private String created;
        private String voice_length;
        private Integer ptype;

        public String getMsgid() {
            return msgid;
        }

        public String getSendid() {
            return sendid;
        }

        public String getType() {
            return type;
        }

        public String getData() {
            return data;
        }

        public String getCreated() {
            return created;
        }

        public String getVoice_length() {
            return voice_length;
        }

        public Integer getPtype() {
            return ptype;
        }
    }
}
