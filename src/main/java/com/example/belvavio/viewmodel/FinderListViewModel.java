package com.example.belvavio.viewmodel;

import android.arch.lifecycle.i;
import android.arch.lifecycle.n;

import com.example.belvavio.model.BaseModel;
import com.example.belvavio.model.FinderItemModel;
import com.example.belvavio.model.NormalCallBack;
import com.bravirio.okhttptask.OkHttpTask;

import java.util.ArrayList;
import java.util.List;

import okhttp3.e;

public class FinderListViewModel extends n {
    public i<List<FinderItemModel>> items = new i<>();
    public i<String> loadError = new i<>();
    public i<String> emptyMessage = new i<>();
    public i<String> deleteError = new i<>();
    public int pageNum = 1;
    public String courseId;
    public String teacherId;
    public int publishType;

    public String resourceId;

    public void deleteItem(final int position){
        OkHttpTask.post().url("http://onlineapi.school.example/tchTask/deletePrivateResource")
                .param("publishType",String.valueOf(publishType))
                .param("resourceId",items.a().get(position).getResource_ID())
                .build()
                .queue(new NormalCallBack() {
                    public void onData(BaseModel<Object> data, Integer reqCode) {
                        items.a().remove(position);
                        items.a(items.a());
                    }

                    @Override
                    public void error(e call, String message, Integer reqCode) {
                        deleteError.a(message);
                    }

                    @Override
                    public void success(Object o, Integer reqCode) {
                        onData((BaseModel) o, reqCode);
                    }
                });
    }

    public void loadList(final boolean refresh){
        if(refresh) pageNum = 1;
        else pageNum++;
        OkHttpTask.get().url("http://onlineapi.school.example/tchTask/getCourseResourcePrivate")
                .param("page_num",String.valueOf(pageNum))
                .param("courseId",courseId)
                .param("teacherId",teacherId)
                .param("publishType",String.valueOf(publishType))
                .build()
                .queue(new NormalCallBack() {
                    public void onData(BaseModel<List<FinderItemModel>> data, Integer reqCode) {
                        List<FinderItemModel> cur = items.a() == null ? new ArrayList<FinderItemModel>() : items.a();
                        if(refresh){
                            cur.clear();
                        }
                        cur.addAll(data.getData());
                        items.a(cur);
                    }

                    @Override
                    public void empty(Integer reqCode) {
                        emptyMessage.a("暂无数据");
                    }

                    @Override
                    public void error(e call, String message, Integer reqCode) {
                        // step back so the failed page is requested again
                        pageNum--;
                        loadError.a(message);
                    }

                    @Override
                    public void success(Object o, Integer reqCode) {
                        onData((BaseModel) o, reqCode);
                    }
                });
    }
}
