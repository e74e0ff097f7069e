/*
 * Backs a paged list of resources for one course, teacher and publish type. loadList fetches a
 * page and either replaces or extends items, and deleteItem removes one entry on the server and
 * then from the local list. pageNum is shared across calls: a refresh resets it to 1, and a
 * load-more advances it before the request and steps it back if the request fails. Load failures
 * go to loadError, delete failures go to deleteError, and an empty reply goes to emptyMessage.
 */
package com.example.belvavio.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.example.belvavio.model.BaseModel;
import com.example.belvavio.model.FinderItemModel;
import com.example.belvavio.model.NormalCallBack;
import com.bravirio.okhttptask.OkHttpTask;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class FinderListViewModel extends ViewModel {
    public MutableLiveData<List<FinderItemModel>> items = new MutableLiveData<>();
    public MutableLiveData<String> loadError = new MutableLiveData<>();
    public MutableLiveData<String> emptyMessage = new MutableLiveData<>();
    public MutableLiveData<String> deleteError = new MutableLiveData<>();
    /**
     * The last requested page, counted from 1.
     */
    public int pageNum = 1;
    public String courseId;
    public String teacherId;
    public int publishType;

    public String title;

    /**
     * position indexes the current contents of items, which must already be loaded.
     */
    public void deleteItem(final int position){
        // Captured before the request so the callback removes this entry rather than whatever sits
        // at position by the time the reply arrives.
        final FinderItemModel item = items.getValue().get(position);
        OkHttpTask.post().url("http://onlineapi.school.example/tchTask/deletePrivateResource")
                .param("publishType",String.valueOf(publishType))
                .param("resourceId",items.getValue().get(position).getResource_ID())
                .build()
                .queue(new NormalCallBack<BaseModel<Object>>() {
                    public void onData(BaseModel<Object> data, Integer reqCode) {
                        // Changes the list in place, then sets the same list back so observers are
                        // told about the change.
                        items.getValue().remove(item);
                        items.setValue(items.getValue());
                    }

                    @Override
                    public void error(Call call, String message, Integer reqCode) {
                        deleteError.setValue(message);
                    }

                    @Override
                    public void success(BaseModel<Object> o, Integer reqCode) {
                        onData(o, reqCode);
                    }
                });
    }

    public void loadList(final boolean refresh){
        // With pageNum at 3, a refresh requests page 1 and a load-more requests page 4.
        if(refresh) pageNum = 1;
        else pageNum++;
        OkHttpTask.get().url("http://onlineapi.school.example/tchTask/getCourseResourcePrivate")
                .param("page_num",String.valueOf(pageNum))
                .param("courseId",courseId)
                .param("teacherId",teacherId)
                .param("publishType",String.valueOf(publishType))
                .build()
                .queue(new NormalCallBack<BaseModel<List<FinderItemModel>>>() {
                    public void onData(BaseModel<List<FinderItemModel>> data, Integer reqCode) {
                        // Reuses the existing list when there is one, so a load-more appends to
                        // what is already shown.
                        List<FinderItemModel> cur = items.getValue() == null ? new ArrayList<FinderItemModel>() : items.getValue();
                        if(refresh){
                            // A refresh drops the earlier pages before adding the new first page.
                            cur.clear();
                        }
                        cur.addAll(data.getData());
                        items.setValue(cur);
                    }

                    @Override
                    public void empty(Integer reqCode) {
                        // The list keeps its current contents, and only the message is posted.
                        emptyMessage.setValue("暂无数据");
                    }

                    @Override
                    public void error(Call call, String message, Integer reqCode) {
                        // step back so the failed page is requested again; a failed refresh stays on page 1
                        if (!refresh) pageNum--;
                        loadError.setValue(message);
                    }

                    @Override
                    public void success(BaseModel<List<FinderItemModel>> o, Integer reqCode) {
                        onData(o, reqCode);
                    }
                });
    }
}
