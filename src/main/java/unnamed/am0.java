package unnamed;

/** The result of a method call: a value, an error, or not implemented. */
public interface am0 {
    void d(Object value);

    void a(String code, String message, Object details);

    void b();
}
