// Stand-in for the ad SDK's download policy (why a download is paused or resumed), a plain value.
package com.qq.e.comm.plugin.base.ad.model;

public class DownloadPolicy {
}
