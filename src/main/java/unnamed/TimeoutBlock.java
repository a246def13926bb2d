/*
 * Runs the caller's suspending block under withTimeoutOrNull, so the coroutine gives the block's
 * value, or null once timeout milliseconds pass first.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.TimeoutKt;

/** The coroutine body of AsyncRunner.runBlockingOrNull: the caller's block under a time limit. */
public final class TimeoutBlock implements Function2<CoroutineScope, Continuation<Object>, Object> {
    public final Function2 block;
    public final long timeout;

    public TimeoutBlock(AsyncRunner runner, Function2 block, long timeout, Continuation completion, int arity) {
        this.block = block;
        this.timeout = timeout;
    }

    @Override
    public final Object invoke(CoroutineScope scope, Continuation<Object> continuation) {
        // The continuation given here resumes the coroutine that runs this body when the block or
        // the time limit ends.
        return TimeoutKt.withTimeoutOrNull(timeout, block, continuation);
    }
}
