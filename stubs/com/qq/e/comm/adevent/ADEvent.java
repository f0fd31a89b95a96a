// Stand-in for the ad SDK's ad event: a type and its parameters.
package com.qq.e.comm.adevent;

public class ADEvent {
    private final int type;
    private final Object[] paras;

    public ADEvent(int type, Object... paras) {
        this.type = type;
        this.paras = paras != null ? paras : new Object[0];
    }

    public int getType() {
        return type;
    }

    public Object[] getParas() {
        return paras;
    }
}
