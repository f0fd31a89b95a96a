// Stand-in for the WeChat open SDK's "open page in WeChat" request (com.tencent.mm.opensdk.modelbiz.OpenWebview).
package com.tencent.mm.opensdk.modelbiz;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class OpenWebview {
    public static class Req extends BaseReq {
        public String url;
    }
}
