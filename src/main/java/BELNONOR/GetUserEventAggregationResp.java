/*
 * A response that pairs an int return code (tag 0) with a nested UserEventAggregation struct (tag
 * 1), and readFrom requires both. readFrom decodes the nested struct using
 * cache_userEventAggregation as its type template; the static block creates that object once.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetUserEventAggregationResp extends JceStruct
{

    public GetUserEventAggregationResp()
    {
        retCode = 0;
        userEventAggregation = null;
    }

    public void readFrom(JceInputStream jceinputstream)
    {
        retCode = jceinputstream.read(retCode, 0, true);
        userEventAggregation = (UserEventAggregation)jceinputstream.read(cache_userEventAggregation, 1, true);
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(retCode, 0);
        // Both tags are written every time, which matches readFrom requiring each of them.
        jceoutputstream.write(userEventAggregation, 1);
    }

    public GetUserEventAggregationResp(int retCode, UserEventAggregation userEventAggregation)
    {
        this.retCode = 0;
        this.userEventAggregation = null;
        this.retCode = retCode;
        this.userEventAggregation = userEventAggregation;
    }

    static 
    {
        cache_userEventAggregation = new UserEventAggregation();
    }

    public int retCode;
    public UserEventAggregation userEventAggregation;
    static UserEventAggregation cache_userEventAggregation;
}
