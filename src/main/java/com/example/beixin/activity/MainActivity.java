/*
 * Runs the main tabbed screen. It opens a database for the signed-in user and copies server
 * addresses from the stored session. It then requests the teaching term list, and only when that
 * request finishes does it build the bottom tabs, their fragments and the top bar. Tab changes go
 * through selectTab, which hides the previous fragment, rebinds the top bar's right button and
 * swaps what the right-side drawer holds: the fetched term list or the view model's year/term
 * list. Teacher and student chat contacts are fetched one after the other on an RxJava chain and
 * then written to the local database on a worker thread. A main-thread Handler then tells the
 * teacher contact fragment to refresh.
 */
package com.example.beixin.activity;

import android.annotation.SuppressLint;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.beixin.AppManager;
import com.example.beixin.BaseFragment;
import com.example.beixin.BaseToolBarActivity;
import com.example.beixin.adapter.BaseAdapter;
import com.example.beixin.bus.EventType;
import com.example.belvavio.bus.RxBus;
import com.example.beixin.common.ApiUrls;
import com.example.belvavio.common.CommonString;
import com.example.belvavio.data.CommonUtils;
import com.example.beixin.data.DensityUtil;
import com.example.belvavio.data.UserSession;
import com.example.belvavio.db.entity.ImStudentModel;
import com.example.belvavio.db.entity.ImTeacherModel;
import com.example.beixin.db.helper.DbCore;
import com.example.beixin.db.helper.DbUtils;
import com.example.beixin.fragment.ContactIndexFragment;
import com.example.belvavio.fragment.ContactStuFragment;
import com.example.beixin.fragment.ContactTeachFragment;
import com.example.belvavio.fragment.FinderFragment;
import com.example.belvavio.fragment.JiaoxueXueFragment;
import com.example.belvavio.fragment.MainFragment;
import com.example.belvavio.fragment.MeFragment;
import com.example.belvavio.fragment.TestFragment;
import com.example.belvavio.model.BaseModel;
import com.example.belvavio.model.BottomModel;
import com.example.belvavio.model.ContactStuModel;
import com.example.belvavio.model.ContactTeacherModel;
import com.example.belvavio.model.NormalCallBack;
import com.example.belvavio.model.UserInfoModel;
import com.example.belvavio.model.XueQiXueNianModel;
import com.example.belvavio.model.XueqiLiebiaoModel;
import com.example.beixin.service.WebSocketService;
import com.example.belvavio.viewmodel.XueQiXueNianViewModel;
import com.example.belvavio.activity.FabuTongzhiActivity;
import com.example.belvavio.activity.ImQunFaStudentListActivity;
import com.example.belvavio.widget.PhotoPagerActivity;
import com.example.zhangyi.bxzx_tob_android.R;
import com.jiang.android.multirecyclerview.MultiRecyclerView;
import com.jiang.android.multirecyclerview.OtherStateBindImpl;
import com.jiang.android.multirecyclerview.adapter.BaseViewHolder;
import com.bravirio.okhttptask.OkHttpTask;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * backIcon, rightButton, getView, setTitleText, setRightButtonText and showToast are not declared
 * here, so they come from BaseToolBarActivity; the top bar code below depends on them.
 */
public class MainActivity extends BaseToolBarActivity {

    RecyclerView bottomRecycler;
    DrawerLayout drawerLayout;
    RecyclerView rightRecycler;
    MultiRecyclerView contentRecycler;
    RelativeLayout rightLayout;

    /**
     * currentTab and previousTab are list indexes (0 to 4) into both bottomModels and fragments.
     * previousTab stays -1 until the first real tab change, which makes showCurrentFragment use
     * replace instead of hide/show.
     */
    private int currentTab = 0;
    private int previousTab = -1;
    private List<BaseFragment> fragments = new ArrayList<>();
    private List<BottomModel> bottomModels = new ArrayList<>();
    private List<XueqiLiebiaoModel> termList = new ArrayList<>();
    private UserInfoModel userInfo;

    /**
     * Goes up by one for each chat list response (teachers, then students) that carries non-null
     * data, so it ends at 0, 1 or 2.
     */
    private int loadCount = 0;
    /**
     * Static so that getContactStudents can hand out the latest student groups without an activity
     * instance. loadChatLists refills it in place with clear/addAll, so a reference taken earlier
     * sees the new contents.
     */
    private static List<ContactStuModel> contactStudents = new ArrayList<>();
    private List<ContactTeacherModel> teacherList = new ArrayList<>();
    private List<ImTeacherModel> imTeacherList = new ArrayList<>();
    private List<ImStudentModel> imStudentList = new ArrayList<>();
    public static List<ContactStuModel> getContactStudents(){
        return contactStudents;
    }

    /**
     * Year/term rows delivered by termViewModel; this list backs the contentRecycler shown in the
     * drawer on tab 3. It is separate from termList, which backs rightRecycler on tab 2.
     */
    private ArrayList<XueQiXueNianModel> yearTermList = new ArrayList<>();

    private XueQiXueNianViewModel termViewModel;

