/*
 * Lets the user pick staff from a department tree that loads one level per tap, or from a name
 * search, and then returns the picks or sends them as invitees for a question. onCreate reads the
 * incoming selection and question, seeds the shared SelectedContactManager and asks for the root
 * departments. The answers arrive through mApiResponseObserver: top departments become level-0
 * nodes, and each sub-level response goes to a LoadNodesTask. That task inserts department and
 * staff nodes into a copy of the display list and hands the copy back on the main thread. The
 * "finish" button reads the selection from SelectedContactManager, stores it as recent contacts,
 * and either returns it or, for type 2, waits for onInviteeAdded before closing.
 */
package com.jalvidor.base.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.base.ApiResponse;
import com.jalvidor.base.common.db.ContactDao;
import com.jalvidor.base.common.entity.ContactsResult;
import com.jalvidor.base.common.entity.InviteRequest;
import com.jalvidor.base.common.entity.UserSession;
import com.jalvidor.base.common.util.ViewFilter;
import com.jalvidor.base.manager.AccountManager;
import com.jalvidor.base.manager.ApiResponseObserver;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.manager.ResponseDispatcher;
import com.jalvidor.base.ui.adapter.ContactListAdapter;
import com.jalvidor.base.ui.adapter.tree.ContactTreeAdapter;
import com.jalvidor.base.ui.adapter.tree.TreeAdapter;
import com.jalvidor.base.ui.adapter.tree.TreeNode;
import com.jalvidor.base.ui.contacts.ContactEn;
import com.jalvidor.base.ui.contacts.DepartmentEn;
import com.jalvidor.base.ui.contacts.SelectedContactManager;
import com.jalvidor.base.ui.empty.EmptyEmbeddedContainer;
import com.jalvidor.base.ui.lg.entity.LGInvitedPeopleEn;
import com.jalvidor.base.ui.lg.entity.LGProblemEn;
import com.jalvidor.base.ui.moment.entity.RecentContact;
import com.jalvidor.lib.log.FLog;
import com.jalvidor.lib.util.ToastUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 邀请答题的界面
 */
public class InvitePersonActivity extends TitlebarActivity {
    private EditText mSearchET;
    private EmptyEmbeddedContainer mEmptyContainer;
    /**
     * Built over items_all_nodes and items_display_nodes in onCreate, so it shows whatever those
     * two lists hold when notified.
     */
    private TreeAdapter<ContactEn> mAdapter;
    private ListView mTreeListView;
    /**
     * The list that addDepartmentNodes and addPeopleNodes edit. Each LoadNodesTask points it at
     * its own scratch copy before calling them.
     */
    private LinkedList<TreeNode<ContactEn>> items;
    /**
     * Gets only the root nodes from onTopDepartments. LoadNodesTask never changes it.
     */
    private LinkedList<TreeNode<ContactEn>> items_all_nodes;
    /**
     * The rows the tree adapter shows: root nodes first, then replaced wholesale by a
     * LoadNodesTask's work list in its onPostExecute.
     */
    private LinkedList<TreeNode<ContactEn>> items_display_nodes;
    //搜索结果列表
    private ListView mSearchLV;
    //搜索结果
    private List<ContactEn> mSearchResult;
    //适配器
    private ContactListAdapter mAdapterSearch;
    //清空按钮
    private ImageView clearBtn;

    /**
     * clickedPosition is the row last tapped in the tree, which LoadNodesTask marks when a level
     * comes back empty. type is read from the "type" extra: 1 changes the title to staff
     * selection, and 2 sends invites on finish.
     */
    private int clickedPosition, type;
    //选中的人员集合，也是通过activity返回的集合
    private ArrayList<ContactEn> mSelectedList;

