/*
 * A response with an int result under tag 0 and an access-token string under tag 1. Both are
 * required when read and both are always written.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetWXAccessTokenResp extends JceStruct
{

    public GetWXAccessTokenResp()
    {
        result = 0;
        accessToken = "";
    }

    public void readFrom(JceInputStream jceinputstream)
    {
        result = jceinputstream.read(result, 0, true);
        // Tag 1 is required, so a message without it fails to decode instead of leaving the empty
        // string set by the constructor.
        accessToken = jceinputstream.readString(1, true);
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(result, 0);
        jceoutputstream.write(accessToken, 1);
    }

    public GetWXAccessTokenResp(int result, String accessToken)
    {
        this.result = 0;
        this.accessToken = "";
        this.result = result;
        this.accessToken = accessToken;
    }

    public int result;
    public String accessToken;
    static int cache_result;
}
