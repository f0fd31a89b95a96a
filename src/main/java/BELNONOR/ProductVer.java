/*
 * Holds a three-part version number (pversion, cversion, hotfix) that can be sent as a JCE struct
 * or passed as an Android Parcel. Its JCE tags run from 1 to 3 with no tag 0, and all three are
 * required. PushComm embeds it at tag 13.
 */
package BELNONOR;

import android.os.Parcel;
import android.os.Parcelable;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ProductVer extends JceStruct implements Parcelable
{
	public static final Parcelable.Creator<ProductVer> CREATOR = new Parcelable.Creator<ProductVer>() {

		@Override
		public ProductVer createFromParcel(final Parcel source) {
			return new ProductVer(source);
		}

		@Override
		public ProductVer[] newArray(final int size) {
			return new ProductVer[size];
		}

	};

    public ProductVer()
    {
        pversion = 0;
        cversion = 0;
        hotfix = 0;
    }

    /**
     * Each of the three tags must be present. A stream holding only tags 1 and 2 fails on hotfix
     * rather than falling back to a default.
     */
    public void readFrom(JceInputStream jceinputstream)
    {
        pversion = jceinputstream.read(pversion, 1, true);
        cversion = jceinputstream.read(cversion, 2, true);
        hotfix = jceinputstream.read(hotfix, 3, true);
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(pversion, 1);
        jceoutputstream.write(cversion, 2);
        jceoutputstream.write(hotfix, 3);
    }

    public ProductVer(int pversionValue, int cversionValue, int hotfixValue)
    {
        pversion = 0;
        cversion = 0;
        hotfix = 0;
        pversion = pversionValue;
        cversion = cversionValue;
        hotfix = hotfixValue;
    }

    public int pversion;
    public int cversion;
    public int hotfix;

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The three ints are written in the same order the Parcel constructor reads them. For version
	 * 3.2.1, the parcel holds 3, then 2, then 1.
	 */
	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeInt(pversion);
		dest.writeInt(cversion);
		dest.writeInt(hotfix);
	}

	protected ProductVer(final Parcel in) {
		this.pversion = in.readInt();
		this.cversion = in.readInt();
		this.hotfix = in.readInt();
	}

}
