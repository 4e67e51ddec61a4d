package com.jalvidor.base.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvidor.base.ui.entity.TrainingCourseEn;

/**
 * Base of the sections of a training course detail: inflates getLayoutId() and hands the view to
 * initViews. The host activity is the CourseDelegate that holds the course.
 */
public abstract class TrainingCourseBaseFragment<T> extends BaseFragment<T> {

    /**
     * What TrainingCourseDetailActivity offers its sections.
     */
    public interface CourseDelegate {
        TrainingCourseEn getCourse();

        void setLoading(boolean loading);

        /**
         * Reloads the course from the server; the sections are refreshed when it arrives.
         */
        void refreshCourse();
    }

    protected abstract int getLayoutId();

    protected abstract void initViews(View view);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        initViews(view);
        return view;
    }
}
