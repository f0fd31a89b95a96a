// Stand-in for the GDT ad SDK's video player view type.
package com.qq.e.comm.pi;

public interface ITangramPlayer {
}
