package unnamed;

/** AsyncRunner's second source of a lazy value. */
public interface ValueSource {
    Object get();
}
