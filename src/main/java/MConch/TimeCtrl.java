package MConch;

import android.os.Parcel;
import android.os.Parcelable;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class TimeCtrl extends JceStruct implements Parcelable {
    public int validEndTime = 0;

    public TimeCtrl() {
    }

    public static final Parcelable.Creator<TimeCtrl> CREATOR = new Parcelable.Creator<TimeCtrl>() {
        public TimeCtrl createFromParcel(Parcel source) {
            TimeCtrl s = new TimeCtrl();
            s.validEndTime = source.readInt();
            return s;
        }

        public TimeCtrl[] newArray(int size) {
            return new TimeCtrl[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.validEndTime);
    }

    public void writeTo(JceOutputStream out) {
        out.write(this.validEndTime, 0);
    }

    public void readFrom(JceInputStream in) {
        this.validEndTime = in.read(this.validEndTime, 0, false);
    }
}
