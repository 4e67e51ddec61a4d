/*
 * Course label list that requests the hottest courses for typeCode and the current page from
 * QaManager.
 */
package com.jalvidor.base.ui.fragment;

import com.jalvidor.base.manager.QaManager;

public class RecommendCourseLabelHottestFragment extends RecommendCourseLabelFragment {
    @Override
    protected void loadData(){
        QaManager qaManager = (QaManager) appRuntime.getManager(3);
        qaManager.requestHottestLabelCourses(typeCode,page);
    }

}
