/*
 * Builds one service per table over DbCore's open DaoSession and serves the chat screens' queries
 * through them. getInstance compares sessions by reference, so after DbCore.init switches to
 * another user's database the next call returns a helper over the new one. Chat queries match a
 * partner on either the sending or the receiving side, and picture queries add type "2" to that.
 */
package com.example.beixin.db.helper;

import com.example.beixin.db.entity.ContactRecentModel;
import com.example.belvavio.db.ContactRecentModelDao;
import com.example.belvavio.db.DaoSession;
import com.example.belvavio.db.ImTeacherModelDao;
import com.example.belvavio.db.MessageDbModelDao;
import com.example.belvavio.db.UnReadDbModelDao;
import com.example.belvavio.db.entity.ImStudentModel;
import com.example.belvavio.db.entity.ImTeacherModel;
import com.example.belvavio.db.entity.MessageDbModel;
import com.example.belvavio.db.entity.UnReadDbModel;
import com.example.belvavio.db.service.ContactRecentDbService;
import com.example.belvavio.db.service.MessageDbService;
import com.example.belvavio.db.service.StudentDbService;
import com.example.belvavio.db.service.TeacherDbService;
import com.example.belvavio.db.service.UnreadDbService;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The chat screens' reads and writes on the user's database (see DbCore): messages, recent chats,
 * unread rows and the teacher and student directories.
 */
public final class DbUtils {
    /** Messages shown per page of a chat's local history. */
    public static final int PAGE_SIZE = 20;

    /**
     * Cached helper; replaced whenever DbCore's session is no longer the one it was built on.
     */
    private static DbUtils instance;

    /**
     * Kept only so getInstance can tell whether DbCore has opened another database since.
     */
    private final DaoSession session;
    private final MessageDbService messages;
    private final ContactRecentDbService recents;
    private final UnreadDbService unreads;
    private final TeacherDbService teachers;
    private final StudentDbService students;

    private DbUtils(DaoSession session) {
        this.session = session;
        messages = new MessageDbService(session.getMessageDbModelDao());
        recents = new ContactRecentDbService(session.getContactRecentModelDao());
        unreads = new UnreadDbService(session.getUnReadDbModelDao());
        teachers = new TeacherDbService(session.getImTeacherModelDao());
        students = new StudentDbService(session.getImStudentModelDao());
    }

    /** The helper over the database DbCore has open now. */
    public static synchronized DbUtils getInstance() {
        // Throws IllegalStateException when DbCore.init has not run, so no helper is ever built
        // without a session.
        DaoSession current = DbCore.getDaoSession();
        if (instance == null || instance.session != current) {
            instance = new DbUtils(current);
        }
        return instance;
    }

    /**
     * Matches rows whose sender or receiver is partnerId; the current user's id is not part of the
     * filter.
     */
    private QueryBuilder<MessageDbModel> chatWith(String partnerId) {
        QueryBuilder<MessageDbModel> query = messages.queryBuilder();
        query.whereOr(MessageDbModelDao.Properties.Sendid.eq(partnerId), MessageDbModelDao.Properties.Recid.eq(partnerId));
        return query;
    }

    /** One page of the chat with partnerId, newest first; page 0 is the newest. */
    public List<MessageDbModel> getHistoryMessage(String partnerId, int page) {
        // Offset is page times PAGE_SIZE: page 2 skips 40 rows and returns the 41st to 60th
        // newest.
        return chatWith(partnerId).orderDesc(MessageDbModelDao.Properties.Date)
                .offset(page * PAGE_SIZE).limit(PAGE_SIZE).list();
    }

    public int getMessageCountById(String partnerId) {
        // The row count is narrowed to int.
        return (int) chatWith(partnerId).count();
    }

    /** The pictures of the chat, oldest first. */
    public ArrayList<String> getMsgImgs(String partnerId) {
        ArrayList<String> pictures = new ArrayList<>();
        for (MessageDbModel model : pictureRows(partnerId)) {
            pictures.add(model.getContent());
        }
        return pictures;
    }

