/*
 * Reply to GetCosSignReq holding a return code at tag 0 and a CosKeyConfig at tag 1; both are
 * required when read and both are written unconditionally.
 */
package GalsaVia;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetCosSignResp extends JceStruct {
    static int cache_retcode;
    /**
     * Template CosKeyConfig handed to the reader so tag 1 decodes as that struct with its nine
     * tagged fields.
     */
    static CosKeyConfig cache_config;
    public int retcode;
    public CosKeyConfig config;

    static {
        GetCosSignResp.cache_retcode = 0;
        GetCosSignResp.cache_config = new CosKeyConfig();
    }

    public GetCosSignResp() {
        this.retcode = 0;
        this.config = null;
    }

    public void readFrom(final JceInputStream jceInputStream) {
        this.retcode = jceInputStream.read(this.retcode, 0, true);
        // config itself is required, yet its inner tags 3 to 8 are optional, so a decoded config
        // may still lack the token, times, secrets or URL prefix.
        this.config = (CosKeyConfig) jceInputStream.read((JceStruct) GetCosSignResp.cache_config, 1, true);
    }

    public void writeTo(final JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.retcode, 0);
        jceOutputStream.write((JceStruct) this.config, 1);
    }

    public GetCosSignResp(final int retcode, final CosKeyConfig config) {
        this.retcode = 0;
        this.config = null;
        this.retcode = retcode;
        this.config = config;
    }
}
