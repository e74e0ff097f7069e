package com.example.belvavio.viewmodel;

import android.arch.lifecycle.i;
import android.arch.lifecycle.n;
import android.text.TextUtils;

import com.example.belvavio.data.TimeUtils;
import com.example.belvavio.model.BaseModel;
import com.example.belvavio.model.FinderPublishTargetModel;
import com.example.belvavio.model.NormalCallBack;
import com.bravirio.okhttptask.OkHttpTask;

import java.util.List;

import okhttp3.e;

public class FinderPublishViewModel extends n {
    public i<List<FinderPublishTargetModel>> targets = new i<>();

    public i<String> errorMessage = new i<>();
    public i<String> emptyMessage = new i<>();
    public i<String> successMessage = new i<>();

    public String resourceId;
    public int publishType;
    public String courseId;
    public String teacherId;

    public i<String> startTime = new i<>();
    public i<String> endTime = new i<>();

    public List<String> hours = TimeUtils.instance.getDateRange(10);
    public List<String> minutes = TimeUtils.instance.getHours();
    public List<String> seconds = TimeUtils.instance.getMinutes();

    public void setStartTime(int hour,int min,int sec){
        String time = hours.get(hour) + " " + minutes.get(min) + ":" + seconds.get(sec);
        startTime.a(time);
    }

    public void setEndTime(int hour,int min,int sec){
        String time = hours.get(hour) + " " + minutes.get(min) + ":" + seconds.get(sec);
        endTime.a(time);
    }

    public void loadTargets(){
        OkHttpTask.get().url("http://onlineapi.school.example/tchTask/getClassMemberList")
                .param("publishType",String.valueOf(publishType))
                .param("resourceId",resourceId)
                .param("courseId",courseId)
                .param("teacherId",teacherId)
                .build()
                .queue(new NormalCallBack() {
                    public void onData(BaseModel<List<FinderPublishTargetModel>> data, Integer reqCode) {
                        targets.a(data.getData());
                    }

                    @Override
                    public void empty(Integer reqCode) {
                        emptyMessage.a("暂无发布对象");
                    }

                    @Override
                    public void error(e call, String message, Integer reqCode) {
                        errorMessage.a(message);
                    }

                    @Override
                    public void success(Object o, Integer reqCode) {
                        onData((BaseModel) o, reqCode);
                    }
                });
    }
    public void validateAndPublish(){
        if(TextUtils.isEmpty(startTime.a())) errorMessage.a("未设置开始时间");
        else if(TextUtils.isEmpty(endTime.a())) errorMessage.a("未设置结束时间");
        else if(targets.a() == null || targets.a().size() == 0) errorMessage.a("没有发布对象");
        else{
            int selected = 0;
            for (int i = 0; i < targets.a().size(); i++) {
                if(!targets.a().get(i).getSelected()) selected++;
            }
            if(selected == targets.a().size()) errorMessage.a("未选择发布对象");
            else{
                publish(getSelectedClassIds());
            }
        }
    }
    private String getSelectedClassIds() {
        StringBuffer ids = new StringBuffer();
        for (int i = 0; i < targets.a().size(); i++) {
            if(targets.a().get(i).getSelected()){
                ids.append(targets.a().get(i).getClass_ID()).append(",");
            }
        }
        String idsStr = ids.toString();
        // drop the trailing comma
        return idsStr.substring(0,idsStr.length() - 1);
    }
    private void publish(String classIds){
        OkHttpTask.post().url("http://onlineapi.school.example/tchTask/publishTask")
                .param("publishType",String.valueOf(publishType))
                .param("resourceId",resourceId)
                .param("courseId",courseId)
                .param("teacherId",teacherId)
                .param("startTime",startTime.a() + ":00")
                .param("endTime",endTime.a() + ":00")
                .param("checkStr","")
                .param("publishClasses",classIds)
                .build()
                .queue(new NormalCallBack() {
                    public void onData(BaseModel<Object> data, Integer reqCode) {
                        successMessage.a("发布成功");
                    }

                    @Override
                    public void error(e call, String message, Integer reqCode) {
                        errorMessage.a(message);
                    }

                    @Override
                    public void success(Object o, Integer reqCode) {
                        onData((BaseModel) o, reqCode);
                    }
                });
    }
}
