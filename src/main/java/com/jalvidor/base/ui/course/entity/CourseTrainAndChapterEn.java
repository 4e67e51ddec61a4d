/*
 * Holds a course's chapters, each with an ordered list of nodes, plus a CourseChallengeEn progress
 * record. It answers navigation questions by walking all nodes in chapter order as one flat
 * sequence. Lookups match nodes with equals or by chapter node id, and return null, -1 or 0 when
 * nothing matches. getPlayNote uses the record's read state to choose between getFirstNode and
 * getNextReadNode, and calculateReadCount writes its tally back into that record. The object
 * travels through a Parcel as the chapter list followed by the progress record.
 */
package com.jalvidor.base.ui.course.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalvidor.base.base.BaseEntity;

import java.util.ArrayList;

public class CourseTrainAndChapterEn extends BaseEntity implements Parcelable {

    /**
     * Reads in the same order writeToParcel writes: the list first, then the progress record. The
     * list is read into the chapters list that the new object already holds.
     */
    public static final Creator<CourseTrainAndChapterEn> CREATOR = new Creator<CourseTrainAndChapterEn>() {

        @Override
        public CourseTrainAndChapterEn[] newArray(int size) {
            return new CourseTrainAndChapterEn[size];
        }

        @Override
        public CourseTrainAndChapterEn createFromParcel(Parcel in) {
            CourseTrainAndChapterEn model = new CourseTrainAndChapterEn();
            in.readList(model.chapters, CourseChapterDataEn.class.getClassLoader());
            model.pass_way = in.readParcelable(CourseChallengeEn.class.getClassLoader());
            return model;
        }
    };

    private ArrayList<CourseChapterDataEn> chapters = new ArrayList<CourseChapterDataEn>();

