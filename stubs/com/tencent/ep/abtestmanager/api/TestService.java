// Stand-in for the A/B test SDK's TestService (com.tencent.ep.abtestmanager): no test server, so no scene value is ever delivered.
package com.tencent.ep.abtestmanager.api;

import android.content.Context;

import java.util.ArrayList;

public class TestService {

    /** Receives the values of one A/B test scene. */
    public interface ITestReceiver {
        void onReceive(int sceneId, ArrayList<String> values);
    }

    public static void init(Context context, String appId, String channel, int env, int productId) {
    }

    public static void registerTestReceiver(int sceneId, ITestReceiver receiver) {
    }
}
