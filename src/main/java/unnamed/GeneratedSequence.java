package unnamed;

import kotlin.jvm.functions.Function0;

/** The sequence of matches: the first from its function, each next one found after the one before. */
public final class GeneratedSequence {
    public final Function0<RegexMatch> first;

    public GeneratedSequence(Function0<RegexMatch> first) {
        this.first = first;
    }
}
