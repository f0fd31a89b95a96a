/*
 * Reports progress as current and total amounts plus a speed, tagged by a leading int.
 */
package app.callback2;

public interface ProgressListener extends BaseListener {
	void onProgress(int arg1, int progress, int total, int speed);
}
