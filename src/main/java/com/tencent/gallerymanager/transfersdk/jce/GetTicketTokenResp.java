/*
 * Holds the reply to a ticket token request: a return code, a message and the token under tags 0,
 * 1 and 2, read and written with matching tags.
 */
package com.tencent.gallerymanager.transfersdk.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetTicketTokenResp extends JceStruct {

    public int retcode = 0;
    public String msg = "";
    public String Token = "";

    public GetTicketTokenResp() {
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.retcode = jceInputStream.read(this.retcode, 0, true);
        this.msg = jceInputStream.readString(1, true);
        this.Token = jceInputStream.readString(2, true);
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.retcode, 0);
        jceOutputStream.write(this.msg, 1);
        jceOutputStream.write(this.Token, 2);
    }

    public GetTicketTokenResp(int retcode, String msg, String token) {
        this.retcode = retcode;
        this.msg = msg;
        // Assigns the capitalised Token field; the parameter differs only in case, so no this.
        // prefix is needed.
        Token = token;
    }
}
