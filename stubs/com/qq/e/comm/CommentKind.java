// Stand-in for the ad SDK's manifest check (com.qq.e.comm.CommentKind): the SDK's own activities and services are not part of this build.
package com.qq.e.comm;

import android.content.Context;

public class CommentKind {
    /** Whether the SDK's components are declared; they never are here. */
    public static boolean DownloadStatus(Context context) {
        return false;
    }
}
