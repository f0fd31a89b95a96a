/*
 * Mutable holder for two ints, first and second, with no behavior.
 */
package app.quota;

public class PointsRange
{
  public int first;
  public int second;
}
