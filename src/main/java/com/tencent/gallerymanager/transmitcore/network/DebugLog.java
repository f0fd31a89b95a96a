/*
 * Debug helpers that format an int, split into labelled fields by IdSplitter, under an optional
 * tag; log delegates to logDetails with an empty tag.
 */
package com.tencent.gallerymanager.transmitcore.network;

import app.service.contract.transport.IdSplitter;

public class DebugLog {
    public static void log(int beforeDecode) {
        logDetails("", beforeDecode);

    }

    /**
     * Builds a one-line description from the tag followed by each labelled IdSplitter field of the
     * same input value.
     */
    public static void logDetails(String tag, int beforeDecode) {
        String describe = tag
                        + "  C:" + IdSplitter.getHighDigits(beforeDecode)
                        + "  LL:" + IdSplitter.getPairFour(beforeDecode)
                        + "  NN:" + IdSplitter.getHighDigits(beforeDecode)
                        + "  SS:" + IdSplitter.getPairTwo(beforeDecode)
                        + "  MM:" + IdSplitter.getPairOne(beforeDecode);
    }

    public static void logText(String text) {
    }
}
