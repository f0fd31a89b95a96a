package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * The common header of the account requests: the signed-in account and its login key, both
 * optional on the wire (tags 0 and 1), so that the server can tell whose request it is.
 */
public final class Comm extends JceStruct {
    public String account = "";
    public String loginkey = "";

    public Comm() {
    }

    public void writeTo(JceOutputStream out) {
        if (account != null) {
            out.write(account, 0);
        }
        if (loginkey != null) {
            out.write(loginkey, 1);
        }
    }

    public void readFrom(JceInputStream in) {
        account = in.readString(0, false);
        loginkey = in.readString(1, false);
    }
}
