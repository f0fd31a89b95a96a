/*
 * Describes one member entry as a JCE struct with five required tags: a UIN, a nickname, an
 * iconBase64 string, used_size and status. Unlike the other structs here, it defines value
 * equality over all five fields, with a hashCode built from the same fields.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * 会员SS信息
 */
public final class MemberSSInfo extends JceStruct {

	public long UIN;

	public String nickname;

	public String iconBase64;

	public long used_size;

	static int cache_status;

	public int status;

	public MemberSSInfo() {
		this.UIN = 0L;
		this.nickname = "";
		this.iconBase64 = "";
		this.used_size = 0L;
		this.status = 0;
	}

	/**
	 * Two instances are equal when both longs, the status and both strings match; identity is
	 * checked first as a shortcut.
	 */
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		} else if (!(o instanceof MemberSSInfo)) {
			return false;
		} else {
			MemberSSInfo info = (MemberSSInfo) o;
			return this.UIN == info.UIN && this.used_size == info.used_size && this.status == info.status
					&& this.nickname.equals(info.nickname) && this.iconBase64.equals(info.iconBase64);
		}
	}

	/**
	 * Folds each long into an int by XOR-ing its high and low halves, then mixes the fields in
	 * with multiplier 31, counting a null string as 0. For UIN 1, used_size 0, status 0 and both
	 * strings null, the steps give 1, 31, 961, 29791 and 923521.
	 */
	public int hashCode() {
		int result = (int) (this.UIN ^ (this.UIN >>> 32));
		result = 31 * result + (int) (this.used_size ^ (this.used_size >>> 32));
		result = 31 * result + this.status;
		result = 31 * result + (this.nickname == null ? 0 : this.nickname.hashCode());
		result = 31 * result + (this.iconBase64 == null ? 0 : this.iconBase64.hashCode());
		return result;
	}

	public void readFrom(JceInputStream jceInputStream) {
		this.UIN = jceInputStream.read(this.UIN, 0, true);
		this.nickname = jceInputStream.readString(1, true);
		this.iconBase64 = jceInputStream.readString(2, true);
		this.used_size = jceInputStream.read(this.used_size, 3, true);
		this.status = jceInputStream.read(this.status, 4, true);
	}

	public void writeTo(JceOutputStream jceOutputStream) {
		jceOutputStream.write(this.UIN, 0);
		jceOutputStream.write(this.nickname, 1);
		jceOutputStream.write(this.iconBase64, 2);
		jceOutputStream.write(this.used_size, 3);
		jceOutputStream.write(this.status, 4);
	}

	public MemberSSInfo(long UIN, String nickname, String iconBase64, long used_size, int status) {
		this.UIN = 0L;
		this.nickname = "";
		this.iconBase64 = "";
		this.used_size = 0L;
		this.status = 0;
		this.UIN = UIN;
		this.nickname = nickname;
		this.iconBase64 = iconBase64;
		this.used_size = used_size;
		this.status = status;
	}

}
