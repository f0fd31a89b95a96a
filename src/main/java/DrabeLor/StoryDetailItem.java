/*
 * Describes one story in full with eleven fields, including its author, topic, photos and
 * comments, and maps them to JCE tags 0 to 10. writeTo and readFrom must keep the same tags in the
 * same order. The static caches built once at class load act as type templates for decoding the
 * nested structs and lists, so readFrom depends on the static initializer having filled them. Tags
 * 0 to 8 carry the same fields as in StoryItem, but here tag 9 is commentNum and tag 10 is date,
 * so the two structs are not interchangeable on the wire.
 */
package DrabeLor;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class StoryDetailItem extends JceStruct implements Cloneable {
    /**
     * Static templates shared by every instance; readFrom hands them to the stream only so it
     * knows which type to decode, and they are not stored into the fields.
     */
    static UserInfo cache_user;
    static Topic cache_topic;
    /**
     * Each cached list holds exactly one element because the stream takes the element type from
     * the template's first item; an empty template would decode as an empty list regardless of the
     * data.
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
    public int commentNum;
    public long date;

    /**
     * Strings start empty, nested structs and lists start null, counts start at 0 and isUserLike
     * starts as true; readFrom overwrites all eleven.
     */
    public StoryDetailItem() {
        this.storyId = "";
        this.user = null;
        this.title = "";
        this.topic = null;
        this.content = "";
        this.photoList = null;
        this.commentList = null;
        this.likeNum = 0;
        this.isUserLike = true;
        this.commentNum = 0;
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
        displayer.display(this.commentNum, "commentNum");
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
        displayer.displaySimple(this.commentNum, true);
        // The last field passes false, so the separator chain ends without a trailing separator.
        displayer.displaySimple(this.date, false);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        } else {
            StoryDetailItem other = (StoryDetailItem) o;
            // Equality covers every field through JceUtil, including the nested user and topic
            // structs and both lists.
            return JceUtil.equals(this.storyId, other.storyId) && JceUtil.equals(this.user, other.user) && JceUtil.equals(this.title, other.title) && JceUtil.equals(this.topic, other.topic) && JceUtil.equals(this.content, other.content) && JceUtil.equals(this.photoList, other.photoList) && JceUtil.equals(this.commentList, other.commentList) && JceUtil.equals(this.likeNum, other.likeNum) && JceUtil.equals(this.isUserLike, other.isUserLike) && JceUtil.equals(this.commentNum, other.commentNum) && JceUtil.equals(this.date, other.date);
        }
    }

    @Override
    public int hashCode() {
        try {
            // Prints a stack trace on each call and returns 0, so all instances share one hash
            // value.
            throw new Exception("Need define key first!");
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public void readFrom(JceInputStream stream) {
        // All eleven reads are required and run in ascending tag order to match writeTo; a missing
        // tag makes decoding fail rather than fall back to the constructor default.
        this.storyId = stream.readString(0, true);
        // Decodes a new UserInfo of the template's type, so later edits to this.user do not touch
        // cache_user.
        this.user = (UserInfo) stream.read(cache_user, 1, true);
        this.title = stream.readString(2, true);
        this.topic = (Topic) stream.read(cache_topic, 3, true);
        this.content = stream.readString(4, true);
        // Raw ArrayList cast: the stream returns a list whose elements take the type of the
        // template's PhotoItem, so the unchecked cast matches at run time.
        this.photoList = (ArrayList) stream.read(cache_photoList, 5, true);
        this.commentList = (ArrayList) stream.read(cache_commentList, 6, true);
        // For primitives the current field value is only the fallback for an absent optional tag;
        // since the tag is required, that fallback is never used.
        this.likeNum = stream.read(this.likeNum, 7, true);
        this.isUserLike = stream.read(this.isUserLike, 8, true);
        this.commentNum = stream.read(this.commentNum, 9, true);
        this.date = stream.read(this.date, 10, true);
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
        stream.write(this.commentNum, 9);
        stream.write(this.date, 10);
    }

    /**
     * Fields are first set to the defaults and then replaced by the arguments, so null arguments,
     * including null lists, are stored as null; the lists are kept by reference, not copied.
     */
    public StoryDetailItem(String storyId, UserInfo user, String title, Topic topic, String content, ArrayList<PhotoItem> photoList, ArrayList<CommentItem> commentList, int likeNum, boolean isUserLike, int commentNum, long date) {
        this.storyId = "";
        this.user = null;
        this.title = "";
        this.topic = null;
        this.content = "";
        this.photoList = null;
        this.commentList = null;
        this.likeNum = 0;
        this.isUserLike = true;
        this.commentNum = 0;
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
        this.commentNum = commentNum;
        this.date = date;
    }

    public String className() {
        return "DrabeLor.StoryDetailItem";
    }

    public String fullClassName() {
        return "DrabeLor.StoryDetailItem";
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

    public int getCommentNum() {
        return this.commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public long getDate() {
        return this.date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    static {
        // Runs once at class load, before any readFrom, and fills each template; the single
        // default element in each list only marks the element type.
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