    private PopupWindow popupWindow;

    /**
     * 发消息的时候调用此Handler让选择接收对象的Fragment能够知道加载数据已完成
     */
    @SuppressLint("HandlerLeak")
    Handler uiHandler = new Handler() {
        // The Handler is created in a field initializer, so it is bound to the main thread's
        // looper. saveTeachers runs on a plain Thread, and this is how its "data saved" signal
        // reaches the UI thread. Only what == 1 is handled: it refreshes the shared teacher
        // contact fragment when that fragment is currently added.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (ContactTeachFragment.Companion.getOrCreateInstance().isAdded())
                        ContactTeachFragment.Companion.getOrCreateInstance().refresh();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resource id 0 clears the toolbar's back icon; loadUserInfo later puts the user's avatar
        // into the same view.
        backIcon.setImageResource(0);
        RxBus.INSTANCE.asFlowable();

        //加载数据库
        initDb();

        setContentView(R.layout.activity_main);

        // 初始化接口信息
        initServerConfig();

        bottomRecycler = getView(R.id.rlvBottom);

        drawerLayout = getView(R.id.drawerLayout);
        // Locked closed means the user cannot swipe the drawer open; it only opens through
        // toggleDrawer from the right button on tabs 2 and 3.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        rightRecycler = getView(R.id.rlvRight);
        contentRecycler = getView(R.id.rlvRight2);
        rightLayout = getView(R.id.rightLayout);

        // Asynchronous. The rest of the page (tabs, fragments, term drawer) is built from this
        // request's after callback, not here, because createFragment needs termList to pick the
        // current term.
        loadTermList();

        // 初始化学期
        termViewModel = ViewModelProviders.of(this).get(XueQiXueNianViewModel.class);
        // Sets up the drawer list adapter before observing, so the LiveData callbacks always find
        // contentRecycler configured.
        observeTerms();

        // Runs alongside loadTermList; nothing here waits for either request.
        loadChatLists();
    }

