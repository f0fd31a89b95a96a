package com.tencent.data.card.status;

/**
 * Whether the user has dealt with a smart-choice card; the value is what the card store keeps.
 */
public enum ProcessStatus {
    NOTPROCESSED(0),
    PROCESSED(1);

    private final int value;

    ProcessStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
