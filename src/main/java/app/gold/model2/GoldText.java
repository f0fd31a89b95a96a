/*
 * Plain holder of three strings with no behavior.
 */
package app.gold.model2;

/**
 * 金币相关描述文字
 */
public class GoldText{

	public String first;

	public String second;

	public String third;
}
