/*
 * Orders TransferInfo objects in ascending order of code, returning -1, 0 or 1 from a direct
 * comparison.
 */
package app.download.thread;

import network.model.TransferInfo;

import java.util.Comparator;

class PieceOrderComparator implements Comparator<TransferInfo> {

	@Override
	public int compare(TransferInfo lhs, TransferInfo rhs) {

		if (lhs.code > rhs.code) {
			return 1;
		} else if (lhs.code == rhs.code) {
			return 0;
		} else {
			return -1;
		}
	}

}
