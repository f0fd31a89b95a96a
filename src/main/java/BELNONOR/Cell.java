/*
 * Describes one cell as a JCE struct: five required ints at tags 0 to 4, then the station's
 * latitude and longitude as optional doubles at tags 5 and 6. writeTo emits all seven tags, while
 * readFrom tolerates the two coordinates being absent.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class Cell extends JceStruct {

	public int mcc;

	public int mnc;

	public int lac;

	public int cellid;

	public int rssi;

	public double stationLat;

	public double stationLng;

	public Cell() {

		mcc = 0;
		mnc = 0;
		lac = 0;
		cellid = 0;
		rssi = 0;
		stationLat = 0.0D;
		stationLng = 0.0D;
	}

	public void readFrom(JceInputStream jceinputstream) {

		mcc = jceinputstream.read(mcc, 0, true);
		mnc = jceinputstream.read(mnc, 1, true);
		lac = jceinputstream.read(lac, 2, true);
		cellid = jceinputstream.read(cellid, 3, true);
		rssi = jceinputstream.read(rssi, 4, true);
		// Coordinates are optional; when tag 5 or 6 is missing, the value already in the field is
		// passed as the default and kept.
		stationLat = jceinputstream.read(stationLat, 5, false);
		stationLng = jceinputstream.read(stationLng, 6, false);
	}

	public void writeTo(JceOutputStream jceoutputstream) {

		jceoutputstream.write(mcc, 0);
		jceoutputstream.write(mnc, 1);
		jceoutputstream.write(lac, 2);
		jceoutputstream.write(cellid, 3);
		jceoutputstream.write(rssi, 4);
		// Doubles are primitives and cannot be null, so both coordinates are always written, even
		// when they are still 0.0.
		jceoutputstream.write(stationLat, 5);
		jceoutputstream.write(stationLng, 6);
	}

	/**
	 * Arguments map to tags 0 to 6 in parameter order.
	 */
	public Cell(int mccValue, int mncValue, int lacValue, int cellId, int rssiValue, double lat, double lng) {

		mcc = 0;
		mnc = 0;
		lac = 0;
		cellid = 0;
		rssi = 0;
		stationLat = 0.0D;
		stationLng = 0.0D;
		mcc = mccValue;
		mnc = mncValue;
		lac = lacValue;
		cellid = cellId;
		rssi = rssiValue;
		stationLat = lat;
		stationLng = lng;
	}
}
