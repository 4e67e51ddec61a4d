/*
 * Course label list that requests the newest courses for typeCode and the current page from
 * QaManager.
 */
package com.jalvidor.base.ui.fragment;

import com.jalvidor.base.manager.QaManager;

public class RecommendCourseLabelNewestFragment extends RecommendCourseLabelFragment {


    @Override
    protected void loadData(){
        QaManager qaManager = (QaManager) appRuntime.getManager(3);
        qaManager.requestNewestLabelCourses(typeCode,page);
    }


}
