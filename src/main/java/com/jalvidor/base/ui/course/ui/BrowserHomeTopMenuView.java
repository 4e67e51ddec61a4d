/*
 * The view forwards its two buttons to a TopMenuCallback set by its owner. refresh pulls the
 * course from the hosting activity, adds the chapter list fragment the first time it runs, and
 * later only asks that fragment to refresh. The host must be a FragmentActivity that implements
 * CourseChapterFragment.ChapterDelegate.
 */
package com.jalvidor.base.ui.course.ui;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.ui.course.entity.CourseInfoEn;
import com.jalvidor.base.ui.fragment.CourseChapterFragment;

/**
 * The player's top menu: the course name, "study again", "close", and under them the course's
 * chapters (a CourseChapterFragment that talks to the hosting activity, its ChapterDelegate).
 */
public class BrowserHomeTopMenuView extends LinearLayout implements View.OnClickListener {

    public interface TopMenuCallback {
        void onRestartCourse();

        void onCloseTopMenu();
    }

    private TextView titleText;
    private TopMenuCallback callback;

    /**
     * The two-argument constructor lets the view be declared in XML; it inflates browser_top_menu
     * into the view and wires both buttons to onClick.
     */
    public BrowserHomeTopMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.browser_top_menu, this);
        titleText = (TextView) findViewById(R.id.top_menu_title);
        findViewById(R.id.top_menu_restart).setOnClickListener(this);
        findViewById(R.id.top_menu_close).setOnClickListener(this);
    }

    public void setBrowserTopMenuCallback(TopMenuCallback callback) {
        this.callback = callback;
    }

    /**
     * Shows the course name and the chapters with their current read state.
     */
    public void refresh() {
        // Both casts assume the view's context is the hosting activity; any other context throws
        // ClassCastException.
        CourseChapterFragment.ChapterDelegate delegate = (CourseChapterFragment.ChapterDelegate) getContext();
        CourseInfoEn course = delegate.getCourseInfo();
        // A null course shows an empty title instead of failing.
        titleText.setText(course == null ? "" : course.getCourse_name());
        FragmentManager fragmentManager = ((FragmentActivity) getContext()).getSupportFragmentManager();
        CourseChapterFragment chapters = (CourseChapterFragment) fragmentManager.findFragmentById(R.id.top_menu_chapters);
        // With no fragment in the container yet, one is added; otherwise the existing fragment is
        // reused and only asked to refresh its chapters.
        if (chapters == null) {
            // commitAllowingStateLoss does not throw if the activity has already saved its state,
            // but the add can then be lost when that state is restored.
            fragmentManager.beginTransaction().add(R.id.top_menu_chapters, new CourseChapterFragment()).commitAllowingStateLoss();
        } else {
            chapters.refreshChapters();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive before a callback is set are ignored.
        if (callback == null) {
            return;
        }
        if (v.getId() == R.id.top_menu_restart) {
            callback.onRestartCourse();
        } else if (v.getId() == R.id.top_menu_close) {
            callback.onCloseTopMenu();
        }
    }
}
