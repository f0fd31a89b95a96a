// Stand-in for the MTA statistics service (shrunk com.tencent.i.a.e = StatService): plain, reports nothing.
package com.tencent.i.a;

import android.content.Context;

import java.util.Properties;

public class e {
    /** trackCustomKVEvent(context, eventId, properties). */
    public static void a(Context context, String eventId, Properties properties) {
    }
}
