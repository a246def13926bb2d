package unnamed;

/** A named method channel between the Java side and the Dart side. */
public final class PlatformChannel {
    /** Answers the Dart side's calls. */
    public eg1 handler;
    /** The Dart side, which answers the calls that the Java side sends. */
    public eg1 dartSide;

    public final void setHandler(eg1 handler) {
        this.handler = handler;
    }

    /** A call from the Dart side; without a handler it is not implemented. */
    public final void send(uf0 call, am0 result) {
        if (handler == null) {
            result.b();
        } else {
            handler.f(call, result);
        }
    }

    /** Sends a call to the Dart side. */
    public final void invoke(String method, Object arguments, am0 result) {
        if (dartSide != null) {
            dartSide.f(new uf0(method, arguments), result);
        }
    }
}
