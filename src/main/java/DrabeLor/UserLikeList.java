/*
 * Holds a user's liked feed ids and liked comment entries as a JCE struct, writing the two lists
 * as tags 0 and 1 and reading them back as required. Decoding relies on static template lists
 * built once at class load. Each template holds one sample element that tells the JCE reader the
 * element type, which the erased generic types cannot supply. Both list fields start null until
 * they are set or decoded.
 */
package DrabeLor;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

/**
 * 用户点赞列表
 */
public final class UserLikeList extends JceStruct implements Cloneable {

    /**
     * These template lists are shared by all instances and only passed to the reader. They do not
     * hold the decoded data.
     */
    static ArrayList<String> cache_feedIdList;
    static ArrayList<CommentLikeItem> cache_commentList;
    public ArrayList<String> feedIdList = null;    //点赞的feed列表
    public ArrayList<CommentLikeItem> commentList = null;    //点赞的评论列表

    public UserLikeList() {
    }

    @Override
    public Object clone() {
        Object o = null;

        try {
            o = super.clone();
        } catch (CloneNotSupportedException ex) {
        }

        return o;
    }

    @Override
    public void display(StringBuilder sb, int l) {
        JceDisplayer jceDisplayer = new JceDisplayer(sb, l);
        jceDisplayer.display(this.feedIdList, "feedIdList");
        jceDisplayer.display(this.commentList, "commentList");
    }

    @Override
    public void displaySimple(StringBuilder sb, int l) {
        JceDisplayer jceDisplayer = new JceDisplayer(sb, l);
        jceDisplayer.displaySimple(this.feedIdList, true);
        jceDisplayer.displaySimple(this.commentList, false);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        UserLikeList t = (UserLikeList) o;

        return (
                JceUtil.equals(this.feedIdList, t.feedIdList)
                        && JceUtil.equals(this.commentList, t.commentList)
                );
    }

    public ArrayList<CommentLikeItem> getCommentList() {
        return this.commentList;
    }

    public ArrayList<String> getFeedIdList() {
        return this.feedIdList;
    }

    @Override
    public int hashCode() {
        try {
            throw new Exception("Need define key first!");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    @Override
    public void readFrom(JceInputStream inputStream) {
        // The unchecked casts rely on the reader returning a list shaped like the template: tag 0
        // yields strings and tag 1 yields CommentLikeItem objects.
        this.feedIdList = (ArrayList<String>) inputStream.read(cache_feedIdList, 0, true);
        this.commentList = (ArrayList<CommentLikeItem>) inputStream.read(cache_commentList, 1, true);
    }

    public void setCommentList(ArrayList<CommentLikeItem> commentList) {
        this.commentList = commentList;
    }

    public void setFeedIdList(ArrayList<String> feedIdList) {
        this.feedIdList = feedIdList;
    }

    @Override
    public void writeTo(JceOutputStream outputStream) {
        // Writes the lists as held. A list still null from the no-arg constructor is passed
        // straight to the stream.
        outputStream.write(this.feedIdList, 0);
        outputStream.write(this.commentList, 1);
    }

    public UserLikeList(ArrayList<String> feedIdList, ArrayList<CommentLikeItem> commentList) {
        this.feedIdList = feedIdList;
        this.commentList = commentList;
    }

    public String className() {
        return "DrabeLor.UserLikeList";
    }

    public String fullClassName() {
        return "DrabeLor.UserLikeList";
    }

    static {
        // Each template gets exactly one element, an empty string or a default CommentLikeItem, as
        // the type sample for its list.
        cache_feedIdList = new ArrayList();
        cache_feedIdList.add("");

        cache_commentList = new ArrayList();
        CommentLikeItem item = new CommentLikeItem();
        cache_commentList.add(item);
    }
}
