/*
 * Binds contact tree rows: each visible TreeNode becomes either a group row with a name and an
 * expand or collapse arrow, or a person row with avatar, name, department and, when selectable, a
 * checkbox. One inflated layout holds both cells. getView shows one cell and hides the other, so a
 * recycled row can switch kind. Checkbox clicks write into the shared SelectedContactManager and
 * then refresh the list, so every row's check state is read back from that selection on its next
 * bind.
 */
package com.jalvidor.base.ui.adapter.tree;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.util.FrescoHelper;
import com.jalvidor.base.ui.activity.BaseActivity;
import com.jalvidor.base.ui.contacts.ContactEn;
import com.jalvidor.base.ui.contacts.SelectedContactManager;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.LinkedList;

public class ContactTreeAdapter extends TreeAdapter<ContactEn> {
	/**
	 * Fixed at construction; for every person row it decides whether the checkbox is shown and
	 * wired to the selection.
	 */
	private boolean selectable;
	
	public ContactTreeAdapter(LinkedList<TreeNode<ContactEn>> visibleItems, LinkedList<TreeNode<ContactEn>> allItems,boolean selectable) {
		super(visibleItems, allItems);
		this.selectable = selectable;
	}

	@Override
    public View getView(int position, View convertView, ViewGroup mParentViewGroup) {
        ViewHolder holder=null;
        // 重用convertView
        if (convertView == null) {
        	// The context is cast to BaseActivity to reach its inflater, so the list must live in
        	// one; views are looked up once here and cached as the tag.
        	BaseActivity context=(BaseActivity)mParentViewGroup.getContext();
        	holder=new ViewHolder();
        	convertView=context.getLayoutInflater().inflate(R.layout.contact_treeview_item,null);
        	//Group
        	holder.groupCell=convertView.findViewById(R.id.treeview_item_group_cell);
        	holder.childCell=convertView.findViewById(R.id.treeview_item_child_cell);
        	holder.disclosureImage=(ImageView) convertView.findViewById(R.id.contact_group_disclosureImg);
        	holder.groupName=(TextView) convertView.findViewById(R.id.contact_group_name);
        	//child
        	holder.avatar=(SimpleDraweeView) convertView.findViewById(R.id.head);
        	holder.nameText=(TextView) convertView.findViewById(R.id.contact_name);
        	holder.messageText=(TextView) convertView.findViewById(R.id.contact_message);
        	holder.checkBox=(CheckBox) convertView.findViewById(R.id.contact_listview_child_cell_CB);
            convertView.setTag(holder);
        }else {
            holder=(ViewHolder)convertView.getTag();
        }
        
        TreeNode<ContactEn> node = visibleItems.get(position);
		ContactEn en = node.getData();
		// Left padding grows with depth: with indent 20, a level-2 node gets 40 pixels, applied to
		// the arrow for groups and to the whole cell for people.
		int level = node.getLevel();
        
		if (node.isGroup()) {//部门类型
			holder.groupCell.setVisibility(View.VISIBLE);
			holder.childCell.setVisibility(View.GONE);
			holder.disclosureImage.setPadding(level * indent, holder.disclosureImage.getPaddingTop(), holder.disclosureImage.getPaddingRight(), holder.disclosureImage.getPaddingBottom());
			holder.groupName.setText(node.getName());
            if(node.isGroup() && !node.isExpanded()){//折叠
            	holder.disclosureImage.setImageResource(R.drawable.list_pack);
				holder.disclosureImage.setVisibility(View.VISIBLE);            	
            }else if(node.isGroup() && node.isExpanded()){//展开
            	holder.disclosureImage.setImageResource(R.drawable.list_expand);
				holder.disclosureImage.setVisibility(View.VISIBLE);            	
            }else if(!node.isGroup()){//此处待优化
            	holder.disclosureImage.setImageResource(R.drawable.list_pack);
				holder.disclosureImage.setVisibility(View.INVISIBLE);
            }
		}else if(en!=null){//人员
			holder.groupCell.setVisibility(View.GONE);
			holder.childCell.setVisibility(View.VISIBLE);
			holder.childCell.setPadding(level * indent, holder.childCell.getPaddingTop(), holder.childCell.getPaddingRight(), holder.childCell.getPaddingBottom());
			bindContact(holder, en);
		}else{//Item留空的情况
			holder.groupCell.setVisibility(View.GONE);
			holder.childCell.setVisibility(View.GONE);
		}
        
        return convertView;
    }

	
	/*绑定人员数据*/
	private void bindContact(ViewHolder holder,ContactEn contact){
		holder.avatar.setImageURI(Uri.parse(FrescoHelper.appendSizeSuffix(contact.header_url)));
		holder.nameText.setText(contact.staff_name);
		holder.messageText.setText(contact.department_name);
		// When selectable is false, the checkbox is hidden, not bound here and gets no listener.
		holder.checkBox.setVisibility(selectable ? View.VISIBLE : View.GONE);
		if(selectable){
			// The checked state is read from the shared selection, which matches contacts by
			// user_id, so a recycled checkbox does not keep the previous row's state.
			holder.checkBox.setChecked(SelectedContactManager.getInstance().contains(contact));
			// The listener reads the contact from this tag; since tag and listener are reset on
			// every bind, a recycled checkbox acts on the contact now shown.
			holder.checkBox.setTag(contact);
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Object obj=view.getTag();
					if(obj!=null && (obj instanceof ContactEn)){
						ContactEn contact=(ContactEn)obj;
						// A CheckBox has already toggled itself when its OnClickListener runs, so
						// isChecked gives the new state: checked adds the contact, unchecked
						// removes it.
						if(((CheckBox)view).isChecked()){
							SelectedContactManager.getInstance().add(contact);
						}else{
							SelectedContactManager.getInstance().remove(contact);
						}
						// Redraws all rows so any other row showing the same contact picks up the
						// change from the selection.
						notifyDataSetChanged();
					}
				}
			});		
		}
		
	}
	
    /**
     * Holds the views of both cells of one row; getView toggles which cell is visible instead of
     * inflating separate layouts.
     */
    static class ViewHolder{
        //Group
        View groupCell;
        ImageView disclosureImage;
        TextView groupName;
        //child
        View childCell;
        SimpleDraweeView avatar;
        TextView nameText;
        TextView messageText;
        CheckBox checkBox;
    }
}