    /** The place of msgid in getMsgImgs. */
    public int getImgPosition(String msgid, String partnerId) {
        // Runs the same query as getMsgImgs, so the index found here points into that list.
        List<MessageDbModel> rows = pictureRows(partnerId);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getMsgid().equals(msgid)) {
                return i;
            }
        }
        // An unknown msgid gives 0, the same answer as the first picture.
        return 0;
    }

    private List<MessageDbModel> pictureRows(String partnerId) {
        QueryBuilder<MessageDbModel> query = chatWith(partnerId);
        return query.where(MessageDbModelDao.Properties.Type.eq("2")).orderAsc(MessageDbModelDao.Properties.Date).list();
    }

    public void insertMessage2Table(MessageDbModel model) {
        messages.saveOrUpdate(model);
    }

    public void insertAllMsg2Table(List<MessageDbModel> models) {
        messages.saveOrUpdate(models);
    }

    public void insertMessageList2Table(List<MessageDbModel> models) {
        insertAllMsg2Table(models);
    }

    public void saveOrUpdateMessage(MessageDbModel model) {
        messages.saveOrUpdate(model);
    }

    public MessageDbModel getMessageById(String msgid) {
        return messages.queryById(msgid);
    }

    public boolean isHaveMsgId(String msgid) {
        // A primary-key lookup; WebSocketService.store uses it to skip frames it has already
        // stored.
        return messages.queryById(msgid) != null;
    }

    public void updateImgOrAudioUrl(String msgid, String url) {
        // A message that is not stored is left alone, with no error.
        MessageDbModel model = messages.queryById(msgid);
        if (model != null) {
            model.setHttpUrl(url);
            messages.update(model);
        }
    }

    /** Whether sendid has unread messages. */
    public boolean isHaveSendId(String sendid) {
        // Flag 0 marks an unread row; updateUnreadNum sets 1.
        return unreads.queryBuilder().where(UnReadDbModelDao.Properties.Sendid.eq(sendid), UnReadDbModelDao.Properties.Flag.eq(0)).count() > 0;
    }

    public void insertUnread2Table(UnReadDbModel model) {
        unreads.saveOrUpdate(model);
    }

    /** Marks the messages of sendid read. */
    public void updateUnreadNum(String sendid) {
        // Every row of the sender is set to 1 and written back one by one, including rows already
        // read.
        for (UnReadDbModel model : unreads.queryBuilder().where(UnReadDbModelDao.Properties.Sendid.eq(sendid)).list()) {
            model.setFlag(1);
            unreads.update(model);
        }
    }

    public List<ContactRecentModel> getDbRecentList() {
        return recents.queryAll();
    }

    public List<ContactRecentModel> getDbRecentListById(String id) {
        // A null id returns an empty list without querying.
        if (id == null) {
            return Collections.emptyList();
        }
        return recents.queryBuilder().where(ContactRecentModelDao.Properties.Teacher_id.eq(id)).list();
    }

    /** The unread count of the recent row of id, 0 without one. */
    public int getDbRecentCountById(String id) {
        // A null id or a missing row both give 0.
        ContactRecentModel model = id == null ? null : recents.queryById(id);
        return model == null ? 0 : model.getCount();
    }

    public void insertRecentDB(ContactRecentModel model) {
        recents.saveOrUpdate(model);
    }

    public void updataRecentDB(ContactRecentModel model) {
        recents.update(model);
    }

    public List<ImTeacherModel> getDbTeacherList() {
        return teachers.queryAll();
    }

    /** The teacher with that id, or an empty model when there is none. */
    public ImTeacherModel getDbTeacherModelById(String id) {
        // An empty model stands in for a missing teacher, so callers can read fields without a
        // null check; WebSocketService.contact tells the two apart by comparing the id.
        ImTeacherModel model = id == null ? null : teachers.queryById(id);
        return model == null ? new ImTeacherModel() : model;
    }

    public List<ImTeacherModel> getDbTeacherListById(String id) {
        return teachers.queryBuilder().where(ImTeacherModelDao.Properties.Teacher_id.eq(id)).list();
    }

    public void deleteDbTeacherList() {
        teachers.deleteAll();
    }

    public void insertListToTeacherDB(List<ImTeacherModel> list) {
        teachers.saveOrUpdate(list);
    }

    public void deleteDbStudentList() {
        students.deleteAll();
    }

    public void insertListToStudentDB(List<ImStudentModel> list) {
        students.saveOrUpdate(list);
    }

    public ImStudentModel getDbStudentById(String id) {
        // Unlike the teacher lookup, a missing student gives null.
        return id == null ? null : students.queryById(id);
    }
}
