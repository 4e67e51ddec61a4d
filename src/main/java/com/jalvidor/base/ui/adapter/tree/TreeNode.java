/*
 * Holds one tree row: its data, display name, depth level, own key and parent's key, plus expanded
 * and group flags; identity is by key alone.
 */
package com.jalvidor.base.ui.adapter.tree;

public class TreeNode<T> {
	private T data;
    private String key;
    private String parentKey;
    private int level;
    private String name;
    private boolean expanded;
    private boolean group;

    /**
     * Leaves every field null, 0 or false; such a node has no key, so hashCode throws and equals
     * with it as argument is always false.
     */
    public TreeNode() {

    }

    public TreeNode(T data, String name, int level, String key, String parentKey, boolean group, boolean isExpand) {
        this.data = data;
        this.name = name;
        this.level = level;
        this.key = key;
        this.parentKey = parentKey;
        this.group = group;
        this.expanded = isExpand;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public int getLevel() {
        return level;
    }

    public String getParentKey() {
        return parentKey;
    }
    
    public T getData(){
    	return data;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isGroup() {
        return group;
    }
    
    public void setExpanded(boolean expanded){
    	this.expanded = expanded;
    }
    
    public void setGroup(boolean group){
    	this.group = group;
    }
    
    @Override
    public int hashCode() {
        // The key must be non-null here, since its hashCode is called directly.
        return getKey().hashCode();
    }
    
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o instanceof TreeNode) {
            String k = ((TreeNode) o).getKey();
            if (k != null) {
                // Two nodes with the same key are equal whatever their data, which is how
                // toggleNode and removeAll find nodes.
                return k.equals(key);
            }
        }
        return false;
    }
}
