package unnamed;

import android.os.Handler;
import android.util.Log;

import java.util.concurrent.Executor;

public final class AsyncRunner {
    public final Executor executor;
    public final xe0 fallbackContext;
    public final oe2 handlerLazy;
    public final oe2 secondaryLazy;
    public final v00 primaryDispatcher;
    public final v00 secondaryDispatcher;
    public final xe0 primaryContext;
    public final xe0 secondaryContext;

    public AsyncRunner(v00 primaryDispatcher, v00 secondaryDispatcher, Executor executor, xe0 context, Executor executor2, xe0 context2, Executor executor3, xe0 context4, lo0 task, hg2 secondarySource) {
        
        
        this.primaryDispatcher = primaryDispatcher;
        this.secondaryDispatcher = secondaryDispatcher;
        b3 handlerInit = new b3(12, task);
        this.handlerLazy = new oe2(handlerInit);
        b3 secondaryInit = new b3(13, secondarySource);
        this.secondaryLazy = new oe2(secondaryInit);
        
        this.primaryContext = context;
        this.secondaryContext = context2;
        
        
        this.executor = executor3;
        this.fallbackContext = context4;
    }

    public final Handler getHandler() {
        return (Handler) this.handlerLazy.getValue();
    }

    public final Object runBlockingOrNull(long timeout, no0 continuation) {
        try {
            // Lets the compiler accept the InterruptedException handler below
            if (false) {
                throw (InterruptedException) null;
            }
            zs block = new zs(this, continuation, timeout, null, 2);
            
            return v23.c(this.primaryContext, block);
        } catch (InterruptedException e) {
            Log.i("", "runBlockingCheckedOrNull cancelled by thread interruption", e);
            return null;
        }
    }
}
