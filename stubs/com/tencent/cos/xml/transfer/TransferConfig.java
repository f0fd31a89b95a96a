// Stand-in for the COS SDK's TransferConfig: the size of each uploaded chunk.
package com.tencent.cos.xml.transfer;

public class TransferConfig {
    final int chunkSize;

    private TransferConfig(int chunkSize) {
        this.chunkSize = chunkSize;
    }

    public static class Builder {
        private int chunkSize = 1024 * 1024;

        public TransferConfig build() {
            return new TransferConfig(chunkSize);
        }
    }
}
