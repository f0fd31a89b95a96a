/*
 * Carries a pairing-reminder registration request as a JCE struct. Seven fields are required and
 * three are optional, and tags 6, 7 and 11 are unused. writeTo leaves out optional fields that
 * hold no value, and readFrom keeps each such field's default when its tag is absent, so an unset
 * field round-trips as its default.
 */
package com.tencent.gallerymanager.transfersdk.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class PairingReminderRegisterReq extends JceStruct {


    public String accountID = "";
    public int accountType = 0;
    public String guid = "";
    public int platform = 0;
    public int source = 0;
    public String loginkey = "";
    public String openID = "";
    public String unionID = "";
    public long uin = 0L;
    public String reminder_id = "";

    public PairingReminderRegisterReq() {
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.accountID = jceInputStream.readString(0, true);
        this.accountType = jceInputStream.read(this.accountType, 1, true);
        this.guid = jceInputStream.readString(2, true);
        this.platform = jceInputStream.read(this.platform, 3, true);
        this.source = jceInputStream.read(this.source, 4, true);
        this.loginkey = jceInputStream.readString(5, true);
        this.openID = jceInputStream.readString(8, false);
        this.unionID = jceInputStream.readString(9, false);
        // When tag 10 is absent, read returns the value passed in, so uin stays 0L on a fresh
        // object.
        this.uin = jceInputStream.read(this.uin, 10, false);
        this.reminder_id = jceInputStream.readString(12, true);
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.accountID, 0);
        jceOutputStream.write(this.accountType, 1);
        jceOutputStream.write(this.guid, 2);
        jceOutputStream.write(this.platform, 3);
        jceOutputStream.write(this.source, 4);
        jceOutputStream.write(this.loginkey, 5);
        if (this.openID != null && this.openID.length() > 0) {
            jceOutputStream.write(this.openID, 8);
        }
        if (this.unionID != null && this.unionID.length() > 0) {
            jceOutputStream.write(this.unionID, 9);
        }
        // Only a positive uin is written. For example, a uin of 0 or -5 sends no tag 10, and the
        // reader then gets 0.
        if (this.uin > 0L) {
            jceOutputStream.write(this.uin, 10);
        }
        jceOutputStream.write(this.reminder_id, 12);
    }
}
