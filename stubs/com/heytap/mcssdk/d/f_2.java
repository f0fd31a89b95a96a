// Stand-in for the OPPO (HeyTap) push SDK's sub-item value, shipped shrunk name (vendor push, not available here).
package com.heytap.mcssdk.d;

public class f_2 {
}
