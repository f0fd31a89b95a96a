/*
 * Score result for GoldFacade.queryScore; uninitialized calls get (-1, 0, 0).
 */
package app.gold.callback;

public interface ScoreCallback {
	void onScore(int type, int availablePoints, int begginerPoints);
}
