/*
 * Wraps a completion handler so that it runs at most once, even under concurrent calls, by
 * atomically switching an int field from 0 to 1 through Unsafe.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.JobNode;

public final class SingleInvokeHandler extends JobNode {
  public static final long invokedOffset;

  private volatile int _invoked$volatile;   // 0可以调用 1不能调用
  public final Function1 handler;

  public SingleInvokeHandler(Function1 handler) {
    this.handler = handler;
  }

  @Override
  public final boolean getOnCancelling() {
    return true;
  }

  @Override
  public final void invoke(Throwable throwable) {
    // Only the caller whose swap succeeds reaches the handler; every later call is dropped.
    if (UnsafeAccess.UNSAFE.compareAndSwapInt(this, invokedOffset, 0, 1)) {
      handler.invoke(throwable);
    }
  }

  static {
    try {
      // The field offset is looked up once, when the class is initialized.
      invokedOffset = UnsafeAccess.UNSAFE.objectFieldOffset(SingleInvokeHandler.class.getDeclaredField("_invoked$volatile"));
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  // Rethrows any throwable without declaring it
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
