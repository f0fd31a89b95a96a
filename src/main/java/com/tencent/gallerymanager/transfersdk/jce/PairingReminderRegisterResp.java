/*
 * Holds the reply to a pairing-reminder registration: a return code at tag 0 and a message at tag
 * 1, both required on read and always written.
 */
package com.tencent.gallerymanager.transfersdk.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class PairingReminderRegisterResp extends JceStruct {


    public int retcode = 0;
    public String msg = "";

    public PairingReminderRegisterResp() {
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.retcode = jceInputStream.read(this.retcode, 0, true);
        this.msg = jceInputStream.readString(1, true);
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.retcode, 0);
        jceOutputStream.write(this.msg, 1);
    }
}
