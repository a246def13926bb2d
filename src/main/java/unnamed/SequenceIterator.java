/*
 * Walks a sequence of matches lazily. hasNext takes the first match from the sequence's function
 * and each later one from the previous match. The found flag keeps repeated hasNext calls from
 * moving on before next has returned the match.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** Iterates a sequence of matches, finding each one when it is asked for. */
public final class SequenceIterator implements Iterator<RegexMatch> {
    public final GeneratedSequence sequence;
    private RegexMatch current;
    private boolean started;
    private boolean found;

    public SequenceIterator(GeneratedSequence sequence) {
        this.sequence = sequence;
    }

    @Override
    public final boolean hasNext() {
        if (!found) {
            current = started ? current.next() : sequence.first.invoke();
            started = true;
            found = true;
        }
        // Once current is null, found stays true, so later calls answer false without calling next
        // on null.
        return current != null;
    }

    @Override
    public final RegexMatch next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        // Clearing found makes the following hasNext fetch the next match.
        found = false;
        return current;
    }
}
