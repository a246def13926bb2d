package unnamed;

import android.os.Handler;
import android.util.Log;

import java.util.concurrent.Executor;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.coroutines.CoroutineContext;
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

    public AsyncRunner(CoroutineDispatcher primaryDispatcher, CoroutineDispatcher secondaryDispatcher, Executor executor, CoroutineContext context, Executor executor2, CoroutineContext context2, Executor executor3, CoroutineContext context4, lo0 task, hg2 secondarySource) {
        this.primaryDispatcher = primaryDispatcher;
        this.secondaryDispatcher = secondaryDispatcher;
        b3 handlerInit = new b3(12, task);
        this.handlerLazy = LazyKt.lazy(handlerInit);
        b3 secondaryInit = new b3(13, secondarySource);
        this.secondaryLazy = LazyKt.lazy(secondaryInit);
        this.primaryContext = context;
        this.secondaryContext = context2;
        this.executor = executor3;
        this.fallbackContext = context4;
    }

    public final Handler getHandler() {
        return (Handler) this.handlerLazy.getValue();
    }

    public final Object runBlockingOrNull(long timeout, Function2 continuation) {
        try {
            zs block = new zs(this, continuation, timeout, null, 2);
            return BuildersKt.runBlocking(this.primaryContext, block);
        } catch (InterruptedException e) {
            Log.i("", "runBlockingCheckedOrNull cancelled by thread interruption", e);
            return null;
        }
    }
}
