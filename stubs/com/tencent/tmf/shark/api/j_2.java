// Stand-in for the Shark SDK's request listener type (shipped under the shrunk name "j"): declares nothing callers use.
package com.tencent.tmf.shark.api;

public interface j_2 {
}
