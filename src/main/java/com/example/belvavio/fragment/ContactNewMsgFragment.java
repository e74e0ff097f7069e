/*
 * Lists the rows of the recent-chat table in a RecyclerView whose adapter reads straight from the
 * shared recents list, so every change to that list must be followed by notifyDataSetChanged,
 * which refresh does. refresh is the single reload path: it runs once the view is set up, on each
 * RxBus MsgEvent with code 12345, on each onMessageReceived call from the base class, and after a
 * tap. A tap zeroes the row's count, saves it through DbUtils, then opens ContactTalkActivity with
 * the contact's details as extras. The bus subscription lives from onActivityCreated to onDestroy.
 */
package com.example.belvavio.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.belvavio.online.BaseContactFragment;

import com.example.beixin.activity.ContactTalkActivity;
import com.example.beixin.adapter.BaseAdapter;
import com.example.beixin.adapter.BaseViewHolder;
import com.example.beixin.db.entity.ContactRecentModel;
import com.example.beixin.db.helper.DbUtils;
import com.example.belvavio.bus.RxBus;
import com.example.belvavio.data.CommonUtils;
import com.example.zhangyi.bxzx_tob_android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * The recent chats (first page of the messages tab): one row a contact from the recent table,
 * newest first, with the unread count; a tap opens the chat and clears the count. Reloads on the
 * chat screens' event 12345 and on every chat frame.
 */
public class ContactNewMsgFragment extends BaseContactFragment {
    /**
     * Shared by the adapter and refresh. It is final so the adapter's reference stays valid while
     * refresh swaps the contents.
     */
    private final List<ContactRecentModel> recents = new ArrayList<>();
    private RecyclerView list;
    private Disposable subscription;

    public static ContactNewMsgFragment newInstance() {
        return new ContactNewMsgFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_contact_new_msg;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        list = findView(rootView, R.id.recent_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getViewType(int position) {
                return R.layout.item_contact_recent;
            }

            @Override
            public boolean isItemClickable() {
                return true;
            }

            @Override
            public void bindViewHolder(BaseViewHolder holder, int position) {
                ContactRecentModel row = recents.get(position);
                ((TextView) holder.findView(R.id.name)).setText(row.getTitle());
                ((TextView) holder.findView(R.id.content)).setText(row.getContent());
                ((TextView) holder.findView(R.id.time)).setText(row.getTime() == null ? "" : CommonUtils.formatTimeAgo(row.getTime()));
                // The badge is hidden for a count of 0 or less. The text is still set in every
                // case, so a recycled view never shows an old number when it becomes visible.
                TextView count = holder.findView(R.id.count);
                count.setVisibility(row.getCount() > 0 ? View.VISIBLE : View.GONE);
                count.setText(String.valueOf(row.getCount()));
                CommonUtils.loadAvatar(getActivity(), row.getTeacher_name(), row.getTeacher_sex(),
                        holder.findView(R.id.avatar), row.getTeacher_photo(), 20);
            }

            @Override
            public void onItemClick(View v, int position) {
                ContactRecentModel row = recents.get(position);
                // The count is cleared and saved before the chat opens, so this contact shows no
                // badge after the refresh below.
                row.setCount(0);
                DbUtils.getInstance().updataRecentDB(row);
                // ContactTalkActivityTest builds its Intent with these same six extra keys.
                startActivity(new Intent(getActivity(), ContactTalkActivity.class)
                        .putExtra("title", row.getTitle())
                        .putExtra("teacher_id", row.getTeacher_id())
                        .putExtra("teacher_name", row.getTeacher_name())
                        .putExtra("teacher_sex", row.getTeacher_sex())
                        .putExtra("teacher_photo", row.getTeacher_photo())
                        .putExtra("course_name", row.getCourse_name()));
                // Reloads at once, so the cleared badge shows without waiting for a bus event.
                refresh();
            }

            @Override
            public int getItemCount() {
                return recents.size();
            }
        });
        // Kept so that onDestroy can dispose it; otherwise the bus would go on calling refresh on
        // a destroyed fragment.
        subscription = RxBus.INSTANCE.ofType(RxBus.MsgEvent.class).subscribe(new Consumer<RxBus.MsgEvent>() {
            @Override
            public void accept(RxBus.MsgEvent event) {
                // Events with any other code are ignored.
                if (event.getCode() == 12345) {
                    refresh();
                }
            }
        });
        refresh();
    }

    /** Reads the recent table again, newest first. */
    public void refresh() {
        // Calls that arrive before onActivityCreated has created the list, such as an early
        // message or event, are dropped.
        if (list == null) {
            return;
        }
        recents.clear();
        recents.addAll(DbUtils.getInstance().getDbRecentList());
        // Uses ContactRecentModel's natural ordering, so that class must implement Comparable; the
        // order on screen is whatever its compareTo defines.
        Collections.sort(recents);
        list.getAdapter().notifyDataSetChanged();
    }

    @Override
    protected void onMessageReceived(String message) {
        refresh();
    }

    /**
     * Disposes before super, so no event can reach refresh during teardown.
     */
    @Override
    public void onDestroy() {
        if (subscription != null) {
            subscription.dispose();
        }
        super.onDestroy();
    }
}
