package unnamed;

/** AsyncRunner's second source of a lazy value. */
public interface hg2 {
    Object a();
}
