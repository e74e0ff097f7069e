/*
 * Fetches the list of terms on each loadTermList call and posts it to terms. Empty and error
 * outcomes go to emptyMessage and errorMessage.
 */
package com.example.belvavio.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.support.annotation.NonNull;

import com.example.belvavio.model.BaseModel;
import com.example.belvavio.model.NormalCallBack;
import com.example.belvavio.model.XueQiXueNianModel;
import com.bravirio.okhttptask.OkHttpTask;

import java.util.ArrayList;

import okhttp3.Call;

public class XueQiXueNianViewModel extends AndroidViewModel {
    public MutableLiveData<ArrayList<XueQiXueNianModel>> terms = new MutableLiveData<>();
    public MutableLiveData<String> errorMessage = new MutableLiveData<>();
    public MutableLiveData<String> emptyMessage = new MutableLiveData<>();
    public Context context;
    public XueQiXueNianViewModel(@NonNull Application application) {
        super(application);
        this.context = application;
    }
    public void loadTermList(){
        OkHttpTask.get().url("http://onlineapi.school.example/tchTask/getTeachingYearTermList")
                .build()
                .queue(new NormalCallBack<BaseModel<ArrayList<XueQiXueNianModel>>>() {
                    public void onData(BaseModel<ArrayList<XueQiXueNianModel>> data, Integer reqCode) {
                        // Replaces terms with the reply's payload, and nothing is merged with an
                        // earlier load.
                        terms.setValue(data.getData());
                    }

                    @Override
                    public void empty(Integer reqCode) {
                        emptyMessage.setValue("暂无数据");
                    }

                    @Override
                    public void error(Call call, String message, Integer reqCode) {
                        // Adds a fixed suffix after a space to the server's message before posting
                        // it.
                        errorMessage.setValue(message + " 点击重试");
                    }

                    @Override
                    public void success(BaseModel<ArrayList<XueQiXueNianModel>> o, Integer reqCode) {
                        // Routes the success path to onData so both paths set terms the same way.
                        onData(o, reqCode);
                    }
                });
    }
}
