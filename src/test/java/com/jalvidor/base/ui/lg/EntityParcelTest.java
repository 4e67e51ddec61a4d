/*
 * Round-trips LGProblemEn, CourseInfoEn and MallDetailEn through a Parcel. Each entity is parsed
 * from JSON with GsonUtil, written out and read back by again(), and its nested lists and fields
 * are checked on the copy.
 */
package com.jalvidor.base.ui.lg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalvidor.base.ui.course.entity.CourseInfoEn;
import com.jalvidor.base.ui.entity.MallDetailEn;
import com.jalvidor.base.ui.lg.entity.LGProblemEn;
import com.jalvidor.lib.util.GsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A question (with its best answer and that answer's comments) and a course travel between screens
 * and into saved state as parcels, lists of their parts included.
 */
@RunWith(RobolectricTestRunner.class)
public class EntityParcelTest {

    /**
     * Writes with flags 0, then rewinds to position 0, so the creator reads from the start of what
     * was written instead of from its end. The parcel is recycled after the copy is made.
     */
    private static <T extends Parcelable> T again(T entity, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        entity.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void questionsAndCoursesKeepTheirListsInAParcel() {
        // The JSON nests three levels: attachments, appends and invitees on the question;
        // attachments on its best answer; and that answer's comment_overview, which is read back
        // through getCommentList.
        LGProblemEn question = GsonUtil.fromJson("{\"attachments\": [{\"filepath\": \"a.png\"}],"
                + " \"questionAppends\": [{\"content\": \"More detail\"}], \"questionInvitees\": [{\"invitee_name\": \"Dana\"}],"
                + " \"best_answer\": {\"postAttachments\": [{\"filepath\": \"b.png\"}],"
                + " \"comment\": {\"comment_overview\": [{\"content\": \"Agreed\"}]}}}", LGProblemEn.class);
        LGProblemEn copy = again(question, LGProblemEn.CREATOR);
        assertEquals("a.png", copy.attachments.get(0).filepath);
        assertEquals("More detail", copy.getQuestionAppends().get(0).getContent());
        assertEquals("Dana", copy.questionInvitees.get(0).getInvitee_name());
        assertEquals("b.png", copy.best_answer.getPostAttachments().get(0).filepath);
        assertEquals("Agreed", copy.best_answer.getComment().getCommentList().get(0).content);

        // A course with one label checks that the label list survives the parcel.
        CourseInfoEn course = GsonUtil.fromJson("{\"labels\": [{\"name\": \"Safety\"}]}", CourseInfoEn.class);
        assertEquals("Safety", again(course, CourseInfoEn.CREATOR).getLabels().get(0).getName());
    }

    @Test
    public void aMallProductKeepsItsTypeAndWhetherItCanBeExchanged() {
        // A string and a boolean field; exchangeable must come back true.
        MallDetailEn product = GsonUtil.fromJson("{\"product_type\": \"course\", \"exchangeable\": true}", MallDetailEn.class);
        MallDetailEn copy = again(product, MallDetailEn.CREATOR);
        assertEquals("course", copy.product_type);
        assertTrue(copy.exchangeable);
    }
}
