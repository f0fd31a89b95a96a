// Stand-in for the feedback assistant's form item kinds (com.tencent.ailenhu.feedbackassist.model.ItemType).
package com.tencent.ailenhu.feedbackassist.model;

public enum ItemType {
    BUTTON,
    EDIT,
    SPINNER
}
