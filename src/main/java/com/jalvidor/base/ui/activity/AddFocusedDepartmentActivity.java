/*
 * Shows a department tree that expands level by level, plus a keyword search over departments, for
 * following departments. Expanding a node asks departmentManager for its children, and
 * departmentListener's onDepartmentSubdivision inserts them into visibleNodes right after the
 * parent; collapsing removes the node's descendants locally without a request. visibleNodes and
 * loadedNodes are the same lists the tree adapter was built with, so each change to them is
 * followed by notifyDataSetChanged. A search hides the tree and shows the result list until the
 * clear button or Back restores it. Follow-state changes arrive through focusListener and update
 * both adapters.
 */
package com.jalvidor.base.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvidor.base.R;
import com.jalvidor.base.common.entity.Department;
import com.jalvidor.base.common.entity.Department2;
import com.jalvidor.base.manager.AccountManager;
import com.jalvidor.base.manager.ApiResponseObserver;
import com.jalvidor.base.manager.MomentObserver;
import com.jalvidor.base.ui.adapter.FocusDepartmentAdapter2;
import com.jalvidor.base.ui.adapter.tree.DepartmentTreeAdapter;
import com.jalvidor.base.ui.adapter.tree.TreeNode;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * 添加关注部门
 */
public class AddFocusedDepartmentActivity extends TitlebarActivity implements View.OnClickListener,
        View.OnKeyListener, AdapterView.OnItemClickListener, EditText.OnEditorActionListener {
    private ListView searchResultList;
    private FocusDepartmentAdapter2 searchResultAdapter;
    private EditText searchEditText;
    private ImageView clearSearchButton;
    private ListView departmentTreeView;
    private LinkedList<TreeNode<Department>> visibleNodes;// 树中所有可见节点
    private LinkedList<TreeNode<Department>> loadedNodes;// 已经加载的节点，若折叠某部门则其子节点需要移除这个集合
    private DepartmentTreeAdapter departmentTreeAdapter;
    /**
     * Latest searched keyword; onDepartmentList drops results whose key differs from it.
     */
    private String currentKeyword;
    private AccountManager departmentManager;

    public static void start(BaseActivity activity) {
        Intent intent = new Intent(activity, AddFocusedDepartmentActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_my_focused_dep);
        setTitle(R.string.add_focused_dep2);
        // Focus goes to the root view at start, so the search field is not focused when the screen
        // opens.
        rootView.setFocusable(true);
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        setTitlebarText(2, getString(R.string.finish));
        setTitlebarClickListener(2, null);
        setTitlebarShowTextOrDrawable(2, 1);
        setTitlebarText(1, getString(R.string.cancel));
        setTitlebarShowTextOrDrawable(1, 1);

        searchResultAdapter = new FocusDepartmentAdapter2();
        searchResultList = (ListView) findViewById(R.id.listSearch);
        searchResultList.setAdapter(searchResultAdapter);
        clearSearchButton = (ImageView) findViewById(R.id.txtCancel);
        clearSearchButton.setOnClickListener(this);
        clearSearchButton.setVisibility(View.INVISIBLE);
        searchEditText = (EditText) findViewById(R.id.search_edittext);
        searchEditText.setOnEditorActionListener(this);
        searchEditText.setOnKeyListener(this);
        searchEditText.addTextChangedListener(new ClearButtonWatcher());

        departmentTreeView = (ListView) findViewById(R.id.treeViewDepartment);
        visibleNodes = new LinkedList<TreeNode<Department>>();
        loadedNodes = new LinkedList<TreeNode<Department>>();
        departmentTreeAdapter = new DepartmentTreeAdapter(visibleNodes, loadedNodes);
        departmentTreeView.setAdapter(departmentTreeAdapter);
        departmentTreeView.setOnItemClickListener(this);

        // 初始化数据
        showProgress(getString(R.string.data_loading));
        appRuntime.addObserver(focusListener);
        appRuntime.addObserver(departmentListener);
        departmentManager = (AccountManager) appRuntime.getManager(1);
        // Id 0 at level 0 loads the top departments; because that id is not positive,
        // onDepartmentSubdivision puts them at the head of visibleNodes.
        departmentManager.loadDepartments(0, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        appRuntime.removeObserver(focusListener);
        appRuntime.removeObserver(departmentListener);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The node is read from the row view's tag, not looked up by position.
        TreeNode treeNode = (TreeNode) view.getTag();
        Department department = (Department) treeNode.getData();
        if (treeNode.isExpanded()) {
            // 折叠某部门，需要找到它下面的所有节点，即visibleNodes中以它为祖先部门的那些项
            Set<Integer> removedIds = new HashSet<Integer>();
            removedIds.add(department.id);
            boolean removed = true;
            // A backward pass can reach a grandchild before the child that would put its parent in
            // removedIds, so passes repeat until one removes nothing. E.g. collapsing 5 over 7
            // over 9: pass one removes 7, pass two removes 9, and pass three removes nothing and
            // ends the loop.
            while (removed) {
                removed = false;
                for (int ii = visibleNodes.size() - 1; ii >= 0; ii--) {
                    TreeNode<Department> item = visibleNodes.get(ii);
                    if (removedIds.contains(item.getData().parent_id)) {
                        removedIds.add(item.getData().id);
                        visibleNodes.remove(ii);
                        loadedNodes.remove(item);
                        removed = true;
                    }
                }
            }
            treeNode.setExpanded(false);
            departmentTreeAdapter.notifyDataSetChanged();
        } else {
            showProgress(getString(R.string.data_loading));
            // The node is marked expanded right away. Its children are added when
            // onDepartmentSubdivision arrives.
            treeNode.setExpanded(true);
            // Children sit one level below the clicked node.
            int level = treeNode.getLevel() + 1;
            int id = department.id;
            departmentManager.loadDepartments(id, level);
        }
    }

    private void doSearch() {
        String keyword = searchEditText.getText().toString();
        // An empty keyword only shows a toast; no request is sent and the views are left as they
        // are.
        if (null == keyword || keyword.length() == 0) {
            Toast.makeText(this, R.string.input_the_search_keyword, Toast.LENGTH_SHORT).show();
            return;
        }
        showProgress(getString(R.string.loading_data));
        // The keyword is stored before the request so onDepartmentList can match its response; the
        // result list is shown and the tree hidden at once, before any results arrive.
        currentKeyword = keyword;
        departmentManager.searchDepartments(currentKeyword);
        closeInputMethod(this);
        if (searchResultList.getVisibility() != View.VISIBLE) {
            searchResultList.setVisibility(View.VISIBLE);
        }
        if (departmentTreeView.getVisibility() != View.GONE) {
            departmentTreeView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // The Send and Done IME actions both start a search, and so does the Enter key handled in
        // onKey.
        if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE) { // 输入法搜索
            doSearch();
            return true;
        }
        return false;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Only the key-down half of Enter searches, so one press runs one search.
        if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) { // 软键盘搜索
            doSearch();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txtCancel:
                // Clearing empties the text and the results, and the result list gives way to the
                // tree again.
                searchEditText.setText("");
                searchResultAdapter.clearFocusList();
                closeInputMethod(this);
                if (searchResultList.getVisibility() != View.GONE) {
                    searchResultList.setVisibility(View.GONE);
                }
                if (departmentTreeView.getVisibility() != View.VISIBLE) {
                    departmentTreeView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (searchResultList.getVisibility() != View.VISIBLE) {
            // 如果搜索结果界面在显示，则模拟点击取消按钮
            super.onBackPressed();
        } else {
            // While search results are shown, Back acts as the clear button instead of leaving the
            // screen.
            onClick(findViewById(R.id.txtCancel));
        }
    }

    private ApiResponseObserver departmentListener = new ApiResponseObserver() {
        @Override
        public void onDepartmentSubdivision(boolean success, int departmentId, int level, List<Department> departmentItemList) {
            // A null or empty list still refreshes the adapter and dismisses the progress, so an
            // expansion with no children ends its spinner with no rows added.
            if (departmentItemList != null && departmentItemList.size() > 0) {
                // The parent is found from the first child's parent_id, not from departmentId.
                int parentDepa = departmentItemList.get(0).parent_id;
                int parentPosition = -1;
                // For a positive departmentId, children go right after their parent. Otherwise
                // parentPosition stays -1 and the items go at the head, in list order. For
                // example, a parent at index 3 puts its children at 4, 5 and 6.
                if (departmentId > 0) {
                    for (int ii = 0; ii < visibleNodes.size(); ii++) {
                        if (visibleNodes.get(ii).getData().id == parentDepa) {
                            parentPosition = ii;
                            break;
                        }
                    }
                }
                for (int ii = 0; ii < departmentItemList.size(); ii++) {
                    Department d = departmentItemList.get(ii);
                    TreeNode node = new TreeNode(d, d.name, level, Integer.toString(d.id),
                            Integer.toString(d.parent_id), d.has_subdivision, false);
                    visibleNodes.add(parentPosition + ii+1, node);
                    // loadedNodes gets each node appended at its end, not in tree order.
                    loadedNodes.add(node);
                }
            }
            departmentTreeAdapter.notifyDataSetChanged();
            dismissProgress();
        }

        @Override
        public void onDepartmentList(boolean success, String key, List<Department2> list) {
            // Responses for an older keyword are ignored, so after searching "a" and then "ab",
            // only the "ab" results show even if the "a" reply arrives later.
            if (key != null && key.equals(currentKeyword)) {
                dismissProgress();
                if (searchResultList.getVisibility() != View.VISIBLE) {
                    searchResultList.setVisibility(View.VISIBLE);
                }
                searchResultAdapter.setFocusList(list);
                searchResultAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Shows the clear button while the search field has text and hides it once the field is empty.
     */
    private class ClearButtonWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (clearSearchButton != null) {
                // A null Editable also counts as having text.
                if (editable == null || editable.length() != 0) {
                    clearSearchButton.setVisibility(View.VISIBLE);
                } else {
                    clearSearchButton.setVisibility(View.GONE);
                }
            }
        }
    }

    private MomentObserver focusListener = new MomentObserver() { // 关注列表的callback
        @Override
        public void onDepartmentFollowed(boolean b, Department2 department, int action) {
            // Both adapters take the new follow state, but only the one currently visible is
            // redrawn here.
            searchResultAdapter.updateFocusState(b, department, action);
            if (searchResultList.getVisibility() == View.VISIBLE) {
                searchResultAdapter.notifyDataSetChanged();
            }
            departmentTreeAdapter.applyState(b, department, action);
            if (departmentTreeView.getVisibility() == View.VISIBLE) {
                departmentTreeAdapter.notifyDataSetChanged();
            }
        }
    };
}
