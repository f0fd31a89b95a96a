package MConch;

import android.os.Parcel;
import android.os.Parcelable;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class TipsInfo extends JceStruct implements Parcelable {
    public String title = "";
    public String msg = "";
    public int type = 0;
    public int askType = 0;
    public int iconType = 0;
    public int bgColor = 0;

    public TipsInfo() {
    }

    public static final Parcelable.Creator<TipsInfo> CREATOR = new Parcelable.Creator<TipsInfo>() {
        public TipsInfo createFromParcel(Parcel source) {
            TipsInfo s = new TipsInfo();
            s.title = source.readString();
            s.msg = source.readString();
            s.type = source.readInt();
            s.askType = source.readInt();
            s.iconType = source.readInt();
            s.bgColor = source.readInt();
            return s;
        }

        public TipsInfo[] newArray(int size) {
            return new TipsInfo[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.msg);
        dest.writeInt(this.type);
        dest.writeInt(this.askType);
        dest.writeInt(this.iconType);
        dest.writeInt(this.bgColor);
    }

    public void writeTo(JceOutputStream out) {
        if (this.title != null) {
            out.write(this.title, 0);
        }
        if (this.msg != null) {
            out.write(this.msg, 1);
        }
        out.write(this.type, 2);
        out.write(this.askType, 3);
        out.write(this.iconType, 4);
        out.write(this.bgColor, 5);
    }

    public void readFrom(JceInputStream in) {
        this.title = in.readString(0, false);
        this.msg = in.readString(1, false);
        this.type = in.read(this.type, 2, false);
        this.askType = in.read(this.askType, 3, false);
        this.iconType = in.read(this.iconType, 4, false);
        this.bgColor = in.read(this.bgColor, 5, false);
    }
}
