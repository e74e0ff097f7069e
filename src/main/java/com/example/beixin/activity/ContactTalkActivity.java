/*
 * Runs a one-to-one chat screen between the signed-in user and one contact, identified by the
 * teacher_id extra. It merges locally stored messages, server history pages and live websocket
 * traffic into one newest-first list, which the reversed RecyclerView draws bottom-up. Local pages
 * are read first; once they run out, pulling the refresh layout fetches server pages through an
 * offset cursor. Outgoing text and images enter the list as pending, are written to the database
 * and sent over the inherited websocket service. A sendStatus reply with the same msgid flips them
 * to sent, and each send also updates the contact's recent-chat row and posts a bus event.
 */
package com.example.beixin.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.belvavio.online.BaseContactActivity;

import com.example.beixin.BelvaVioApplication;
import com.example.beixin.adapter.BaseAdapter;
import com.example.beixin.adapter.BaseViewHolder;
import com.example.beixin.bus.EventType;
import com.example.belvavio.bus.RxBus;
import com.example.beixin.common.ApiUrls;
import com.example.belvavio.common.CommonString;
import com.example.beixin.common.UploadInterceptor;
import com.example.belvavio.data.CommonUtils;
import com.example.beixin.data.Logger;
import com.example.beixin.data.SpUtils;
import com.example.belvavio.data.UserSession;
import com.example.beixin.db.entity.ContactRecentModel;
import com.example.belvavio.db.entity.MessageDbModel;
import com.example.belvavio.db.entity.UnReadDbModel;
import com.example.beixin.db.helper.DbUtils;
import com.example.belvavio.model.BaseModel;
import com.example.beixin.model.HistoryMsgModel;
import com.example.belvavio.model.NormalCallBack;
import com.example.beixin.model.UploadFileModel;
import com.example.belvavio.model.UserInfoModel;
import com.example.beixin.widget.IconTextView;
import com.example.belvavio.widget.PhotoPagerActivity;
import com.example.zhangyi.bxzx_tob_android.R;
import com.bravirio.okhttptask.OkHttpTask;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * onCreate fixes the setup order that the rest of the class relies on. The package-visible view
 * fields stay null until bindViews fills them.
 */
public class ContactTalkActivity extends BaseContactActivity implements View.OnClickListener {
    /**
     * Created lazily by the first refreshAdapter call and reused after that, so later calls only
     * notify it.
     */
    private BaseAdapter adapter;

    SwipeRefreshLayout refreshLayout;
    RecyclerView messageList;
    IconTextView imageButton;
    TextView sendButton;
    EditText inputEdit;
    RelativeLayout rootView;
    LinearLayout bottomBar;

    private String userId;
    private String teacherName;
    private String teacherId;
    private String teacherSex;
    private String courseName;
    private String teacherPhoto;
    private String title;

    private DbUtils dbUtils;
    private String inputText;
    /**
     * Holds the conversation newest first. Live and freshly sent messages are inserted at index 0,
     * while older pages from the database or server are appended at the end.
     */
    private List<MessageDbModel> messages = new ArrayList<>();
    private UserInfoModel userInfo;
    /**
     * Zero-based page of local history last read through getHistoryMessage; only the refresh
     * listener advances it.
     */
    private int pageIndex = 0;
    private ContactRecentModel recentModel;
    /**
     * Stays true while local pages may remain. Once it is false, refreshes go to the server until
     * serverOffset is "-1".
     */
    private boolean hasMoreHistory = true;
    /**
     * Cursor sent as the offset parameter of the history request. It starts at "0" and is replaced
     * by the offset of each non-empty response.
     */
    private String serverOffset = "0";
    /**
     * Bus subscription created by subscribeEvents and disposed in onDestroy.
     */
    private Disposable subscription;


    /**
     * Opens the photo pager over every image stored for this contact, starting at the index that
     * was worked out when the row was bound.
     */
    private class ImageClickListener implements View.OnClickListener {

        private int position;

