/*
 * Base list adapter for a tree shown as a flat list: visibleItems is what the list displays and
 * allItems is the full node set, linked through each node's parentKey. toggleNode expands a group
 * by inserting its direct children after it, and collapses it by removing the deeper rows that
 * follow it. Subclasses supply getView.
 */
package com.jalvidor.base.ui.adapter.tree;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.LinkedList;

/*
* 此类为通用的树状列表适配器，如要使用这里钟的展开/折叠效果请继承此类实现数据的绑定。
* 如果需要修改展开/折叠效果请重写toggleNode方法
* 
* */

public class TreeAdapter<T> extends BaseAdapter {
	protected LinkedList<TreeNode<T>> allItems;
	protected LinkedList<TreeNode<T>> visibleItems;
	/**
	 * Left padding per level in pixels, used by subclasses; fixed at 20.
	 */
	protected int indent;

	public TreeAdapter(LinkedList<TreeNode<T>> visibleItems, LinkedList<TreeNode<T>> allItems) {
		this.visibleItems = visibleItems;
		this.allItems = allItems;
		this.indent = 20;
	}

	/*
	* 默认的树行展开/折叠效果
	* */
	public void toggleNode(TreeNode<T> node) {
		if(node.isGroup()){
			int position = 0;
			
			// 按 equals 在可见列表中重新查找该节点，取得其当前位置和列表中的实例
			for (int i = 0; i < visibleItems.size(); i++) {
				if (visibleItems.get(i).equals(node)) {
					position = i;
					node = visibleItems.get(i);
					break;
				}
			}
			
			if (node.isExpanded()) {// 已经展开,点击后收拢
				node.setExpanded(false);
				ArrayList<TreeNode<T>> include = new ArrayList<TreeNode<T>>();
				
				// Collapsing removes the run of rows right after the node that are deeper than it:
				// a level-1 node at position 3, followed by levels 2, 3 and 1, loses rows 4 and 5.
				for (int i = position + 1; i < visibleItems.size(); i++) {
					if (node.getLevel() < visibleItems.get(i).getLevel()) {
						include.add(visibleItems.get(i));
					} else {
						break;
					}
				}
				visibleItems.removeAll(include);
				
				notifyDataSetChanged();
			} else {// 折叠，点击后展开
				node.setExpanded(true);
				// Only direct children are inserted, in allItems order. Children are found by
				// comparing their parentKey with this key through equals. The position counter
				// keeps them in order after the node.
				for (TreeNode<T> p : allItems) {
					if (node.getKey().equals(p.getParentKey())) {
						// Children start collapsed because their own children are not inserted.
						p.setExpanded(false);
						visibleItems.add(position + 1, p);
						position++;
					}

				}
				
				notifyDataSetChanged();
			}
		}
	}

	@Override
	public int getCount() {
		return visibleItems.size();
	}

	@Override
	public Object getItem(int position) {
		return visibleItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever a toggle inserts or removes rows.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup container) {
		
		return view;
	}
}
