package unnamed;

import java.util.Map;

/** A method call from the other side of a channel: the method's name and its arguments. */
public final class uf0 {
    public final String Y;
    public final Object Z;

    public uf0(String method, Object arguments) {
        this.Y = method;
        this.Z = arguments;
    }

    /** One argument of a map of arguments, or null. */
    public final Object l(String key) {
        return Z == null ? null : ((Map) Z).get(key);
    }
}
