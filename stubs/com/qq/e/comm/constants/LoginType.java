// Stand-in for the ad SDK's login type (plain: no ads are served here).
package com.qq.e.comm.constants;

public enum LoginType {
    Unknow, WeiXin, QQ
}
