// Stand-in for the discovery ad SDK's click data (com.tencent.qqpim.discovery.internal.model.ClickDataModel).
package com.tencent.qqpim.discovery.internal.model;

public class ClickDataModel {
}
