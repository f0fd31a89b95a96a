/*
 * Plain score entry with time and kind, all zero by default.
 */
package app.gold.model2;

/** 
 * 金币明细
 */
public class ScoreRecord {
	public int score = 0;
	public long time = 0;
	public int kind = 0;
}
