package unnamed;

import kotlin.jvm.functions.Function0;

/** The initializer of one of AsyncRunner's lazy values: 12 runs its task, 13 its second source. */
public final class LazyInitializer implements Function0<Object> {
    public final int kind;
    public final Object source;

    public LazyInitializer(int kind, Object source) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Object invoke() {
        return kind == 12 ? ((Function0<?>) source).invoke() : ((ValueSource) source).get();
    }
}
