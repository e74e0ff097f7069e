/*
 * Feeds a ListView of teachers with checkboxes, grouped under letter headers taken from each
 * teacher's pinyin. The SectionIndexer methods map a row to its upper-cased first letter, as an
 * int, and map that letter back to the first row that has it; getView uses the pair to show the
 * header only on that first row. Ticking a box flips the model's check flag, posts an RxBus event
 * with code 112233 carrying the new state under "clickType", and redraws the list from the models.
 */
package com.example.beixin.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.example.belvavio.bus.RxBus;
import com.example.belvavio.data.CommonUtils;
import com.example.beixin.model.ChooseTeaModel;
import com.example.zhangyi.bxzx_tob_android.R;

import java.util.List;

public class ChooseTeacherAdapter extends android.widget.BaseAdapter implements SectionIndexer {
    /**
     * Held by reference; the check flags are written straight into these models.
     */
    private List<ChooseTeaModel> teachers;
    private Context context;

    public ChooseTeacherAdapter(Context context, List<ChooseTeaModel> teachers) {
        this.context = context;
        this.teachers = teachers;
    }

    @Override
    public int getCount() {
        return teachers.size();
    }

    @Override
    public Object getItem(int position) {
        return teachers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getPositionForSection(int section) {
        // Linear scan that returns the first row whose upper-cased first letter equals section, or
        // -1 when none does; each model needs a non-empty pinyin.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = teachers.get(i).getFristPinyin();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    /**
     * An empty or null list gives -1; otherwise, for example, pinyin "wang" yields 'W', which is
     * 87.
     */
    @Override
    public int getSectionForPosition(int position) {
        // Upper-cased, as getPositionForSection compares them.
        return teachers == null || teachers.size() == 0 ? -1 : teachers.get(position).getFristPinyin().toUpperCase().charAt(0);
    }

    @Override
    public Object[] getSections() {
        // No section labels are supplied; the headers come from getView instead.
        return null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ChooseTeacherViewHolder viewHolder;
        ChooseTeaModel contact = teachers.get(position);
        if (convertView == null) {
            viewHolder = new ChooseTeacherViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contact_teacher_qunfa, parent, false);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.name);
            viewHolder.catalogText = (TextView) convertView.findViewById(R.id.catalog);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            viewHolder.avatarImage = (ImageView) convertView.findViewById(R.id.img);
            viewHolder.talkLayout = (RelativeLayout) convertView.findViewById(com.example.zhangyi.bxzx_tob_android.R.id.rl_talk);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChooseTeacherViewHolder) convertView.getTag();
        }

        // Set character catalog text
        int section = getSectionForPosition(position);
        // Example with pinyin li, liu, wang: row 1 maps to 'L', whose first row is 0, so its
        // header is hidden; row 2 is the first 'W' and shows "w", cut from the pinyin in its
        // original case. The headers group correctly only when the list is ordered by that letter.
        if (position == getPositionForSection(section)) {
            viewHolder.catalogText.setVisibility(View.VISIBLE);
            viewHolder.catalogText.setText(contact.getFristPinyin().substring(0, 1));
        } else {
            viewHolder.catalogText.setVisibility(View.GONE);
        }

        // The box is set from the model on every bind, so a recycled row never keeps another
        // teacher's tick.
        if (teachers.get(position).is_check()) {
            viewHolder.checkBox.setChecked(true);
        } else {
            viewHolder.checkBox.setChecked(false);
        }

        // The listener is replaced on each bind and captures this row's position, so a click on a
        // reused view acts on the teacher now shown.
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (teachers.get(position).is_check()) {
                    teachers.get(position).set_check(false);
                } else {
                    teachers.get(position).set_check(true);
                }
                Bundle bundle = new Bundle();
                bundle.putBoolean("clickType", teachers.get(position).is_check());
                RxBus.INSTANCE.post(new RxBus.MsgEvent(112233, bundle));
                // Rebinds the visible rows, which re-read their check flags from the models.
                ChooseTeacherAdapter.this.notifyDataSetChanged();
            }
        });
        // Set name and avatar
        viewHolder.nameText.setText(contact.getTeacher_name());
        CommonUtils.loadAvatar(viewHolder.avatarImage.getContext().getApplicationContext(),
                teachers.get(position).getTeacher_name(), teachers.get(position).getTeacher_sex(), viewHolder.avatarImage,
                teachers.get(position).getTeacher_photo(), 20);
        return convertView;
    }

    static final class ChooseTeacherViewHolder {
        TextView nameText;
        TextView catalogText;
        CheckBox checkBox;
        ImageView avatarImage;
        RelativeLayout talkLayout;

    }
}
