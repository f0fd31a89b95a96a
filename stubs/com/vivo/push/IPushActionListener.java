// Stand-in for the vivo push SDK's action callback (vendor push, not available here).
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
