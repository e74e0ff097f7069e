package com.example.belvavio.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.i;
import android.content.Context;
import android.support.annotation.NonNull;

import com.example.belvavio.model.BaseModel;
import com.example.belvavio.model.NormalCallBack;
import com.example.belvavio.model.XueQiXueNianModel;
import com.bravirio.okhttptask.OkHttpTask;

import java.util.ArrayList;

import okhttp3.e;

public class XueQiXueNianViewModel extends AndroidViewModel {
    public i<ArrayList<XueQiXueNianModel>> terms = new i<>();
    public i<String> errorMessage = new i<>();
    public i<String> emptyMessage = new i<>();
    public Context context;
    public XueQiXueNianViewModel(@NonNull Application application) {
        super(application);
        this.context = application;
    }
    public void loadTermList(){
        OkHttpTask.get().url("http://onlineapi.school.example/tchTask/getTeachingYearTermList")
                .build()
                .queue(new NormalCallBack() {
                    public void onData(BaseModel<ArrayList<XueQiXueNianModel>> data, Integer reqCode) {
                        terms.b(data.getData());
                    }

                    @Override
                    public void empty(Integer reqCode) {
                        emptyMessage.b("暂无数据");
                    }

                    @Override
                    public void error(e call, String message, Integer reqCode) {
                        errorMessage.b(message + " 点击重试");
                    }

                    @Override
                    public void success(Object o, Integer reqCode) {
                        onData((BaseModel) o, reqCode);
                    }
                });
    }
}
