package com.example.belvavio.viewmodel;

import android.arch.lifecycle.i;
import android.arch.lifecycle.n;

import com.example.belvavio.model.BaseModel;
import com.example.belvavio.model.FinderDetailModel;
import com.example.belvavio.model.NormalCallBack;
import com.bravirio.okhttptask.OkHttpTask;

import okhttp3.e;

public class FinderDetailViewModel extends n{
    public i<FinderDetailModel> detail = new i<>();
    public String resourceId;
    public int publishType;
    public i<String> errorMessage = new i<>();
    public i<String> emptyMessage = new i<>();
    public i<String> successMessage = new i<>();

    public boolean autoLoad = true;

    public void loadDetail(){
        OkHttpTask.get().url("http://onlineapi.school.example/tchTask/getResourceDetail")
                .param("resourceId",resourceId)
                .build()
                .queue(new NormalCallBack() {
                    public void onData(BaseModel<FinderDetailModel> data, Integer reqCode) {
                        detail.a(data.getData());
                    }

                    @Override
                    public void error(e call, String message, Integer reqCode) {
                        errorMessage.a(message);
                    }

                    @Override
                    public void empty(Integer reqCode) {
                        emptyMessage.a("暂无数据");
                    }

                    @Override
                    public void success(Object o, Integer reqCode) {
                        onData((BaseModel) o, reqCode);
                    }
                });

    }

    public void deleteResource(){
        OkHttpTask.post().url("http://onlineapi.school.example/tchTask/deletePrivateResource")
                .param("publishType",String.valueOf(publishType))
                .param("resourceId",detail.a().getResource_ID())
                .build()
                .queue(new NormalCallBack() {
                    public void onData(BaseModel<Object> data, Integer reqCode) {
                        successMessage.a("删除成功");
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
