/*
 * Carries one record of twenty-one tagged fields, 0 to 20, as a JCE struct that writeTo encodes
 * and readFrom decodes, so both methods must use the same tag for each field. Tags 0, 1, 13, 14
 * and 15 are required on reading and the rest are optional. writeTo leaves out reference fields
 * that are null but always writes the int fields. The static list templates are shared by every
 * instance and are used only as decoding templates.
 */
package GaldeDor;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class stDCacheItem extends JceStruct {
    /**
     * Shared list templates: readFrom passes one to the decoder for each list tag, and the single
     * empty-string element added in the static block tells the decoder that the elements are
     * strings.
     */
    static ArrayList<String> cache_vecBuidno = new ArrayList<>();
    static ArrayList<String> cache_vecChannelno = new ArrayList<>();
    static ArrayList<String> cache_vecDistrict = new ArrayList<>();
    static ArrayList<String> cache_vecLc;
    static ArrayList<String> cache_vecImei;
    static int cache_eOperator;
    static ArrayList<String> cache_vecGuid;
    public int endTime;
    public ArrayList<String> vecChannelno;
    public ArrayList<String> vecDistrict;
    public String version;
    public int versionCompare;
    public int isRoot;
    public int countFlag;
    public int curCount;
    public int setCount;
    public String productID;
    public String subplatform;
    public String ruleID;
    public String extend;
    public ArrayList<String> vecLc;
    public ArrayList<String> vecImei;
    public int eOperator;
    public ArrayList<String> vecGuid;
    public String ruleKey = "";
    public String fileID = "";
    public int startTime = 0;
    public ArrayList<String> vecBuidno = null;

    static {
        // Each template holds one placeholder because the decoder takes the element type from the
        // list's first entry.
        cache_vecBuidno.add("");
        cache_vecChannelno.add("");
        cache_vecDistrict.add("");
        cache_vecLc = new ArrayList<>();
        cache_vecLc.add("");
        cache_vecImei = new ArrayList<>();
        cache_vecImei.add("");
        cache_eOperator = 0;
        cache_vecGuid = new ArrayList<>();
        cache_vecGuid.add("");
    }

    /**
     * Fills the fields from the stream by tag. If a required tag is absent the read fails, while
     * an absent optional tag returns the default value passed in.
     */
    @Override // com.qq.taf.jce.JceStruct
    public void readFrom(JceInputStream jceInputStream) {
        this.ruleKey = jceInputStream.readString(0, true);
        this.fileID = jceInputStream.readString(1, true);
        // For int fields the current value is passed as the default, so a missing tag 2 leaves
        // startTime at what the constructor set, which is 0 for a no-arg instance.
        this.startTime = jceInputStream.read(this.startTime, 2, false);
        this.endTime = jceInputStream.read(this.endTime, 3, false);
        // List tags are decoded through the shared template, and the raw ArrayList cast is
        // unchecked, so the element type rests on the template's placeholder alone.
        this.vecBuidno = (ArrayList) jceInputStream.read(cache_vecBuidno, 4, false);
        this.vecChannelno = (ArrayList) jceInputStream.read(cache_vecChannelno, 5, false);
        this.vecDistrict = (ArrayList) jceInputStream.read(cache_vecDistrict, 6, false);
        this.version = jceInputStream.readString(7, false);
        this.versionCompare = jceInputStream.read(this.versionCompare, 8, false);
        this.isRoot = jceInputStream.read(this.isRoot, 9, false);
        this.countFlag = jceInputStream.read(this.countFlag, 10, false);
        this.curCount = jceInputStream.read(this.curCount, 11, false);
        this.setCount = jceInputStream.read(this.setCount, 12, false);
        // Tags 13 to 15 are required again after a run of optional tags, so a stream lacking
        // productID, subplatform or ruleID fails here even when everything before it decoded.
        this.productID = jceInputStream.readString(13, true);
        this.subplatform = jceInputStream.readString(14, true);
        this.ruleID = jceInputStream.readString(15, true);
        this.extend = jceInputStream.readString(16, false);
        this.vecLc = (ArrayList) jceInputStream.read(cache_vecLc, 17, false);
        this.vecImei = (ArrayList) jceInputStream.read(cache_vecImei, 18, false);
        this.eOperator = jceInputStream.read(this.eOperator, 19, false);
        this.vecGuid = (ArrayList) jceInputStream.read(cache_vecGuid, 20, false);
    }

    /**
     * Writes tags 0 to 20 in ascending order, matching the order in which readFrom asks for them.
     */
    @Override // com.qq.taf.jce.JceStruct
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.ruleKey, 0);
        jceOutputStream.write(this.fileID, 1);
        jceOutputStream.write(this.startTime, 2);
        jceOutputStream.write(this.endTime, 3);
        // Null reference fields are left out of the stream, which the reader accepts because those
        // tags are optional; ruleKey, fileID, productID, subplatform and ruleID are written with
        // no null check.
        if (this.vecBuidno != null) {
            jceOutputStream.write(this.vecBuidno, 4);
        }
        if (this.vecChannelno != null) {
            jceOutputStream.write(this.vecChannelno, 5);
        }
        if (this.vecDistrict != null) {
            jceOutputStream.write(this.vecDistrict, 6);
        }
        if (this.version != null) {
            jceOutputStream.write(this.version, 7);
        }
        jceOutputStream.write(this.versionCompare, 8);
        jceOutputStream.write(this.isRoot, 9);
        jceOutputStream.write(this.countFlag, 10);
        jceOutputStream.write(this.curCount, 11);
        jceOutputStream.write(this.setCount, 12);
        jceOutputStream.write(this.productID, 13);
        jceOutputStream.write(this.subplatform, 14);
        jceOutputStream.write(this.ruleID, 15);
        if (this.extend != null) {
            jceOutputStream.write(this.extend, 16);
        }
        if (this.vecLc != null) {
            jceOutputStream.write(this.vecLc, 17);
        }
        if (this.vecImei != null) {
            jceOutputStream.write(this.vecImei, 18);
        }
        jceOutputStream.write(this.eOperator, 19);
        if (this.vecGuid != null) {
            jceOutputStream.write(this.vecGuid, 20);
        }
    }

    /**
     * Gives every field a default first and then overwrites each one with its argument, so the
     * defaults have no effect here; a null list argument stays null and writeTo then skips it.
     */
    public stDCacheItem(String ruleKey, String fileID, int startTime, int endTime, ArrayList<String> vecBuidno, ArrayList<String> vecChannelno, ArrayList<String> vecDistrict, String version, int versionCompare, int isRoot, int countFlag, int curCount, int setCount, String productID, String subplatform, String ruleID, String extend, ArrayList<String> vecLc, ArrayList<String> vecImei, int eOperator, ArrayList<String> vecGuid) {
        this.ruleKey = "";
        this.fileID = "";
        this.startTime = 0;
        this.endTime = 0;
        this.vecBuidno = null;
        this.vecChannelno = null;
        this.vecDistrict = null;
        this.version = "";
        this.versionCompare = 0;
        this.isRoot = 0;
        this.countFlag = 0;
        this.curCount = 0;
        this.setCount = 0;
        this.productID = "1";
        this.subplatform = "201";
        this.ruleID = "0";
        this.extend = "";
        this.vecLc = null;
        this.vecImei = null;
        this.eOperator = 0;
        this.vecGuid = null;
        this.ruleKey = ruleKey;
        this.fileID = fileID;
        this.startTime = startTime;
        this.endTime = endTime;
        this.vecBuidno = vecBuidno;
        this.vecChannelno = vecChannelno;
        this.vecDistrict = vecDistrict;
        this.version = version;
        this.versionCompare = versionCompare;
        this.isRoot = isRoot;
        this.countFlag = countFlag;
        this.curCount = curCount;
        this.setCount = setCount;
        this.productID = productID;
        this.subplatform = subplatform;
        this.ruleID = ruleID;
        this.extend = extend;
        this.vecLc = vecLc;
        this.vecImei = vecImei;
        this.eOperator = eOperator;
        this.vecGuid = vecGuid;
    }

    /**
     * Leaves the lists null and sets productID to "1", subplatform to "201" and ruleID to "0", so
     * a bare instance already has values for the required string tags 13 to 15.
     */
    public stDCacheItem() {
        this.ruleKey = "";
        this.fileID = "";
        this.startTime = 0;
        this.endTime = 0;
        this.vecBuidno = null;
        this.vecChannelno = null;
        this.vecDistrict = null;
        this.version = "";
        this.versionCompare = 0;
        this.isRoot = 0;
        this.countFlag = 0;
        this.curCount = 0;
        this.setCount = 0;
        this.productID = "1";
        this.subplatform = "201";
        this.ruleID = "0";
        this.extend = "";
        this.vecLc = null;
        this.vecImei = null;
        this.eOperator = 0;
        this.vecGuid = null;
    }
}
