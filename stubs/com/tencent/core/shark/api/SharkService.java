// Stand-in for the shark network SDK's service interface (com.tencent.core.shark.api.SharkService); no server here, none
// is registered, so the vendor-push SDK skips its server calls.
package com.tencent.core.shark.api;

import com.tencent.d.n.a.f_2;

public interface SharkService extends f_2 {
}
