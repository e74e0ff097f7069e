/*
 * Drives publishing a resource to selected targets within a time window. loadTargets fills targets
 * from the server, the screen marks entries as selected, and start and end times are picked by
 * index into dates, hours and minutes. validateAndPublish then checks those inputs; if they pass,
 * it joins the selected class ids and sends the publish request. Validation errors and server
 * errors both go to errorMessage, next to emptyMessage and successMessage.
 */
package com.example.belvavio.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.text.TextUtils;

import com.example.belvavio.data.TimeUtils;
import com.example.belvavio.model.BaseModel;
import com.example.belvavio.model.FinderPublishTargetModel;
import com.example.belvavio.model.NormalCallBack;
import com.bravirio.okhttptask.OkHttpTask;

import java.util.List;

import okhttp3.Call;

public class FinderPublishViewModel extends ViewModel {
    public MutableLiveData<List<FinderPublishTargetModel>> targets = new MutableLiveData<>();

    public MutableLiveData<String> errorMessage = new MutableLiveData<>();
    public MutableLiveData<String> emptyMessage = new MutableLiveData<>();
    public MutableLiveData<String> successMessage = new MutableLiveData<>();

    public String resourceId;
    public int publishType;
    public String courseId;
    public String teacherId;

    public MutableLiveData<String> startTime = new MutableLiveData<>();
    public MutableLiveData<String> endTime = new MutableLiveData<>();

    /**
     * Choice lists for the time pickers; setStartTime and setEndTime index into them, so each
     * index must fall within its list's size.
     */
    public List<String> dates = TimeUtils.INSTANCE.getDateRange(10);
    public List<String> hours = TimeUtils.INSTANCE.getHours();
    public List<String> minutes = TimeUtils.INSTANCE.getMinutes();

    public void setStartTime(int date,int hour,int min){
        // Joins the chosen entries as the date, a space, the hour, a colon and the minute, and
        // publish later appends ":00" for seconds.
        String time = dates.get(date) + " " + hours.get(hour) + ":" + minutes.get(min);
        startTime.setValue(time);
    }

    /**
     * Uses the same format as setStartTime but writes to endTime.
     */
    public void setEndTime(int date,int hour,int min){
        String time = dates.get(date) + " " + hours.get(hour) + ":" + minutes.get(min);
        endTime.setValue(time);
    }

    /**
     * Sends the same publishType, resourceId, courseId and teacherId that publish sends, so these
     * fields must be set before either call.
     */
    public void loadTargets(){
        OkHttpTask.get().url("http://onlineapi.school.example/tchTask/getClassMemberList")
                .param("publishType",String.valueOf(publishType))
                .param("resourceId",resourceId)
                .param("courseId",courseId)
                .param("teacherId",teacherId)
                .build()
                .queue(new NormalCallBack<BaseModel<List<FinderPublishTargetModel>>>() {
                    public void onData(BaseModel<List<FinderPublishTargetModel>> data, Integer reqCode) {
                        targets.setValue(data.getData());
                    }

                    @Override
                    public void empty(Integer reqCode) {
                        emptyMessage.setValue("暂无发布对象");
                    }

                    @Override
                    public void error(Call call, String message, Integer reqCode) {
                        errorMessage.setValue(message);
                    }

                    @Override
                    public void success(BaseModel<List<FinderPublishTargetModel>> o, Integer reqCode) {
                        onData(o, reqCode);
                    }
                });
    }
    /**
     * The checks run in order and stop at the first failure: a start time, an end time, a
     * non-empty target list, and then at least one selected target.
     */
    public void validateAndPublish(){
        if(TextUtils.isEmpty(startTime.getValue())) errorMessage.setValue("未设置开始时间");
        else if(TextUtils.isEmpty(endTime.getValue())) errorMessage.setValue("未设置结束时间");
        else if(targets.getValue() == null || targets.getValue().size() == 0) errorMessage.setValue("没有发布对象");
        else{
            // Counts the unselected targets, and a count equal to the list size means none was
            // picked: three targets with none selected gives 3 and the error.
            int unselected = 0;
            for (int i = 0; i < targets.getValue().size(); i++) {
                if(!targets.getValue().get(i).getSelected()) unselected++;
            }
            if(unselected == targets.getValue().size()) errorMessage.setValue("未选择发布对象");
            else{
                publish(getSelectedClassIds());
            }
        }
    }
    /**
     * Appends each selected target's class id followed by a comma, then cuts the last character.
     * The only caller runs this after finding at least one selected target, so the string always
     * ends in a comma: ids A and B give "A,B," and then "A,B".
     */
    private String getSelectedClassIds() {
        StringBuffer ids = new StringBuffer();
        for (int i = 0; i < targets.getValue().size(); i++) {
            if(targets.getValue().get(i).getSelected()){
                ids.append(targets.getValue().get(i).getClass_ID()).append(",");
            }
        }
        String idsStr = ids.toString();
        // drop the trailing comma
        return idsStr.substring(0,idsStr.length() - 1);
    }
    private void publish(String classIds){
        // Seconds are appended to both times, so a picked "date hh:mm" is sent as "date hh:mm:00".
        OkHttpTask.post().url("http://onlineapi.school.example/tchTask/publishTask")
                .param("publishType",String.valueOf(publishType))
                .param("resourceId",resourceId)
                .param("courseId",courseId)
                .param("teacherId",teacherId)
                .param("startTime",startTime.getValue() + ":00")
                .param("endTime",endTime.getValue() + ":00")
                .param("checkStr","")
                .param("publishClasses",classIds)
                .build()
                .queue(new NormalCallBack<BaseModel<Object>>() {
                    public void onData(BaseModel<Object> data, Integer reqCode) {
                        // Reports the fixed success message, and the reply body is not read.
                        successMessage.setValue("发布成功");
                    }

                    @Override
                    public void error(Call call, String message, Integer reqCode) {
                        errorMessage.setValue(message);
                    }

                    @Override
                    public void success(BaseModel<Object> o, Integer reqCode) {
                        onData(o, reqCode);
                    }
                });
    }
}
