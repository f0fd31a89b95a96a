/*
 * Paged request struct with a MobileInfo and four ints, authorId, queryType, position and
 * pageSize, all required under JCE tags 0 to 4. readFrom decodes mobileInfo using the static
 * instance as a type template and then reads the ints in tag order.
 */
package BELNONOR;

import BELVELIA.MobileInfo;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetAuthorTemplateReq extends JceStruct {

    static MobileInfo cache_mobileInfo;
    static int cache_queryType;

    static {
        // This is one prototype shared by the whole class. readFrom hands it to the reader in
        // place of the field, and the field stays null on a new instance until it is read or set.
        cache_mobileInfo = new MobileInfo();
        cache_queryType = 0;
    }

    public MobileInfo mobileInfo = null;
    public int authorId = 0;
    public int queryType = 0;
    public int position = 0;
    public int pageSize = 0;

    public GetAuthorTemplateReq() {
        //EMPTY
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.mobileInfo = (MobileInfo) jceInputStream.read(cache_mobileInfo, 0, true);
        this.authorId = jceInputStream.read(this.authorId, 1, true);
        this.queryType = jceInputStream.read(this.queryType, 2, true);
        this.position = jceInputStream.read(this.position, 3, true);
        this.pageSize = jceInputStream.read(this.pageSize, 4, true);
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        // mobileInfo is written with no null check, like the four ints after it.
        jceOutputStream.write(this.mobileInfo, 0);
        jceOutputStream.write(this.authorId, 1);
        jceOutputStream.write(this.queryType, 2);
        jceOutputStream.write(this.position, 3);
        jceOutputStream.write(this.pageSize, 4);
    }

    public GetAuthorTemplateReq(MobileInfo mobileInfo, int authorId, int queryType, int position, int pageSize) {
        this.mobileInfo = mobileInfo;
        this.authorId = authorId;
        this.queryType = queryType;
        this.position = position;
        this.pageSize = pageSize;
    }
}
