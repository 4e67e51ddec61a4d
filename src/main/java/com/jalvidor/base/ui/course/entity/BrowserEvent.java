/*
 * Carries everything the course browser needs to open one node: exam, survey, web page, pdf,
 * gallery, video or audio, or a break exercise. Each constructor fills only the fields its kind
 * uses and leaves the rest at their defaults; the exam and survey constructors set nodeType to 3
 * and 9, the web one leaves it 0, and the rest take it from a parameter or from the node passed
 * in. The object crosses screens as a Parcelable, written and read field by field in one fixed
 * order.
 */
package com.jalvidor.base.ui.course.entity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.jalvidor.base.base.BaseEntity;

import java.io.File;
import java.util.ArrayList;

/**
 * What the browser screen opens: one course node (or a break exercise, nodeType 11) and how to show it.
 */
public class BrowserEvent extends BaseEntity implements Parcelable {
    /**
     * Kind of node, read by the browser to choose how to show it; 3 and 9 are set by the exam and
     * survey constructors.
     */
    public int nodeType;
    public String title;
    public String url;
    public String courseId;
    public String planId;
    public String solutionId;
    public String chapterId;
    public String chapterNodeId;
    public String nodeId;
    public boolean isRead;
    public boolean canShare;
    public int duration;
    public int playType;
    public int courseVersion;
    public boolean audioState;
    /**
     * Local file for a pdf node, written to and read from the parcel as Serializable.
     */
    public File file;
    public String cacheKey;
    public ArrayList<Uri> imageUris;
    /**
     * The course node this event came from; the pdf, gallery and video/audio constructors store it
     * here.
     */
    public CourseChapterNodeEn passTimeInfo;
    public String coursewareName;
    public String exerciseJson;

    /**
     * An exam node.
     */
    public BrowserEvent(int planId, int chapterNodeId, String title, long courseId, boolean isRead) {
        // The exam's chapter node id is stored in nodeId; chapterNodeId stays null here.
        this.nodeType = 3;
        this.planId = String.valueOf(planId);
        this.nodeId = String.valueOf(chapterNodeId);
        this.title = title;
        this.courseId = String.valueOf(courseId);
        this.isRead = isRead;
    }

    /**
     * A survey node.
     */
    public BrowserEvent(String title, String planId, String solutionId, String courseId, String chapterId, String chapterNodeId, String nodeId) {
        this.nodeType = 9;
        this.title = title;
        this.planId = planId;
        this.solutionId = solutionId;
        this.courseId = courseId;
        this.chapterId = chapterId;
        this.chapterNodeId = chapterNodeId;
        this.nodeId = nodeId;
    }

    /**
     * A web (DDI / H5) node; duration is the pass time in seconds.
     */
    public BrowserEvent(String url, String title, boolean isRead, boolean canShare, int duration) {
        this.url = url;
        this.title = title;
        this.isRead = isRead;
        this.canShare = canShare;
        this.duration = duration;
    }

    /**
     * A pdf node; cacheKey names the saved page records.
     */
    public BrowserEvent(File file, String courseId, String title, String nodeId, String url, boolean isRead, String cacheKey, CourseChapterNodeEn node) {
        // The node must not be null: its type becomes nodeType and the node itself is kept as
        // passTimeInfo.
        this.nodeType = node.getNode_type();
        this.file = file;
        this.courseId = courseId;
        this.title = title;
        this.nodeId = nodeId;
        this.url = url;
        this.isRead = isRead;
        this.cacheKey = cacheKey;
        this.passTimeInfo = node;
    }

    /**
     * A gallery node.
     */
    public BrowserEvent(ArrayList<Uri> imageUris, int chapterNodeId, boolean isRead, String title, String courseId, CourseChapterNodeEn node) {
        // As with the pdf node, the type comes from the node, and the int chapter node id is
        // stored as the nodeId string.
        this.nodeType = node.getNode_type();
        this.imageUris = imageUris;
        this.nodeId = String.valueOf(chapterNodeId);
        this.isRead = isRead;
        this.title = title;
        this.courseId = courseId;
        this.passTimeInfo = node;
    }

