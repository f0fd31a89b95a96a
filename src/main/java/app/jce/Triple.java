package app.jce;

/**
 * 通用三元组数据结构，用于存储三个不同类型的相关数据
 *
 * @param <F> 第一个元素的类型
 * @param <S> 第二个元素的类型
 * @param <T> 第三个元素的类型
 */
public class Triple<F, S, T> {
  /**
   * Fields are public and mutable; the constructor does no copying or null checks.
   */
  public F first;
  public S second;
  public T third;

  public Triple(F f, S s, T t) {
    first = f;
    second = s;
    third = t;
  }
}
