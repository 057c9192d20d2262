// Stands in for Guava's ListeningExecutorService as CloseableExecutor implements it: an ExecutorService whose
// submitted tasks are ListenableFutures (Guava's own interface types submit's result, which CloseableExecutor's
// submit(...) -> Future does not fit).
package unnamed;

import java.util.concurrent.ExecutorService;

public interface ListeningExecutor extends ExecutorService {
}
