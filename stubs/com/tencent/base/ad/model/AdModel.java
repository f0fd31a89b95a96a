// Stand-in for the ad SDK's com.tencent.base.ad.model.AdModel: one ad as handed to an ad view.
package com.tencent.base.ad.model;

public class AdModel {
}
