/*
 * Describes one story with ten fields, mapped to JCE tags 0 to 9: author, title, topic, text,
 * photos, comments, like count, the like flag and a date. writeTo and readFrom walk the tags in
 * the same ascending order. The static templates filled at class load let readFrom decode the
 * nested UserInfo, Topic and list values. It matches StoryDetailItem on tags 0 to 8 but has no
 * commentNum, so date sits at tag 9 here and at tag 10 there.
 */
package DrabeLor;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class StoryItem extends JceStruct implements Cloneable {
    /**
     * Shared type templates for decoding, created once in the static initializer; readFrom passes
     * them to the stream so it knows which struct or element type to build.
     */
    static UserInfo cache_user;
    static Topic cache_topic;
    /**
     * Holds one PhotoItem because the stream takes the element type from the first item of the
     * template list; if it were empty, every decoded list would come back empty.
     */
    static ArrayList<PhotoItem> cache_photoList;
    static ArrayList<CommentItem> cache_commentList;
    public String storyId;
    public UserInfo user;
    public String title;
    public Topic topic;
    public String content;
    public ArrayList<PhotoItem> photoList;
    public ArrayList<CommentItem> commentList;
    public int likeNum;
    public boolean isUserLike;
    public long date;

    /**
     * isUserLike starts as true, nested structs and lists start as null, and strings start empty.
     */
    public StoryItem() {
        this.storyId = "";
        this.user = null;
        this.title = "";
        this.topic = null;
        this.content = "";
        this.photoList = null;
        this.commentList = null;
        this.likeNum = 0;
        this.isUserLike = true;
        this.date = 0L;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    @Override
    public void display(StringBuilder builder, int level) {
        JceDisplayer displayer = new JceDisplayer(builder, level);
        displayer.display(this.storyId, "storyId");
        displayer.display(this.user, "user");
        displayer.display(this.title, "title");
        displayer.display(this.topic, "topic");
        displayer.display(this.content, "content");
        displayer.display(this.photoList, "photoList");
        displayer.display(this.commentList, "commentList");
        displayer.display(this.likeNum, "likeNum");
        displayer.display(this.isUserLike, "isUserLike");
        displayer.display(this.date, "date");
    }

    @Override
    public void displaySimple(StringBuilder builder, int level) {
        JceDisplayer displayer = new JceDisplayer(builder, level);
        displayer.displaySimple(this.storyId, true);
        displayer.displaySimple(this.user, true);
        displayer.displaySimple(this.title, true);
        displayer.displaySimple(this.topic, true);
        displayer.displaySimple(this.content, true);
        displayer.displaySimple(this.photoList, true);
        displayer.displaySimple(this.commentList, true);
        displayer.displaySimple(this.likeNum, true);
        displayer.displaySimple(this.isUserLike, true);
        // Only the last field passes false, leaving no separator after it.
        displayer.displaySimple(this.date, false);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        } else {
            StoryItem other = (StoryItem) o;
            // Compares all ten fields through JceUtil, nested structs and lists included.
            return JceUtil.equals(this.storyId, other.storyId) && JceUtil.equals(this.user, other.user) && JceUtil.equals(this.title, other.title) && JceUtil.equals(this.topic, other.topic) && JceUtil.equals(this.content, other.content) && JceUtil.equals(this.photoList, other.photoList) && JceUtil.equals(this.commentList, other.commentList) && JceUtil.equals(this.likeNum, other.likeNum) && JceUtil.equals(this.isUserLike, other.isUserLike) && JceUtil.equals(this.date, other.date);
        }
    }

    @Override
    public int hashCode() {
        try {
            // Prints a stack trace on each call and returns 0 for every instance.
            throw new Exception("Need define key first!");
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public void readFrom(JceInputStream stream) {
        // Every tag is required and read in ascending order matching writeTo; a missing tag fails
        // the decode instead of keeping the default.
        this.storyId = stream.readString(0, true);
        // The stream builds a new UserInfo of the template's type; cache_user itself is not
        // assigned to the field.
        this.user = (UserInfo) stream.read(cache_user, 1, true);
        this.title = stream.readString(2, true);
        this.topic = (Topic) stream.read(cache_topic, 3, true);
        this.content = stream.readString(4, true);
        // Unchecked raw cast; the decoded list's elements are PhotoItem because that is the type
        // of the template's single element.
        this.photoList = (ArrayList) stream.read(cache_photoList, 5, true);
        this.commentList = (ArrayList) stream.read(cache_commentList, 6, true);
        // The passed likeNum is only a fallback for optional tags; because this tag is required,
        // it is never returned.
        this.likeNum = stream.read(this.likeNum, 7, true);
        this.isUserLike = stream.read(this.isUserLike, 8, true);
        // date is tag 9 here, one lower than in StoryDetailItem, because this struct has no
        // commentNum.
        this.date = stream.read(this.date, 9, true);
    }

    @Override
    public void writeTo(JceOutputStream stream) {
        stream.write(this.storyId, 0);
        stream.write(this.user, 1);
        stream.write(this.title, 2);
        stream.write(this.topic, 3);
        stream.write(this.content, 4);
        stream.write(this.photoList, 5);
        stream.write(this.commentList, 6);
        stream.write(this.likeNum, 7);
        stream.write(this.isUserLike, 8);
        stream.write(this.date, 9);
    }

    /**
     * The arguments replace the defaults as given, nulls included, and the lists are held by
     * reference rather than copied.
     */
    public StoryItem(String storyId, UserInfo user, String title, Topic topic, String content, ArrayList<PhotoItem> photoList, ArrayList<CommentItem> commentList, int likeNum, boolean isUserLike, long date) {
        this.storyId = "";
        this.user = null;
        this.title = "";
        this.topic = null;
        this.content = "";
        this.photoList = null;
        this.commentList = null;
        this.likeNum = 0;
        this.isUserLike = true;
        this.date = 0L;
        this.storyId = storyId;
        this.user = user;
        this.title = title;
        this.topic = topic;
        this.content = content;
        this.photoList = photoList;
        this.commentList = commentList;
        this.likeNum = likeNum;
        this.isUserLike = isUserLike;
        this.date = date;
    }

    public String className() {
        return "DrabeLor.StoryItem";
    }

    public String fullClassName() {
        return "DrabeLor.StoryItem";
    }

    public String getStoryId() {
        return this.storyId;
    }

    public void setStoryId(String storyId) {
        this.storyId = storyId;
    }

    public UserInfo getUser() {
        return this.user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Topic getTopic() {
        return this.topic;
    }

    public void setTopic(Topic topic) {
        this.topic = topic;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ArrayList<PhotoItem> getPhotoList() {
        return this.photoList;
    }

    public void setPhotoList(ArrayList<PhotoItem> photoList) {
        this.photoList = photoList;
    }

    public ArrayList<CommentItem> getCommentList() {
        return this.commentList;
    }

    public void setCommentList(ArrayList<CommentItem> commentList) {
        this.commentList = commentList;
    }

    public int getLikeNum() {
        return this.likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public boolean getIsUserLike() {
        return this.isUserLike;
    }

    public void setIsUserLike(boolean isUserLike) {
        this.isUserLike = isUserLike;
    }

    public long getDate() {
        return this.date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    static {
        // Fills the templates once at class load, before any instance can decode; the default
        // PhotoItem and CommentItem only mark the element types.
        cache_user = new UserInfo();
        cache_topic = new Topic();
        cache_photoList = new ArrayList<>();
        PhotoItem photoItem = new PhotoItem();
        cache_photoList.add(photoItem);
        cache_commentList = new ArrayList<>();
        CommentItem commentItem = new CommentItem();
        cache_commentList.add(commentItem);
    }
}
