/*
 * Feeds a ListView of contact teachers, grouped under letter headers from each teacher's pinyin,
 * and opens ContactTalkActivity for a teacher when that row's talk area is tapped. The
 * SectionIndexer methods turn a row into its upper-cased first pinyin letter, as an int, and turn
 * that letter back into the first row that has it. getView uses the pair to show a header only on
 * that first row.
 */
package com.example.beixin.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.example.beixin.activity.ContactTalkActivity;
import com.example.belvavio.data.CommonUtils;
import com.example.belvavio.model.ContactTeacherModel;
import com.example.zhangyi.bxzx_tob_android.R;

import java.util.List;

public class ContactTeacherAdapter extends android.widget.BaseAdapter implements SectionIndexer {
	/**
	 * Kept by reference; the adapter reads it and never changes it.
	 */
	private List<ContactTeacherModel> contacts;
	private Context context;

	public ContactTeacherAdapter(Context context, List<ContactTeacherModel> contacts) {
		this.context = context;
		this.contacts = contacts;
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getPositionForSection(int section) {
		// Returns the first row whose upper-cased first letter matches, or -1; it scans the list
		// on every call, and getView calls it once per bound row.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = contacts.get(i).getFristPinyin();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * An empty or null list gives -1; otherwise, for example, pinyin "zhang" gives 'Z', which is
	 * 90.
	 */
	@Override
	public int getSectionForPosition(int position) {
		// Upper-cased, as getPositionForSection compares them.
		return contacts == null || contacts.size() == 0 ? -1 : contacts.get(position).getFristPinyin().toUpperCase().charAt(0);
	}

	@Override
	public Object[] getSections() {
		// No section labels are supplied; the headers come from getView instead.
		return null;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ContactViewHolder viewHolder;
		ContactTeacherModel contact = contacts.get(position);
		if (convertView == null) {
			viewHolder = new ContactViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_contact_teacher, parent, false);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.name);
			viewHolder.catalogText = (TextView) convertView.findViewById(R.id.catalog);
			viewHolder.avatarImage = (ImageView) convertView.findViewById(R.id.img);
			viewHolder.talkLayout = (RelativeLayout) convertView.findViewById(com.example.zhangyi.bxzx_tob_android.R.id.rl_talk);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ContactViewHolder) convertView.getTag();
		}

		// Set character catalog text
		int section = getSectionForPosition(position);
		// Example with pinyin chen, cui: row 1 maps to 'C', first found at row 0, so only row 0
		// shows a header, with the text "c" taken from the pinyin before upper-casing.
		if (position == getPositionForSection(section)) {
			viewHolder.catalogText.setVisibility(View.VISIBLE);
			viewHolder.catalogText.setText(contact.getFristPinyin().substring(0, 1));
		} else {
			viewHolder.catalogText.setVisibility(View.GONE);
		}

		// Set name and avatar
		viewHolder.nameText.setText(contact.getTeacher_name());
		CommonUtils.loadAvatar(viewHolder.avatarImage.getContext().getApplicationContext(),
				contacts.get(position).getTeacher_name(), contacts.get(position).getTeacher_sex(), viewHolder.avatarImage,
				contacts.get(position).getTeacher_photo(), 20);

		// A new listener on each bind captures the current position, so a recycled row opens the
		// teacher it now shows.
		viewHolder.talkLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Both "title" and "teacher_name" carry the name, and a null course name is sent
				// as an empty string, so "course_name" is never null.
				context.startActivity(new Intent(context, ContactTalkActivity.class)
						.putExtra("title", contacts.get(position).getTeacher_name())
						.putExtra("teacher_id", contacts.get(position).getTeacher_id())
						.putExtra("teacher_name", contacts.get(position).getTeacher_name())
						.putExtra("teacher_sex", contacts.get(position).getTeacher_sex())
						.putExtra("teacher_photo", contacts.get(position).getTeacher_photo())
						.putExtra("course_name", contacts.get(position).getCourse_name()==null?"":contacts.get(position).getCourse_name()));
			}
		});
		return convertView;
	}

	static final class ContactViewHolder {
		TextView nameText;
		TextView catalogText;
		ImageView avatarImage;
		RelativeLayout talkLayout;

	}
}
