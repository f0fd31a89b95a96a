/*
 * Request struct for listing shared albums, keyed by login info instead of device info, that also
 * supports cloning, text display and field-by-field equality. readFrom requires tags 0 and 1 and
 * treats tags 2 and 3 as optional. writeTo matches this by skipping tag 2 when sharedAlbumID is
 * null. display and displaySimple print the same four fields in tag order, with and without field
 * names.
 */
package BELVELIA;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class GetSharedAlbumListByWeAPPReq extends JceStruct implements Cloneable {

	/**
	 * Templates for decoding tags 0 and 2; cache_sharedAlbumType is only a primitive default.
	 */
	static LoginInfo cache_loginInfo = new LoginInfo();
	static int cache_sharedAlbumType = 0;
	static SharedAlbumID cache_sharedAlbumID = new SharedAlbumID();

	public LoginInfo loginInfo = null;

	public int sharedAlbumType = 0;

	public SharedAlbumID sharedAlbumID = null;

	public long lastQueryData = 0L;

	public GetSharedAlbumListByWeAPPReq() {
	}

	/**
	 * Returns the result of super.clone(); if that throws CloneNotSupportedException, the
	 * exception is dropped and null is returned.
	 */
	public Object clone() {
		Object copy = null;

		try {
			copy = super.clone();
		} catch (CloneNotSupportedException clonenotsupportedexception) {
		}

		return copy;
	}

	public void display(StringBuilder stringbuilder, int i) {
		JceDisplayer jcedisplayer = new JceDisplayer(stringbuilder, i);
		jcedisplayer.display(loginInfo, "loginInfo");
		jcedisplayer.display(sharedAlbumType, "sharedAlbumType");
		jcedisplayer.display(sharedAlbumID, "sharedAlbumID");
		jcedisplayer.display(lastQueryData, "lastQueryData");
	}

	/**
	 * The second argument is true for every field except lastQueryData, the last one printed.
	 */
	public void displaySimple(StringBuilder stringbuilder, int i) {
		JceDisplayer jcedisplayer = new JceDisplayer(stringbuilder, i);
		jcedisplayer.displaySimple(loginInfo, true);
		jcedisplayer.displaySimple(sharedAlbumType, true);
		jcedisplayer.displaySimple(sharedAlbumID, true);
		jcedisplayer.displaySimple(lastQueryData, false);
	}

	/**
	 * Compares all four fields through JceUtil.equals; a null argument returns false.
	 */
	public boolean equals(Object other) {
		if (other == null) {
			return false;
		}

		GetSharedAlbumListByWeAPPReq getsharedalbumlistbywecappreq = (GetSharedAlbumListByWeAPPReq) other;
		return JceUtil.equals(loginInfo, getsharedalbumlistbywecappreq.loginInfo)
				&& JceUtil.equals(sharedAlbumType,
						getsharedalbumlistbywecappreq.sharedAlbumType)
				&& JceUtil.equals(sharedAlbumID, getsharedalbumlistbywecappreq.sharedAlbumID)
				&& JceUtil.equals(lastQueryData, getsharedalbumlistbywecappreq.lastQueryData);
	}

	/**
	 * className and fullClassName return the same package-qualified name.
	 */
	public String className() {
		return "BELVELIA.GetSharedAlbumListByWeAPPReq";
	}

	public long getLastQueryData() {
		return lastQueryData;
	}

	public LoginInfo getLoginInfo() {
		return loginInfo;
	}

	public SharedAlbumID getSharedAlbumID() {
		return sharedAlbumID;
	}

	public int getSharedAlbumType() {
		return sharedAlbumType;
	}

	/**
	 * Every instance hashes to 0, after printing the stack trace of an exception thrown and caught
	 * right here, so equal objects always share a hash code.
	 */
	public int hashCode() {
		try {
			throw new Exception("Need define key first!");
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		return 0;
	}

	public void readFrom(JceInputStream jceinputstream) {
		loginInfo = (LoginInfo) jceinputstream.read(cache_loginInfo, 0, true);
		sharedAlbumType = jceinputstream.read(sharedAlbumType, 1, true);
		// Tags 2 and 3 are optional, so a message that stops after tag 1 still decodes.
		sharedAlbumID = (SharedAlbumID) jceinputstream.read(cache_sharedAlbumID, 2, false);
		lastQueryData = jceinputstream.read(lastQueryData, 3, false);
	}

	public void setLastQueryData(long lastQueryData) {
		this.lastQueryData = lastQueryData;
	}

	public void setLoginInfo(LoginInfo loginInfo) {
		this.loginInfo = loginInfo;
	}

	public void setSharedAlbumID(SharedAlbumID sharedAlbumID) {
		this.sharedAlbumID = sharedAlbumID;
	}

	public void setSharedAlbumType(int sharedAlbumType) {
		this.sharedAlbumType = sharedAlbumType;
	}

	public void writeTo(JceOutputStream jceoutputstream) {
		jceoutputstream.write(loginInfo, 0);
		jceoutputstream.write(sharedAlbumType, 1);

		// Skipping tag 2 when it is null keeps the output readable by readFrom, which treats that
		// tag as optional.
		if (sharedAlbumID != null) {
			jceoutputstream.write(sharedAlbumID, 2);
		}

		jceoutputstream.write(lastQueryData, 3);
	}

	public GetSharedAlbumListByWeAPPReq(LoginInfo logininfo, int sharedalbumtype,
			SharedAlbumID sharedalbumid, long lastQueryData) {
		loginInfo = logininfo;
		sharedAlbumType = sharedalbumtype;
		sharedAlbumID = sharedalbumid;
		this.lastQueryData = lastQueryData;
	}

	public String fullClassName() {
		return "BELVELIA.GetSharedAlbumListByWeAPPReq";
	}
}