    /**
     * Question the invites are for; read from the "question_detail" extra and needed only by
     * sendInvites.
     */
    private LGProblemEn mQuestionDetail;
    /**
     * Ids of the last tapped organisation and department, kept after their "org:" or "dept:"
     * prefix has been stripped.
     */
    private String deptId, orgId;
    private View bottomLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_person);
        // Defaults to 0 when the extra is absent, which gives the invite-answer title and the
        // plain return-the-list behaviour.
        type = getIntent().getIntExtra("type", 0);
        if (type == 1) {
            setTitle(R.string.moments_select_staff);
        } else {
            setTitle(R.string.invite_answer);
        }
        appRuntime.addObserver(mApiResponseObserver);
        appRuntime.addObserver(mEventCallback);
        Intent _intent = getIntent();
        if (_intent != null) {
            Bundle bundle = _intent.getExtras();
            if (bundle != null) {
                // The class loader is set before the parcelables are read so the bundle can
                // rebuild the app's own types.
                bundle.setClassLoader(UserSession.class.getClassLoader());
                bundle.setClassLoader(LGProblemEn.class.getClassLoader());
                mSelectedList = bundle.getParcelableArrayList("list");
                mQuestionDetail = bundle.getParcelable("question_detail");
            }
        }

        // initViews runs before the adapters are attached, because it finds the list views that
        // the following lines use.
        initViews();
        if (mSelectedList == null) {
            mSelectedList = new ArrayList<ContactEn>();
        }

        mSearchResult = new ArrayList<ContactEn>();
        mAdapterSearch = new ContactListAdapter(self, mSearchResult, true);
        mSearchLV.setAdapter(mAdapterSearch);

        // The singleton is cleared first so only the incoming list counts as selected. The
        // observer is registered before addAll so any change notice it sends already reaches the
        // bottom bar.
        SelectedContactManager.getInstance().clear();
        SelectedContactManager.getInstance().registerObserver(mSelectedObserver);
        SelectedContactManager.getInstance().addAll(mSelectedList);

        loadRootDepartments();
        // Must run after loadRootDepartments, which creates the lists the adapter wraps.
        mAdapter = new ContactTreeAdapter(items_all_nodes, items_display_nodes, true);
        mTreeListView.setAdapter(mAdapter);
        mTreeListView.setOnItemClickListener(mItemListener);
    }

    /**
     * Creates fresh node lists and requests the root departments; the response is handled in
     * onTopDepartments.
     */
    private void loadRootDepartments() {
        // All three lists are replaced, and the adapter built right after loadRootDepartments in
        // onCreate wraps the new all-nodes and display-nodes instances.
        items_all_nodes = new LinkedList<TreeNode<ContactEn>>();
        items_display_nodes = new LinkedList<TreeNode<ContactEn>>();
        items = new LinkedList<TreeNode<ContactEn>>();
        showProgress(getString(R.string.data_loading));
        AccountManager mAccountManager = (AccountManager) appRuntime.getManager(1);
        mAccountManager.getRootDepartments();
    }

    /**
     * Packs the selection under "list", the question under "question_detail" and the mode under
     * "type"; the result comes back to the caller's onActivityResult with requestCode.
     */
    public static void launch(Activity context, int requestCode, int type, ArrayList<ContactEn> selectedList, LGProblemEn question) {
        Intent intent = new Intent(context, InvitePersonActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("list", selectedList);
        bundle.putParcelable("question_detail", question);
        intent.putExtras(bundle);
        intent.putExtra("type", type);
        context.startActivityForResult(intent, requestCode);
    }


    private void initViews() {
        bottomLayout = findViewById(R.id.bottom_layout);
        setTitlebarShowTextOrDrawable(1, 1);
        setTitlebarText(1, R.string.cancel);
        setTitlebarShowTextOrDrawable(2, 1);
        setTitlebarTextColorStateList(2, R.color.title_right_blue_color);
        setTitlebarText(2, R.string.finish);
        // The bottom bar starts hidden; mSelectedObserver shows it once anything is selected.
        setBottomVisible(false);
        setTitlebarClickListener(2, new ViewFilter() {
            @Override
            public boolean acceptView(View v) {
                // The right title button is the "finish" action; it returns or sends the
                // selection, and finishWithSelection finishes the screen unless it stays open.
                finishWithSelection(true);
                return true;
            }
        });
        mSearchET = (EditText) findViewById(R.id.edittext_layout_ET);
        mSearchLV = (ListView) findViewById(R.id.module_lg_discuss_invite_layout_searchLV);
        mEmptyContainer = (EmptyEmbeddedContainer) findViewById(R.id.empty_container);
        mEmptyContainer.setNoDataDefault(getString(R.string.search_no_result));
        clearBtn = (ImageView) findViewById(R.id.txtCancel);
        clearBtn.setOnClickListener(mClickListener);
        clearBtn.setVisibility(View.GONE);
        mSearchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                boolean handled = false;
                // Search, done, send and a hardware Enter key all start a search; any other editor
                // action is left to the default handling by returning false.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode())) {
                    doSearch();
                    handled = true;
                }
                return handled;
            }
        });
        mSearchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A non-empty query shows the clear button. Emptying the field hides the search
                // results and shows the tree again, which also happens when the clear button sets
                // the text to "".
                if (clearBtn != null) {
                    if (s == null || s.length() != 0) {
                        clearBtn.setVisibility(View.VISIBLE);
                    } else {
                        clearBtn.setVisibility(View.GONE);
                        mEmptyContainer.setVisibility(View.GONE);
                        mTreeListView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // mTreeListView is assigned only here, after the watcher above is created; the watcher
        // reads it only when text changes later, so it is set by then.
        mTreeListView = (ListView) findViewById(R.id.contacts_layout_contactView);
    }

    /**
     * 显示或隐藏底部的布局
     */
    private void setBottomVisible(boolean visible) {
        bottomLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Passing false finishes with RESULT_OK and an empty bundle, so the caller can tell a back
        // press from a confirmed selection by the missing "list" extra.
        finishWithSelection(false);
        super.onBackPressed();
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.txtCancel:
                    // Setting empty text fires afterTextChanged, which brings the tree back into
                    // view.
                    mSearchET.setText("");
                    clearBtn.setVisibility(View.GONE);
                    break;
            }
        }
    };

    private Observer mSelectedObserver = new Observer() {
        @Override
        public void update(Observable observable, Object o) {
            // The bottom bar is visible exactly when the shared selection is non-empty.
            boolean bottom_visible = SelectedContactManager.getInstance().isEmpty();
            setBottomVisible(!bottom_visible);
        }
    };
    /**
     * 点击空间的列表选择联系人
     */
    private AdapterView.OnItemClickListener mItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            clickedPosition = position;
            // Positions count only the rows the adapter currently shows, so the same position can
            // refer to another node after a level is expanded or collapsed.
            TreeNode<ContactEn> node = (TreeNode<ContactEn>) mAdapter.getItem(position);
            // Only a node that is not yet expanded triggers a load. An expanded node is collapsed
            // locally by toggleNode without a new request.
            if (!node.isExpanded()) {
                String key = node.getKey();
                //如果first是org，表示点击的是部门，获取此部门下的子项，如果没有表示最后一层
                if (key.startsWith("org:")) {
                    showProgress(getString(R.string.data_loading));
                    orgId = key.replace("org:", "");
                    AccountManager mAccountManager = (AccountManager) appRuntime.getManager(1);
                    mAccountManager.getSubDepartmentOrPerson(orgId, key);
                } else if (key.startsWith("dept:")) {
                    deptId = key.replace("dept:", "");
                    showProgress(getString(R.string.data_loading));
                    AccountManager mAccountManager = (AccountManager) appRuntime.getManager(1);
                    mAccountManager.getSubDepartmentOrPerson(deptId, key);
                } else {
                    // Keys of leaf people ("peo:…" or "latest:<id>") match none of the branches,
                    // so tapping a person row here does nothing.
                    if (key.equals("latest:")) {
                        //最近联系人
                        ApiResponse<ContactsResult> response = new ApiResponse<ContactsResult>();
                        ContactsResult result = new ContactsResult();
                        result.department_vo_list = new ArrayList<DepartmentEn>();
                        result.staff_vo_list = new ArrayList<ContactEn>();
                        response.data = result;
                        new LoadNodesTask(key).execute(response);
                    }
                }

            } else {
                mAdapter.toggleNode(node);
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Maps stored recent-contact rows back into ContactEn objects with name, department, avatar
     * URL and id.
     */
    private ArrayList<ContactEn> convertToContacts(List<RecentContact> list) {
        ArrayList<ContactEn> lists = new ArrayList<ContactEn>();
        for (RecentContact user : list) {
            ContactEn en = new ContactEn();
            en.staff_name = user.getUserName();
            en.department_name = user.getDeptName();
            en.header_url = user.getHeaderImageUrl();
            // Ids are stored as strings by saveRecentContacts and parsed back here, so each stored
            // id must be a decimal integer string.
            en.user_id = Integer.parseInt(user.getUserId());
            lists.add(en);
        }
        return lists;
    }

    /**
     * 保存最近联系人
     */
    public void saveRecentContacts(ArrayList<ContactEn> list) {
        // A null list saves nothing. Otherwise one row is written per contact, each through a new
        // ContactDao.
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                ContactEn en = list.get(i);
                RecentContact recentContact = new RecentContact();
                UserSession mSession = UserSession.getInstance(this);
                String owner_id = mSession.user_id;
                recentContact.setUserId(en.user_id + "");
                recentContact.setUserName(en.staff_name);
                recentContact.setDeptName(en.department_name);
                // Each row gets the current time in milliseconds, and the owner is the signed-in
                // session user, so each account keeps its own recent list.
                recentContact.setLastContactTime(new Date().getTime());
                recentContact.setHeaderImageUrl(en.header_url);
                recentContact.setOwnerId(owner_id);
                ContactDao dao = new ContactDao(this);
                dao.saveRecentContact(recentContact);
            }


        }
    }

    /**
     * Builds the new tree rows for one response: it copies the display list on the main thread,
     * inserts department and staff nodes into the copy in the background, then swaps the copy in
     * and opens the parent node.
     */
    private class LoadNodesTask extends AsyncTask<ApiResponse<ContactsResult>, Void, Void> {
        String key;
        /**
         * Parent nodes that the staff and department inserts attached to; null when nothing
         * matched. onPostExecute uses them to decide which node to open.
         */
        TreeNode staffNode = null;
        TreeNode deptNode = null;
        /**
         * Private scratch list so the background work never touches the list the adapter is
         * drawing.
         */
        LinkedList<TreeNode<ContactEn>> work = new LinkedList<TreeNode<ContactEn>>();

        public LoadNodesTask(String key) {
            this.key = key;
        }

        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);
            items_display_nodes.clear();
            items_display_nodes.addAll(work);
            // Staff parents are checked before department parents; for a response with both, the
            // two parents are normally the same tapped node, so only one toggle is needed.
            if (staffNode != null && !staffNode.isExpanded()) {
                mAdapter.toggleNode(staffNode);
            } else if (deptNode != null && !deptNode.isExpanded()) {
                mAdapter.toggleNode(deptNode);
            } else {
                if (key.equals("latest:")) {
                    //最近联系人
                    TreeNode<ContactEn> node = (TreeNode<ContactEn>) mAdapter.getItem(0);
                    // The "latest:" node is always added first in onTopDepartments, so
                    // position 0 is that node here. With no recent contacts this only flips its
                    // expanded flag.
                    node.setExpanded(!node.isExpanded());
                    mAdapter.notifyDataSetChanged();
                } else {
                    // An empty level leaves both parents null. Marking the tapped node expanded
                    // and a group makes the next tap collapse it instead of requesting the same
                    // level again.
                    if(staffNode == null && deptNode == null) {
                        TreeNode<ContactEn> node = (TreeNode<ContactEn>) mAdapter.getItem(clickedPosition);
                        node.setExpanded(true);
                        node.setGroup(true);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
            // Closes the progress shown when the row was tapped, whichever branch ran.
            dismissProgress();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Nodes are built on this task's own scratch copy: it is filled from the display list
            // here, edited off the main thread in doInBackground, and copied back in onPostExecute.
            // The list the adapter shows is only changed on the main thread.
            work.addAll(items_display_nodes);
        }

        @Override
        protected Void doInBackground(ApiResponse<ContactsResult>... data) {
            // Redirects the helpers' target list to this task's copy; without this they would edit
            // whatever list the field last held.
            items = work;
            if (key.startsWith("org:") || key.startsWith("dept:")) {
                long st = System.currentTimeMillis();
                // For a server response, staff are inserted before the sub-departments, each under
                // the node whose key matches their department or parent id.
                List<DepartmentEn> department_vo_list = data[0].data.department_vo_list;
                List<ContactEn> staff_vo_list = data[0].data.staff_vo_list;
                staffNode = addPeopleNodes(staff_vo_list, false);
                deptNode = addDepartmentNodes(department_vo_list);
            } else {
                if (key.equals("latest:")) {
                    //最近联系人
                    UserSession mSession = UserSession.getInstance(InvitePersonActivity.this);
                    String owner_id = mSession.user_id;
                    ContactDao dao = new ContactDao(InvitePersonActivity.this);
                    List<RecentContact> recent = dao.getRecentContacts(owner_id);
                    if (recent != null) {
                        // Only the first ten rows the DAO returns are shown; subList is a view of
                        // the DAO's list and is converted right away.
                        if (recent.size() > 10) {
                            recent = recent.subList(0, 10);
                        }
                        ArrayList<ContactEn> list = convertToContacts(recent);
                        // latest=true hangs every contact under the "latest:" node with keys
                        // "latest:<user_id>".
                        staffNode = addPeopleNodes(list, true);
                    }
                }
            }
            return null;
        }
    }
    private ApiResponseObserver mApiResponseObserver = new ApiResponseObserver() {
        @Override
        public void onTopDepartments(boolean success, ArrayList<DepartmentEn> data) {
            // The recent-contacts node is always added first at level 0, so it sits at position 0
            // of the tree, which LoadNodesTask relies on. It is added even when the request failed
            // or returned no data.
            TreeNode node2 = new TreeNode<ContactEn>(null, getString(R.string.moments_latest_contacts), 0, "latest:", "", true, false);
            items_all_nodes.add(node2);
            items_display_nodes.add(node2);
            if (data != null) {
                for (DepartmentEn bean : data) {
                    TreeNode node1 = new TreeNode<ContactEn>(null, bean.department_name, 0, "org:" + bean.department_id, "", true, false);
                    items_all_nodes.add(node1);
                    items_display_nodes.add(node1);
                }
                // Checked for null because onCreate creates the adapter only after starting this
                // request.
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
            dismissProgress();
        }

        @Override
        public void onStaffAndDepartment(boolean success, ApiResponse<ContactsResult> response) {
            // On success the progress stays up until LoadNodesTask's onPostExecute dismisses it;
            // on failure it is dismissed here and the tapped node stays closed, so tapping it
            // retries.
            if (success) {
                Bundle bundle = response.extras;
                String key = bundle.getString("elementId");
                new LoadNodesTask(key).execute(response);
            } else {
                dismissProgress();
            }
        }

        @Override
        public void onStaffByName(boolean success, ArrayList<ContactEn> data) {
            dismissProgress();
            // The empty view goes back to its normal style for every reply and switches to the
            // no-data style only when a successful search finds nobody.
            mEmptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL);
            if (success && data != null) {
                mSearchResult.clear();
                mSearchResult.addAll(data);
                if (mAdapterSearch != null) {
                    mAdapterSearch.notifyDataSetChanged();
                }
                // On a failed search the previous results stay in the list and the keyboard stays
                // open.
                if (mSearchResult.isEmpty()) {
                    mEmptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NODATA);
                }
                hideKeyboard(self, mSearchET);
            }
        }
    };



    // 将部门插入到其上级节点之后，返回上级节点
    private TreeNode addDepartmentNodes(List<DepartmentEn> department_vo_list) {
        // Any exception while inserting is logged and turns into a null return, which leaves
        // onPostExecute to treat the level as having no departments.
        try {
            if (department_vo_list != null) {
                TreeNode prevNode = null;
                // Only the first department that finds a parent sets prevNode and insertIndex.
                // Later departments in the same list reuse that parent without a lookup of their
                // own, so one response is assumed to hold siblings.
                int insertIndex = 0;
                for (DepartmentEn dept : department_vo_list) {
                    if (prevNode == null) {
                        for (int j = 0; j < items.size(); j++) {
                            TreeNode node = (TreeNode) items.get(j);
                            // A parent can be either a root organisation ("org:") or a department
                            // ("dept:"), so both key forms are tried with the same parent id.
                            boolean found = (("org:" + dept.department_parent_id).equals(node.getKey())) || (("dept:" + dept.department_parent_id).equals(node.getKey()));
                            if (found) {
                                prevNode = node;
                                insertIndex = j;
                                break;
                            }
                        }
                    }
                    // A department whose parent is not in the list, with no earlier match to
                    // reuse, is skipped.
                    if (prevNode != null) {
                        TreeNode newNode = new TreeNode<ContactEn>(null, dept.department_name, prevNode.getLevel() + 1, "dept:" + dept.department_id, prevNode.getKey(), true, false);//绑定名称
                        // 判断是否存在，因为可能存在重复的数据
                        boolean isExist = false;
                        // Duplicates are detected with TreeNode.equals against every node, because
                        // the same level can be fetched more than once.
                        for (TreeNode<ContactEn> node : items) {
                            if (node.equals(newNode)) {
                                isExist = true;
                                break;
                            }
                        }
                        if (!isExist) {
                            // insertIndex starts at the parent's index and advances only on an
                            // actual insert, so siblings keep their response order: with the
                            // parent at 3, two new departments land at 3 and 4 and the parent
                            // moves to 5.
                            items.add(insertIndex++, newNode);
                        }
                    }
                }
                FLog.d("InvitePersonActivity", ">>>>>>>>>> mGetDepartmentEvent -- RequestGetSubDepartmentOrPerson end <<<<<<<<<");
                // Returns the shared parent of the inserted departments, or null when the list is
                // null or no department matched a parent.
                return prevNode;
            }
        } catch (Exception ex) {
            FLog.e("InvitePersonActivity", ex, ">>>>>>>>>> mGetDepartmentEvent -- RequestGetSubDepartmentOrPerson <<<<<<<<<");
        }
        return null;
    }

    // 将人员插入到所属节点的位置，返回最后匹配到的节点
    private TreeNode addPeopleNodes(List<ContactEn> staff_vo_list, boolean latest) {
        try {
            if (staff_vo_list != null) {
                TreeNode prevNode = null;
                for (ContactEn staff : staff_vo_list) {
                    // Each staff member is placed by a fresh scan from the top, stopping at the
                    // first node whose key matches; staff matching no node are dropped.
                    for (int j = 0; j < items.size(); j++) {
                        TreeNode node = (TreeNode) items.get(j);
                        // In latest mode every contact attaches to the "latest:" node, whatever
                        // its department.
                        if ("latest:".equals(node.getKey()) && latest) {
                            prevNode = node;
                            TreeNode newNode = new TreeNode<ContactEn>(staff, "", node.getLevel() + 1, "latest:" + staff.user_id, node.getKey(), false, false);
                            if (!items.contains(newNode)) {
                                // Inserted at the matched node's current index j, so the matched
                                // node shifts down by one for each staff member added.
                                items.add(j, newNode);
                            }
                            break;
                        } else if ((("dept:" + staff.department_id).equals(node.getKey())) || ("org:" + staff.department_id).equals(node.getKey())) {
                            // Department staff get "peo:<user_id>" keys, a level one deeper than
                            // their parent, and the parent's key as their link upward.
                            prevNode = (TreeNode) items.get(j);
                            TreeNode newNode = new TreeNode<ContactEn>(staff, "", prevNode.getLevel() + 1, "peo:" + staff.user_id, prevNode.getKey(), false, false);
                            if (!items.contains(newNode)) {
                                items.add(j, newNode);
                            }
                            break;
                        }
                    }
                }
                // Returns the parent matched for the last staff member that had one, or null for
                // an empty list, no match or an exception.
                return prevNode;
            }
        } catch (Exception ex) {
            FLog.e("InvitePersonActivity", ex, ">>>>>>>>>> OnGetContact <<<<<<<<<");
        }
        return null;
    }

    private ResponseDispatcher mEventCallback = new ResponseDispatcher() {
        @Override
        public void onInviteeAdded(boolean success, int error_code) {
            //邀请回答
            if (success) {
                // Invitees are built from mSelectedList, which finishWithSelection filled just
                // before sendInvites ran.
                ArrayList<LGInvitedPeopleEn> lists = new ArrayList<LGInvitedPeopleEn>();
                for (int i = 0; i < mSelectedList.size(); i++) {
                    LGInvitedPeopleEn en = new LGInvitedPeopleEn();
                    en.setInvitee_id("" + mSelectedList.get(i).user_id);
                    en.setInvitee_name(mSelectedList.get(i).account_name);
                    lists.add(en);
                }
                ToastUtil.showToast(self, R.string.invite_success);
                // Success ends the screen from here, because finishWithSelection returned early
                // for type 2. A failed invite leaves the screen open with no message.
                setResult(RESULT_OK, new Intent().putExtra("list", lists));
                finish();
            }
        }
    };

    //确保已选择的信息已更新
    private void refreshSelectedContacts() {
        try {
            // Replaces the local copy with the shared selection, so both hold the same contacts
            // afterwards.
            mSelectedList.clear();
            mSelectedList.addAll(SelectedContactManager.getInstance().getSelected());
        } catch (Exception ex) {
            FLog.e("InvitePersonActivity", ex, "onActivityResult -- List<UserBean> ");
        }
    }

    /**
     * When true: snapshot the selection, save it as recent contacts and try to send invites. For
     * type 2 it returns without finishing; the screen finishes once the invites are sent, with the
     * invitees under "list". Otherwise the list goes back under "list". When false
     * it finishes with RESULT_OK and no "list" extra.
     */
    public void finishWithSelection(boolean confirmed) {
        // 返回已选人员列表
        Intent i = new Intent();
        Bundle bundle = new Bundle();
        if (confirmed) {
            // The local list is refreshed from the singleton first, so both the recent-contact
            // save and the invite request use the current picks.
            mSelectedList.clear();
            mSelectedList.addAll(SelectedContactManager.getInstance().getSelected());
            saveRecentContacts(mSelectedList);
            // True only for type 2, which leaves finishing to onInviteeAdded.
            boolean isReturn = sendInvites();
            if (isReturn) {
                return;
            } else {
                // Non-invite modes return the selection as a parcelable list under "list".
                bundle.putParcelableArrayList("list", mSelectedList);
            }
        }
        // When confirmed is false the bundle is still empty here, so the result carries no "list"
        // extra.
        i.putExtras(bundle);
        setResult(RESULT_OK, i);
        finish();
    }

    private boolean sendInvites() {

        // For type 2 this always returns true, even when nothing was sent because the selection is
        // empty, the question is missing or the request throws. In those cases the screen simply
        // stays open.
        if (type == 2) {
            try {

                // Each receiver is the user id as a decimal string, in the order of the selection.
                if (mSelectedList != null && !mSelectedList.isEmpty() && mQuestionDetail != null) {
                    String[] invite_persons = new String[mSelectedList.size()];
                    for (int i = 0; i < mSelectedList.size(); i++) {
                        invite_persons[i] = "" + mSelectedList.get(i).user_id;
                    }
                    QaManager manager = (QaManager)appRuntime.getManager(3);
                    InviteRequest request = new InviteRequest();
                    request.question_id = mQuestionDetail.getId();
                    request.receivers = invite_persons;
                    manager.addInvite(request);
                }
            } catch (Exception ex) {
                FLog.e("InvitePersonActivity", ex, "onActivityResult -- INS_ADD_LG_INVITE");
            }
            return true;
        }
        return false;

    }

    private void doSearch() {
        try {
            //搜索用户
            String key = mSearchET.getText().toString().trim();
            // A blank or whitespace-only query shows a hint and clears the field instead of
            // searching.
            if (TextUtils.isEmpty(key)) {
                ToastUtil.showToast(self, getString(R.string.hint_search_content));
                mSearchET.setText("");
            } else {
                showProgress(getString(R.string.data_loading));
                AccountManager mAccountManager = (AccountManager) appRuntime.getManager(1);
                mAccountManager.searchContacts(key, 100);
                // The tree is hidden while results are shown; clearing the field restores it
                // through the text watcher.
                mEmptyContainer.setVisibility(View.VISIBLE);
                mTreeListView.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            FLog.e("InvitePersonActivity", ex, "mClickListener -- R.id.edittext_layout_Btn");
        }
        // Runs after every search attempt, blank or not, to copy the shared selection into
        // mSelectedList.
        refreshSelectedContacts();
    }

    public static void hideKeyboard(Context mContext, View view) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
        // Skipped when the view has no window token, for example when it is not attached to a
        // window.
        if (view != null && view.getWindowToken() != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The singleton outlives this screen, so the observer and both runtime observers are
        // removed here to stop callbacks into a destroyed activity.
        SelectedContactManager.getInstance().unregisterObserver(mSelectedObserver);
        appRuntime.removeObserver(mApiResponseObserver);
        appRuntime.removeObserver(mEventCallback);
    }
}
