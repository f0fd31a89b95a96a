/*
 * Describes a downloadable patch by URL, checksum and size, and can travel either as a JCE struct
 * or as an Android Parcel. Every JCE tag is optional, so an encoding with any subset of tags 0 to
 * 2 decodes without failure. The Parcel form writes and reads the three fields in one fixed order.
 */
package BELNONOR;

import android.os.Parcel;
import android.os.Parcelable;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class Patch extends JceStruct implements Parcelable
{
	/**
	 * Lets Android rebuild a Patch from a Parcel through the protected constructor and allocate
	 * typed arrays.
	 */
	public static final Parcelable.Creator<Patch> CREATOR = new Parcelable.Creator<Patch>() {

		@Override
		public Patch createFromParcel(final Parcel source) {
			return new Patch(source);
		}

		@Override
		public Patch[] newArray(final int size) {
			return new Patch[size];
		}

	};

    public Patch()
    {
        url = "";
        checksum = "";
        size = 0;
    }

    public void readFrom(JceInputStream jceinputstream)
    {
        url = jceinputstream.readString(0, false);
        checksum = jceinputstream.readString(1, false);
        size = jceinputstream.read(size, 2, false);
    }

    /**
     * A null url or checksum is left out, so Patch(null, "abc", 10) encodes only tags 1 and 2.
     */
    public void writeTo(JceOutputStream jceoutputstream)
    {
        if(url != null)
            jceoutputstream.write(url, 0);
        if(checksum != null)
            jceoutputstream.write(checksum, 1);
        jceoutputstream.write(size, 2);
    }

    public Patch(String urlValue, String checksumValue, int sizeValue)
    {
        url = "";
        checksum = "";
        size = 0;
        url = urlValue;
        checksum = checksumValue;
        size = sizeValue;
    }

    public String url;
    public String checksum;
    public int size;

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order here must match the read order in the Parcel constructor. Swapping the two
	 * string writes would exchange url and checksum on the receiving side.
	 */
	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeString(url);
		dest.writeString(checksum);
		dest.writeInt(size);
	}

	protected Patch(final Parcel in) {
		this.url = in.readString();
		this.checksum = in.readString();
		this.size = in.readInt();
	}
}
