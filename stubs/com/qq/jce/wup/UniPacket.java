// Stand-in for the maker's JCE request envelope (not served): a named-call packet on the JCE codec, written from its callers.
package com.qq.jce.wup;

import com.qq.taf.jce.JceOutputStream;

import java.util.HashMap;
import java.util.Map;

/**
 * One call to a server function: the servant and function names, a request id and named
 * parameters. encode writes them as JCE fields: flag 0, request id 1, servant 2, function 3 and at
 * tag 4 a map from each parameter name to that value encoded alone at tag 0.
 */
public class UniPacket {
    private final boolean flag;
    private String encodeName = "UTF-8";
    private int requestId;
    private String servantName = "";
    private String funcName = "";
    private final Map<String, byte[]> params = new HashMap<>();

    public UniPacket(boolean flag) {
        this.flag = flag;
    }

    public void setEncodeName(String encodeName) {
        this.encodeName = encodeName;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public void setServantName(String servantName) {
        this.servantName = servantName;
    }

    public void setFuncName(String funcName) {
        this.funcName = funcName;
    }

    public <T> void put(String name, T value) {
        JceOutputStream out = new JceOutputStream();
        out.setServerEncoding(encodeName);
        out.write((Object) value, 0);
        params.put(name, out.toByteArray());
    }

    public byte[] encode() {
        JceOutputStream out = new JceOutputStream();
        out.setServerEncoding(encodeName);
        out.write(flag, 0);
        out.write(requestId, 1);
        out.write(servantName, 2);
        out.write(funcName, 3);
        out.write(params, 4);
        return out.toByteArray();
    }
}
