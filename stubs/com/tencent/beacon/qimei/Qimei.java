// Stand-in for the Beacon SDK's device id (QIMEI); there is no id service here, so both ids are empty.
package com.tencent.beacon.qimei;

public class Qimei {
    private final String qimeiOld;
    private final String qimeiNew;

    public Qimei(String qimeiOld, String qimeiNew) {
        this.qimeiOld = qimeiOld == null ? "" : qimeiOld;
        this.qimeiNew = qimeiNew == null ? "" : qimeiNew;
    }

    public String getQimeiOld() { return qimeiOld; }

    public String getQimeiNew() { return qimeiNew; }

    @Override
    public String toString() {
        return "Qimei{old=" + qimeiOld + ", new=" + qimeiNew + "}";
    }
}