    public CourseChallengeEn pass_way = new CourseChallengeEn();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(chapters);
        // Passes flags 0 rather than the caller's flags. The creator reads this right after the
        // list, so swapping these two writes would break unparcelling.
        dest.writeParcelable(pass_way, 0);
    }

    public ArrayList<CourseChapterDataEn> getChapters() {
        return chapters;
    }

    public void setChapters(ArrayList<CourseChapterDataEn> chapters) {
        this.chapters = chapters;
    }

    public CourseChallengeEn getPass_way() {
        return pass_way;
    }

    public void setPass_way(CourseChallengeEn pass_way) {
        this.pass_way = pass_way;
    }

    /**
     * 返回给定节点的下一个节点，布尔值为 true 时跳过第三方节点
     */
    public CourseChapterNodeEn getNextNode(CourseChapterNodeEn chapterNodeEn, boolean canPlayThird) {
        // isNext becomes true only once the given node has been passed, so the result is strictly
        // after it, possibly in a later chapter. The result is null if the given node is last, is
        // absent, or is followed only by skipped nodes.
        boolean isNext = false;
        for (CourseChapterDataEn chapter : getChapters()) {
            ArrayList<CourseChapterNodeEn> nodes = chapter.getChapter_nodes();
            for (CourseChapterNodeEn node : nodes) {
                if (isNext && (!canPlayThird || !node.is_third())) {
                    chapterNodeEn = node;
                    return chapterNodeEn;
                }
                if (node.equals(chapterNodeEn)) {
                    isNext = true;
                }
            }
        }
        return null;
    }

    /**
     * 给定节点之后、下一个能播放的节点前面的第三方节点数量
     */
    public int getThirdNodeNumberBeforeCanPlay(CourseChapterNodeEn chapterNodeEn) {
        // Counts the run of third-party nodes right after the given node and stops at the first
        // other node. For example, A followed by third, third, B gives 2. A run that reaches the
        // course end is counted whole, and an absent node gives 0.
        boolean isNext = false;
        int count = 0;
        for (CourseChapterDataEn chapter : getChapters()) {
            ArrayList<CourseChapterNodeEn> nodes = chapter.getChapter_nodes();
            for (CourseChapterNodeEn node : nodes) {
                if (isNext) {
                    if (node.is_third()) {
                        count++;
                    } else {
                        return count;
                    }
                }

                if (node.equals(chapterNodeEn)) {
                    isNext = true;
                }
            }
        }
        return count;
    }

    public CourseChapterNodeEn getLastNode(CourseChapterNodeEn chapterNodeEn) {
        // last trails the loop by one node across chapter boundaries, so a chapter's first node
        // gets the previous chapter's final node. The very first node and an absent node both give
        // null.
        CourseChapterNodeEn last = null;
        for (CourseChapterDataEn chapter : getChapters()) {
            ArrayList<CourseChapterNodeEn> nodes = chapter.getChapter_nodes();
            for (CourseChapterNodeEn node : nodes) {
                if (node.equals(chapterNodeEn)) {
                    return last;
                }
                last = node;
            }
        }
        return null;
    }

    public CourseChapterNodeEn getFirstNode() {
        // Only the first chapter is checked, so an empty first chapter gives null even when later
        // chapters have nodes.
        if (this.getChapters() != null && this.getChapters().size() != 0
                && this.getChapters().get(0).getChapter_nodes() != null && this.getChapters().get(0).getChapter_nodes().size() != 0) {
            return this.getChapters().get(0).getChapter_nodes().get(0);
        }
        return null;
    }

    public CourseChapterNodeEn getFinalNode() {
        ArrayList<CourseChapterDataEn> dataEns = getChapters();
        CourseChapterNodeEn finalEn = null;
        // Only the last chapter is checked, so an empty last chapter gives null.
        if (dataEns.size() > 0) {
            ArrayList<CourseChapterNodeEn> courseChapterNodeEns = dataEns.get(dataEns.size() - 1).getChapter_nodes();
            if(courseChapterNodeEns.size() > 0) {
                finalEn = courseChapterNodeEns.get(courseChapterNodeEns.size() - 1);
            }
        }
        return finalEn;
    }

    /**
     * node 为 null 时返回第一个未读节点；否则返回该节点（未读完时）或其下一个节点（已读完时）；
     * 找不到或全部已读时返回第一个节点
     */
    public CourseChapterNodeEn getNextReadNode(CourseChapterNodeEn node) {
        boolean isNext = false;
        CourseChapterNodeEn lastNode = null;
        ArrayList<CourseChapterDataEn> dataEns = getChapters();
        // The label lets the inner break leave both loops once a node is chosen.
        foreach:
        for (int i = 0; i < dataEns.size(); i++) {
            CourseChapterDataEn trainAndChapterEn = dataEns.get(i);
            int size = trainAndChapterEn.getChapter_nodes().size();
            for (int j = 0; j < size; j++) {
                CourseChapterNodeEn current = trainAndChapterEn.getChapter_nodes().get(j);
                // With no node given, every node whose has_read is nonzero is skipped, so the
                // first node with 0 is kept.
                if (node == null) {
                    if (current.getHas_read() != 0) {
                        continue;
                    }
                } else if (!isNext) {
                    if (current.getChapter_node_id() != node.getChapter_node_id()) {
                        continue;
                    }
                    // The given node's own isReadEnd decides the result. If it is true, isNext
                    // lets the following node be chosen, even from the next chapter; otherwise the
                    // matched node itself is chosen.
                    if (node.isReadEnd()) {
                        isNext = true;
                        continue;
                    }
                }
                lastNode = current;
                break foreach;
            }

        }

        // Falls back to the first node of the first chapter in three cases: nothing was chosen,
        // there is no progress record, or the read state is 8, whatever the loop found.
        if (lastNode == null || pass_way == null || pass_way.getRead_state() == 8) {
            if (dataEns.size() == 0) {
                return null;
            }
            CourseChapterDataEn trainAndChapterEn = dataEns.get(0);
            if (trainAndChapterEn == null || trainAndChapterEn.getChapter_nodes() == null || trainAndChapterEn.getChapter_nodes().size() == 0) {
                return null;
            }
            lastNode = trainAndChapterEn.getChapter_nodes().get(0);
        }

        return lastNode;
    }


    public CourseChapterNodeEn getNodeById(long nodeId) {
        for (CourseChapterDataEn chapter : getChapters()) {
            ArrayList<CourseChapterNodeEn> nodes = chapter.getChapter_nodes();
            for (CourseChapterNodeEn node : nodes) {
                if (node.getChapter_node_id() == nodeId) {
                    return node;
                }
            }
        }
        return null;
    }

    /**
     * Returns the flat index across all chapters, or -1 if the node is absent. For example, with
     * chapters of 3 and 2 nodes, the second node of the second chapter gives 4.
     */
    public int getPosition(CourseChapterNodeEn selectNode) {
        int pos = 0;
        for (CourseChapterDataEn chapter : getChapters()) {
            ArrayList<CourseChapterNodeEn> nodes = chapter.getChapter_nodes();
            for (CourseChapterNodeEn node : nodes) {
                if (node.equals(selectNode)) {
                    return pos;
                }
                pos++;
            }
        }
        return -1;
    }

    /**
     * Returns null without a progress record. Read state 0 or 2 starts at the first node; any
     * other state starts at the first node with has_read 0, which falls back to the first node.
     */
    public CourseChapterNodeEn getPlayNote() {
        CourseChapterNodeEn nodeEn = null;
        if (pass_way != null) {
            int readState = pass_way.getRead_state();
            if (readState != 0 && readState != 2) {
                nodeEn = getNextReadNode(null);
            } else {
                nodeEn = getFirstNode();
            }
        }
        return nodeEn;
    }

    /**
     * 本课程是否全是第三方的节点
     */
    public boolean isAllThirdNode() {
        // An empty course has no non-third node, so this returns true.
        for (CourseChapterDataEn chapter : getChapters()) {
            ArrayList<CourseChapterNodeEn> nodes = chapter.getChapter_nodes();
            for (CourseChapterNodeEn node : nodes) {
                if (!node.is_third()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 这个课程是否有第三方的节点
     */
    public boolean hasThirdNode() {
        // An empty course returns false.
        for (CourseChapterDataEn chapter : getChapters()) {
            ArrayList<CourseChapterNodeEn> nodes = chapter.getChapter_nodes();
            for (CourseChapterNodeEn node : nodes) {
                if (node.is_third()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void calculateReadCount()
    {
        // Only has_read equal to 1 counts. The total is stored in the progress record, so pass_way
        // must be non-null here.
        int readCount = 0;
        for(CourseChapterDataEn dataEn : getChapters())
        {
            for (CourseChapterNodeEn courseChapterNodeEn : dataEn.getChapter_nodes())
            {
                if(courseChapterNodeEn.getHas_read() == 1)
                {
                    readCount += 1;
                }
            }
        }
        getPass_way().setChapter_read_count(readCount);
    }

    public boolean calculateHasAllRead()
    {
        boolean read = true;
        for(int i = 0; i < getChapters().size();i++)
        {
            CourseChapterDataEn dataEn = getChapters().get(i);
            ArrayList<CourseChapterNodeEn> nodes = dataEn.getChapter_nodes();
            for(int j = 0 ; j < nodes.size();j++)
            {
                if(nodes.get(j).getHas_read() != 1)
                {
                    read = false;
                    // The break leaves only the inner loop. Later chapters are still scanned but
                    // read stays false, and an empty course yields true.
                    break;
                }
            }
        }
        return read;
    }

    public long getChapterIdByChapterNodeId(int chapterNodeId)
    {
        for(CourseChapterDataEn chapter : getChapters())
        {
            for(CourseChapterNodeEn node : chapter.getChapter_nodes())
            {
                if(node.getChapter_node_id() == chapterNodeId)
                {
                    return  Long.valueOf(chapter.getChapter_id());
                }
            }
        }
        // Returns 0 when no node has the given id.
        return 0;
    }
}
