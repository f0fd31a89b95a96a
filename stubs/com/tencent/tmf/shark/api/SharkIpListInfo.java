// Stand-in for the Shark SDK's IP list entry (com.tencent.tmf.shark.api.SharkIpListInfo): an expiry time and its server addresses.
package com.tencent.tmf.shark.api;

import java.util.ArrayList;
import java.util.List;

public class SharkIpListInfo {
    public long expireTime;
    public List<String> ipList;
    public boolean isDefault;

    public SharkIpListInfo(long expireTime, List<String> ipList, boolean isDefault) {
        this.expireTime = expireTime;
        this.ipList = ipList;
        this.isDefault = isDefault;
    }

    /** The non-empty entries of the given list; the flag is not used by this stand-in. */
    public static List<String> toIpList(List<String> ips, boolean flag) {
        List<String> list = new ArrayList<>();
        if (ips != null) {
            for (String ip : ips) {
                if (ip != null && ip.trim().length() > 0) {
                    list.add(ip.trim());
                }
            }
        }
        return list;
    }

    /** Not yet expired and holding at least one address. */
    public boolean isValid() {
        return expireTime > System.currentTimeMillis() && ipList != null && !ipList.isEmpty();
    }
}
