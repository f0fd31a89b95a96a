// Stand-in for the ad SDK's ad request parameters (plain: no ads are served here).
package com.qq.e.comm.constants;

public class LoadAdParams {
    private boolean hotStart;
    private LoginType loginType;
    private String loginAppId;
    private String loginOpenid;
    private String uin;

    public void setHotStart(boolean hotStart) {
        this.hotStart = hotStart;
    }

    public void setLoginType(LoginType loginType) {
        this.loginType = loginType;
    }

    public void setLoginAppId(String loginAppId) {
        this.loginAppId = loginAppId;
    }

    public void setLoginOpenid(String loginOpenid) {
        this.loginOpenid = loginOpenid;
    }

    public void setUin(String uin) {
        this.uin = uin;
    }
}
