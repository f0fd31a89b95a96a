package GaldeDor;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Written from its callers: every field is optional on the wire, at tags in declaration order.
 */
public final class ConfigReport extends JceStruct {
    public int fileId = 0;
    public String checkSum = "";
    public int timestamp = 0;
    public String url = "";
    public int success = 0;
    public int errorCode = 0;
    public int downSize = 0;
    public int usedTime = 0;
    public int retryTimes = 0;
    public int downType = 0;
    public int downnetType = 0;
    public String downNetName = "";
    public int reportNetType = 0;
    public String reportNetName = "";
    public String errorMsg = "";
    public int rssi = 0;
    public int sdcardStatus = 0;
    public int fileSize = 0;
    public String hostAddress = "";
    public int isValid = 0;
    public int rnum = 0;
    public int taskid = 0;

    public ConfigReport() {
    }

    public void writeTo(JceOutputStream out) {
        out.write(this.fileId, 0);
        if (this.checkSum != null) {
            out.write(this.checkSum, 1);
        }
        out.write(this.timestamp, 2);
        if (this.url != null) {
            out.write(this.url, 3);
        }
        out.write(this.success, 4);
        out.write(this.errorCode, 5);
        out.write(this.downSize, 6);
        out.write(this.usedTime, 7);
        out.write(this.retryTimes, 8);
        out.write(this.downType, 9);
        out.write(this.downnetType, 10);
        if (this.downNetName != null) {
            out.write(this.downNetName, 11);
        }
        out.write(this.reportNetType, 12);
        if (this.reportNetName != null) {
            out.write(this.reportNetName, 13);
        }
        if (this.errorMsg != null) {
            out.write(this.errorMsg, 14);
        }
        out.write(this.rssi, 15);
        out.write(this.sdcardStatus, 16);
        out.write(this.fileSize, 17);
        if (this.hostAddress != null) {
            out.write(this.hostAddress, 18);
        }
        out.write(this.isValid, 19);
        out.write(this.rnum, 20);
        out.write(this.taskid, 21);
    }

    public void readFrom(JceInputStream in) {
        this.fileId = in.read(this.fileId, 0, false);
        this.checkSum = in.readString(1, false);
        this.timestamp = in.read(this.timestamp, 2, false);
        this.url = in.readString(3, false);
        this.success = in.read(this.success, 4, false);
        this.errorCode = in.read(this.errorCode, 5, false);
        this.downSize = in.read(this.downSize, 6, false);
        this.usedTime = in.read(this.usedTime, 7, false);
        this.retryTimes = in.read(this.retryTimes, 8, false);
        this.downType = in.read(this.downType, 9, false);
        this.downnetType = in.read(this.downnetType, 10, false);
        this.downNetName = in.readString(11, false);
        this.reportNetType = in.read(this.reportNetType, 12, false);
        this.reportNetName = in.readString(13, false);
        this.errorMsg = in.readString(14, false);
        this.rssi = in.read(this.rssi, 15, false);
        this.sdcardStatus = in.read(this.sdcardStatus, 16, false);
        this.fileSize = in.read(this.fileSize, 17, false);
        this.hostAddress = in.readString(18, false);
        this.isValid = in.read(this.isValid, 19, false);
        this.rnum = in.read(this.rnum, 20, false);
        this.taskid = in.read(this.taskid, 21, false);
    }
}
