/*
 * Reports a VIP purchase with nineteen fields at tags 0 to 18: seventeen strings, the boolean
 * isCanChange at tag 9 and the int cmn at tag 16. Every field is optional on decode, so a message
 * carrying only some tags still parses. writeTo skips any null string and a zero cmn but always
 * writes isCanChange.
 */
package Protocol.MMGRMember;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CSBuyVipReportReq extends JceStruct
{
	public String offerId;
	public String openId;
	public String openKey;
	public String sessionId;
	public String sessionType;
	public String pf;
	public String pfKey;
	public String acctType;
	public String saveValue;
	public boolean isCanChange;
	public String serviceCode;
	public String serviceName;
	public String productId;
	public String remark;
	public String continousmonth;
	public String continuous_month_type;
	public int cmn;
	public String client;
	public String extra;

	public CSBuyVipReportReq()
	{
		this.offerId = "";

		this.openId = "";

		this.openKey = "";

		this.sessionId = "";

		this.sessionType = "";

		this.pf = "";

		this.pfKey = "";

		this.acctType = "";

		this.saveValue = "";

		// This is the only field whose default is neither empty nor zero.
		this.isCanChange = true;

		this.serviceCode = "";

		this.serviceName = "";

		this.productId = "";

		this.remark = "";

		this.continousmonth = "";

		this.continuous_month_type = "";

		this.cmn = 0;

		this.client = "";

		this.extra = "";
	}

	/**
	 * Returns a new instance from the no-argument constructor, so all strings start empty,
	 * isCanChange starts true and cmn starts at 0, whatever this object holds.
	 */
	public JceStruct newInit()
	{
		return new CSBuyVipReportReq();
	}

	public void readFrom(JceInputStream inputStream)
	{
		this.offerId = inputStream.readString(0, false);
		this.openId = inputStream.readString(1, false);
		this.openKey = inputStream.readString(2, false);
		this.sessionId = inputStream.readString(3, false);
		this.sessionType = inputStream.readString(4, false);
		this.pf = inputStream.readString(5, false);
		this.pfKey = inputStream.readString(6, false);
		this.acctType = inputStream.readString(7, false);
		this.saveValue = inputStream.readString(8, false);
		// If tag 9 is absent, the value passed in is kept, which is true for a fresh instance.
		this.isCanChange = inputStream.read(this.isCanChange, 9, false);
		this.serviceCode = inputStream.readString(10, false);
		this.serviceName = inputStream.readString(11, false);
		this.productId = inputStream.readString(12, false);
		this.remark = inputStream.readString(13, false);
		this.continousmonth = inputStream.readString(14, false);
		this.continuous_month_type = inputStream.readString(15, false);
		// An absent tag 16 leaves cmn as it was before decoding.
		this.cmn = inputStream.read(this.cmn, 16, false);
		this.client = inputStream.readString(17, false);
		this.extra = inputStream.readString(18, false);
	}

	/**
	 * Each string is guarded, so a null field is skipped rather than encoded; tags still go out in
	 * ascending order from 0 to 18, matching readFrom.
	 */
	public void writeTo(JceOutputStream outputStream)
	{
		if (this.offerId != null) {
			outputStream.write(this.offerId, 0);
		}
		if (this.openId != null) {
			outputStream.write(this.openId, 1);
		}
		if (this.openKey != null) {
			outputStream.write(this.openKey, 2);
		}
		if (this.sessionId != null) {
			outputStream.write(this.sessionId, 3);
		}
		if (this.sessionType != null) {
			outputStream.write(this.sessionType, 4);
		}
		if (this.pf != null) {
			outputStream.write(this.pf, 5);
		}
		if (this.pfKey != null) {
			outputStream.write(this.pfKey, 6);
		}
		if (this.acctType != null) {
			outputStream.write(this.acctType, 7);
		}
		if (this.saveValue != null) {
			outputStream.write(this.saveValue, 8);
		}
		// The boolean is always emitted, even when it equals the default true.
		outputStream.write(this.isCanChange, 9);

		if (this.serviceCode != null) {
			outputStream.write(this.serviceCode, 10);
		}
		if (this.serviceName != null) {
			outputStream.write(this.serviceName, 11);
		}
		if (this.productId != null) {
			outputStream.write(this.productId, 12);
		}
		if (this.remark != null) {
			outputStream.write(this.remark, 13);
		}
		if (this.continousmonth != null) {
			outputStream.write(this.continousmonth, 14);
		}
		if (this.continuous_month_type != null) {
			outputStream.write(this.continuous_month_type, 15);
		}
		// cmn is omitted when zero. For example, cmn 0 writes no tag 16 and decoding into a fresh
		// instance restores 0 from its default, while cmn 3 writes tag 16 with the value 3.
		if (this.cmn != 0) {
			outputStream.write(this.cmn, 16);
		}
		if (this.client != null) {
			outputStream.write(this.client, 17);
		}
		if (this.extra != null)
			outputStream.write(this.extra, 18);
	}
}
