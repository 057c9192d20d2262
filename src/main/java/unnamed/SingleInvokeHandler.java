/*
 * Wraps a ThrowableHandler so that it runs at most once, even under concurrent calls, by
 * atomically switching an int field from 0 to 1 through Unsafe.
 */
package unnamed;

public final class SingleInvokeHandler extends b50 {
  public static final long invokedOffset;

  private volatile int _invoked$volatile;   // 0可以调用 1不能调用
  public final ThrowableHandler handler;

  public SingleInvokeHandler(ThrowableHandler handler) {
    this.handler = handler;
  }

  @Override
  public final boolean m() {
    return true;
  }

  @Override
  public final void n(Throwable throwable) {
    // Only the caller whose swap succeeds reaches the handler; every later call is dropped.
    if (UnsafeAccess.a.compareAndSwapInt(this, invokedOffset, 0, 1)) {
      handler.invoke(throwable);
    }
  }

  static {
    try {
      // The field offset is looked up once, when the class is initialized.
      invokedOffset = UnsafeAccess.a.objectFieldOffset(SingleInvokeHandler.class.getDeclaredField("_invoked$volatile"));
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  // Rethrows any throwable without declaring it
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
