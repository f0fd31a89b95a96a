/*
 * Response with one int return code at JCE tag 0. The tag is required when read and always
 * written, and both methods use the same tag number.
 */
package BELVELIA;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class SetWsMigrationUserStatusResp extends JceStruct {
    static int cache_retcode;
    public int retcode = 0;

    public SetWsMigrationUserStatusResp() {
    }

    public SetWsMigrationUserStatusResp(int retcode) {
        this.retcode = retcode;
    }

    public void readFrom(JceInputStream _os) {
        this.retcode = _os.read(this.retcode, 0, true);
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.retcode, 0);
    }
}
