/*
 * Invokes a named method with arguments, either returning a Slot or taking one for the
 * asynchronous variant.
 */
package app.switches;

/**
 * 用于调用代理方法
 */
public interface ProxyInvoker {
  ContextHolder.Slot call(String methodName, Object[] args);

  void callAsync(String methodName, Object[] args, ContextHolder.Slot slot);
}
