/*
 * Static pass-through that returns ActivityLoader.fetchActivities' banner list for the given
 * activity type, cache preference and expected VIP type.
 */
package vip.banner;

import vip.pay.ActivityLoader;

import java.util.List;

public class BannerApi {

	public static List<BannerModel> getBanners(final int actType, final boolean preferCache, final int expectedVip) {
		return ActivityLoader.fetchActivities(actType, preferCache, expectedVip);
	}
}
