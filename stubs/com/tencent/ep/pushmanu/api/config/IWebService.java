// Stand-in for the vendor-push SDK's web page opener hook (com.tencent.ep.pushmanu.api.config.IWebService).
package com.tencent.ep.pushmanu.api.config;

import android.content.Context;
import android.content.Intent;

public interface IWebService {
    Intent getIntent2OpenUrl(Context context, String url);
}
