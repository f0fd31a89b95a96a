/*
 * Connection kinds from NetworkUtils.getNetworkType; CT_GPRS_WAP means a mobile network with a
 * proxy set.
 */
package network.model;

public enum NetworkType2 {
	_CT_NONE,
	CT_NONE,
	CT_WIFI,
	CT_GPRS_WAP,
	CT_GPRS_NET
}
