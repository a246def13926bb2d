package unnamed;

import kotlin.jvm.functions.Function0;

/** The initializer of one of AsyncRunner's lazy values: 12 runs its task, 13 its second source. */
public final class b3 implements Function0<Object> {
    public final int kind;
    public final Object source;

    public b3(int kind, Object source) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Object invoke() {
        return kind == 12 ? ((lo0) source).a() : ((hg2) source).a();
    }
}
