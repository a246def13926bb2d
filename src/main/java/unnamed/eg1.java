package unnamed;

/** Handles the method calls that come over a channel. */
public interface eg1 {
    void f(uf0 call, am0 result);
}
