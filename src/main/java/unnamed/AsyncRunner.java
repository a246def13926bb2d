/*
 * Holds the coroutine dispatchers, contexts and executor it is given, plus two values built lazily
 * from the supplied task and source. The first `getHandler` call builds the `Handler`.
 * `runBlockingOrNull` blocks the calling thread on the primary context, passing the block and
 * timeout to a `TimeoutBlock`, and turns a thread interruption into a null result.
 */
package unnamed;

import android.os.Handler;
import android.util.Log;

import java.util.concurrent.Executor;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineDispatcher;

public final class AsyncRunner {
    public final Executor executor;
    public final CoroutineContext fallbackContext;
    public final Lazy handlerLazy;
    public final Lazy secondaryLazy;
    public final CoroutineDispatcher primaryDispatcher;
    public final CoroutineDispatcher secondaryDispatcher;
    public final CoroutineContext primaryContext;
    public final CoroutineContext secondaryContext;

    public AsyncRunner(CoroutineDispatcher primaryDispatcher, CoroutineDispatcher secondaryDispatcher, Executor primaryExecutor, CoroutineContext primaryContext, Executor secondaryExecutor, CoroutineContext secondaryContext, Executor executor, CoroutineContext fallbackContext, Function0<?> task, ValueSource secondarySource) {
        this.primaryDispatcher = primaryDispatcher;
        this.secondaryDispatcher = secondaryDispatcher;
        // Kotlin's default `lazy` is synchronized, so the task runs at most once, on the first
        // `getHandler` call. Whatever it returns must be a `Handler`, or the cast in `getHandler`
        // throws `ClassCastException`.
        this.handlerLazy = LazyKt.lazy(new LazyInitializer(12, task));
        this.secondaryLazy = LazyKt.lazy(new LazyInitializer(13, secondarySource));
        this.primaryContext = primaryContext;
        this.secondaryContext = secondaryContext;
        this.executor = executor;
        this.fallbackContext = fallbackContext;
    }

    public final Handler getHandler() {
        return (Handler) this.handlerLazy.getValue();
    }

    /**
     * `runBlocking` does not return until the block finishes. A null return can mean either an
     * interrupted wait or a block that itself produced null.
     */
    public final Object runBlockingOrNull(long timeout, Function2 block) {
        try {
            return BuildersKt.runBlocking(this.primaryContext, new TimeoutBlock(this, block, timeout, null, 2));
        } catch (InterruptedException e) {
            Log.i("", "runBlockingCheckedOrNull cancelled by thread interruption", e);
            return null;
        }
    }
}
