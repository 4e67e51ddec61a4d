/*
 * Shows contacts in a ListView with avatar, name and department, reusing rows through
 * ContactViewHolder. In selectable mode, each row's checkbox both shows and changes membership in
 * the shared SelectedContactManager selection.
 */
package com.jalvidor.base.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.util.FrescoHelper;
import com.jalvidor.base.ui.contacts.ContactEn;
import com.jalvidor.base.ui.contacts.SelectedContactManager;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class ContactListAdapter extends BaseAdapter {
	private List<ContactEn> contacts;
	private LayoutInflater inflater;
	/**
	 * Fixed at construction. When it is false, every row's checkbox is hidden and no selection
	 * listener is attached.
	 */
	private boolean selectable;

	@Override
	public Object getItem(int position) {
		return getContact(position);
	}

	public ContactListAdapter(Context context, List<ContactEn> contacts, boolean selectable) {
		this.contacts = contacts;
		this.inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		this.selectable = selectable;
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	public ContactEn getContact(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is simply the position, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ContactViewHolder holder = null;
		// A row is inflated only when no recycled view is offered, and its holder is stored in the
		// view tag so later binds skip the findViewById lookups.
		if(convertView == null) {
			holder = new ContactViewHolder();
			convertView = inflater.inflate(R.layout.contact_listview_child_cell, null);

			holder.avatar = (SimpleDraweeView)convertView.findViewById(R.id.head);
			holder.nameView = (TextView) convertView.findViewById(R.id.contact_name);
			holder.messageView = (TextView) convertView.findViewById(R.id.contact_message);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.contact_listview_child_cell_CB);
			convertView.setTag(holder);
		} else {
			holder = (ContactViewHolder)convertView.getTag();
		}
		ContactEn contact = getContact(position);
		holder.avatar.setImageURI(Uri.parse(FrescoHelper.appendSizeSuffix(contact.header_url)));
		holder.nameView.setText(contact.staff_name);
		holder.messageView.setText(contact.department_name);
		// Checked state is read from the manager on every bind because a recycled row still holds
		// the previous contact's state. The tag is reset to the current contact so the listener
		// acts on it.
		if (selectable) {
			boolean contain = SelectedContactManager.getInstance().contains(contact);
			holder.checkBox.setChecked(contain);
			holder.checkBox.setTag(contact);
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
				    // When the click listener runs, isChecked already reports the new state. A
				    // checked box adds the contact to the selection and an unchecked one removes
				    // it.
				    Object tag = view.getTag();
					if(tag != null && tag instanceof  ContactEn) {
						ContactEn contactEn = (ContactEn) tag;
						boolean checked = ((CheckBox)view).isChecked();
						if (checked) {
							SelectedContactManager.getInstance().add(contactEn);
						} else {
							SelectedContactManager.getInstance().remove(contactEn);
						}
					}
				}
			});
		} else {
			holder.checkBox.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ContactViewHolder {
		SimpleDraweeView avatar;
		TextView nameView;
		TextView messageView;
		CheckBox checkBox;
	}

}
