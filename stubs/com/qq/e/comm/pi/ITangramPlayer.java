// Stand-in for the ad SDK's video player view type.
package com.qq.e.comm.pi;

public interface ITangramPlayer {
}