        public ImageClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The image list is read from the database at click time, so it also includes images
            // saved after the row was bound.
            ArrayList<String> msgImgs = dbUtils.getMsgImgs(String.valueOf(teacherId));
            Intent intent = new Intent(ContactTalkActivity.this, PhotoPagerActivity.class);
            intent.putExtra("lists", msgImgs);
            intent.putExtra("list_position", position);
            startActivity(intent);
        }
    }

    /**
     * Reads the contact fields from the launching intent, and the current user's profile and id
     * from the session. A missing extra leaves its field null.
     */
    private void readIntentExtras() {
        title = getIntent().getStringExtra("title");
        teacherId = getIntent().getStringExtra("teacher_id");
        teacherName = getIntent().getStringExtra("teacher_name");
        teacherSex = getIntent().getStringExtra("teacher_sex");
        teacherPhoto = getIntent().getStringExtra("teacher_photo");
        courseName = getIntent().getStringExtra("course_name");

        userInfo = UserSession.INSTANCE.getUserInfo(this);
        userId = UserSession.INSTANCE.getImid(this);
    }

    /**
     * Looks up the views by id and routes both the send and image buttons to this activity's
     * onClick. It must run before initData, which touches the refresh layout, the list and the
     * input.
     */
    private void bindViews() {
        refreshLayout = getView(R.id.rlvRefresh);
        messageList = getView(R.id.rlvMsg);
        imageButton = getView(R.id.imImage);
        sendButton = getView(R.id.chat_send_btn);
        inputEdit = getView(R.id.imChatInput);
        rootView = getView(R.id.rootView);
        bottomBar = getView(R.id.im_bottom);
        sendButton.setOnClickListener(this);
        imageButton.setOnClickListener(this);

    }

    /**
     * Sets the title, attaches the input and refresh listeners, then shows the first history page.
     * The title must already have been read from the intent.
     */
    private void initData() {
        setTitleText(title);
        setupListeners();
        loadInitialHistory();
    }

    /**
     * Concatenates the stored school id (empty if absent), the user id, the contact id and the
     * current time in milliseconds. For example, school "S1", user "u2", contact "t3" at 123456 ms
     * gives "S1u2t3123456". Two ids made in the same millisecond for the same pair come out equal.
     */
    private String generateMsgId() {
        return String.valueOf(SpUtils.getString(this, "sp_key_school_id", "") + userId+teacherId) + System.currentTimeMillis();
    }


    /**
     * On first use, creates the adapter and attaches it with a layout manager; after that it only
     * calls notifyDataSetChanged. Paths that change messages either end here or notify the adapter
     * directly.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                public int getViewType(int position) {

                    // The layout resource id doubles as the view type, so sent and received rows
                    // are recycled separately.
                    return messages.get(position).getFromMe() ? R.layout.item_chat_send_layout : R.layout.item_chat_rec_layout;
                }

                @Override
                public void bindViewHolder(BaseViewHolder holder, int position) {

                    TextView date = holder.findView(R.id.date);
                    TextView name = holder.findView(R.id.name);
                    TextView text_message = holder.findView(R.id.text_message);
                    ImageView img_message = holder.findView(R.id.img_message);
                    ImageView avatar = holder.findView(R.id.avatar);

                    //决定时间View显示隐藏 间隔超过1分钟显示一次
                    if (position > 0) {
                        // Because the list is newest first, position - 1 holds the next newer
                        // message, and both the oldest row and index 0 always show a time. For
                        // example, a row dated 100000 under a newer row dated 200000 differs by
                        // 100000 ms, which is above 60000, so the row shows its time.
                        if (position == messages.size() - 1) {
                            date.setVisibility(View.VISIBLE);
                            date.setText(CommonUtils.formatTimeAgo(String.valueOf(Long.parseLong(messages.get(position).getDate()))));
                        } else if (Long.parseLong(messages.get(position - 1).getDate()) - Long.parseLong(messages.get(position).getDate()) > 60 * 1000) {
                            date.setVisibility(View.VISIBLE);
                            date.setText(CommonUtils.formatTimeAgo(String.valueOf(Long.parseLong(messages.get(position).getDate()))));
                        } else {
                            date.setVisibility(View.GONE);
                        }
                    } else {
                        date.setVisibility(View.VISIBLE);
                        date.setText(CommonUtils.formatTimeAgo(String.valueOf(Long.parseLong(messages.get(position).getDate()))));
                    }
                    //决定头像
                    if (messages.get(position).getFromMe()) {
                        // Own messages use the user's profile name, sex and avatar; everything
                        // else uses the contact's data from the intent.
                        name.setText(userInfo.getTch_name());
                        CommonUtils.loadAvatar(ContactTalkActivity.this, userInfo.getTch_name(), userInfo.getU_sex(), avatar, userInfo.getU_avatar(), 20);
                    } else {
                        name.setText(teacherName);
                        CommonUtils.loadAvatar(ContactTalkActivity.this, teacherName, teacherSex, avatar, teacherPhoto, 20);
                    }

                    // Type "1" is text and "2" is an image. Any other type skips the switch,
                    // leaving both views and the send status as a recycled row last set them.
                    switch (messages.get(position).getType()) {
                        case "1":
                            text_message.setVisibility(View.VISIBLE);
                            img_message.setVisibility(View.GONE);
                            text_message.setText(messages.get(position).getContent());
                            bindSendStatus(holder, messages.get(position), position);
                            break;
                        case "2":
                            text_message.setVisibility(View.GONE);
                            img_message.setVisibility(View.VISIBLE);
                            // Content starting with "http" or "file" is used as is, and content
                            // starting with "apptest" is prefixed with fileUploadUrl. An existing
                            // local file path is used as is, and anything else is prefixed. For
                            // example, an existing "/sdcard/a.jpg" loads from disk, while
                            // "img/a.jpg" becomes fileUploadUrl + "img/a.jpg".
                            String imgModel = messages.get(position).getContent().startsWith("http") || messages.get(position).getContent().startsWith("file") ? messages.get(position).getContent() :
                                    messages.get(position).getContent().startsWith("apptest") ? ApiUrls.fileUploadUrl + messages.get(position).getContent() :
                                            CommonUtils.fileExists(messages.get(position).getContent()) ? messages.get(position).getContent() :
                                                    ApiUrls.fileUploadUrl + messages.get(position).getContent();
                            CommonUtils.loadImage(ContactTalkActivity.this, imgModel, img_message);
                            // The pager start index comes from the database position of this msgid
                            // among the contact's images, not from the adapter position.
                            img_message.setOnClickListener(new ImageClickListener(dbUtils.getImgPosition(messages.get(position).getMsgid(), teacherId)));
                            bindSendStatus(holder, messages.get(position), position);
                            break;
                    }
                }

                @Override
                public boolean isItemClickable() {
                    return false;
                }

                @Override
                public int getItemCount() {
                    return messages.size();
                }
            };

            // reverseLayout set to true draws index 0 at the bottom, so the newest message sits
            // just above the input bar and appended history appears higher up.
            LinearLayoutManager layoutManager = new LinearLayoutManager(ContactTalkActivity.this, LinearLayoutManager.VERTICAL, true);
            messageList.setLayoutManager(layoutManager);
            messageList.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void setupListeners() {
        inputEdit.addTextChangedListener(inputWatcher);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(ContactTalkActivity.this, R.color._007AFF));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Example: with a PAGE_SIZE of 20 and 45 stored messages, pageIndex 0 gives 20 <
                // 45 and loads page 1, and then 40 < 45 loads page 2. The next pull finds 60 not
                // below 45 and switches to the server.
                if (hasMoreHistory) {
                    // pageIndex advances while a further local page is stored for this teacher;
                    // after the last one, pulls go to the server instead, until serverOffset is "-1".
                    if ((pageIndex + 1) * DbUtils.PAGE_SIZE < dbUtils.getMessageCountById(teacherId)) {
                        pageIndex++;
                        loadMoreHistory();
                    } else {
                        hasMoreHistory = false;
                        loadHistoryFromServer();
                    }
                    // For local loads the spinner is stopped after 500 ms; the server path also
                    // stops it in its after callback.
                    refreshLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.setRefreshing(false);
                        }
                    }, 500);
                } else if ("-1".equals(serverOffset)) { //退出
                    // A "-1" offset means the server has no older page, so the pull only stops the
                    // spinner.
                    refreshLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.setRefreshing(false);
                        }
                    }, 500);
                    return;
                } else {
                    // Pulls after the switch keep paging the server with the current offset.
                    loadHistoryFromServer();
                }
            }
        });
    }

    /**
     * Requests one page of one-to-one history between the user and the contact, starting at
     * serverOffset. A non-empty page advances the cursor, and its entries are converted, stored
     * and appended below the messages already shown.
     */
    private void loadHistoryFromServer() {
        OkHttpTask.get()
                .url(ApiUrls.historyMessageUrl)
                .param("is_group", "0")
                .param("offset", serverOffset)
                .param("recid", userId)
                .param("sendid", teacherId)
                .param("school_code", SpUtils.getString(ContactTalkActivity.this, "sp_key_school_id", ""))
                .param("uid",userId)
                .build()
                .queue(new NormalCallBack<BaseModel<HistoryMsgModel>>() {
                    @Override
                    public void after(Integer i) {
                        // Stops the spinner that the pull started.
                        refreshLayout.setRefreshing(false);
                    }

                    // A failed request leaves serverOffset unchanged, so the next pull asks for
                    // the same page again.
                    @Override
                    public void error(Call call, String e, Integer i) {

                    }

                    @Override
                    public void success(BaseModel<HistoryMsgModel> result, Integer i) {
                        if (result.getData() == null || result.getData().getList() == null || result.getData().getList().size() == 0) { //没有历史的情况
                            return;
                        }
                        // The offset is stored before conversion so that the next pull continues
                        // past this page.
                        serverOffset = result.getData().getOffset();
                        convertAndSave(result.getData().getList());
                    }

                    // Maps each server entry to a MessageDbModel marked sent with full progress,
                    // deciding direction by comparing sendid with the user and contact ids. It
                    // then appends the batch, saves it and refreshes the list.
                    private void convertAndSave(List<HistoryMsgModel.ListEntity> list) {
                        List<MessageDbModel> records = new ArrayList<>();
                        for (int i = 0; i < list.size(); i++) {
                            MessageDbModel messageDbModel = new MessageDbModel();
                            String type = String.valueOf(list.get(i).getType());
                            messageDbModel.setMsgid(list.get(i).getMsgid());
                            messageDbModel.setContent(list.get(i).getData());
                            messageDbModel.setDate(list.get(i).getCreated());
                            // An empty voice length becomes 0; otherwise the text is parsed with
                            // Integer.parseInt.
                            if (!TextUtils.isEmpty(list.get(i).getVoice_length())) {
                                messageDbModel.setVoice_length(Integer.parseInt(list.get(i).getVoice_length()));
                            } else {
                                messageDbModel.setVoice_length(0);
                            }
                            messageDbModel.setPType(list.get(i).getPtype());
                            messageDbModel.setStatus(1);
                            messageDbModel.setIsGroup(1);
                            messageDbModel.setIsResend(false);
                            messageDbModel.setIsPlay(false);
                            messageDbModel.setProgress(100);
                            messageDbModel.setType(type);
                            // A sender that equals neither id leaves fromMe, sendType, recid and
                            // sendid at the model's defaults.
                            if (list.get(i).getSendid().equals(userId)) {
                                messageDbModel.setFromMe(true);
                                messageDbModel.setSendType(2);
                                messageDbModel.setRecid(teacherId);
                                messageDbModel.setSendid(String.valueOf(userId));
                            } else if (list.get(i).getSendid().equals(teacherId)) {
                                messageDbModel.setFromMe(false);
                                messageDbModel.setSendType(1);
                                messageDbModel.setRecid(userId);
                                messageDbModel.setSendid(String.valueOf(teacherId));
                            }
                            if ("3".equals(type)) { //语音发送状态
                                messageDbModel.setIsRead(0);
                            } else {
                                messageDbModel.setIsRead(1);
                            }
                            records.add(messageDbModel);
                        }
                        // Server pages are older than anything shown, so they go to the end of the
                        // newest-first list.
                        messages.addAll(records);
                        dbUtils.insertAllMsg2Table(records);
                        // After the batch insert, the list's first entry is also passed on its own
                        // to insertMessage2Table.
                        dbUtils.insertMessage2Table(messages.get(0));
                        refreshAdapter();
                        // updateUnreadNum runs only when isHaveSendId finds this contact.
                        if (dbUtils.isHaveSendId(teacherId)) {
                            dbUtils.updateUnreadNum(teacherId);
                        }
                    }
                });
    }

    /**
     * Appends the local page at pageIndex below the current messages, drops repeats, then
     * refreshes.
     */
    private void loadMoreHistory() {
        List<MessageDbModel> records = dbUtils.getHistoryMessage(teacherId, pageIndex);
        messages.addAll(records);
        removeDuplicates();
        refreshAdapter();
    }

    /**
     * Keeps the first occurrence of each message in list order, so newest-first order survives.
     * Equality is whatever MessageDbModel's equals and hashCode define through the HashSet;
     * without overrides, only the same object counts as a repeat.
     */
    private void removeDuplicates() {
        Set<MessageDbModel> set = new HashSet<>();
        List<MessageDbModel> newList = new ArrayList<>();
        for (MessageDbModel cd : messages) {
            if (set.add(cd)) {
                newList.add(cd);
            }
        }
        messages.clear();
        messages.addAll(newList);

    }

    private void loadInitialHistory() { //刚进入界面的消息记录
        List<MessageDbModel> records = dbUtils.getHistoryMessage(teacherId, pageIndex);
        // An empty first local page sends the first request to the server and turns off local
        // paging, so the next pull goes straight to the server.
        if (records.size() == 0) {
            loadHistoryFromServer();
            hasMoreHistory = false;
        }
        messages.addAll(0, records);
        removeDuplicates();
        refreshAdapter();
        messageList.scrollToPosition(messages.size());
    }

    /**
     * Shows the send button when the input holds any text and the image button when it is empty.
     * lastText is the text after the change, because onTextChanged runs before afterTextChanged.
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        private CharSequence lastText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            lastText = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Whitespace alone counts as text here, while onClick trims it and shows a toast
            // instead of sending.
            if (lastText.toString().length() == 0) {
                sendButton.setVisibility(View.GONE);
                imageButton.setVisibility(View.VISIBLE);
                sendButton.setTextColor(Color.parseColor("#CCCCCC"));
                sendButton.setClickable(false);
            } else {
                sendButton.setVisibility(View.VISIBLE);
                imageButton.setVisibility(View.GONE);
                sendButton.setTextColor(Color.parseColor("#D63E3E"));
                sendButton.setClickable(true);
            }
        }
    };

    /**
     * Builds an outgoing message from the user to the contact in the pending state: status 0,
     * progress 0, resend flag cleared and dated now in milliseconds. A later sendStatus reply sets
     * status to 1.
     */
    private MessageDbModel createMessage(String content, String type, String msgId, int voiceTime) {
        MessageDbModel messageModel = new MessageDbModel();
        messageModel.setMsgid(msgId);
        messageModel.setFromMe(true);
        messageModel.setIsResend(false);
        messageModel.setSendid(String.valueOf(userId));
        messageModel.setRecid(teacherId);
        messageModel.setStatus(0);
        messageModel.setContent(content);
        messageModel.setType(type);
        messageModel.setSendType(0);
        messageModel.setIsGroup(0);
        messageModel.setIsPlay(false);
        messageModel.setProgress(0);
        messageModel.setPType(0);
        messageModel.setIsRead(1);
        messageModel.setVoice_length(voiceTime);
        messageModel.setDate(String.valueOf(System.currentTimeMillis()));
        return messageModel;
    }

    /**
     * fromMsg frames carry chat messages and sendStatus frames confirm sends. Other cmd values do
     * nothing, and any exception from parsing or handling is printed and dropped.
     */
    @Override
    protected void onMessageReceived(String message) {
        try {
            JSONObject j = new JSONObject(message);
            String cmd = j.optString("cmd");
            if ("fromMsg".equals(cmd)) {
                int status = j.optInt("sendtype"); //1 发送者发过来的消息自身是接收方 其他 发送者是自身（收到webSocket返回的状态）
                String sendid = j.optString("sendid");//消息发送者
                String msgId = j.optString("msgid");
                String type = j.optString("type");
                String tId = j.optString("tid");//消息接受者 没有就是自身
                String data = j.optString("data");
                // The model is built for either direction first. It is added to the list only when
                // the other party is this contact, but it is saved to the database for any
                // contact.
                MessageDbModel messageModel = new MessageDbModel();
                messageModel.setMsgid(j.optString("msgid"));
                messageModel.setContent(data);
                messageModel.setType(type);
                messageModel.setHttpUrl(ApiUrls.fileUploadUrl + data);
                messageModel.setStatus(1);
                messageModel.setIsResend(false);
                messageModel.setIsGroup(1);
                messageModel.setSendType(1);
                messageModel.setIsPlay(false);
                messageModel.setPType(j.optInt("ptype"));
                messageModel.setVoice_length(j.optInt("voice_length"));
                messageModel.setProgress(100);
                // sendtype 1 is an incoming message from sendid. Any other value is taken as a
                // copy of the user's own message to tId.
                if (status== 1) {
                    messageModel.setFromMe(false);
                    messageModel.setSendid(sendid);
                    messageModel.setRecid(String.valueOf(userId));
                } else {
                    messageModel.setFromMe(true);
                    messageModel.setSendid(String.valueOf(userId));
                    messageModel.setRecid(tId);
                }
                if (type.equals("3")) {
                    messageModel.setIsRead(0);
                } else {
                    messageModel.setIsRead(1);
                }
                // The date is the arrival time on this device, not a server time.
                messageModel.setDate(String.valueOf(System.currentTimeMillis()));
                if (status== 1) { //收到别人的消息
                    // Incoming messages from other contacts are not shown on this screen.
                    if (sendid.equals(teacherId)) {
                        messages.add(0, messageModel);
                        //未读消息添加
                        if (dbUtils.isHaveSendId(sendid)) {
                            dbUtils.insertUnread2Table(new UnReadDbModel(sendid, msgId, 0));
                        }
                    }
                } else if (tId.equals(teacherId)) {
                    messages.add(0, messageModel);
                    //未读消息添加
                    if (dbUtils.isHaveSendId(tId)) {
                        dbUtils.insertUnread2Table(new UnReadDbModel(tId, msgId, 0));
                    }
                }
                // The msgid check keeps a message that is already stored, such as the user's own
                // pending send, from being inserted twice.
                if (!dbUtils.isHaveMsgId(msgId)) {
                    dbUtils.insertMessage2Table(messageModel);
                }
                // Another contact's message leaves this chat's recent entry as it is.
                if (!(status == 1 ? sendid : tId).equals(teacherId)) {
                    return;
                }
                //最近联系人模块
                recentModel.setTitle(title);
                recentModel.setTeacher_id(teacherId);
                recentModel.setTeacher_name(teacherName);
                recentModel.setTeacher_sex(teacherSex);
                recentModel.setTeacher_photo(teacherPhoto);
                recentModel.setTime(String.valueOf(System.currentTimeMillis()));
                // The recent entry's count is set to 0 while this chat is open, for incoming
                // messages and own copies alike.
                recentModel.setCount(0);
                recentModel.setCourse_name(courseName);
                recentModel.setContent(data);
                // The recent entry is updated when this contact has one, and inserted otherwise.
                if (DbUtils.getInstance().getDbRecentListById(teacherId).size() != 0) {
                    DbUtils.getInstance().updataRecentDB(recentModel);
                } else {
                    DbUtils.getInstance().insertRecentDB(recentModel);
                }
                // Posts a bus event with this fixed code and no bundle after the recent entry
                // changes.
                RxBus.INSTANCE.post(new RxBus.MsgEvent(12345, null));
                refreshAdapter();
            } else if ("sendStatus".equals(cmd)) {//发送消息返回的状态
                try {
                    String msgid = j.optString("msgid");
                    // Only status 1 is handled. The first message with the matching msgid is
                    // marked sent, saved, set to full progress and redrawn; any other status
                    // leaves the list untouched.
                    if (1 == j.optInt("status")) { //返回成功
                        for (MessageDbModel model : messages) {
                            if (msgid.equals(model.getMsgid())) {
                                if (model.getStatus() == 0) {
                                    model.setStatus(1);
                                }
                                if (model.getIsResend()) {
                                    model.setIsResend(false);
                                }
                                dbUtils.saveOrUpdateMessage(model);
                                model.setProgress(100);
                                if (messageList.getAdapter() != null) {
                                    messageList.getAdapter().notifyDataSetChanged();
                                }
                                if (!dbUtils.isHaveMsgId(msgid)) { //添加一条消息 一般是发送消息后successed
                                    dbUtils.insertMessage2Table(model);
                                }
                                break;
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resends the message at the bound position. Text goes back through sendChatMessage with its
     * original msgid, and an image without httpUrl is uploaded again from its content path. An
     * image with httpUrl is only re-sent over the socket, and other types do nothing.
     */
    private class ResendClickListener implements View.OnClickListener {
        private int position;

        public ResendClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (messages.get(position).getType().equals("1")) {
                sendChatMessage(messages.get(position).getContent(), messages.get(position).getMsgid(), true);
            } else if (messages.get(position).getType().equals("2")) {
                if (TextUtils.isEmpty(messages.get(position).getHttpUrl())) {
                    for (MessageDbModel model : messages) {
                        if (messages.get(position).getMsgid().equals(model.getMsgid())) {
                            // The matching model is reset to pending (status 0, progress 0, resend
                            // flag cleared) and saved before the upload starts, so the row shows
                            // the spinner meanwhile.
                            webSocketService.markSending(messages.get(position).getMsgid());
                            model.setStatus(0);
                            model.setIsResend(false);
                            model.setProgress(0);
                            dbUtils.saveOrUpdateMessage(model);
                            messageList.getAdapter().notifyDataSetChanged();
                            uploadImage(messages.get(position).getMsgid(), messages.get(position).getContent());
                            break;
                        }
                    }
                } else {
                    webSocketService.markSending(messages.get(position).getMsgid());
                    sendMessage(messages.get(position).getHttpUrl(), messages.get(position).getMsgid(), "2", 0, true);
                }
            }
        }
    }

    /**
     * Works only on the user's own rows; received rows are left alone. Status 0 shows the progress
     * bar, and the resend flag shows the failure icon plus a type-specific text, with a tap on the
     * icon resending. model is the same entry as messages.get(position).
     */
    private void bindSendStatus(final BaseViewHolder holder, MessageDbModel model, final int position) {
        if (messages.get(position).getFromMe()) {
            ProgressBar progressBar = holder.findView(R.id.progressbar);
            ImageView sendStatus = holder.findView(R.id.sendStatus);
            TextView sendFalseContent = holder.findView(R.id.sendFalseContent);

            if (model.getStatus() == 0) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }

            if (model.getIsResend()) {
                sendStatus.setVisibility(View.VISIBLE);
                sendFalseContent.setVisibility(View.VISIBLE);
            } else {
                sendStatus.setVisibility(View.GONE);
                sendFalseContent.setVisibility(View.GONE);
            }

            // Type "2" gets the image failure text, "3" the voice one, and anything else the
            // network one.
            if (model.getIsResend()) {
                if (model.getType().equals("2")) {
                    sendFalseContent.setText("图片发送失败");
                } else if (model.getType().equals("3")) {
                    sendFalseContent.setText("语音发送失败");
                } else {
                    sendFalseContent.setText("可能由网络原因，消息发送失败");
                }
                sendStatus.setOnClickListener(new ResendClickListener(position));
            }
        }
    }

    /**
     * Tests a raw screen point against the view's on-screen rectangle with edges included; a null
     * view counts as outside. For example, a bar at left 0, top 1800, 1080 wide and 120 high
     * contains y 1850 but not y 1921.
     */
    private boolean isTouchInside(View v, int ex, int ey) {
        boolean isTouchInside = false;
        if (v != null) {
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            int left = location[0];
            int top = location[1];
            int right = left + v.getMeasuredWidth();
            int bottom = top + v.getMeasuredHeight();

            isTouchInside = (ey >= top && ey <= bottom && ex >= left && ex <= right);
        }
        return isTouchInside;
    }

    /**
     * Sends a text message over the socket with the given msgid, updating the recent entry and
     * posting a bus event before the socket send. A new send creates a pending model, stores it
     * and puts it first in the list. A resend instead resets the existing model with that msgid to
     * pending. Any exception is printed and skips the remaining steps.
     */
    private void sendChatMessage(String content, String msgId, boolean isResend) {
        webSocketService.markSending(msgId);
        try {
            JSONObject object = new JSONObject();
            object.put("cmd", "message");
            object.put("data", content);
            object.put("is_group", 0);
            object.put("msgid", msgId);
            object.put("recid", teacherId);
            object.put("rectype", "1");
            object.put("type", "1");
            object.put("voice_length", 0);
            object.put("client_id", BelvaVioApplication.getInstance().getToken());

            //最近联系人
            recentModel.setTitle(title);
            recentModel.setTeacher_id(teacherId);
            recentModel.setTeacher_name(teacherName);
            recentModel.setTeacher_sex(teacherSex);
            recentModel.setTeacher_photo(teacherPhoto);
            recentModel.setTime(String.valueOf(System.currentTimeMillis()));
            recentModel.setCourse_name(courseName);
            recentModel.setContent(content);

            if (DbUtils.getInstance().getDbRecentListById(teacherId).size() != 0) {
                DbUtils.getInstance().updataRecentDB(recentModel);
            } else {
                DbUtils.getInstance().insertRecentDB(recentModel);
            }
            RxBus.INSTANCE.post(new RxBus.MsgEvent(12345, null));

            webSocketService.send(object.toString());
            // On a resend with no matching msgid in the list, nothing changes locally after the
            // socket send.
            if (isResend) {
                for (MessageDbModel model : messages) {
                    if (msgId.equals(model.getMsgid())) {
                        model.setStatus(0);
                        model.setIsResend(false);
                        dbUtils.saveOrUpdateMessage(model);
                        messageList.getAdapter().notifyDataSetChanged();
                        return;
                    }
                }
            } else {
                MessageDbModel messageDbModel = createMessage(content, "1", msgId, 0);
                dbUtils.insertMessage2Table(messageDbModel);
                messages.add(0, messageDbModel);
                refreshAdapter();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads an image on an io thread. Back on the main thread, it stores the returned file path
     * for msgId, puts that path in the recent entry, and sends an image message carrying it.
     */
    private void uploadImage(final String msgId, final String imagePath) {
        Logger.debug("img_url =" + imagePath);
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(final SingleEmitter<String> emitter) {
                if (TextUtils.isEmpty(imagePath)) {
                    emitter.onError(new Exception("empty"));
                } else if (imagePath.startsWith("http:")) {
                    emitter.onSuccess(imagePath);
                }
                //上传图片
                OkHttpTask.upload()
                        .url(ApiUrls.obsUploadUrl)
                        .file(imagePath)
                        .header("token", CommonString.jwtToken)
                        .header(UploadInterceptor.UploadConfig.getHeaderFromKey(), UploadInterceptor.UploadConfig.getImType())
                        .build()
                        .queue(new NormalCallBack<BaseModel<UploadFileModel>>() {
                            @Override
                            public void error(Call call, String e, Integer i) {
                                emitter.onError(new Exception(e));
                            }

                            @Override
                            public void success(BaseModel<UploadFileModel> result, Integer i) {
                                // The response's file_path becomes the Single's value; a null
                                // result or an upload error fails the Single instead.
                                if (result != null)
                                    emitter.onSuccess(result.getData().getFile_path());
                                else
                                    emitter.onError(new Exception("error"));
                            }
                        });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<String>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(String s) {
                dbUtils.updateImgOrAudioUrl(msgId, s);
                recentModel.setTitle(title);
                recentModel.setTeacher_id(teacherId);
                recentModel.setTeacher_name(teacherName);
                recentModel.setTeacher_sex(teacherSex);
                recentModel.setTeacher_photo(teacherPhoto);
                recentModel.setTime(String.valueOf(System.currentTimeMillis()));
                recentModel.setCourse_name(courseName);
                recentModel.setContent(s);

                if (DbUtils.getInstance().getDbRecentListById(teacherId).size() != 0) {
                    DbUtils.getInstance().updataRecentDB(recentModel);
                } else {
                    DbUtils.getInstance().insertRecentDB(recentModel);
                }
                sendMessage(s, msgId, "2", 0, false);
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * Sends a message of any type over the socket, with voice_length carrying voiceTime. With
     * isResend, the model for msgId is reset to pending and saved. A new send changes nothing
     * locally, because the shown callers already added the model.
     */
    private void sendMessage(String content, String msgId, String type, int voiceTime, boolean isResend) {
        try {
            JSONObject object = new JSONObject();
            object.put("cmd", "message");
            object.put("client_id", BelvaVioApplication.getInstance().getToken());
            object.put("data", content);
            object.put("type", type);
            object.put("rectype", "1");
            object.put("recid", teacherId);
            object.put("msgid", msgId);
            object.put("is_group", "0");
            object.put("voice_length", voiceTime);
            webSocketService.send(object.toString());

            if (isResend) {
                for (MessageDbModel model : messages) {
                    if (msgId.equals(model.getMsgid())) {
                        model.setStatus(0);
                        model.setIsResend(false);
                        model.setProgress(0);
                        dbUtils.saveOrUpdateMessage(model);
                        messageList.getAdapter().notifyDataSetChanged();
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For every touch event whose raw point falls outside the bottom bar, moves included, hides
     * the keyboard. It then dispatches normally, so the touch still reaches its target.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int ex = (int) ev.getRawX();
        int ey = (int) ev.getRawY();
        if (!isTouchInside(bottomBar, ex, ey)) {
            CommonUtils.hideKeyboard(ContactTalkActivity.this);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Request 233 is the picker that onClick starts, and 666 is handled the same way. The first
     * selected path becomes a pending image message at the head of the list; it is stored and
     * marked as sending, then uploaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 233:
                case 666:
                    if (data != null) {
                        List<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                        String img_url = photos.get(0);
                        String msgId = generateMsgId();
                        Logger.debug("WebSocketService msg_id = " + msgId);

                        // Until the upload succeeds, the content is the local path, which the
                        // adapter loads from disk.
                        MessageDbModel messageModel = createMessage(img_url, "2", msgId, 0);
                        messages.add(0, messageModel);
                        dbUtils.insertMessage2Table(messageModel);
                        webSocketService.markSending(msgId);
                        refreshAdapter();
                        uploadImage(msgId, img_url);
                    }
                    break;
            }
        }

    }

    /**
     * The image button opens a single-photo picker with camera, GIF and preview enabled. The send
     * button checks the trimmed text before sending.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imImage:
                me.iwf.photopicker.PhotoPicker.builder().setPhotoCount(1).setShowCamera(true).setShowGif(true).setPreviewEnabled(true).start(this, 233);
                break;
            case R.id.chat_send_btn:
                inputText = inputEdit.getText().toString().trim();
                if (TextUtils.isEmpty(inputText)) { //不做重复发送限制
                    showToast("请输入内容");
                } else if (inputText.length() > 340) {
                    showToast("不能超过340字");
                } else {
                    sendChatMessage(inputText, generateMsgId(), false);
                    // Clearing the input fires the watcher, which brings the image button back.
                    inputEdit.setText("");
                }

                break;
        }
    }

    /**
     * Listens for session-code events whose bundle holds a MessageDbModel under "msg", replaces
     * the first list entry with the same msgid, then redraws. An event with no model or no
     * matching msgid changes nothing.
     */
    private void subscribeEvents() {
        subscription = RxBus.INSTANCE.ofType(RxBus.MsgEvent.class).subscribe(new Consumer<RxBus.MsgEvent>() {
            @Override
            public void accept(RxBus.MsgEvent msgEvent) {
                if (msgEvent.getCode() == EventType.Codes.getSessionCode()) {
                    MessageDbModel model2Update = (MessageDbModel) msgEvent.getBundle().getSerializable("msg");
                    if (model2Update != null) {
                        int index = 0;
                        for (MessageDbModel model : messages) {
                            if (model.getMsgid().equals(model2Update.getMsgid())) {
                                messages.set(index, model2Update);
                                messageList.getAdapter().notifyDataSetChanged();
                                return;
                            }
                            index++;
                        }
                    }

                }
            }
        });

    }

    /**
     * dbUtils and recentModel must exist before any send or history load. Views must be bound and
     * extras read before initData loads history and binds rows, and the bus subscription starts
     * before the first page is shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_talk);
        setKeyboardHideEnabled(false);
        dbUtils = DbUtils.getInstance();
        recentModel = new ContactRecentModel();
        bindViews();
        readIntentExtras();
        subscribeEvents();
        initData();

    }

    /**
     * Disposes the bus subscription so that events arriving after destruction no longer reach this
     * screen's list and views.
     */
    @Override
    protected void onDestroy() {
        if (subscription != null) {
            subscription.dispose();
        }
        super.onDestroy();
    }
}
