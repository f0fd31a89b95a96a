// Stand-in for the AMS ad SDK's base data-request interface (obfuscated name com.tencent.b.a.a.d.a).
package com.tencent.b.a.a.d;

public interface a {
}
