/*
 * Builds the screen's list of entries from four fixed local entries plus the courses fetched for a
 * term. loadCourses rebuilds localItems from scratch on every reply and publishes that same list
 * to courses. On success, empty and error the four defaults are always added; on success the
 * fetched courses are also inserted after the first default. setTerm only stores selectedTerm, and
 * loadCourses takes the term id as a parameter instead of reading it.
 */
package com.example.belvavio.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.support.annotation.NonNull;

import com.example.belvavio.model.BaseModel;
import com.example.belvavio.model.KeChengLocalModel;
import com.example.belvavio.model.KeChengModel;
import com.example.belvavio.model.NormalCallBack;
import com.example.belvavio.model.XueQiXueNianModel;
import com.example.zhangyi.bxzx_tob_android.R;
import com.bravirio.okhttptask.OkHttpTask;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class FinderViewModel extends AndroidViewModel {
    public MutableLiveData<List<KeChengLocalModel>> courses = new MutableLiveData<>();
    /**
     * The Application passed to the constructor, used here only to read string resources.
     */
    private Context context;
    public MutableLiveData<XueQiXueNianModel> selectedTerm = new MutableLiveData<>();
    /**
     * The working list that loadCourses clears and refills; the same instance is set on courses
     * each time, so observers receive the same list object.
     */
    public ArrayList<KeChengLocalModel> localItems = new ArrayList<>();

    public FinderViewModel(@NonNull Application application) {
        super(application);
        this.context = application;
    }

    /**
     * Appends four fixed entries that share one icon string but each have their own drawable; only
     * the first is built with true as its last argument.
     */
    private void addDefaultItems(){
        KeChengLocalModel publish = new KeChengLocalModel("发布任务","","",context.getString(R.string.icon_dynamic), R.drawable.finder_round_publish,true);
        localItems.add(publish);
        KeChengLocalModel kaoqing = new KeChengLocalModel("考勤统计","","",context.getString(R.string.icon_dynamic), R.drawable.finder_round_kaoqing,false);
        localItems.add(kaoqing);
        KeChengLocalModel suishouji = new KeChengLocalModel("随手记","","",context.getString(R.string.icon_dynamic), R.drawable.finder_round_suishouji,false);
        localItems.add(suishouji);
        KeChengLocalModel xueshengdangan = new KeChengLocalModel("学生档案","","",context.getString(R.string.icon_dynamic), R.drawable.finder_round_xueshengdangan,false);
        localItems.add(xueshengdangan);
    }
    public void setTerm(XueQiXueNianModel term){
        selectedTerm.setValue(term);
    }

    public void loadCourses(String termId){
        OkHttpTask.get().url("http://onlineapi.school.example/tchTask/getMyCourseList")
                .param("schoolTermId",termId)
                .build()
                .queue(new NormalCallBack<BaseModel<ArrayList<KeChengModel>>>() {
                    public void onData(BaseModel<ArrayList<KeChengModel>> data, Integer reqCode) {
                        localItems.clear();
                        addDefaultItems();
                        // courses go after the first default item
                        for (int i = 0; i < data.getData().size(); i++) {
                            KeChengLocalModel model = new KeChengLocalModel(data.getData().get(i).getCourse_Name(),
                                    data.getData().get(i).getCourse_ID(),
                                    data.getData().get(i).getTeacher_ID(),
                                    "",
                                    0,
                                    false);
                            // Inserting at i + 1 keeps the courses in server order between the
                            // first default and the other three: with two courses the list reads
                            // default 1, course 0, course 1, then defaults 2 to 4.
                            localItems.add(i + 1,model);
                        }
                        courses.setValue(localItems);
                    }

                    @Override
                    public void empty(Integer reqCode) {
                        // An empty reply still shows the four default entries.
                        localItems.clear();
                        addDefaultItems();
                        courses.setValue(localItems);
                    }

                    @Override
                    public void error(Call call, String message, Integer reqCode) {
                        // The error message is dropped, and the screen still gets the default
                        // entries.
                        localItems.clear();
                        addDefaultItems();
                        courses.setValue(localItems);
                    }

                    @Override
                    public void success(BaseModel<ArrayList<KeChengModel>> o, Integer reqCode) {
                        onData(o, reqCode);
                    }
                });
    }
}
