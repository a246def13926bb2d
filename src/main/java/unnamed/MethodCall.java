package unnamed;

import java.util.Map;

/** A method call from the other side of a channel: the method's name and its arguments. */
public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** One argument of a map of arguments, or null. */
    @SuppressWarnings("unchecked")
    public final <T> T argument(String key) {
        return arguments == null ? null : (T) ((Map) arguments).get(key);
    }
}
