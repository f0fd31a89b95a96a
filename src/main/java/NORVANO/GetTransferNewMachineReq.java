/*
 * Carries a request built from a required list of TransferNewMachineRuleItem rules, an optional
 * SDCardDir list and several optional strings and ints, encoded as JCE tagged fields 0 to 7.
 * Fields are matched by tag number rather than by position, so readFrom, writeTo and the peer must
 * all agree on every tag.
 */
package NORVANO;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class GetTransferNewMachineReq extends JceStruct {

	// Prototype lists that tell JCE the element type when decoding
	static ArrayList<TransferNewMachineRuleItem> cache_ruleData;
	static ArrayList<SDCardDir> cache_dirVec;
	static int cache_productId;

	public ArrayList<TransferNewMachineRuleItem> ruleData;
	public ArrayList<SDCardDir> dirVec;
	public String versionName;
	public int versionCode;
	public String guid;
	public String imei;
	public int productId;
	public String lc;

	public GetTransferNewMachineReq() {
		this.ruleData = null;
		this.dirVec = null;
		this.versionName = "";
		this.versionCode = 0;
		this.guid = "";
		this.imei = "";
		this.productId = 0;
		this.lc = "";
	}

	@Override
	public void readFrom(final JceInputStream jceInputStream) {
		// Tag 0 is required, so a stream without it makes the read fail. The other tags are
		// optional, and when one is missing the read returns the value passed in, which for the
		// ints is the current field value.
		this.ruleData = (ArrayList<TransferNewMachineRuleItem>)jceInputStream.read(GetTransferNewMachineReq.cache_ruleData, 0, true);
		this.dirVec = (ArrayList<SDCardDir>)jceInputStream.read(GetTransferNewMachineReq.cache_dirVec, 1, false);
		this.versionName = jceInputStream.readString(2, false);
		this.versionCode = jceInputStream.read(this.versionCode, 3, false);
		this.guid = jceInputStream.readString(4, false);
		this.imei = jceInputStream.readString(5, false);
		this.productId = jceInputStream.read(this.productId, 6, false);
		this.lc = jceInputStream.readString(7, false);
	}

	@Override
	public void writeTo(final JceOutputStream jceOutputStream) {
		// ruleData is written without a null check, while each optional object field is skipped
		// when null, so a reader sees that tag as missing and falls back to its default.
		jceOutputStream.write(this.ruleData, 0);
		if (this.dirVec != null) {
			jceOutputStream.write(this.dirVec, 1);
		}
		if (this.versionName != null) {
			jceOutputStream.write(this.versionName, 2);
		}
		jceOutputStream.write(this.versionCode, 3);
		if (this.guid != null) {
			jceOutputStream.write(this.guid, 4);
		}
		if (this.imei != null) {
			jceOutputStream.write(this.imei, 5);
		}
		jceOutputStream.write(this.productId, 6);
		if (this.lc != null) {
			jceOutputStream.write(this.lc, 7);
		}
	}

	/**
	 * Null arguments are stored as given, and for every object field except ruleData a null value
	 * makes writeTo leave out that tag.
	 */
	public GetTransferNewMachineReq(final ArrayList<TransferNewMachineRuleItem> ruleData, final ArrayList<SDCardDir> dirVec, final String versionName, final int versionCode, final String guid, final String imei, final int productId, final String lc) {
		this.ruleData = null;
		this.dirVec = null;
		this.versionName = "";
		this.versionCode = 0;
		this.guid = "";
		this.imei = "";
		this.productId = 0;
		this.lc = "";
		this.ruleData = ruleData;
		this.dirVec = dirVec;
		this.versionName = versionName;
		this.versionCode = versionCode;
		this.guid = guid;
		this.imei = imei;
		this.productId = productId;
		this.lc = lc;
	}

	static {
		GetTransferNewMachineReq.cache_ruleData = new ArrayList<TransferNewMachineRuleItem>();
		GetTransferNewMachineReq.cache_ruleData.add(new TransferNewMachineRuleItem());
		GetTransferNewMachineReq.cache_dirVec = new ArrayList<SDCardDir>();
		GetTransferNewMachineReq.cache_dirVec.add(new SDCardDir());
		GetTransferNewMachineReq.cache_productId = 0;
	}
}
