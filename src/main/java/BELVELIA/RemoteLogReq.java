/*
 * Carries one remote log entry, made of a type code, identifiers, message text, counts and two
 * trailing optional names, as JCE tags 0 to 10. readFrom treats tags 0 to 8 as required and tags 9
 * and 10 as optional. writeTo uses the same numbering and skips tags 9 and 10 when their strings
 * are null, so those fields round-trip as absent.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class RemoteLogReq extends JceStruct {
    static int cache_logType;
    public String appId = "";
    public String backupProcName = "";
    public String funcName = "";
    public String ip = "";
    public String lc = "";
    public int logType = 0;
    public String msg = "";
    public int picSize = 0;
    public int retCode = 0;
    public String shaKey = "";
    public long UIN = 0;

    public RemoteLogReq() {
    }

    public RemoteLogReq(int logType, long UIN, String shaKey, String msg, String appId, int retCode, int picSize, String lc, String ip, String backupProcName, String funcName) {
        this.logType = logType;
        this.UIN = UIN;
        this.shaKey = shaKey;
        this.msg = msg;
        this.appId = appId;
        this.retCode = retCode;
        this.picSize = picSize;
        this.lc = lc;
        this.ip = ip;
        this.backupProcName = backupProcName;
        this.funcName = funcName;
    }

    public void readFrom(JceInputStream _os) {
        this.logType = _os.read(this.logType, 0, true);
        this.UIN = _os.read(this.UIN, 1, true);
        this.shaKey = _os.readString(2, true);
        this.msg = _os.readString(3, true);
        this.appId = _os.readString(4, true);
        this.retCode = _os.read(this.retCode, 5, true);
        this.picSize = _os.read(this.picSize, 6, true);
        this.lc = _os.readString(7, true);
        this.ip = _os.readString(8, true);
        // Tags 9 and 10 are optional, so a message that ends after tag 8 still decodes.
        this.backupProcName = _os.readString(9, false);
        this.funcName = _os.readString(10, false);
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.logType, 0);
        _os.write(this.UIN, 1);
        _os.write(this.shaKey, 2);
        _os.write(this.msg, 3);
        _os.write(this.appId, 4);
        _os.write(this.retCode, 5);
        _os.write(this.picSize, 6);
        _os.write(this.lc, 7);
        _os.write(this.ip, 8);
        // The null checks keep absent names out of the output; every field before them is written
        // unconditionally.
        String backupProcNameToWrite = this.backupProcName;
        if (backupProcNameToWrite != null) {
            _os.write(backupProcNameToWrite, 9);
        }
        String funcNameToWrite = this.funcName;
        if (funcNameToWrite != null) {
            _os.write(funcNameToWrite, 10);
        }
    }
}
