/*
 * Carries a ticket token request as a JCE struct of five required fields: two ints and three
 * strings under tags 0 to 4. readFrom and writeTo use the same tag for each field, so a tag change
 * must be made in both and must match the peer's schema.
 */
package com.tencent.gallerymanager.transfersdk.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetTicketTokenReq extends JceStruct {

    public int productid = 0;
    public int acc_type = 0;
    public String guid = "";
    public String accountid = "";
    public String loginkey = "";

    public GetTicketTokenReq() {
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        // Each read is marked required, and passing the current field value selects the int
        // overload of read.
        this.productid = jceInputStream.read(this.productid, 0, true);
        this.acc_type = jceInputStream.read(this.acc_type, 1, true);
        this.guid = jceInputStream.readString(2, true);
        this.accountid = jceInputStream.readString(3, true);
        this.loginkey = jceInputStream.readString(4, true);
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.productid, 0);
        jceOutputStream.write(this.acc_type, 1);
        jceOutputStream.write(this.guid, 2);
        jceOutputStream.write(this.accountid, 3);
        jceOutputStream.write(this.loginkey, 4);
    }

    public GetTicketTokenReq(int productid, int acc_type, String guid, String accountid, String loginkey) {
        this.productid = productid;
        this.acc_type = acc_type;
        this.guid = guid;
        this.accountid = accountid;
        this.loginkey = loginkey;
    }
}
