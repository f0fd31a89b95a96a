package com.tencent.qqpimsecure.pushcore.api.proxy;

/**
 * Resolves the class loader for a business's push data before it is unparcelled.
 */
public interface IDataParser {
    void onParser(int businessId, int parserKey, IParserCallback callback);

    interface IParserCallback {
        void onFailed();

        void onContinue(ClassLoader classLoader);
    }
}
