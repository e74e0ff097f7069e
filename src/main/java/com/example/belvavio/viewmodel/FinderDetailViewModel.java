/*
 * Holds the state of one resource's detail screen: loadDetail fetches the resource named by
 * resourceId and posts it to detail, and deleteResource removes that resource on the server.
 * Results reach the screen only through LiveData: errorMessage for failures, emptyMessage for an
 * empty reply, and successMessage after a deletion. The caller sets resourceId before loadDetail.
 * deleteResource reads the id from detail rather than resourceId, so a detail must have been
 * loaded first.
 */
package com.example.belvavio.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.example.belvavio.model.BaseModel;
import com.example.belvavio.model.FinderDetailModel;
import com.example.belvavio.model.NormalCallBack;
import com.bravirio.okhttptask.OkHttpTask;

import okhttp3.Call;

public class FinderDetailViewModel extends ViewModel{
    public MutableLiveData<FinderDetailModel> detail = new MutableLiveData<>();
    /**
     * Set by the caller before loadDetail and sent as the resourceId query parameter.
     */
    public String resourceId;
    /**
     * Sent as text with the delete request, so 2 goes out as "2".
     */
    public int publishType;
    public MutableLiveData<String> errorMessage = new MutableLiveData<>();
    public MutableLiveData<String> emptyMessage = new MutableLiveData<>();
    public MutableLiveData<String> successMessage = new MutableLiveData<>();

    public boolean expanded = true;

    public void loadDetail(){
        OkHttpTask.get().url("http://onlineapi.school.example/tchTask/getResourceDetail")
                .param("resourceId",resourceId)
                .build()
                .queue(new NormalCallBack<BaseModel<FinderDetailModel>>() {
                    public void onData(BaseModel<FinderDetailModel> data, Integer reqCode) {
                        // Replaces detail with the payload of the reply envelope, and observers of
                        // detail redraw from it.
                        detail.setValue(data.getData());
                    }

                    @Override
                    public void error(Call call, String message, Integer reqCode) {
                        errorMessage.setValue(message);
                    }

                    @Override
                    public void empty(Integer reqCode) {
                        emptyMessage.setValue("暂无数据");
                    }

                    @Override
                    public void success(BaseModel<FinderDetailModel> o, Integer reqCode) {
                        // Routes the success path to onData so the reply is handled in one place.
                        onData(o, reqCode);
                    }
                });

    }

    public void deleteResource(){
        // The resource id comes from the loaded detail, not from resourceId, so detail must
        // already hold a value when this runs.
        OkHttpTask.post().url("http://onlineapi.school.example/tchTask/deletePrivateResource")
                .param("publishType",String.valueOf(publishType))
                .param("resourceId",detail.getValue().getResource_ID())
                .build()
                .queue(new NormalCallBack<BaseModel<Object>>() {
                    public void onData(BaseModel<Object> data, Integer reqCode) {
                        // Only the fixed message is posted, and the reply body is not read.
                        successMessage.setValue("删除成功");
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
