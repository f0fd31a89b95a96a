/*
 * Sends mobile info, a list of RelationItem entries, a list of HeaderPhoto entries and gender,
 * age, masterLabel and isReport values under JCE tags 0 to 6. The struct and both lists at tags 0
 * to 2 are always written and required on read. gender and masterLabel are written only when
 * non-null, and tags 3 to 6 are all optional on read. Each list is decoded with its own static
 * template, filled in the static block.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class PhotoRelationReportReq extends JceStruct {

    static MobileInfo cache_mobileInfo = new MobileInfo();
    static ArrayList<RelationItem> cache_relationList = new ArrayList<>();
    /**
     * Declared without an initializer and assigned in the static block; class initialization
     * finishes before readFrom can run, so the read never sees it unset.
     */
    static ArrayList<HeaderPhoto> cache_headerList;
    public MobileInfo mobileInfo = null;
    public ArrayList<RelationItem> relationList = null;
    public ArrayList<HeaderPhoto> headerList = null;
    public String gender = "";
    public int age = 0;
    public String masterLabel = "";
    public boolean isReport = true;

    public PhotoRelationReportReq() {
    }

    public PhotoRelationReportReq(MobileInfo mobileInfo, ArrayList<RelationItem> relationList, ArrayList<HeaderPhoto> headerList, String gender, int age, String masterLabel, boolean isReport) {
        this.mobileInfo = mobileInfo;
        this.relationList = relationList;
        this.headerList = headerList;
        this.gender = gender;
        this.age = age;
        this.masterLabel = masterLabel;
        this.isReport = isReport;
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.mobileInfo, 0);
        jceOutputStream.write(this.relationList, 1);
        jceOutputStream.write(this.headerList, 2);
        // Null strings are skipped, leaving tags 3 and 5 out; age and isReport at tags 4 and 6 are
        // written even at their defaults.
        String gender = this.gender;
        if (gender != null) {
            jceOutputStream.write(gender, 3);
        }
        jceOutputStream.write(this.age, 4);
        String masterLabel = this.masterLabel;
        if (masterLabel != null) {
            jceOutputStream.write(masterLabel, 5);
        }
        jceOutputStream.write(this.isReport, 6);
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.mobileInfo = (MobileInfo) jceInputStream.read(cache_mobileInfo, 0, true);
        this.relationList = (ArrayList) jceInputStream.read(cache_relationList, 1, true);
        this.headerList = (ArrayList) jceInputStream.read(cache_headerList, 2, true);
        // A missing optional string replaces the field with the stream's result rather than
        // keeping ""; age and isReport fall back to their current values, 0 and true on a new
        // instance.
        this.gender = jceInputStream.readString(3, false);
        this.age = jceInputStream.read(this.age, 4, false);
        this.masterLabel = jceInputStream.readString(5, false);
        this.isReport = jceInputStream.read(this.isReport, 6, false);
    }

    static {
        // One template element per list, so the stream knows to build RelationItem and HeaderPhoto
        // entries.
        cache_relationList.add(new RelationItem());
        cache_headerList = new ArrayList<>();
        cache_headerList.add(new HeaderPhoto());
    }
}
