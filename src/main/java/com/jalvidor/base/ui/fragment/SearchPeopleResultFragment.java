/*
 * Lists staff matching a search keyword, 20 per page, from the QaManager. onStaffLoaded appends
 * each page to the list behind the adapter and sets the footer.
 */
package com.jalvidor.base.ui.fragment;

import android.widget.BaseAdapter;

import com.jalvidor.base.base.ApiResponse;
import com.jalvidor.base.common.entity.Staff;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.ui.adapter.StaffSearchAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchPeopleResultFragment extends SearchResultBaseFragment {
    private List<Staff> staffList = null;
    private String keyword = null;
    private int pageNo = 1;
    private StaffSearchAdapter staffAdapter = null;

    @Override
    public BaseAdapter createAdapter() {
        if (staffList == null) {
            staffList = new ArrayList<>();
        }
        if (staffAdapter == null) {
            staffAdapter = new StaffSearchAdapter(mActivity, staffList);
        }
        return staffAdapter;
    }

    @Override
    public void startSearch(String keyword) {
        super.startSearch(keyword);
        // Relies on createAdapter having created staffList before the first search.
        staffList.clear();// 每次重新搜索时，先清空列表
        if (staffAdapter != null) {
            staffAdapter.notifyDataSetChanged();
        }
        pageNo = 1;
        this.keyword = keyword;
        final QaManager qaManager = (QaManager) appRuntime.getManager(3);
        qaManager.searchStaff(this.keyword, pageNo);
    }

    @Override
    protected void loadMore() {
        final QaManager qaManager = (QaManager) appRuntime.getManager(3);
        qaManager.searchStaff(keyword, pageNo);
    }

    /**
     * pageNo advances only after a full page of 20, so a short page ends paging; for example, 20
     * items moves to page 2, while 8 hides the footer. A failed load leaves hasMore true, so a
     * non-empty list still shows the load-more button, which asks for the same page again.
     */
    public void onStaffLoaded(boolean success, ApiResponse<List<Staff>> res) {
        hideLoading();
        boolean hasMore = true;
        if (success && res != null && res.data != null) {
            staffList.addAll(res.data);
            if (staffAdapter != null) {
                staffAdapter.notifyDataSetChanged();
            }
            if (res.data.size() < 20) {
                hasMore = false;
            } else {
                pageNo++;
            }
        }

        if (staffList.isEmpty()) {
            showNoData();
        } else {
            showResult();
            if (hasMore) {
                showLoadMoreButton();
            } else {
                hideFooter();
            }
        }
    }
}
