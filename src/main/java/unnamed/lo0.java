package unnamed;

/** A task that computes a value. */
public interface lo0 {
    Object a();
}