    /**
     * A video or audio node; playType 1 plays from the network, 2 from a downloaded file.
     */
    public BrowserEvent(String url, String nodeId, String title, int playType, String path, String planId, String solutionId, String courseId,
                        String courseName, boolean audioState, boolean isRead, CourseChapterNodeEn node, int courseVersion) {
        // nodeType comes from the node, so the same constructor serves both video and audio.
        this.nodeType = node.getNode_type();
        this.url = url;
        this.nodeId = nodeId;
        this.title = title;
        this.playType = playType;
        this.planId = planId;
        this.solutionId = solutionId;
        this.courseId = courseId;
        this.audioState = audioState;
        this.isRead = isRead;
        this.passTimeInfo = node;
        this.courseVersion = courseVersion;
    }

    /**
     * A break exercise inside a video: coursewareName is shown as title, exerciseJson fills the paper.
     */
    public BrowserEvent(int nodeType, String nodeId, String coursewareName, String exerciseJson, String courseId) {
        // The courseware name fills title as well, so screens that show title need nothing extra
        // for exercises.
        this.nodeType = nodeType;
        this.nodeId = nodeId;
        this.title = coursewareName;
        this.coursewareName = coursewareName;
        this.exerciseJson = exerciseJson;
        this.courseId = courseId;
    }

    /**
     * Empty event; every field keeps its default until set directly.
     */
    public BrowserEvent() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a field added to one method
     * must be added at the same place in the other, or every later read takes the wrong value.
     */
    protected BrowserEvent(Parcel in) {
        this.nodeType = in.readInt();
        this.title = in.readString();
        this.url = in.readString();
        this.courseId = in.readString();
        this.planId = in.readString();
        this.solutionId = in.readString();
        this.chapterId = in.readString();
        this.chapterNodeId = in.readString();
        this.nodeId = in.readString();
        // Booleans travel as one byte each, any non-zero byte read back as true.
        this.isRead = in.readByte() != 0;
        this.canShare = in.readByte() != 0;
        this.duration = in.readInt();
        this.playType = in.readInt();
        this.courseVersion = in.readInt();
        this.audioState = in.readByte() != 0;
        this.file = (File) in.readSerializable();
        this.cacheKey = in.readString();
        // Image uris are rebuilt with Uri's own creator, matching writeTypedList on the write
        // side.
        this.imageUris = in.createTypedArrayList(Uri.CREATOR);
        // The node is read with its own class loader so its type can be found when the parcel is
        // unmarshalled.
        this.passTimeInfo = in.readParcelable(CourseChapterNodeEn.class.getClassLoader());
        this.coursewareName = in.readString();
        this.exerciseJson = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.nodeType);
        dest.writeString(this.title);
        dest.writeString(this.url);
        dest.writeString(this.courseId);
        dest.writeString(this.planId);
        dest.writeString(this.solutionId);
        dest.writeString(this.chapterId);
        dest.writeString(this.chapterNodeId);
        dest.writeString(this.nodeId);
        // Written as 1 for true and 0 for false, matching the byte checks in the reading
        // constructor.
        dest.writeByte(this.isRead ? (byte) 1 : (byte) 0);
        dest.writeByte(this.canShare ? (byte) 1 : (byte) 0);
        dest.writeInt(this.duration);
        dest.writeInt(this.playType);
        dest.writeInt(this.courseVersion);
        dest.writeByte(this.audioState ? (byte) 1 : (byte) 0);
        dest.writeSerializable(this.file);
        dest.writeString(this.cacheKey);
        dest.writeTypedList(this.imageUris);
        dest.writeParcelable(this.passTimeInfo, flags);
        dest.writeString(this.coursewareName);
        dest.writeString(this.exerciseJson);
    }

    /**
     * Needed by Android to rebuild the event from a parcel; it uses the Parcel constructor, so the
     * field order holds on both sides.
     */
    public static final Creator<BrowserEvent> CREATOR = new Creator<BrowserEvent>() {
        @Override
        public BrowserEvent createFromParcel(Parcel source) {
            return new BrowserEvent(source);
        }

        @Override
        public BrowserEvent[] newArray(int size) {
            return new BrowserEvent[size];
        }
    };
}
