package BELNONOR;

import android.os.Parcel;
import android.os.Parcelable;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class SilentDownload extends JceStruct implements Parcelable {
    public String title = "";
    public String msg = "";
    public int msgType = 0;
    public int askType = 0;
    public String url = "";

    public SilentDownload() {
    }

    public static final Parcelable.Creator<SilentDownload> CREATOR = new Parcelable.Creator<SilentDownload>() {
        public SilentDownload createFromParcel(Parcel source) {
            SilentDownload s = new SilentDownload();
            s.title = source.readString();
            s.msg = source.readString();
            s.msgType = source.readInt();
            s.askType = source.readInt();
            s.url = source.readString();
            return s;
        }

        public SilentDownload[] newArray(int size) {
            return new SilentDownload[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.msg);
        dest.writeInt(this.msgType);
        dest.writeInt(this.askType);
        dest.writeString(this.url);
    }

    public void writeTo(JceOutputStream out) {
        if (this.title != null) {
            out.write(this.title, 0);
        }
        if (this.msg != null) {
            out.write(this.msg, 1);
        }
        out.write(this.msgType, 2);
        out.write(this.askType, 3);
        if (this.url != null) {
            out.write(this.url, 4);
        }
    }

    public void readFrom(JceInputStream in) {
        this.title = in.readString(0, false);
        this.msg = in.readString(1, false);
        this.msgType = in.read(this.msgType, 2, false);
        this.askType = in.read(this.askType, 3, false);
        this.url = in.readString(4, false);
    }
}
