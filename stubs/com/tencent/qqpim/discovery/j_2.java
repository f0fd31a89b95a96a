// Stand-in for the discovery ad SDK's VIP callback (shipped shrunk name j_2): the host tells whether to hide ads.
package com.tencent.qqpim.discovery;

public interface j_2 {
    /** True when the user is a VIP (no ads). */
    boolean a();

    void b();
}
