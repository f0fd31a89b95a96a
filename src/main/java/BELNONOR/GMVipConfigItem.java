/*
 * Configuration entry with an integer type, a long size and a description string, encoded as
 * required JCE tags 0, 1 and 3.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * VIP配置
 */

public final class GMVipConfigItem extends JceStruct {

    static int cache_pimVipType;

    //VIP类型
    public int pimVipType = 0;

    //VIP大小
    public long size = 0;

    //VIP描述
    public String desc = "";

    public GMVipConfigItem() {
        //EMPTY
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.pimVipType = jceInputStream.read(this.pimVipType, 0, true);
        this.size = jceInputStream.read(this.size, 1, true);
        // desc is stored at tag 3 and tag 2 is not used, so any peer that decodes this struct has
        // to look for the description under 3, not 2.
        this.desc = jceInputStream.readString(3, true);
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.pimVipType, 0);
        jceOutputStream.write(this.size, 1);
        jceOutputStream.write(this.desc, 3);
    }

    public GMVipConfigItem(int pimVipType, long size, String desc) {
        this.pimVipType = pimVipType;
        this.size = size;
        this.desc = desc;
    }
}
