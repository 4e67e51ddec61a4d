/*
 * Tests following departments across two screens. MyFocusedDepartmentActivity loads the followed
 * list from microblog/follow/department, and its first row opens AddFocusedDepartmentActivity.
 * That screen's tree loads department 0's children and then department 1's once Sales is expanded.
 * openTree does this shared walk and returns the screen with Sales and Sales North showing.
 * Following is sent as a PATCH to the same path as the list, so the method and body of the last
 * request there show whether a follow went out.
 */
package com.jalvidor.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.StandInTest;
import com.jalvidor.base.manager.FocusManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Following departments: the followed list, and the organisation tree it opens to add more.
 */
@RunWith(RobolectricTestRunner.class)
public class FocusedDepartmentTest extends StandInTest {

    /**
     * The followed argument is a JSON array spliced into the list body, so each test chooses how
     * many departments are already followed.
     */
    private AddFocusedDepartmentActivity openTree(String followed) throws Exception {
        answer("microblog/follow/department.json", "{\"body\": {\"departments\": " + followed + "}}");
        answer("microblog/follow/department.PATCH.json", "{\"status\": 200}");
        answer("department/0/subdivision.json", "{\"body\": [{\"id\": 1, \"name\": \"Sales\", \"parent_id\": 0, \"has_subdivision\": true, \"state\": 0}]}");
        answer("department/1/subdivision.json", "{\"body\": [{\"id\": 11, \"name\": \"Sales North\", \"parent_id\": 1, \"state\": 0}]}");
        logIn();
        MyFocusedDepartmentActivity mine = Robolectric.buildActivity(MyFocusedDepartmentActivity.class).setup().get();
        final ListView list = findList(mine.getWindow().getDecorView());
        // Waits for both the list request and more than one row, because row 0 is clicked next and
        // must be the row that opens the tree.
        await(() -> server.lastTo("microblog/follow/department") != null && list.getAdapter().getCount() > 1);
        // Idles the main looper so UI work posted by the load has run before row 0 is built and
        // clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // getView builds a new row view, and clicking it fires that row's own listener, not the
        // list's item click.
        list.getAdapter().getView(0, null, list).performClick();
        Intent next = shadowOf(mine).getNextStartedActivity();
        assertEquals(AddFocusedDepartmentActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric only records the started intent, so the tree screen is built from that
        // intent by hand.
        AddFocusedDepartmentActivity add = Robolectric.buildActivity(AddFocusedDepartmentActivity.class, next).setup().get();
        final ListView tree = (ListView) add.findViewById(R.id.treeViewDepartment);
        await(() -> tree.getAdapter().getCount() == 1);
        // Sales has has_subdivision true, so clicking it expands it; the tree grows from 1 to 2
        // rows once Sales North is fetched from department/1.
        tree.performItemClick(tree.getAdapter().getView(0, null, tree), 0, 0);
        await(() -> tree.getAdapter().getCount() == 2);
        return add;
    }

    @Test
    public void followADepartmentFromTheTree() throws Exception {
        final AddFocusedDepartmentActivity add = openTree("[{\"id\": 2, \"name\": \"Engineering\", \"state\": 2}]");
        final ListView tree = (ListView) add.findViewById(R.id.treeViewDepartment);
        View north = tree.getAdapter().getView(1, null, tree);
        assertEquals("Sales North", ((TextView) north.findViewById(R.id.txtName)).getText().toString());

        // Clicking relLayout follows Sales North. The label turns to remove_focus only after the
        // PATCH returns, so the row is rebuilt inside await.
        north.findViewById(R.id.relLayout).performClick();
        await(() -> add.getString(R.string.remove_focus).equals(
                ((TextView) tree.getAdapter().getView(1, null, tree).findViewById(R.id.txtFocus)).getText().toString()));
        // The PATCH body must be exactly department 11 with state 2, the same state that the
        // followed entries carry.
        assertEquals("{\"department_id\":11,\"state\":2}", server.lastTo("microblog/follow/department").body);
        // Engineering, followed before, plus Sales North gives two.
        assertEquals(2, ((FocusManager) runtime().getManager(2)).getFocusCount());
    }

    @Test
    public void noMoreThanTenDepartments() throws Exception {
        // Builds ten followed entries with ids 100 to 109, so the follow on Sales North below is
        // refused.
        StringBuilder ten = new StringBuilder("[");
        for (int i = 0; i < 10; i++) {
            ten.append(i == 0 ? "" : ",").append("{\"id\": ").append(100 + i).append(", \"name\": \"D").append(i).append("\", \"state\": 2}");
        }
        AddFocusedDepartmentActivity add = openTree(ten.append("]").toString());
        ListView tree = (ListView) add.findViewById(R.id.treeViewDepartment);
        tree.getAdapter().getView(1, null, tree).findViewById(R.id.relLayout).performClick();
        // The refusal is a toast shown at once on the click.
        assertEquals(add.getString(R.string.hint_max_focus_departments), ShadowToast.getTextOfLatestToast());
        // no follow was sent: the last request there is still the list's GET
        assertEquals("GET", server.lastTo("microblog/follow/department").method);
    }

    /**
     * Depth-first search that returns the first ListView under view, or null if there is none; the
     * followed screen's list is found this way instead of by id.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
