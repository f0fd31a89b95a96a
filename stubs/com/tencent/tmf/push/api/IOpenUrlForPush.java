// Stand-in for the TMF push SDK's URL opener hook (com.tencent.tmf.push.api.IOpenUrlForPush).
package com.tencent.tmf.push.api;

import android.content.Context;
import android.content.Intent;

public interface IOpenUrlForPush {
    Intent getIntent2OpenUrl(Context context, String url);
}
