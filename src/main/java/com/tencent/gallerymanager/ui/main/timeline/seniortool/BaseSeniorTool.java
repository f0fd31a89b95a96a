/*
 * Holds the display state of one tool entry (title, subtitle, order, rank, progress and flags) and
 * can be passed through a Parcel. Two instances count as the same tool when their type values
 * match, whatever their other fields hold. setChecked, postUpdate and postRemove announce changes
 * by posting a ToolEvent to the default EventBus, so listeners learn of them without holding a
 * reference. onEnter, onReset and onExit are empty here.
 */
package com.tencent.gallerymanager.ui.main.timeline.seniortool;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.tencent.gallerymanager.ui.main.timeline.seniortool.event.ToolEvent;

import org.greenrobot.eventbus.EventBus;

public class BaseSeniorTool implements Parcelable {

    /**
     * The tool's identity: equals and hashCode use only this value.
     */
    private int type;
    /**
     * Not written to the Parcel, so a copy rebuilt from a Parcel has identifier 0.
     */
    private int identifier;
    /**
     * Has no setter or getter here. Its value travels only through the Parcel.
     */
    private boolean pinned;
    private int count;
    // 副标题
    private String subtitle;
    private int index;
    private int order;
    private int rank;
    private String title;
    private boolean enabled;
    private boolean visible;
    private boolean checked;
    private String url;
    private String desc;
    private String summary;
    private int progress;
    private int extra;

    public BaseSeniorTool(int type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setChecked(boolean checked) {
        // Only this setter also posts an update event. The other setters change the field
        // silently, and a caller has to call postUpdate itself.
        this.checked = checked;
        postUpdate();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getProgress() {
        return progress;
    }

    public String getUrl() {
        return url;
    }

    public int getIndex() {
        return index;
    }

    public String getDesc() {
        return desc;
    }

    public String getSummary() {
        return summary;
    }

    public void onEnter() {

    }

    public void onReset() {

    }

    public void onExit() {

    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // Compares type alone, so two tools with the same type but different titles are equal. For
        // any other object it falls back to Object identity, which gives false for non-null values
        // of another class.
        if (obj != null && obj instanceof BaseSeniorTool) {
            return ((BaseSeniorTool) obj).type == type;
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Returning type keeps hashCode consistent with equals, so tools of one type fall into the
        // same hash bucket.
        return type;
    }

    public int getCount() {
        return count;
    }

    public int getIdentifier() {
        return identifier;
    }

    public int getExtra() {
        return extra;
    }

    public String getTitle() {
        return title;
    }

    public int getRank() {
        return rank;
    }

    public int getType() {
        return type;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getOrder() {
        return order;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void postUpdate() {
        // Posts event code 0 with this tool attached. postRemove posts code 1.
        EventBus.getDefault().post(new ToolEvent(0, this));
    }

    public void postRemove() {
        EventBus.getDefault().post(new ToolEvent(1, this));
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor field for field.
        // Inserting or reordering one line shifts every value after it.
        dest.writeInt(this.type);
        dest.writeInt(this.order);
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeInt(this.count);
        dest.writeInt(this.progress);
        dest.writeInt(this.extra);
        dest.writeInt(this.index);
        // Booleans are written as one byte each, 1 for true and 0 for false, and read back as true
        // for any non-zero byte.
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.visible ? (byte) 1 : (byte) 0);
        dest.writeByte(this.checked ? (byte) 1 : (byte) 0);
        dest.writeString(this.summary);
        dest.writeString(this.desc);
        dest.writeString(this.url);
        dest.writeByte(this.pinned ? (byte) 1 : (byte) 0);
        dest.writeInt(this.rank);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setExtra(int extra) {
        this.extra = extra;
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them: type, order, title,
     * subtitle, count, progress, extra, index, three flags, summary, desc, url, pinned, rank.
     */
    protected BaseSeniorTool(Parcel in) {
        this.type = in.readInt();
        this.order = in.readInt();
        this.title = in.readString();
        this.subtitle = in.readString();
        this.count = in.readInt();
        this.progress = in.readInt();
        this.extra = in.readInt();
        this.index = in.readInt();
        this.enabled = in.readByte() != 0;
        this.visible = in.readByte() != 0;
        this.checked = in.readByte() != 0;
        this.summary = in.readString();
        this.desc = in.readString();
        this.url = in.readString();
        this.pinned = in.readByte() != 0;
        this.rank = in.readInt();
    }

    public static final Creator<BaseSeniorTool> CREATOR = new Creator<BaseSeniorTool>() {
        @Override
        public BaseSeniorTool createFromParcel(Parcel source) {
            return new BaseSeniorTool(source);
        }

        @Override
        public BaseSeniorTool[] newArray(int size) {
            return new BaseSeniorTool[size];
        }
    };
}