    @Override
    protected void onDestroy() {
        // Drops pending messages and the delayed term selection posted by selectTab, so none of
        // them runs against a destroyed activity.
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Called once from loadTermList's after callback. Each step assumes the ones before it:
     * setupTopBar(0) reads userInfo from loadUserInfo, and initFragments maps over bottomModels
     * filled by initBottomModels.
     */
    void initPage() {
        setTitleText("星河大学");

        loadUserInfo();
        initBottomModels();
        setupTopBar(0);
        initFragments();
        subscribeEvents();
    }

    /**
     * -1 means the user has not picked a term in the tab 2 drawer yet; while it is -1, the row
     * flagged as the current year and term is highlighted instead.
     */
    private int selectedRightIndex = -1;

    /**
     * 教学页面右侧抽屉栏
     */
    private void setupTermDrawer() {
        // Shows the termList rows filled by loadTermList. Tapping a row tells the teaching
        // fragment (index 2 in fragments) to load that term.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        rightRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        rightRecycler.setAdapter(new BaseAdapter() {
            @Override
            public int getViewType(int i) {
                return R.layout.item_rihgt_layout;
            }

            @Override
            public void bindViewHolder(@NotNull com.example.beixin.adapter.BaseViewHolder baseViewHolder, int i) {
                final TextView tv = (TextView) baseViewHolder.findView(R.id.tv);
                tv.setText(termList.get(i).getSchool_Year() + " " + termList.get(i).getSchool_Term());

                // Highlighting rule: with no pick yet, every row whose Current_Year and
                // Current_Term are both "1" is blue; after a pick, only the picked row is blue.
                // For example, after tapping row 3, row 3 is blue even if row 0 is the current
                // term.
                if (selectedRightIndex == -1) {
                    if (termList.get(i).getCurrent_Year().equals("1")
                            && termList.get(i).getCurrent_Term().equals("1")) {
                        tv.setTextColor(ContextCompat.getColor(MainActivity.this, R.color._007AFF));
                    } else {
                        tv.setTextColor(ContextCompat.getColor(MainActivity.this, R.color._4a4a4a));
                    }
                } else {
                    if (selectedRightIndex == i) {
                        tv.setTextColor(ContextCompat.getColor(MainActivity.this, R.color._007AFF));
                    } else {
                        tv.setTextColor(ContextCompat.getColor(MainActivity.this, R.color._4a4a4a));
                    }
                }
            }

            @Override
            public boolean isItemClickable() {
                return true;
            }

            @Override
            public void onItemClick(@NotNull View view, final int position) {
                // Tapping the row that is already picked does nothing: no reload and the drawer
                // stays open. The title sent to the fragment joins year and term without a
                // separator, unlike the two-space title used in createFragment.
                if (selectedRightIndex != position) {
                    selectedRightIndex = position;
                    rightRecycler.getAdapter().notifyDataSetChanged();
                    ((JiaoxueXueFragment) fragments.get(2)).loadTerm(termList.get(position).getSchool_Term_ID(),
                            termList.get(position).getSchool_Year() + termList.get(position).getSchool_Term());
                    drawerLayout.closeDrawer(rightLayout);
                }
            }

            @Override
            public int getItemCount() {
                return termList.size();
            }
        });
    }

    /**
     * Rows are appended only when the response has at least one term. An empty or missing list
     * leaves termList empty, so the teaching fragment is created with a null term id and title.
     */
    private void loadTermList() {
        OkHttpTask.get().url("http://api.campus.example/tchTask/getTeachingYearTermList").tag(this).build()
                .queue(new NormalCallBack<BaseModel<List<XueqiLiebiaoModel>>>() {
                    @Override
                    public void success(@NotNull BaseModel<List<XueqiLiebiaoModel>> model, @Nullable Integer i) {
                        if (model.getData() == null || model.getData().size() == 0)
                            return;
                        termList.addAll(model.getData());

                    }

                    @Override
                    public void error(@NotNull Call call, @NotNull String msg, @Nullable Integer i) {
                    }

                    @Override
                    public void after(@Nullable Integer id) {
                        // initPage and setupTermDrawer are called from after rather than success,
                        // so the page is still built when the response carries no terms.
                        initPage();
                        setupTermDrawer();
                    }
                });
    }

    /**
     * 私信页面右上角的群发弹窗
     */
    private void showPopupMenu(View view) {
        // The popup is inflated and its listeners attached only on first use; later calls reuse
        // the same window and just show it again under the anchor view.
        if (null == popupWindow) {
            View layout = LayoutInflater.from(this).inflate(R.layout.pop_normal, null);
            LinearLayout pop_one = (LinearLayout) layout.findViewById(R.id.pop_one);
            LinearLayout pop_two = (LinearLayout) layout.findViewById(R.id.pop_two);
            popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            popupWindow.setFocusable(true);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            pop_one.setClickable(true);
            pop_two.setClickable(true);
            pop_one.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MainActivity.this, ImQunFaStudentListActivity.class));
                }
            });
            pop_two.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(MainActivity.this, ImQunFaTeacherListActivity.class));
                }
            });
        }
        // Outside touches close it because it is focusable, outside-touchable and has a
        // (transparent) background drawable set.
        popupWindow.showAsDropDown(view);
    }

    /**
     * 动态页面右上角的发布通知弹窗
     */
    private void showNotifyPopup() {
        // Unlike showPopupMenu, a new 110x50 dp popup is inflated on every press of the right
        // button on tab 0.
        View popupView = getLayoutInflater().inflate(R.layout.pop_tongzhi_layout, null);
        final PopupWindow popup = new PopupWindow(popupView, CommonUtils.dipToPx(MainActivity.this, 110),
                CommonUtils.dipToPx(MainActivity.this, 50), true);
        popup.setFocusable(true);
        popup.setTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        // Shifts the popup 75 dp to the left of the right button's left edge so that its 110 dp
        // width lines up under the button near the screen edge.
        popup.showAsDropDown(rightButton, -CommonUtils.dipToPx(MainActivity.this, 75), 0);
        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses before starting the next activity so the popup is not left showing
                // when the user comes back.
                if(popup != null && popup.isShowing())
                    popup.dismiss();

                Intent intent = new Intent(MainActivity.this, FabuTongzhiActivity.class);
                intent.putExtra("fabuType", "");
                startActivity(intent);
            }
        });
    }

    /**
     * 保存的是老师的
     */
    private void saveTeachers(List<ContactTeacherModel> list) {
        // Clears the stored teacher rows first, so the table ends up holding what is inserted
        // below rather than merging with earlier data.
        DbUtils.getInstance().deleteDbTeacherList();

        for (int a = 0; a < list.size(); a++) {
            // Copies each contact into a database entity field by field and appends it to the
            // imTeacherList field, which is then inserted in one call.
            imTeacherList.add(new ImTeacherModel(list.get(a).getTeacher_id(),
                    list.get(a).getIm_teacher_id(),
                    list.get(a).getTeacher_name(),
                    list.get(a).getTeacher_photo(),
                    list.get(a).getTeacher_phone(),
                    list.get(a).getTeacher_sex(),
                    list.get(a).getClass_id(),
                    list.get(a).getClass_name(),
                    list.get(a).getCourse_code(),
                    list.get(a).getCourse_name(),
                    list.get(a).getFristPinyin(),
                    list.get(a).getPinyin()));
        }

        // Runs on the worker thread started in loadChatLists. The refresh message is sent only
        // after the insert, so the fragment reloads rows that are already stored.
        DbUtils.getInstance().insertListToTeacherDB(imTeacherList);
        // UI更新
        uiHandler.sendEmptyMessage(1);
    }

    /**
     * 保存的是学生的
     */
    private void saveStudents(List<ContactStuModel> list) {
        // Clears the stored student rows before re-inserting them from the grouped contact list.
        DbUtils.getInstance().deleteDbStudentList();

        for (int a = 0; a < list.size(); a++) {
            // Groups with a null or empty class list add nothing. The others are flattened into
            // one ImStudentModel per student.
            if (list.get(a).getClassid() == null || list.get(a).getClassid().size() == 0) continue;
            for (int b = 0; b < list.get(a).getClassid().size(); b++) {
                imStudentList.add(new ImStudentModel(
                        list.get(a).getClassid().get(b).getStudent_id(),
                        list.get(a).getClassid().get(b).getIm_student_id(),
                        list.get(a).getClassid().get(b).getStudent_name(),
                        list.get(a).getClassid().get(b).getStudent_class(),
                        list.get(a).getClassid().get(b).getStudent_photo(),
                        list.get(a).getClassid().get(b).getStudent_phone(),
                        list.get(a).getClassid().get(b).getStudent_sex(),
                        list.get(a).getClassid().get(b).getClass_name()));
            }

            // Called inside the outer loop, once per non-empty group, with the imStudentList
            // accumulated so far.
            DbUtils.getInstance().insertListToStudentDB(imStudentList);
        }
        // UI更新
        uiHandler.sendEmptyMessage(2);
    }

    /**
     * 获取老师列表，学生列表
     */
    private void loadChatLists() {
        // Two requests run in sequence: the student request is created inside flatMap, so it
        // starts only after the teacher callback's after emits. The outer onComplete, which saves
        // both lists, fires only once both inner sources have completed.
        Observable.create((ObservableOnSubscribe<String>) emitter -> OkHttpTask.get()
                .url("http://api.campus.example/im/getteacherchatlist")
                .build()
                .queue(new NormalCallBack<BaseModel<List<ContactTeacherModel>>>() {
                    @Override
                    public void success(@NotNull BaseModel<List<ContactTeacherModel>> model, @Nullable Integer i) {
                        // A null data payload leaves teacherList as it was and does not count
                        // toward loadCount.
                        if (model.getData() != null) {
                            loadCount++;
                            teacherList.clear();
                            teacherList.addAll(model.getData());
                            // 非纯数字的id用IM id代替
                            for (int a = 0; a < teacherList.size(); a++) {
                                // isNumeric accepts ids made only of digits. Any other teacher id
                                // is replaced with the IM id, for example "t_17" becomes the
                                // contact's im_teacher_id, while "1024" is kept.
                                if (!isNumeric(teacherList.get(a).getTeacher_id())) {
                                    teacherList.get(a).setTeacher_id(teacherList.get(a).getIm_teacher_id());
                                }
                            }
                        }
                    }

                    @Override
                    public void error(@NotNull Call call, @NotNull String msg, @Nullable Integer i) {
                        emitter.onError(new Exception(msg));
                    }

                    @Override
                    public void after(@Nullable Integer id) {
                        // Emits from after rather than success, so a response without data still
                        // moves the chain on to the student request.
                        emitter.onNext("");
                        emitter.onComplete();
                    }
                }))
                .flatMap((Function<String, ObservableSource<String>>) s ->
                        Observable.create((ObservableOnSubscribe<String>) emitter -> OkHttpTask.get()
                                .url("http://api.campus.example/im/getstudentchatlist")
                                .build()
                                .queue(new NormalCallBack<BaseModel<List<ContactStuModel>>>() {
                                    @Override
                                    public void success(@NotNull BaseModel<List<ContactStuModel>> model,
                                                        @Nullable Integer i) {
                                        // Only a non-null payload rebuilds the shared names list
                                        // and contactStudents; otherwise the previous contents
                                        // stay.
                                        if (model.getData() != null) {
                                            ContactStuFragment.Companion.getNames().clear();
                                            for (int a = 0; a < model.getData().size(); a++) {
                                                // Adds one entry per group, in group order: the
                                                // first student's class name, or an empty string for
                                                // a group with no students. Positions therefore line
                                                // up with contactStudents.
                                                ContactStuFragment.Companion.getNames().add(model.getData().get(a).getClassid() == null || model.getData().get(a).getClassid().size() == 0
                                                        ? "" : model.getData().get(a).getClassid().get(0).getStudent_class());
                                            }
                                            loadCount++;
                                            contactStudents.clear();
                                            contactStudents.addAll(model.getData());
                                            for (int i1 = 0; i1 < contactStudents.size(); i1++) {
                                                // Same id rule as for teachers: any non-numeric
                                                // student id is replaced with that student's IM id.
                                                if (contactStudents.get(i1).getClassid() == null) continue;
                                                for (int j1 = 0; j1 < contactStudents.get(i1).getClassid().size(); j1++) {
                                                    if (!isNumeric(contactStudents.get(i1).getClassid().get(j1).getStudent_id())) {
                                                        contactStudents.get(i1).getClassid().get(j1).setStudent_id(contactStudents.get(i1).getClassid().get(j1).getIm_student_id());
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void error(@NotNull Call call, @NotNull String msg, @Nullable Integer i) {
                                        emitter.onError(new Exception(msg));
                                    }

                                    @Override
                                    public void after(@Nullable Integer id) {
                                        emitter.onNext("");
                                        emitter.onComplete();
                                    }
                                })))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new io.reactivex.Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        if(loadCount != 0){
                            ((ContactIndexFragment) fragments.get(1)).startSocketService();
                        }
                    }

                    @Override
                    public void onNext(String string) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        // The database writes run on a new Thread instead of the io thread
                        // delivering onComplete. Teachers are saved before students because both
                        // calls run in order on that one thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                //保存老师数据
                                saveTeachers(teacherList);
                                //保存学生数据
                                saveStudents(contactStudents);
                            }
                        }).start();
                    }
                });
    }

    /**
     * 初始化数据库
     */
    private void initDb() {
        // The database name ends with the signed-in user's tch_id, so each account opens its own
        // database file. This runs before any DbUtils call in saveTeachers or saveStudents.
        DbCore.init(MainActivity.this, "BEI_XIN_ONLINE_" + UserSession.INSTANCE.getUserInfo(MainActivity.this).getTch_id());

        //开启后可以看到生成的SQL语句
        DbCore.enableQueryBuilderLog();
    }

    /**
     * 初始化话服务器配置数据
     */
    private void initServerConfig() {
        // Copies server addresses from the stored session into static ApiUrls fields that other
        // code reads; this runs before any request in this class is started.
        ApiUrls.obsUploadUrl = UserSession.INSTANCE.getUserInfo(this).getFile_upload_server();
        ApiUrls.offlineMessageUrl = UserSession.INSTANCE.getUserInfo(this).getOfflineinfo_url();
        ApiUrls.historyMessageUrl = UserSession.INSTANCE.getUserInfo(this).getHistory_url();
        ApiUrls.socketUrl = UserSession.INSTANCE.getUserInfo(this).getWebim_server();

        ApiUrls.fileUploadUrl = UserSession.INSTANCE.getUserInfo(this).getFile_server();
        String obsToken = UserSession.INSTANCE.getUserInfo(this).getFile_upload_token();
        // An empty upload token from the session leaves the previous jwtToken value in place
        // instead of clearing it.
        if (!TextUtils.isEmpty(obsToken)) {
            CommonString.jwtToken = obsToken;
        }

        CommonUtils.syncTokenCookie(this);
    }

    /**
     * 加载UserInfo
     */
    private void loadUserInfo() {
        // Rereads the session each time; subscribeEvents calls this again when the profile
        // changes, so the avatar in the top bar updates.
        userInfo = UserSession.INSTANCE.getUserInfo(this);

        // Draws the avatar into backIcon using the name and sex along with the avatar address; the
        // last argument is 20.
        CommonUtils.loadAvatar(this, userInfo.getTch_name(), userInfo.getU_sex(), backIcon, userInfo.getU_avatar(), 20);
    }

    /**
     * 初始化tab
     */
    private void initBottomModels() {
        // Ids 1 to 5 are what createFragment switches on, and the order here fixes the tab index:
        // 0 news, 1 messages, 2 teaching, 3 discover, 4 me. Every count starts at 0, so no badge
        // shows.
        bottomModels.add(new BottomModel(1, "动态", getString(R.string.icon_dynamic), getString(R.string.icon_dynamic_selected), 0));
        bottomModels.add(new BottomModel(2, "私信", getString(R.string.icon_letter), getString(R.string.icon_letter_selected), 0));
        bottomModels.add(new BottomModel(3, "教学", getString(R.string.icon_academic), getString(R.string.icon_academic_selected), 0));
        bottomModels.add(new BottomModel(4, "发现", getString(R.string.icon_find), getString(R.string.icon_find_selected), 0));
        bottomModels.add(new BottomModel(5, "我", getString(R.string.icon_me), getString(R.string.icon_me_selected), 0));
    }

    /**
     * 初始化Fragment
     */
    private void initFragments() {
        // Maps each bottom model to a fragment on the main thread, in list order, so
        // fragments.get(i) belongs to bottomModels.get(i). After the last one, the first tab is
        // shown and the bottom bar is built.
        Observable.fromIterable(bottomModels)
                .map((Function<BottomModel, BaseFragment>) model -> createFragment(model.getId()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<BaseFragment>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseFragment fragment) {
                        fragments.add(fragment);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        showCurrentFragment();
                        setupBottomNav();
                    }
                });
    }

    /**
     * 定义底部tab根据不同fragment展示不同的右按钮
     */
    private void setupTopBar(final int tab) {
        // Each case sets which top bar buttons are visible and what the right button shows; the
        // listener set below sends its click to the matching tab's action. Tab 4 and any other
        // value hide both buttons.
        switch (tab) {
            case 0:
                backIcon.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
                setRightButtonText(getString(R.string.icon_add));
                backIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the photo viewer only when the user has an avatar address; with
                        // none, tapping the icon does nothing.
                        if (!TextUtils.isEmpty(userInfo.getU_avatar())) {
                            ArrayList<String> lists = new ArrayList<>();
                            lists.add(userInfo.getU_avatar());
                            Intent intent = new Intent(MainActivity.this, PhotoPagerActivity.class);
                            intent.putExtra("lists", lists);
                            startActivity(intent);
                        }
                    }
                });
                break;
            case 1:
                backIcon.setVisibility(View.GONE);
                rightButton.setVisibility(View.VISIBLE);
                // The text size set here is not changed back by the other cases.
                rightButton.setTextSize(17);
                setRightButtonText("群发");
                break;
            case 2:
                backIcon.setVisibility(View.GONE);
                rightButton.setVisibility(View.VISIBLE);
                // Tabs 2 and 3 share one drawer: tab 2 shows the termList rows in rightRecycler,
                // and tab 3 shows the view model's yearTermList in contentRecycler.
                contentRecycler.setVisibility(View.GONE);
                rightRecycler.setVisibility(View.VISIBLE);
                setRightButtonText(getString(R.string.icon_right));
                break;
            case 3:
                backIcon.setVisibility(View.GONE);
                rightButton.setVisibility(View.VISIBLE);
                contentRecycler.setVisibility(View.VISIBLE);
                rightRecycler.setVisibility(View.GONE);
                setRightButtonText(getString(R.string.icon_right));
                break;
            case 4:
                backIcon.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
                break;
            default:
                backIcon.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
                break;
        }
        // Re-registered on every call, replacing the previous listener, so the button always acts
        // for the tab passed in last. Tab 4 has no case, and its button is hidden.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (tab) {
                    //教学 抽屉造型
                    case 2:
                        toggleDrawer(tab);
                        break;
                    case 3:
                        toggleDrawer(tab);
                        break;
                    case 0:
                        showNotifyPopup();
                        break;
                    case 1:
                        showPopupMenu(rightButton);
                        break;
                }
            }
        });
    }

    /**
     * Opens the right drawer when it is closed and closes it otherwise; opening from code still
     * works while swipe gestures are locked.
     */
    private void toggleDrawer(int i) {
        if (drawerLayout != null) {
            if (!drawerLayout.isDrawerOpen(rightLayout)) {
                drawerLayout.openDrawer(rightLayout);
            } else {
                drawerLayout.closeDrawer(rightLayout);
            }
        }
    }

    /**
     * Index into yearTermList of the row picked on tab 3; -1 until the first pick, which selectTab
     * uses to run the automatic pick only once.
     */
    private int selectedTerm = -1;

    private void selectTerm(final int position) {
        // Ignores an index past the end of yearTermList and a repeat of the current pick, so
        // listeners are never told twice in a row about the same term.
        if (yearTermList.size() <= position || selectedTerm == position) return;

        selectedTerm = position;

        // Every registered listener receives the chosen term and its index before the drawer
        // closes and the list is redrawn with the new grey highlight.
        if (termListeners.size() > 0) {
            for (OnTermSelectedListener listener : termListeners) {
                listener.onTermSelected(yearTermList.get(position), position);
            }
        }

        drawerLayout.closeDrawers();

        contentRecycler.getAdapter().notifyDataSetChanged();
    }

    /**
     * 更新学期
     */
    private void updateTermList() {
        // Installs the adapter on the first call, while yearTermList is still empty, and
        // afterwards only asks it to redraw. The CONTENT state is set either way, which replaces
        // any earlier EMPTY or ERROR view.
        contentRecycler.setLoadMoreEnabled(false);
        if (contentRecycler.getAdapter() != null) {
            contentRecycler.getAdapter().notifyDataSetChanged();
        } else if (contentRecycler.getAdapter() == null) {
            contentRecycler.config(new BaseAdapter() {
                @Override
                public int getViewType(int i) {
                    return android.R.layout.simple_list_item_1;
                }

                @Override
                public boolean isItemClickable() {
                    return true;
                }

                @Override
                public void onItemClick(@NotNull View view, int i) {
                    selectTerm(i);
                }

                @Override
                public void bindViewHolder(@NotNull com.example.beixin.adapter.BaseViewHolder baseViewHolder, int i) {
                    TextView name = (TextView) baseViewHolder.findView(android.R.id.text1);
                    name.setText(yearTermList.get(i).getSchool_Term());

                    // The row equal to selectedTerm gets a grey background and all other rows
                    // white.
                    if (selectedTerm == i) {
                        baseViewHolder.getView().setBackgroundColor(getResources().getColor(R.color._f1f1f1));
                    } else {
                        baseViewHolder.getView().setBackgroundColor(getResources().getColor(R.color._ffffff));
                    }
                }

                @Override
                public int getItemCount() {
                    return yearTermList.size();
                }
            });
        }
        contentRecycler.setViewState(MultiRecyclerView.ViewState.CONTENT);
    }

    /**
     * Implemented by screens that react to a term picked in the tab 3 drawer; they register
     * through addTermListener.
     */
    public interface OnTermSelectedListener {
        void onTermSelected(XueQiXueNianModel term, int position);
    }

    /**
     * A HashSet, so registering the same listener object twice still notifies it only once per
     * pick.
     */
    public Set<OnTermSelectedListener> termListeners = new HashSet<>();

    public void addTermListener(OnTermSelectedListener onTermSelectedListener) {
        termListeners.add(onTermSelectedListener);
    }

    /**
     * 学期监听
     */
    private void observeTerms() {
        // Installs the adapter first so that the LiveData callbacks below only need to fill
        // yearTermList and redraw.
        updateTermList();

        termViewModel.terms.observe(this, new Observer<ArrayList<XueQiXueNianModel>>() {
            @Override
            public void onChanged(ArrayList<XueQiXueNianModel> xueQiXueNianModels) {
                yearTermList.clear();
                yearTermList.addAll(xueQiXueNianModels);
                updateTermList();
            }
        });

        termViewModel.emptyMessage.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                contentRecycler.setViewState(MultiRecyclerView.ViewState.EMPTY);
            }
        });

        termViewModel.errorMessage.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                contentRecycler.setViewState(MultiRecyclerView.ViewState.ERROR);
            }
        });

        // In the ERROR state, tapping the state view runs the term request again; the same
        // observers then handle its result.
        contentRecycler.setOtherStateBindListener(new OtherStateBindImpl() {
            @Override
            public void onBindView(@NotNull BaseViewHolder baseViewHolder, MultiRecyclerView.ViewState viewState) {

            }

            @Override
            public void onItemClick(@NotNull View view, MultiRecyclerView.ViewState viewState) {
                if (viewState == MultiRecyclerView.ViewState.ERROR) {
                    termViewModel.loadTermList();
                }
            }
        });

        // Starts the first load only after all three observers are in place.
        termViewModel.loadTermList();
    }

    /**
     * Only id 3 depends on loaded data. It scans termList for the row with Current_Year and
     * Current_Term both "1"; if several match, the last one wins, and with no match the id and
     * title stay null.
     */
    private BaseFragment createFragment(int id) {
        BaseFragment target;
        switch (id) {
            case 1:
                return new MainFragment();
            case 2:
                return new ContactIndexFragment();
            case 3:
                String termId = null;
                String termTitle = null;
                for (int j = 0; j < termList.size(); j++) {
                    if (termList.get(j).getCurrent_Year().equals("1") && termList.get(j).getCurrent_Term().equals("1")) {
                        termId = termList.get(j).getSchool_Term_ID();
                        termTitle = termList.get(j).getSchool_Year() + "  " + termList.get(j).getSchool_Term();
                    }
                }
                // Here the title has two spaces between year and term. For example, "2023-2024"
                // and "Term 1" become "2023-2024  Term 1".
                target = JiaoxueXueFragment.Companion.newInstance(termId, termTitle);
                return target;
            case 4:
                return FinderFragment.newInstance();
            case 5:
                return MeFragment.Factory.create();
            // Ids outside 1 to 5 get a TestFragment, which initBottomModels never asks for.
            default:
                target = new TestFragment();
        }

        return target;
    }

    /**
     * With no previous fragment, the container is replaced with the target. Otherwise the previous
     * one is hidden, and the target is added on first use and shown after that, so fragments keep
     * their state between tab changes.
     */
    public void switchFragment(BaseFragment from, BaseFragment to) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (from == null) {
            if (to != null) {
                transaction.replace(R.id.id_content, to);
                transaction.commit();
            }
        } else {
            if (!to.isAdded()) {
                transaction.hide(from).add(R.id.id_content, to).commit();
            } else {
                // Showing an already added fragment uses commitAllowingStateLoss, so it does not
                // throw when state has already been saved.
                transaction.hide(from).show(to).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Tapping the tab that is already selected only has an effect on tab 0, where it refreshes the
     * news fragment.
     */
    private void selectTab(final int tab) {
        if (currentTab == tab) {
            // 动态
            if (tab == 0) {
                MainFragment mainFragment = (MainFragment) fragments.get(0);
                mainFragment.refreshCurrentFragment();
            }
        } else {
            // previousTab must be updated before showCurrentFragment, which hides the fragment at
            // previousTab.
            previousTab = currentTab;
            currentTab = tab;
            showCurrentFragment();
            bottomRecycler.getAdapter().notifyDataSetChanged();
            setTitleText(bottomModels.get(tab).getName());
            setupTopBar(tab);

            // 发现tab 初始化
            if (tab == 3 && selectedTerm < 0) {
                // On the first visit to tab 3, after 500 ms the row flagged as the current term is
                // picked, or row 0 if none is flagged. For example, with the current term at index
                // 2, selectTerm(2) runs. The Runnable goes through uiHandler so onDestroy can
                // cancel it.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 打开的时候定位到当前学期
                        int currentIndex = 0;
                        for (int i = 0; i < yearTermList.size(); i++) {
                            if (yearTermList.get(i).getCurrent_Term().equals("1") && yearTermList.get(i).getCurrent_Year().equals("1")) {
                                currentIndex = i;
                            }
                        }

                        selectTerm(currentIndex);
                    }
                }, 500);
            }
        }
    }

    private void showCurrentFragment() {
        // Returns while fragments is not fully built, for example when a tab change comes before
        // initFragments has completed.
        if (fragments.size() <= currentTab) {
            return;
        }
        // On the first call previousTab is -1, so null is passed and switchFragment replaces the
        // container.
        switchFragment(previousTab >= 0 ? fragments.get(previousTab) : null, fragments.get(currentTab));
    }

    /**
     * Creates the adapter on the first call and only redraws on later calls; selectTab redraws
     * through the adapter directly.
     */
    private void setupBottomNav() {
        if (bottomRecycler.getAdapter() == null) {

            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            layoutManager.setAutoMeasureEnabled(true);
            bottomRecycler.setLayoutManager(layoutManager);
            bottomRecycler.setAdapter(new BaseAdapter() {
                @Override
                public int getViewType(int i) {
                    return R.layout.item_bottom_navigator;
                }

                @Override
                public boolean isItemClickable() {
                    return true;
                }

                @Override
                public void onItemClick(@NotNull View view, int i) {
                    selectTab(i);
                }

                private String getIconName(int currentTab, int i) {
                    return currentTab == i ? bottomModels.get(i).getIcon_after() : bottomModels.get(i).getIcon_before();
                }

                @Override
                public void bindViewHolder(@NotNull com.example.beixin.adapter.BaseViewHolder baseViewHolder, int i) {

                    RelativeLayout content = (RelativeLayout) baseViewHolder.findView(R.id.item_bottom_root);
                    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) content.getLayoutParams();

                    // Each tab gets an equal share of the screen width (element 0 of
                    // getScreenSize); for example, 1080 px across 5 tabs makes each item 216 px
                    // wide.
                    layoutParams.width = DensityUtil.getScreenSize(MainActivity.this)[0] / bottomModels.size();
                    content.setLayoutParams(layoutParams);

                    int color = i == currentTab ? getResources().getColor(R.color._007aff) : getResources().getColor(R.color._4a4a4a);
                    int bgColor = i == currentTab ? getResources().getColor(R.color._f1f1f1) : getResources().getColor(R.color._ffffff);
                    // The count badge appears only when a tab's count is above 0; the selected tab
                    // gets the filled icon, blue text and a grey background.
                    int visibility = bottomModels.get(i).getCount() > 0 ? View.VISIBLE : View.GONE;

                    baseViewHolder.setText(R.id.item_bottom_icon, getIconName(currentTab, i))
                            .setText(R.id.item_bottom_name, bottomModels.get(i).getName())
                            .setText(R.id.item_bottom_count, bottomModels.get(i).getCount() + "")
                            .setTextColor(R.id.item_bottom_icon, color)
                            .setTextColor(R.id.item_bottom_name, color)
                            .setVisibility(R.id.item_bottom_count, visibility)
                            .setBackgroundColor(R.id.item_bottom_root, bgColor);
                }

                @Override
                public int getItemCount() {
                    return bottomModels.size();
                }
            });
        } else {
            bottomRecycler.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Only profile-change events are handled: they reload the avatar shown in the top bar.
     */
    private void subscribeEvents() {
        RxBus.INSTANCE.ofType(RxBus.MsgEvent.class).subscribe(new Consumer<RxBus.MsgEvent>() {
            @Override
            public void accept(RxBus.MsgEvent msgEvent) {
                if (msgEvent.getCode() == EventType.Codes.profileChanged()) {
                    loadUserInfo();
                }
            }
        });
    }

    /**
     * The pattern must match the whole string, so only strings made only of digits pass: "20481"
     * is numeric, but "20481a" and "t_1" are not.
     */
    public boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    /**
     * Time of the last back press, in milliseconds, that showed the exit hint.
     */
    private long lastBackTime = 0;

    /**
     * Back key exit rule: a press more than 2000 ms after the last recorded one shows a hint and
     * is consumed. For example, presses at t=10000 and t=11500 exit the app. Presses at t=10000
     * and t=12600 show the hint twice.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                long curTime = System.currentTimeMillis();
                if (curTime - lastBackTime > 2000) {
                    showToast("再按一次退出程序");
                    lastBackTime = curTime;
                    return true;
                } else {
                    // Stops the chat socket service only if one was started; setManualClose is set
                    // together with stopping it.
                    try {
                        uiHandler.removeCallbacksAndMessages(null);
                        if (ContactIndexFragment.Companion.getServiceIntent() != null) {
                            stopService(ContactIndexFragment.Companion.getServiceIntent());
                            WebSocketService.setManualClose(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // In finally, so the app exits even if stopping the service throws.
                        AppManager.getInstance().exitApp(this);
                    }
                }
                break;
        }
        // Reached after the exit branch and for every key other than back.
        return super.onKeyUp(keyCode, event);
    }

    /**
     * A new intent delivered to this running activity switches to the messages tab (index 1).
     */
    @Override
    protected void onNewIntent(Intent intent) {
        selectTab(1);
    }

    /**
     * Only requests built with tag(this) are cancelled here, which in this class is the term list
     * request; the chat list requests carry no tag.
     */
    @Override
    protected void onStop() {
        OkHttpTask.Companion.instance().cancelTag(this);
        super.onStop();
    }
}
